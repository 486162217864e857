package com.ralrazo.aurora.dialog

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.GridLayout
import androidx.annotation.IntRange

class GridDividerDrawable(
    color: Int,
    private val grid: GridLayout,
    private val lineWidth: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }

    /**
     * Dividers are drawn inside the grid padding, inset by one line width on each side, so they
     * never touch the drawable's edges.
     */
    override fun draw(canvas: Canvas) {
        val left = (grid.paddingLeft + lineWidth).toFloat()
        val top = (grid.paddingTop + lineWidth).toFloat()
        val right = (bounds.width() - grid.paddingRight - lineWidth).toFloat()
        val bottom = (bounds.height() - grid.paddingBottom - lineWidth).toFloat()

        // Vertical lines between first and 7th
        for (i in 1..6) {
            val cell = grid.getChildAt(i - 1)
            // A cell that is missing or not laid out yet (right is 0) is skipped, so nothing is
            // drawn at x = 0 before layout.
            if (cell != null && cell.right> 0) {
                val x = cell.right.toFloat()
                canvas.drawRect(x, top, x + lineWidth, bottom, paint)
            }
        }

        // line div row
        for (i in 1..<21 / 7) {
            val row = grid.getChildAt(i * 7 - 1)
            if (row != null && row.bottom> 0) {
                val y = row.bottom.toFloat()
                canvas.drawRect(left, y, right, y + lineWidth, paint)
            }
        }
    }

    override fun setAlpha(@IntRange(from = 0, to = 255) alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Always translucent, because the grid shows through between the lines.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
