package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import app.astro.AlternateCalendarFormatter
import com.ralrazo.aurora.manager.MoonPhaseDataManager

abstract class CalendarPageRenderer(
    val calendarPageAbs: CalendarViewBase,
    val columnCount: Int,
    offset: Int
) {

    var offset = offset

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
        get() = MoonPhaseDataManager.isEnabled()

    abstract fun drawPage(canvas: Canvas, calendarFirst: Calendar)

    open fun drawHeader(canvas: Canvas): Int = 0
}
