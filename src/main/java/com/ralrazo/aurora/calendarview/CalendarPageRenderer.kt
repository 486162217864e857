package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import app.astro.AlternateCalendarFormatter
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.SharedPrefUtils

abstract class CalendarPageRenderer(
    val calendarPageAbs: CalendarViewBase,
    val columnCount: Int,
    offset: Int
) {

    var offset = offset

    /** Rows of day cells the page shows (the renderer's offset). */
    val rowCount: Int get() = offset

    open fun updateSelection() {}

    open val extraHeight: Int
        get() = 0

    fun shouldShowExtra(): Boolean =
        calendarPageAbs.delegate?.run {
            // Extra rows are shown only when the delegate exists, the alternate calendar is on and
            // a calendar type above zero is set; a null delegate gives false.
            isAltCalendarShown() && AlternateCalendarFormatter.getCalendarType() > 0
        } ?: false

    val isMoonPhaseShown: Boolean
        get() = MoonPhaseDataManager.isMoonPhaseTypeSet()

    /** The second text row under the day numbers (alternate calendar). */
    fun showsSecondaryRow(): Boolean = shouldShowExtra()

    /** The moon row under the day numbers. */
    fun hasLunarText(): Boolean = isMoonPhaseShown

    /** Week-day numbers (1 Sunday to 7 Saturday) in column order for the given week start. */
    fun weekdaysFrom(weekStart: Int): List<Int> = List(7) { (weekStart - 1 + it) % 7 + 1 }

    /** Week-day numbers in the order this page's columns show them. */
    fun localWeekdays(): List<Int> = weekdaysFrom(calendarPageAbs.delegate?.weekStart ?: SharedPrefUtils.getFirstDayOfWeek())

    abstract fun drawPage(canvas: Canvas, calendarFirst: Calendar)

    /** Height the page's grid needs, with the extra rows. */
    open fun contentHeight(): Int = calendarPageAbs.height + extraHeight

    open fun drawHeader(canvas: Canvas): Int = 0
}
