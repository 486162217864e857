package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import com.lorberio.resimpl.skin.SkinHelper

class NotiMissIconSpan(
    imgDrawable: Drawable,
    private val context: Context,
    private val alignment: Int = 1,
    private val tint: Boolean = false
) : ImageSpan(imgDrawable) {
    private val drawable: Drawable = imgDrawable
    private val verticalOffset: Int
    private val descentPx: Int

    init {
        val imgPx = getDrawable().intrinsicHeight
        // Half the gap between intrinsic height and bounds height; intrinsic 48 with bounds 40
        // tall gives 4, so descentPx is 44.
        verticalOffset = (imgPx - imgDrawable.bounds.bottom + imgDrawable.bounds.top) / 2
        descentPx = imgPx - verticalOffset
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val drawable = drawable
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Centres the drawable on a point half the ascent above the baseline; ascent is negative,
        // so y 100, ascent -40, height 24 gives 68.
        val transY = y + paint.ascent() / 2 - height / 2
        // 0 moves down by the descent, 1 keeps centred, anything else moves up by the offset
        var newY = transY
        when (alignment) {
            0 -> newY += paint.descent().toInt()
            1 -> {}
            else -> newY -= verticalOffset
        }
        drawable.setBounds(x.toInt(), newY.toInt(), (x + width).toInt(), (newY + height).toInt())
        // 221 of 255, so the icon is drawn slightly translucent.
        drawable.alpha = 221
        // With tint false the icon is black on light skins and white otherwise; tint true keeps
        // the drawable's own colours.
        if (!tint) {
            val resourceProvider = SkinHelper.getCurrentSkinEntry(context)
            if (resourceProvider.light) {
                drawable.setTint(Color.BLACK)
            } else {
                drawable.setTint(Color.WHITE)
            }
        }
        drawable.draw(canvas)
    }

    override fun getSize(
        paint: Paint, text: CharSequence?,
        start: Int, end: Int, fmi: Paint.FontMetricsInt?
    ): Int {
        val drawable = drawable
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // fmi is left untouched, so line height comes from the text alone.
        return paint.measureText(text, start, end).coerceAtLeast(width.toFloat()).toInt()
    }
}
