package com.ralrazo.aurora.calendarview

import app.astro.AlternateCalendarFormatter

/**
 * The alternate-calendar texts of a day for the lists: the day's text and the year and month of
 * the date header, in the calendar chosen in the settings.
 */
object LunarUtils {

    /** Puts the day's alternate-calendar text into [Calendar.lunar]. */
    @JvmStatic
    fun initLunar(calendar: Calendar) = AlternateCalendarFormatter.applyAlternateText(calendar)

    @JvmStatic
    fun getLunarDay(calendar: Calendar): String = calendar.lunar

    /** Year and month in the alternate calendar, empty when none is chosen. */
    @JvmStatic
    fun getLunarYearMonth(calendar: Calendar): String =
        AlternateCalendarFormatter.formatCalendarFull(calendar, true, true, false, true).orEmpty()
}
