package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * Draws its text on a rounded background with an icon in front, e.g. the voice label "[mic] 0:12"
 * before a diary's summary. The icon is as tall as the text and keeps its aspect ratio; the text
 * keeps the paint's colour.
 */
class RoundedBackgroundSpan(
    private val backgroundColor: Int,
    private val cornerRadius: Float,
    private val icon: Drawable
) : ReplacementSpan() {

    private val rect = RectF()

    private fun iconWidth(paint: Paint): Int {
        val textHeight = paint.fontMetrics.run { descent - ascent }
        val intrinsicHeight = icon.intrinsicHeight
        return if (intrinsicHeight > 0) (icon.intrinsicWidth * textHeight / intrinsicHeight).toInt() else textHeight.toInt()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (text == null || start >= end) return 0
        return (iconWidth(paint) + paint.measureText(text, start, end) + 0.5f).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text == null || start >= end) return
        val iconWidth = iconWidth(paint)
        val textWidth = paint.measureText(text, start, end)
        val ascent = y + paint.fontMetrics.ascent
        val descent = y + paint.fontMetrics.descent

        val textColor = paint.color
        paint.color = backgroundColor
        rect.set(x, ascent, x + iconWidth + textWidth, descent)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = textColor

        icon.setBounds(x.toInt(), ascent.toInt(), x.toInt() + iconWidth, descent.toInt())
        icon.draw(canvas)
        canvas.drawText(text, start, end, x + iconWidth, y.toFloat(), paint)
    }
}
