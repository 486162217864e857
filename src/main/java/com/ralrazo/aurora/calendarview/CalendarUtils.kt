package com.ralrazo.aurora.calendarview

import android.content.Context

import app.astro.AlternateCalendarFormatter
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.SharedPrefUtils

import intent.StringUtils

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object CalendarUtils {

    @JvmField
    val cache = ConcurrentHashMap<String, ConcurrentHashMap<Int, Array<String>?>>()
    @JvmField
    val MONTH_NAMES = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

    /**
     * Rounds the quotient toward negative infinity, where plain division rounds toward zero. For
     * example, floorDiv(-7, 2) gives -3 from division, the signs differ and -3 * 2 != -7, so the
     * result is -4.
     */
    @JvmStatic
    fun floorDiv(x: Int, y: Int): Int {
        var r = x / y
        // if the signs are different and modulo not zero, round down
        if ((x xor y) < 0 && r * y != x) {
            r--
        }
        return r
    }

    @JvmStatic
    fun getTimeOfDayHours(timeMillis: Long): Float {
        return CalendarPool.borrow().use { borrowed ->
            val calendar = borrowed.calendar
            calendar.timeInMillis = timeMillis
            toHourFloat(calendar)
        }
    }

    /**
     * Returns hours as a fraction, for example 14:45 gives 14.75. Seconds are read but do not
     * change the result.
     */
    @JvmStatic
    fun toHourFloat(javaCalendar: java.util.Calendar): Float {
        val hour = with(CalendarDates) { javaCalendar.getHour() }
        val minute = with(CalendarDates) { javaCalendar.getMinute() }
        with(CalendarDates) { javaCalendar.getSecond() }
        return hour + (minute / 60f)
    }

    @JvmStatic
    fun createCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        return calendar
    }

    @JvmStatic
    fun fromMillis(epochMillis: Long): Calendar {
        return CalendarPool.borrow().use { borrowed ->
            val calendar = borrowed.calendar
            calendar.timeInMillis = if (epochMillis > 0) epochMillis else System.currentTimeMillis()
            fromJavaCalendar(calendar)
        }
    }

    @JvmStatic
    fun fromJavaCalendar(javaCalendar: java.util.Calendar): Calendar {
        val year = javaCalendar.get(java.util.Calendar.YEAR)
        val month = javaCalendar.get(java.util.Calendar.MONTH) + 1  // 0-indexed to 1-indexed
        val day = javaCalendar.get(java.util.Calendar.DAY_OF_MONTH)
        return createCalendar(year, month, day)
    }

    @JvmStatic
    fun isLeapYear(year: Int): Boolean {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
    }

    /**
     * Month is 1-based. Any value outside 1..12 yields 0 days.
     */
    @JvmStatic
    fun getDaysInMonth(year: Int, month: Int): Int {
        var days = when (month) {
            1, 3, 5, 10, 12, 7, 8 -> 31
            else -> 0
        }
        when (month) {
            4, 6, 9, 11 -> days = 30
        }
        return when (month) {
            2 -> if (isLeapYear(year)) 29 else 28
            else -> days
        }
    }

    // Returns number of days from the index to the end of its week.
    // (0 means it is the last day of the week, 6 means the first day of the week)
    fun getWeekOffset(year: Int, month: Int, day: Int, weekStart: Int): Int {
        // DAY_OF_WEEK does not depend on the time fields, so the time left on the pooled calendar
        // does not matter here.
        return CalendarPool.borrow().use { borrowed ->
            val calendar = borrowed.calendar
            calendar.set(year, month - 1, day)
            val currentDayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK) // Calendar.DAY_OF_WEEK: Sunday=1, ..., Saturday=7
            // With weekStart 1 the week ends on Saturday, with 2 on Sunday, and any other value
            // ends it on Friday.
            when (weekStart) {
                1 -> 7 - currentDayOfWeek
                2 -> if (currentDayOfWeek == 1) 0 else 8 - currentDayOfWeek
                else -> if (currentDayOfWeek != 7) 6 - currentDayOfWeek else 6
            }
        }
    }

    @JvmStatic
    fun getLastDayOffset(year: Int, month: Int, weekStart: Int): Int {
        val lastDay = getDaysInMonth(year, month)
        return getWeekOffset(year, month, lastDay, weekStart)
    }

    /**
     * The first offset, the days of the month and the last offset always add up to whole weeks.
     * For example, a leading offset of 3 with 31 days puts the last day in column 5, so the last
     * offset is 1 and (3 + 31 + 1) / 7 gives 5 rows.
     */
    @JvmStatic
    fun getMonthHeight(year: Int, month: Int, rowHeight: Int, weekStart: Int): Int {
        return CalendarPool.borrow().use { borrowed ->
            val calendar = borrowed.calendar
            calendar.set(year, month - 1, 1, 12, 0, 0)
            val firstOffset = getFirstDayOffset(year, month, weekStart)
            val daysInMonth = getDaysInMonth(year, month)
            val lastOffset = getWeekOffset(year, month, daysInMonth, weekStart)
            val rowCount = (firstOffset + daysInMonth + lastOffset) / 7
            rowCount * rowHeight
        }
    }

    @JvmStatic
    fun getMonthHeightForMode(year: Int, month: Int, rowHeight: Int, weekStart: Int, mode: Int): Int {
        // Mode 0 always reserves 6 rows, which matches the 42 cells built by getMonthDays.
        return if (mode == 0)
            rowHeight * 6
        else
            getMonthHeight(year, month, rowHeight, weekStart)
    }

    // Number of week rows the month spans, limited to 4..6
    fun getMonthRowCount(year: Int, month: Int, weekStart: Int): Int {
        val calendar = java.util.Calendar.getInstance()
        calendar.set(year, month - 1, 1)
        val firstDayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK)
        val daysInMonth = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
        // This is the ceiling of (leading blanks + days) / 7. For example, a 28-day February
        // starting on weekStart gives 4 rows, and a 31-day month with 6 leading blanks gives 6.
        return (((firstDayOfWeek - weekStart + 7) % 7 + daysInMonth + 6) / 7).coerceIn(4, 6)
    }

    /**
     * Counts the cells before day 1 in the first row. It must use the same weekStart mapping as
     * getWeekOffset, or getMonthHeight will not divide evenly.
     */
    @JvmStatic
    fun getFirstDayOffset(year: Int, month: Int, weekStart: Int): Int {
        return CalendarPool.borrow().use { borrowed ->
            val calendar = borrowed.calendar
            calendar.set(year, month - 1, 1, 12, 0, 0)
            val currentDayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK) // Calendar.DAY_OF_WEEK: Sunday=1, ..., Saturday=7
            when (weekStart) {
                1 -> currentDayOfWeek - 1
                2 -> if (currentDayOfWeek == 1) 6 else currentDayOfWeek - weekStart
                else -> if (currentDayOfWeek == 7) 0 else currentDayOfWeek
            }
        }
    }

    @JvmStatic
    fun getMonthNames(context: Context): Array<String> {
        val locale = Locale.getDefault()
        // Polish month names come from CalendarDates rather than DateFormatSymbols.
        if (StringUtils.equalsIgnoreCaseNullable(locale.language, "pl")) {
            return CalendarDates.getMonthNames()
        }
        val symbols = java.text.DateFormatSymbols(locale)
        val months = symbols.months
        // If the locale does not give exactly 12 month names, the English MONTH_NAMES array is
        // used instead.
        if (months == null || months.size != 12) return MONTH_NAMES
        return symbols.months
    }

    // Day-of-week values (Sunday=1 ... Saturday=7) in display order for the given week start
    @JvmStatic
    fun getWeekDayOrder(weekStart: Int = SharedPrefUtils.getFirstDayOfWeek()): List<Int> {
        // Any weekStart other than 2 or 7 falls back to a Sunday-first order.
        return when (weekStart) {
            2 -> listOf(2, 3, 4, 5, 6, 7, 1)
            7 -> listOf(7, 1, 2, 3, 4, 5, 6)
            else -> listOf(1, 2, 3, 4, 5, 6, 7)
        }
    }

    /** Week-day names, Sunday first, indexed by Calendar.DAY_OF_WEEK - 1. */
    val weekLabels: Array<String> get() = getWeekdayNames()

    @JvmStatic
    fun getWeekdayNames(): Array<String> {
        return getWeekdayNamesForStart(1)
    }

    @JvmStatic
    fun getWeekdayNamesForStart(weekStart: Int): Array<String> {
        return loadWeekdayNames(weekStart, false)
    }

    @JvmStatic
    fun loadWeekdayNames(weekStart: Int, alwaysDefault: Boolean): Array<String> {
        val locale = Locale.getDefault()
        val language = if (!alwaysDefault) locale.language else "defaultkey"
        var languageCache = cache[language]
        var cached = languageCache?.get(weekStart)
        if (cached == null) {
            if (languageCache == null) languageCache = ConcurrentHashMap()
            if (!alwaysDefault) {
                val symbols = java.text.DateFormatSymbols(locale)
                val shortWeekdays = symbols.shortWeekdays
                // shortWeekdays is indexed by Calendar.DAY_OF_WEEK, so element 0 is empty. The
                // blank check below skips it, which leaves Sunday..Saturday in slots 0..6.
                if (shortWeekdays != null && shortWeekdays.size >= 7) {
                    val weekdays = Array(7) { "" }
                    var index = 0
                    for (value in shortWeekdays) {
                        if (value == null) continue
                        var start = 0
                        var end = value.length - 1
                        var startTrimmed = false
                        // Treats every char <= ' ' as whitespace, as String.trim does. Only
                        // blankness is tested; the stored name keeps its original spacing.
                        while (start <= end) {
                            val c = value[if (startTrimmed) end else start]
                            val isWhitespace = c <= ' '
                            if (!startTrimmed) {
                                if (!isWhitespace) startTrimmed = true else start++
                            } else {
                                if (!isWhitespace) break
                                end--
                            }
                        }
                        val trimmed = value.subSequence(start, end + 1).toString()
                        // At most 7 names are kept. If fewer than 7 are non-blank, the remaining
                        // slots stay "".
                        if (trimmed.isNotEmpty() && index < 7) {
                            weekdays[index] = value
                            index++
                        }
                    }
                    cached = weekdays
                }
            }
            if (cached == null) {
                // Throws if the application context is not set yet.
                val context = MainApplication.appContext!!
                val defaultWeekdays = arrayOf(
                    context.getString(R.string.general_simple_sunday),
                    context.getString(R.string.general_simple_monday),
                    context.getString(R.string.general_simple_tuesday),
                    context.getString(R.string.general_simple_wednesday),
                    context.getString(R.string.general_simple_thursday),
                    context.getString(R.string.general_simple_friday),
                    context.getString(R.string.general_simple_saturday)
                )
                cached = defaultWeekdays
            }
            // Rotations are applied before caching, so each weekStart entry is stored already
            // ordered. For example, weekStart 2 moves Monday to slot 0, and 7 moves Saturday to
            // slot 0.
            cached = when (weekStart) {
                2 -> rotateArray(cached, -1)
                3 -> rotateArray(cached, -2)
                4 -> rotateArray(cached, -3)
                5 -> rotateArray(cached, -4)
                6 -> rotateArray(cached, -5)
                7 -> rotateArray(cached, 1)
                else -> cached
            }
            languageCache[weekStart] = cached
        }
        return cached
    }

    /**
     * Rotates right by shift, in place, and returns the same array. For example, shift -1 on
     * [Sun..Sat] gives [Mon..Sat, Sun].
     */
    @JvmStatic
    fun rotateArray(arrays: Array<String>, shift: Int): Array<String> {
        var shift = shift
        shift %= arrays.size

        if (shift == 0) {
            // No rotation needed
            return arrays
        }

        if (shift < 0) {
            // Adjust negative values to their equivalent positive values
            shift = (shift + arrays.size) % arrays.size
        }

        val temp = arrays.clone()
        for (i in arrays.indices) {
            val newIndex = (i + shift) % arrays.size
            arrays[newIndex] = temp[i]
        }
        return arrays
    }

    /**
     * Always builds 42 cells (6 rows of 7). Leading cells come from the previous month and
     * trailing cells from the next, with the year rolling over in January and December.
     */
    @JvmStatic
    fun getMonthDays(year: Int, month: Int, preCalendar: Calendar, firstDayOfWeek: Int): MutableList<Calendar> {
        val firstOffset = getFirstDayOffset(year, month, firstDayOfWeek)
        val days = getDaysInMonth(year, month)

        var preYear: Int
        var nextYear: Int
        var preMonth: Int
        var nextMonth: Int
        var preMonthDays = 0
        when (month) {
            12 -> {
                preYear = year
                preMonth = month - 1
                nextYear = year + 1
                // When there is no leading cell, the previous month's length is not needed.
                preMonthDays = if (firstOffset == 0) 0 else getDaysInMonth(year, preMonth)
                nextMonth = 1
            }
            1 -> {
                preYear = year - 1
                preMonth = 12
                nextYear = year
                preMonthDays = if (firstOffset == 0) 0 else getDaysInMonth(preYear, preMonth)
                nextMonth = month + 1
            }
            else -> {
                preYear = year
                nextYear = year
                preMonth = month - 1
                nextMonth = month + 1
                preMonthDays = if (firstOffset == 0) 0 else getDaysInMonth(year, preMonth)
            }
        }

        var nextDay = 1
        val totalDays = 42
        val result = mutableListOf<Calendar>()
        for (index in 0 until totalDays) {
            val cc = Calendar()
            if (index < firstOffset) {
                // previous month day
                cc.year = preYear
                cc.month = preMonth
                // For example, with firstOffset 3 and a 30-day previous month, cells 0..2 get days
                // 28, 29 and 30.
                cc.day = preMonthDays - firstOffset + index + 1
            } else if (index >= firstOffset + days) {
                // next month days
                cc.year = nextYear
                cc.month = nextMonth
                cc.day = nextDay++
            } else {
                // current month days
                cc.year = year
                cc.month = month
                cc.currentMonth = true
                cc.day = index - firstOffset + 1
            }
            // The cell equal to preCalendar is flagged through the holiday field.
            if (cc == preCalendar) {
                cc.holiday = true
            }
            cc.festival = StickerManager.getDaySticker(cc)
            AlternateCalendarFormatter.applyAlternateText(cc)
            result.add(cc)
        }
        return result
    }

    /**
     * Both ends are inclusive. The 3-argument set leaves the time of day unchanged, so all three
     * values share it and only the dates are compared. A start after the end always gives false.
     */
    @JvmStatic
    fun isDayInRange(calendar: Calendar, startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int): Boolean {
        return CalendarPool.borrow().use { borrowed ->
            val boundsCalendar = borrowed.calendar

            boundsCalendar.set(startYear, startMonth - 1, startDay)
            val startMillis = boundsCalendar.timeInMillis

            boundsCalendar.set(endYear, endMonth - 1, endDay)
            val endMillis = boundsCalendar.timeInMillis

            boundsCalendar.set(calendar.year, calendar.month - 1, calendar.day)
            val targetMillis = boundsCalendar.timeInMillis

            targetMillis in startMillis..endMillis
        }
    }

    @JvmStatic
    fun isInDelegateRange(calendar: Calendar, delegate: CalendarViewDelegate): Boolean {
        val startYear = delegate.startYear
        val startMonth = delegate.startMonth
        val startDay = delegate.startDay
        val endYear = delegate.endYear
        val endMonth = delegate.endMonth
        val endDay = delegate.endDay
        return isDayInRange(calendar, startYear, startMonth, startDay, endYear, endMonth, endDay)
    }

    /**
     * Treats ranges as half-open: touching endpoints do not overlap. For example, [1,5) and [5,9)
     * give false. A reversed range never overlaps anything.
     */
    @JvmStatic
    fun isRangeOverlapping(
        startA: Long, endA: Long,
        startB: Long, endB: Long
    ): Boolean {
        if (startA > endA) return false
        if (startB > endB) return false

        return if (startA < endB) {
            endA > startB
        } else {
            startB < endA && endB > startA
        }
    }

    /**
     * Endpoints count as overlapping here. For example, [1,5] and [5,9] give true.
     */
    @JvmStatic
    fun isRangeOverlappingInclusive(
        startA: Long, endA: Long,
        startB: Long, endB: Long
    ): Boolean {
        if (startA > endA) return false
        if (startB > endB) return false

        return if (startA <= endB) {
            endA >= startB
        } else {
            startB <= endA && endB >= startA
        }
    }

    /**
     * Both event and range bounds are calendar ints compared inclusively.
     */
    fun isEventInRange(eventBean: EventBean, rangeStart: Int, rangeEnd: Int): Boolean {
        val eventStart = eventBean.start.calendarValues.getCalendarInt()
        val eventEnd = eventBean.end.calendarValues.getCalendarInt()
        return eventStart <= rangeEnd && eventEnd >= rangeStart
    }

    fun isTaskInRange(taskBean: TaskBean, rangeStart: Int, rangeEnd: Int): Boolean {
        // A task without a due date is never in any range.
        if (taskBean.dueDateTime == null) return false
        val taskDate = CalendarDates.getDateCode(taskBean.dueDateTime!!)
        return rangeStart <= taskDate && taskDate <= rangeEnd
    }

}
