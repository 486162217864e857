/*
 * Passes every scroll change of this NestedScrollView to one ScrollOffsetListener as the new
 * vertical offset, and getMyTop reads the same offset on demand. A later setter call replaces the
 * listener, and null stops the reports.
 */
package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.widget.NestedScrollView;

import scroll.ScrollOffsetListener;

/** NestedScrollView that reports its vertical offset to one listener. */
public class MyNestedScrollView extends NestedScrollView {
    private ScrollOffsetListener scrollListener;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The parent handles the change first; t, the new vertical offset, is then reported.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollOffset(t);
        }
    }
}
