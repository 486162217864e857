package com.ralrazo.aurora.database.event

import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import kotlin.math.abs

/**
 * Day arithmetic on dates given as year, 0-based month and day of month (the fields of
 * java.util.Calendar), for the month grids.
 */
object DateCalcUtils {

    private fun date(year: Int, month: Int, day: Int): LocalDate = LocalDate.of(year, month + 1, day)

    /** Days from the second date to the first (first minus second); unsigned gives the distance. */
    fun getDaysBetween(year: Int, month: Int, day: Int, year2: Int, month2: Int, day2: Int, signed: Boolean): Int {
        val days = ChronoUnit.DAYS.between(date(year2, month2, day2), date(year, month, day)).toInt()
        return if (signed) days else abs(days)
    }

    /** Days from the first date to the second; absolute gives the distance. */
    fun daysBetween(year: Int, month: Int, day: Int, year2: Int, month2: Int, day2: Int, absolute: Boolean): Int {
        val days = ChronoUnit.DAYS.between(date(year, month, day), date(year2, month2, day2)).toInt()
        return if (absolute) abs(days) else days
    }

    /** The weekday (Calendar.SUNDAY 1 .. Calendar.SATURDAY 7) offset days after the given one. */
    fun offsetWeekday(weekday: Int, offset: Int): Int = Math.floorMod(weekday - 1 + offset, 7) + 1

    fun getMonthDays(year: Int, month: Int): Int = YearMonth.of(year, month + 1).lengthOfMonth()

    fun getDaysInMonth(year: Int, month: Int): Int = getMonthDays(year, month)

    /** The date days after the given one, as a date code yyyymmdd (1-based month). */
    fun addDays(year: Int, month: Int, day: Int, days: Int): Int {
        val d = date(year, month, day).plusDays(days.toLong())
        return d.year * 10000 + d.monthValue * 100 + d.dayOfMonth
    }
}
