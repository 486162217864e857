/*
 * Reports each vertical offset change of this ScrollView to a single ScrollOffsetListener;
 * getMyTop returns the same value from getScrollY. Setting a listener replaces the previous one,
 * and with none set, changes are not reported.
 */
package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import scroll.ScrollOffsetListener;

/** ScrollView that reports its vertical offset to one listener. */
public class MyScrollView extends ScrollView {
    private ScrollOffsetListener scrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyOnScrollChangeListener(ScrollOffsetListener listener) {
        this.scrollListener = listener;
    }

    /** The current vertical scroll offset. */
    public int getMyTop() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t is passed on; the horizontal and old values are dropped.
        if (scrollListener != null) {
            scrollListener.onScrollOffset(t);
        }
    }
}
