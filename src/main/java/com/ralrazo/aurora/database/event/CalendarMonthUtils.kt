package com.ralrazo.aurora.database.event

import com.ralrazo.aurora.database.event.model.CalendarValues
import java.time.LocalDate

/**
 * Date arithmetic on plain year / month / day numbers, without a Calendar object. Months are
 * 0-based (January = 0) as in java.util.Calendar; weekdays ("app weeks") are Calendar's
 * DAY_OF_WEEK numbers, 1 = Sunday to 7 = Saturday. A date code is yyyymmdd with a 1-based month.
 *
 * Many callers get a weekday by shifting a known date's weekday by the days between the two
 * dates; daysBetween(a, b) is a minus b in days.
 */
object CalendarMonthUtils {

    private fun epochDay(year: Int, month: Int, day: Int): Long {
        // Out-of-range days are allowed and roll over into the next months.
        return LocalDate.of(year, month + 1, 1).toEpochDay() + (day - 1)
    }

    private fun codeOfEpochDay(epochDay: Long): Int {
        val date = LocalDate.ofEpochDay(epochDay)
        return date.year * 10000 + date.monthValue * 100 + date.dayOfMonth
    }

    // --- month lengths -----------------------------------------------------------------------

    @JvmStatic
    fun isLeapYear(year: Int): Boolean = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0

    @JvmStatic
    fun daysInMonth(year: Int, month: Int): Int = when (month) {
        1 -> if (isLeapYear(year)) 29 else 28
        3, 5, 8, 10 -> 30
        else -> 31
    }

    @JvmStatic
    fun getDaysInMonth(year: Int, month: Int): Int = daysInMonth(year, month)

    @JvmStatic
    fun getMonthDays(year: Int, month: Int): Int = daysInMonth(year, month)

    /** 1 for 1 January. */
    @JvmStatic
    fun dayOfYear(year: Int, month: Int, day: Int): Int {
        var days = day
        for (m in 0 until month) days += daysInMonth(year, m)
        return days
    }

    // --- days between two dates ----------------------------------------------------------------

    /**
     * Days from the second date to the first (positive when the first is later). With signed
     * false the distance is returned without its sign.
     */
    @JvmStatic
    fun daysBetween(
        year: Int, month: Int, day: Int,
        otherYear: Int, otherMonth: Int, otherDay: Int,
        signed: Boolean,
    ): Int {
        val diff = (epochDay(year, month, day) - epochDay(otherYear, otherMonth, otherDay)).toInt()
        return if (signed) diff else kotlin.math.abs(diff)
    }

    @JvmStatic
    fun getDaysBetween(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun dateCodeFor(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun dateCodeFor(y: Int, m: Int, d: Int, other: CalendarValues, signed: Boolean): Int =
        daysBetween(y, m, d, other.year, other.month, other.day, signed)

    @JvmStatic
    fun getDateCodeFor(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun resolveDate(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun resolveWeekDate(y: Int, m: Int, d: Int, other: CalendarValues, signed: Boolean): Int =
        daysBetween(y, m, d, other.year, other.month, other.day, signed)

    @JvmStatic
    fun getWeekDate(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun getWeekDiff(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun getFirstDayOffset(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    @JvmStatic
    fun dateTimeOf(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int, signed: Boolean): Int =
        daysBetween(y, m, d, y2, m2, d2, signed)

    /**
     * True when the first date is after the second (the repeat search passes the day before the
     * first one allowed, and a weekly scan must move past its base day).
     */
    @JvmStatic
    fun isAfter(y: Int, m: Int, d: Int, y2: Int, m2: Int, d2: Int): Boolean =
        epochDay(y, m, d) > epochDay(y2, m2, d2)

    /** True when the date is not after the limit. */
    @JvmStatic
    fun isDateAllowed(y: Int, m: Int, d: Int, limitYear: Int, limitMonth: Int, limitDay: Int): Boolean =
        epochDay(y, m, d) <= epochDay(limitYear, limitMonth, limitDay)

    // --- date codes ------------------------------------------------------------------------

    /** The date code (yyyymmdd); timeMode is the caller's calendar mode and does not change it. */
    @JvmStatic
    fun toDateCode(year: Int, month: Int, day: Int, timeMode: Int): Int =
        codeOfEpochDay(epochDay(year, month, day))

    /** The date code days after the date (before it when negative). */
    @JvmStatic
    fun dateIntAfterDays(year: Int, month: Int, day: Int, days: Int): Int =
        codeOfEpochDay(epochDay(year, month, day) + days)

    @JvmStatic
    fun getCodeAfterDays(year: Int, month: Int, day: Int, days: Int): Int = dateIntAfterDays(year, month, day, days)

    @JvmStatic
    fun addDaysToDateCode(year: Int, month: Int, day: Int, days: Int): Int = dateIntAfterDays(year, month, day, days)

    @JvmStatic
    fun offsetDays(year: Int, month: Int, day: Int, days: Int): Int = dateIntAfterDays(year, month, day, days)

    @JvmStatic
    fun getOffsetDayCode(year: Int, month: Int, day: Int, days: Int): Int = dateIntAfterDays(year, month, day, days)

    // --- weekdays --------------------------------------------------------------------------

    /** The weekday days after a day that falls on weekDay (1 = Sunday .. 7 = Saturday). */
    @JvmStatic
    fun addDaysToWeek(weekDay: Int, days: Int): Int = Math.floorMod(weekDay - 1 + days, 7) + 1

    @JvmStatic
    fun addWeekDay(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun getAppWeekAfter(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun offsetWeekDay(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun offsetWeek(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun normalizeWeek(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun getAdjustedWeek(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun getWeekOffset(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun getWeekdayOffset(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun calcWeekOffset(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun weekStartCode(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun getDayOfWeek(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun getWeekDayIndex(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    @JvmStatic
    fun indexOfDay(weekDay: Int, days: Int): Int = addDaysToWeek(weekDay, days)

    /** The date code (yyyymmdd) of the day days after the given date (month 0-based). */
    @JvmStatic
    fun getAppWeekDayOf(values: CalendarValues, days: Int): Int =
        LocalDate.of(values.year, values.month + 1, values.day).plusDays(days.toLong())
            .let { it.year * 10000 + it.monthValue * 100 + it.dayOfMonth }

    /**
     * The weekday of the first of the month, from a known date's weekday. daysInMonth and
     * fromMonthEnd pick the last day of the month instead when fromMonthEnd is true.
     */
    @JvmStatic
    fun getFirstWeekdayOffset(base: CalendarValues, year: Int, month: Int, daysInMonth: Int, fromMonthEnd: Boolean): Int {
        val day = if (fromMonthEnd) daysInMonth else 1
        return addDaysToWeek(base.appWeek, daysBetween(year, month, day, base.year, base.month, base.day, true))
    }

    // --- week numbers ------------------------------------------------------------------------

    /**
     * The week of the year the date is in, weeks starting on firstDayOfWeek (1 = Sunday); the
     * week holding 1 January is week 1.
     */
    @JvmStatic
    fun getWeekNumber(year: Int, month: Int, day: Int, weekDay: Int, firstDayOfWeek: Int): Int {
        // A week of late December that ends in the next year holds its 1 January.
        val daysLeft = (if (isLeapYear(year)) 366 else 365) - dayOfYear(year, month, day)
        if (6 - Math.floorMod(weekDay - firstDayOfWeek, 7) > daysLeft) return 1
        val firstOfYearWeekDay = addDaysToWeek(weekDay, -(dayOfYear(year, month, day) - 1))
        val lead = Math.floorMod(firstOfYearWeekDay - firstDayOfWeek, 7)
        return (dayOfYear(year, month, day) - 1 + lead) / 7 + 1
    }

    @JvmStatic
    fun getWeekNumberOfYear(year: Int, month: Int, day: Int, weekDay: Int, firstDayOfWeek: Int): Int =
        getWeekNumber(year, month, day, weekDay, firstDayOfWeek)

    /** The week of the month the date is in; the week holding the 1st is week 1. */
    @JvmStatic
    fun getWeekOfMonth(year: Int, month: Int, day: Int, weekDay: Int, firstDayOfWeek: Int): Int {
        val firstOfMonthWeekDay = addDaysToWeek(weekDay, -(day - 1))
        val lead = Math.floorMod(firstOfMonthWeekDay - firstDayOfWeek, 7)
        return (day - 1 + lead) / 7 + 1
    }
}
