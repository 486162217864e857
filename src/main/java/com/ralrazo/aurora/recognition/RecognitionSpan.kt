package com.ralrazo.aurora.recognition

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import android.view.MotionEvent
import app.calendar.TextRange
import intent.DensityUtils

/**
 * Span that pads recognized text horizontally and draws it either with a dashed underline or a
 * filled rounded box, depending on the tracker state.
 */
class RecognitionSpan(
    val recognitionCache: MatchTracker,
    private val color: Int,
    val range: TextRange? = null
) : ReplacementSpan() {

    private val paddingHorizontal = DensityUtils.dpToPxInt(4)
    private val cornerRadius = DensityUtils.dpToPx(4f)

    private val fillPaint = Paint().apply {
        color = this@RecognitionSpan.color
        isAntiAlias = true
    }

    private val underlinePaint = Paint().apply {
        color = this@RecognitionSpan.color
        isAntiAlias = true
        strokeWidth = DensityUtils.dpToPx(1f)
        pathEffect = DashPathEffect(
            floatArrayOf(DensityUtils.dpToPx(4f), DensityUtils.dpToPx(2f)),
            1f
        )
    }

    private var width = 0f
    private var pressed = false
    private var bounds = RectF()

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Invalid or empty ranges take no width, so the layout collapses the span instead of
        // measuring out of bounds.
        if (text.isNullOrEmpty() || start < 0 || end > text.length || start >= end) {
            width = 0f
            return 0
        }

        val textWidth = paint.measureText(text, start, end)

        // Padding is applied on both sides; drawn text starts one padding in from x.
        width = textWidth + paddingHorizontal * 2

        // Rounds to nearest rather than truncating, so a width of 10.6 reserves 11 pixels.
        return (width + 0.5f).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int, end: Int,
        x: Float, top: Int,
        y: Int, bottom: Int,
        paint: Paint,
    ) {
        if (text.isNullOrEmpty() || start < 0 || end > text.length || start >= end) {
            bounds.setEmpty()
            return
        }

        // Bounds are kept from the last draw so handleTouch can hit-test against them; the top is
        // pushed down by the stroke width.
        bounds.set(
            x,
            y + paint.ascent() + underlinePaint.strokeWidth,
            x + width,
            y + paint.descent()
        )

        // When unchanged, only a dashed underline is drawn along the bottom edge; otherwise the
        // whole box is filled.
        if (recognitionCache.isUnchanged) {
            canvas.drawLine(
                bounds.left,
                bounds.bottom,
                bounds.right,
                bounds.bottom,
                underlinePaint
            )
        } else {
            canvas.drawRoundRect(
                bounds,
                cornerRadius,
                cornerRadius,
                fillPaint
            )
        }

        canvas.drawText(text, start, end,
            x + paddingHorizontal,
            y.toFloat(), paint)
    }

    /**
     * Only ACTION_DOWN is claimed; x and y must be in the same coordinates as the drawn bounds.
     */
    fun handleTouch(event: MotionEvent, x: Float, y: Float): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = bounds.contains(x, y)
                return pressed
            }
        }

        return false
    }

    fun select() {
        recognitionCache.isUnchanged = true
    }

    fun toggleSelected() {
        recognitionCache.isUnchanged = !recognitionCache.isUnchanged
    }

}
