package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint

import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.utils.DateFormatUtils

object CalendarTextFormatter {

    /**
     * These are shared by every method below and overwritten on each call, so calls must not run
     * concurrently.
     */
    @JvmField
    var textPaint: Paint = TextPaint()
    @JvmField
    var fontMetrics: Paint.FontMetrics = Paint.FontMetrics()

    /**
     * Gives the distance from the vertical center of the text box down to the baseline. For
     * example, top -30 and bottom 8 give 38 / 2 - 8 = 11, so the baseline is centerY + 11.
     */
    @JvmStatic
    fun getBaselineOffset(paint: Paint): Float {
        paint.getFontMetrics(fontMetrics)
        return (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom
    }

    @JvmStatic
    fun getTextHeightForSize(textSize: Float): Float {
        // This changes the size of the shared textPaint.
        textPaint.textSize = textSize
        textPaint.getFontMetrics(fontMetrics)
        return fontMetrics.bottom - fontMetrics.top
    }

    @JvmStatic
    fun getTextHeight(textPaint: Paint): Float {
        textPaint.getFontMetrics(fontMetrics)
        return fontMetrics.bottom - fontMetrics.top
    }

    @JvmStatic
    fun getTextHeightInt(textPaint: Paint): Int {
        textPaint.getFontMetrics(fontMetrics)
        // Rounds to the nearest pixel. For example, a height of 37.6 gives 38.
        return (getTextHeight(textPaint) + 0.5f).toInt()
    }

    @JvmStatic
    fun formatEventTimeLabel(
        item: EventInfo,
        context: Context,
        monthDayPatter: String
    ): String {
        val startMillis = item.startMillis

        if (item.eventData.isAllDayType) {
            return context.getString(R.string.event_all_day)
        }

        // For multi-day events, the first day shows the start time to the end date and the last
        // day shows the start date to the end time. Middle days always show all-day.
        if (item.days > 1) {

            return when (val index = item.dayIndex) {

                0 -> {

                    // A first day that starts exactly at midnight covers the whole day.
                    if (CalendarDates.getDayStartMillis(startMillis) == startMillis) {
                        context.getString(R.string.event_all_day)
                    } else {
                        DateFormatUtils.formatDateDefault(startMillis) + " - " +
                                CalendarDates.formatDateWithPattern(
                                    item.endMillis,
                                    monthDayPatter
                                )
                    }
                }

                item.days - 1 -> {

                    // A last day that ends exactly at midnight is shown as all-day.
                    if (CalendarDates.getDayStartMillis(item.endMillis) == item.endMillis) {
                        context.getString(R.string.event_all_day)
                    } else {

                        CalendarDates.formatDateWithPattern(startMillis, monthDayPatter) +
                                " - " +
                                DateFormatUtils.formatDateDefault(item.endMillis)
                    }
                }

                else -> {

                    context.getString(R.string.event_all_day)
                }
            }

        } else {

            // An endMillis of 0 means there is no end, so only the start is shown.
            return DateFormatUtils.formatDateDefault(startMillis) +
                    if (item.endMillis != 0L) {
                        " - " + DateFormatUtils.formatDateDefault(item.endMillis)
                    } else {
                        ""
                    }
        }
    }

}
