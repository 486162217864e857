package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bubble card of the tip popups. Its content is laid out in the layout direction of the
 * current locale, so the tip text reads from the right in right-to-left languages.
 */
public class RTLBubbleLayout extends ShaderCardView {

    public RTLBubbleLayout(Context context) {
        this(context, null);
    }

    public RTLBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTLBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
    }
}
