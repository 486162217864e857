package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SameBgLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var child1: View? = null
    var child2: View? = null

    /**
     * Before drawing child2, child1 is drawn again shifted onto child2's position, so both show
     * the same background.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        if (child == child2) {
            child1?.run {
                canvas.save()
                canvas.translate((child.left - left).toFloat(), (child.top - top).toFloat())
                super.drawChild(canvas, this, drawingTime)
                canvas.restore()
            }
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the first two children take part; with fewer, getChildAt returns null and the extra
        // drawing is skipped.
        child1 = getChildAt(0)
        child2 = getChildAt(1)
    }
}
