package com.youth.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/**
 * A circle indicator whose selected dot slides from one dot to the next while the banner is
 * dragged, instead of jumping when the page changes.
 */
class CircleAnimIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CircleIndicator(context, attrs, defStyleAttr) {

    private var scrollPosition = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        scrollPosition = position
        offset = positionOffset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val count = config.indicatorSize
        if (count <= 1) return
        val normalRadius = config.normalWidth / 2f
        val selectedRadius = config.selectedWidth / 2f
        val maxRadius = maxOf(normalRadius, selectedRadius)
        val step = config.normalWidth + config.indicatorSpace
        val centerY = height / 2f
        mPaint.color = config.normalColor
        for (i in 0 until count) {
            canvas.drawCircle(maxRadius + i * step, centerY, normalRadius, mPaint)
        }
        // The last page wraps to the first, so the dot does not slide past the end.
        val slide = if (scrollPosition in 0 until count - 1) offset else 0f
        val position = scrollPosition.coerceIn(0, count - 1)
        mPaint.color = config.selectedColor
        canvas.drawCircle(maxRadius + (position + slide) * step, centerY, selectedRadius, mPaint)
    }
}
