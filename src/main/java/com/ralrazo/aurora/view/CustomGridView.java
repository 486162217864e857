package com.ralrazo.aurora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Moves are swallowed before dispatch, so the grid never scrolls and its children never
        // see drags. Down and up still pass, so taps keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
            return true; // ignore
        return super.dispatchTouchEvent(ev);
    }
}
