package com.ralrazo.aurora.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout that tells a listener about each touch that reaches it, before its children
 * get it; the touch itself still goes on to the children.
 */
class CustomConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface InterceptListener {
        fun onIntercept()
    }

    private var interceptListener: InterceptListener? = null

    fun setInterceptTouchEventListener(listener: InterceptListener?) {
        interceptListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            interceptListener?.onIntercept()
        }
        return super.onInterceptTouchEvent(ev)
    }
}
