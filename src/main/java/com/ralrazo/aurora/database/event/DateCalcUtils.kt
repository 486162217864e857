package com.ralrazo.aurora.database.event

/**
 * Day arithmetic on dates given as year, 0-based month and day of month (the fields of
 * java.util.Calendar), for the month grids; the sums are [CalendarMonthUtils]'.
 */
object DateCalcUtils {

    /** Days from the second date to the first (first minus second); unsigned gives the distance. */
    fun getDaysBetween(year: Int, month: Int, day: Int, year2: Int, month2: Int, day2: Int, signed: Boolean): Int =
        CalendarMonthUtils.daysBetween(year, month, day, year2, month2, day2, signed)

    /** Days from the first date to the second; absolute gives the distance. */
    fun daysBetween(year: Int, month: Int, day: Int, year2: Int, month2: Int, day2: Int, absolute: Boolean): Int =
        CalendarMonthUtils.daysBetween(year2, month2, day2, year, month, day, !absolute)

    /** The weekday (Calendar.SUNDAY 1 .. Calendar.SATURDAY 7) offset days after the given one. */
    fun offsetWeekday(weekday: Int, offset: Int): Int = CalendarMonthUtils.addDaysToWeek(weekday, offset)

    fun getMonthDays(year: Int, month: Int): Int = CalendarMonthUtils.daysInMonth(year, month)

    fun getDaysInMonth(year: Int, month: Int): Int = getMonthDays(year, month)

    /** The date days after the given one, as a date code yyyymmdd (1-based month). */
    fun addDays(year: Int, month: Int, day: Int, days: Int): Int = CalendarMonthUtils.dateIntAfterDays(year, month, day, days)
}
