package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class EventHistoryTemplateRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Set on ACTION_DOWN and cleared after the gesture ends, so the lock lasts for exactly one
     * gesture.
     */
    private var touchLocked = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchLocked = true
                // Keeps ancestors from intercepting, and asking again on every move and end event
                // keeps the request in place for the whole gesture.
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchLocked) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchLocked) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }

        val result = super.dispatchTouchEvent(ev)

        // Released only after super has handled UP or CANCEL, so the list finishes the gesture
        // before parents may intercept again.
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            touchLocked = false
            parent?.requestDisallowInterceptTouchEvent(false)
        }

        return result
    }
}
