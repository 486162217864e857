package com.ralrazo.aurora.calendarview

import android.graphics.Paint
import kotlin.math.ceil

/**
 * Font measures of a paint that the calendar styles keep for centring their texts.
 */
object PaintMetrics {

    /** What to add to a box's vertical centre to get the baseline that centres the text in it. */
    @JvmStatic
    fun centerOffset(paint: Paint): Float = -(paint.ascent() + paint.descent()) / 2f

    /** Height of a line of text, from ascent to descent. */
    @JvmStatic
    fun textHeight(paint: Paint): Float = paint.descent() - paint.ascent()

    /** [textHeight] rounded up to whole pixels. */
    @JvmStatic
    fun roundedTextHeight(paint: Paint): Int = ceil(textHeight(paint).toDouble()).toInt()
}

/** Height of a line of this paint's text. */
fun Paint.textHeight(): Float = PaintMetrics.textHeight(this)

/** What to add to a box's vertical centre to reach the baseline that centres this paint's text. */
fun Paint.baselineOffset(): Float = PaintMetrics.centerOffset(this)
