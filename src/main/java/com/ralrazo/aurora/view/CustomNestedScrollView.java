package com.ralrazo.aurora.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {
    public volatile boolean scrolling = false;
    public volatile long lastTime;
    public int lastScrollY;
    public ScrollListener scrollListener;
    public final Handler handler;
    public int contentHeight = 0;
    public int viewHeight = 0;
    public boolean scrollingUp = false;
    public boolean atTop = false;

    public CustomNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public CustomNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollChangeListener(this);
        // Polling runs on a background thread, so listener callbacks are posted back to the main
        // looper through this handler.
        handler = new Handler(context.getMainLooper());
    }

    private void startPolling() {
        // A new thread starts on each finger lift. An earlier thread keeps running until scrolling
        // turns false.
        new Thread(this::pollScroll).start();
    }

    @Override
    public void onScrollChange(NestedScrollView view, int x, int y, int oldx, int oldy) {
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y, oldx, oldy);
        }
        // Despite its name, this is true only when the scroll offset is exactly at the bottom of
        // content that overflows the view.
        scrollingUp = contentHeight > viewHeight && (contentHeight - viewHeight) == y;
        atTop = getScrollY() <= 0;
    }

    public CustomNestedScrollView setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
        return this;
    }

    public final void notifyIdle() {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(ScrollState.IDLE);
        }
    }

    public final void notifyScrolling() {
        if (scrolling && scrollListener != null) {
            scrollListener.onScrollStateChanged(ScrollState.SCROLLING);
        }
    }

    /**
     * This busy-waits, sampling scrollY about every 50 ms. A sample with no change from the last
     * one counts as stopped and reports IDLE once. Any touch down or move also clears scrolling,
     * which ends the loop.
     */
    public final void pollScroll() {
        while (scrolling) {
            if (System.currentTimeMillis() - lastTime > 50) {
                int scrollY = getScrollY();
                lastTime = System.currentTimeMillis();
                if ((scrollY - lastScrollY) == 0) { // 停止
                    scrolling = false;
                    handler.post(this::notifyIdle);
                } else {
                    handler.post(this::notifyScrolling);
                }
                lastScrollY = scrollY;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            contentHeight += child.getMeasuredHeight();
        }
        // This reads the previous layout's height, since getHeight is not updated until layout
        // runs after this measure.
        viewHeight = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While a finger is down the state is DRAG, and clearing scrolling stops any
                // polling still running from an earlier fling.
                scrolling = false;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(ScrollState.DRAG);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Polling starts after lift to detect when the fling settles, and it reports
                // SCROLLING until then.
                scrolling = true;
                startPolling();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollListener {
        void onScrollStateChanged(ScrollState state);

        void onScrolled(int x, int y, int oldx, int oldy);
    }

    public enum ScrollState {
        /**
         * 拖动
         */
        DRAG,
        /**
         * 滚动
         */
        SCROLLING,
        /**
         * 停止
         */
        IDLE
    }
}
