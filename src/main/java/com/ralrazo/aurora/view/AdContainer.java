package com.ralrazo.aurora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Records where each gesture starts but never takes the touch stream from its children.
 */
public class AdContainer extends FrameLayout {

    public float touchDownX;
    public float touchDownY;

    public interface InterceptActionListener{
    }

    public void setInterceptActionListener(InterceptActionListener listener) {
        // The listener is ignored.
    }

    public AdContainer(Context context) {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN updates the coordinates, so touchDownX/Y hold the start of the current
        // gesture in this view's coordinates until the next down.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            touchDownX = event.getX();
            touchDownY = event.getY();
        }else {
            event.getAction();
        }

        // Returning false leaves every event with the children.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
