package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Wraps a scrollable child inside a swiping parent and decides per gesture which of the two gets
 * the touch stream.
 */
class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {
    private var initialX = 0f
    private var initialY = 0f
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialX = ev.x
                initialY = ev.y
                // The parent is blocked on ACTION_DOWN so the gesture can be judged before the
                // parent takes it.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx: Float = ev.x - initialX
                val dy: Float = ev.y - initialY
                val isVpHorizontal = Math.abs(dx) > Math.abs(dy)
                // The second test repeats the first, since abs(dx) > abs(dy) already gives a ratio
                // below 1; e.g. dx=30, dy=10 gives 0.33 and frees the parent.
                if (isVpHorizontal && Math.abs(dy) / Math.abs(dx) < 1f) {
                    // 横向滑动时：当 Y 轴浮动小于 1:1 时允许父窗口拦截该滑动事件
                    parent?.requestDisallowInterceptTouchEvent(false)
                } else {
                    // 纵向滑动时：禁止父窗口拦截
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // The host never intercepts itself; it only toggles the parent's permission.
        return super.onInterceptTouchEvent(ev)
    }
}
