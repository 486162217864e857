package app.calendar.pager

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.widget.WidgetDateState
import app.calendar.date.CalendarDates
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Tracks a selected day and a two-week range. The range begins on the first day of the week that
 * contains the selected day.
 */
class WeekRangePager {
    var today = WidgetDateState()
        private set
    private val selected = CalendarValues(today.values())
    private val rangeStart = CalendarValues(today.values())
    private var firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
    /**
     * weekMode is true once the user has paged by week. A day change then no longer moves the view
     * back to today.
     */
    private var weekMode = false

    constructor() {
        updateValues(CalendarValues(today.values()))
    }

    fun reset() {
        // Clearing weekMode lets later day changes follow today again.
        weekMode = false
        updateValues(CalendarValues(today.values()))
    }

    /** The day seven days after [rangeStart]. */
    fun getNextWeekStart(): CalendarValues {
        return offsetDays(7)
    }

    /** The day 13 days after [rangeStart]. */
    fun getRangeEnd(): CalendarValues = offsetDays(13)

    /** The first day of the week that contains the selected date. */
    fun getRangeStart(): CalendarValues = rangeStart

    /**
     * Returns a copy of rangeStart moved by n days, crossing month and year edges as needed.
     * rangeStart itself is left unchanged.
     */
    fun offsetDays(n: Int): CalendarValues {
        val result = CalendarValues(rangeStart)
        var year = rangeStart.year
        var month = rangeStart.month
        var day = rangeStart.day
        fun setDate() {
            // The weekday code is taken from rangeStart's weekday moved by n.
            result.updateDate(year, month, day, CalendarMonthUtils.weekStartCode(rangeStart.appWeek, n))
        }
        if (n == 0) {
            setDate()
            return result
        } else if (n > 0) {
            var remaining = n
            var daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            // Example: starting on day 28 of a 30-day month with n = 7, three days reach the 1st
            // of the next month, leaving 4, so the result is day 5.
            while (remaining > daysInMonth - day) {
                remaining -= (daysInMonth - day + 1)
                if (++month < 0) {
                    year = year - abs(month) / 12 - 1
                    month = 12 + (month % 12)
                } else if (month >= 12) {
                    year = year + month / 12
                    month %= 12
                }
                day = 1
                daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            }
            day += remaining
            setDate()
            return result
        } else {
            if (day + n > 0) {
                day += n
                setDate()
                return result
            } else {
                var remaining = n
                var i = day
                // Example: starting on day 3 with n = -7, the 3 days back to the end of the
                // previous month leave -4. In a 31-day month that gives day 27.
                while (abs(remaining) >= i) {
                    remaining += i
                    if (--month < 0) {
                        year = year - abs(month) / 12 - 1
                        month = 12 + (month % 12)
                    } else if (month >= 12) {
                        year = year + month / 12
                        month %= 12
                    }
                    i = CalendarMonthUtils.daysInMonth(year, month)
                }
                day = i + remaining
                setDate()
                return result
            }
        }
    }

    fun formatRange(): String {
        val start = rangeStart
        val end = getRangeEnd()
        // An English locale keeps the month abbreviations fixed whatever the device locale is.
        val monthFmt: DateFormat = SimpleDateFormat("MMM", Locale.ENGLISH)
        val startMonth = monthFmt.format(Date(start.toTimeMills(false)))
        val endMonthName = monthFmt.format(Date(end.toTimeMills(false)))
        // The month name is written once when both ends of the range fall in the same month, as in
        // "Mar 2–15".
        return if (start.year == end.year && start.month == end.month) {
            "$startMonth ${start.day}\u2013${end.day}"
        } else {
            "$startMonth ${start.day}\u2013$endMonthName ${end.day}"
        }
    }

    fun isChanged(): Boolean {
        return today.changed()
    }

    fun refresh() {
        refreshIfChanged()
    }

    fun nextWeek() {
        weekMode = true
        moveByWeeks(1)
    }

    fun moveByWeeks(weeks: Int) {
        // A whole number of weeks keeps the weekday, so only the date changes and the week start
        // is then recomputed by updateValues.
        var days = weeks * 7
        var year = selected.year
        var month = selected.month
        var day = selected.day
        if (days == 0) {
            val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(selected.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, selected, true))
            selected.updateDate(year, month, day, firstDayOfWeekCode)
            updateValues(selected)
            return
        }
        if (days > 0) {
            var remaining = days
            var daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            // Forward walk: each pass uses up the rest of the month including the step onto the
            // 1st of the next month.
            while (remaining > daysInMonth - day) {
                remaining -= (daysInMonth - day + 1)
                if (++month < 0) {
                    year = year - abs(month) / 12 - 1
                    month = 12 + (month % 12)
                } else if (month >= 12) {
                    year = year + month / 12
                    month %= 12
                }
                day = 1
                daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            }
            day += remaining
            val code = CalendarMonthUtils.dateCodeFor(year, month, day, selected, true)
            val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(selected.appWeek, code)
            selected.updateDate(year, month, day, firstDayOfWeekCode)
        } else {
            // A move that stays inside the current month needs no month walk.
            if (day + days > 0) {
                day += days
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(selected.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, selected, true))
                selected.updateDate(year, month, day, firstDayOfWeekCode)
                updateValues(selected)
                return
            } else {
                var totalDays = days
                var i = day
                while (abs(totalDays) >= i) {
                    totalDays += i
                    if (--month < 0) {
                        year = year - abs(month) / 12 - 1
                        month = 12 + (month % 12)
                    } else if (month >= 12) {
                        year = year + month / 12
                        month %= 12
                    }
                    i = CalendarMonthUtils.daysInMonth(year, month)
                }
                day = i + totalDays
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(selected.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, selected, true))
                selected.updateDate(year, month, day, firstDayOfWeekCode)
            }
        }
        // rangeStart is always rebuilt from the new selection so that the two stay consistent.
        updateValues(selected)
    }

    fun previousWeek() {
        weekMode = true
        moveByWeeks(-1)
    }

    fun updateValues(values: CalendarValues) {
        if (selected != values) {
            selected.update(values)
        }

        var year = values.year
        var month = values.month
        var day = values.day

        val firstDayOfWeekOffset = values.appWeek - CalendarDates.toWeekNumber(firstDayOfWeek)
        // Days back from the selected day to the first day of the week. Example: appWeek 3 with
        // week start 1 gives -2.
        var days = -((firstDayOfWeekOffset + 7) % 7)

        if (days == 0) {
            // Already the start of the week
            val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true))
            rangeStart.update(values).updateDate(year, month, day, firstDayOfWeekCode)
        } else if (days > 0) {
            var remaining = days
            var daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            while (remaining > daysInMonth - day) {
                remaining -= (daysInMonth - day + 1)
                if (++month < 0) {
                    year = year - abs(month) / 12 - 1
                    month = 12 + (month % 12)
                } else if (month >= 12) {
                    year = year + month / 12
                    month %= 12
                }
                day = 1
                daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            }
            day += remaining
            val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true))
            rangeStart.update(values).updateDate(year, month, day, firstDayOfWeekCode)
        } else {
            if (day + days > 0) {
                day += days
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true))
                rangeStart.update(values).updateDate(year, month, day, firstDayOfWeekCode)
            } else {
                var i = day
                // Walk back through earlier months until the offset fits in one.
                while (abs(days) >= i) {
                    days += i
                    if (--month < 0) {
                        year = year - abs(month) / 12 - 1
                        month = 12 + (month % 12)
                    } else if (month >= 12) {
                        year = year + month / 12
                        month %= 12
                    }
                    i = CalendarMonthUtils.daysInMonth(year, month)
                }
                day = i + days
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true))
                rangeStart.update(values).updateDate(year, month, day, firstDayOfWeekCode)
            }
        }
    }

    fun refreshIfChanged() {
        val newDay = today.hasPendingUpdate()
        // A change of preference moves the range even in week mode, but it keeps the paged
        // selection instead of jumping back to today.
        if (firstDayOfWeek != SharedPrefUtils.getFirstDayOfWeek()) {
            firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
            updateValues(if (weekMode) selected else today.values())
        } else if (!weekMode && newDay) {
            updateValues(today.values())
        }
    }
}
