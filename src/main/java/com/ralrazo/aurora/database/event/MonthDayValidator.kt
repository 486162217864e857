package com.ralrazo.aurora.database.event

/**
 * Checks a month/day pair of a yearly repeat rule, whose month is 1-based (the rule's yearMonth).
 */
object MonthDayValidator {

    /**
     * Checked against leap year 2000, so February 29 passes; the repeat generator skips the years
     * in which the day does not exist.
     */
    @JvmStatic
    fun isValidMonthDay(month: Int, day: Int): Boolean =
        month in 1..12 && day in 1..CalendarMonthUtils.getMonthDays(2000, month - 1)
}
