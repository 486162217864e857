package com.ralrazo.aurora.calendarview

import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Weekday names of the default locale.
 */
object CalendarWeekUtils {

    /**
     * Full names indexed 0 (Sunday) to 6 (Saturday).
     */
    @JvmStatic
    fun getWeekdayNames(): Array<String> = DateFormatSymbols.getInstance().weekdays.copyOfRange(1, 8)

    /**
     * The seven names in display order, starting at weekStartDay (Calendar.SUNDAY to
     * Calendar.SATURDAY); short gives the abbreviated forms.
     */
    @JvmStatic
    fun loadWeekdayNames(weekStartDay: Int, short: Boolean): List<String> {
        val symbols = DateFormatSymbols.getInstance()
        val names = if (short) symbols.shortWeekdays else symbols.weekdays
        val start = if (weekStartDay in Calendar.SUNDAY..Calendar.SATURDAY) weekStartDay else Calendar.SUNDAY
        return (0 until 7).map { names[(start - 1 + it) % 7 + 1] }
    }
}
