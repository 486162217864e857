package app.calendar.pager

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.widget.WidgetDateState
import app.calendar.date.CalendarDates
import kotlin.math.abs

/**
 * Keeps two views of the month: monthValues is the month being shown, and nextValues is the first
 * cell of its grid as set by updateValues.
 */
class MonthPager {
    var today = WidgetDateState()
        private set
    private val monthValues = CalendarValues(today.values())
    private val nextValues = CalendarValues(today.values())
    private var firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()

    constructor() {
        updateValues(CalendarValues(today.values()))
    }

    fun reset() {
        updateValues(CalendarValues(today.values()))
    }

    fun getNextValues(): CalendarValues {
        return nextValues
    }

    fun getMonthValues(): CalendarValues {
        return monthValues
    }

    fun isChanged(): Boolean {
        return today.changed()
    }

    fun refresh() {
        refreshIfChanged()
    }

    fun nextMonth() {
        moveByMonths(1)
    }

    /**
     * Move by months, keeping today's day in the current month and otherwise the selected day
     * clamped to the length of the target month
     */
    fun moveByMonths(months: Int) {
        var year = monthValues.year
        val monthsConverted = monthValues.month + months
        val day: Int
        val month: Int
        if (monthsConverted < 0) {
            // Example: month 0 moved by -1 gives monthsConverted -1, so year drops by 1 and month
            // becomes 11.
            year = year - abs(monthsConverted) / 12 - 1
            month = 12 + (monthsConverted % 12)
        } else if (monthsConverted < 12) {
            month = monthsConverted
        } else {
            year = year + monthsConverted / 12
            month = monthsConverted % 12
        }

        // Landing on today's month selects today itself rather than carrying over the old selected
        // day.
        day = if (today.values().isMonthEquals(year, month)) {
            today.values().day
        } else {
            val daysInMonth = CalendarMonthUtils.daysInMonth(year, month)
            // Clamping stops day 31 moving into a 30-day month, which would otherwise give an
            // invalid date.
            if (monthValues.day <= daysInMonth) {
                monthValues.day
            } else {
                daysInMonth
            }
        }

        // The weekday code is recomputed from the new date before updateDate so that appWeek
        // matches the new day.
        val date = CalendarMonthUtils.dateCodeFor(year, month, day, monthValues, true)
        val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(monthValues.appWeek, date)
        monthValues.updateDate(year, month, day, firstDayOfWeekCode)

        // The grid start is rebuilt only after monthValues holds the new date, because
        // updateValues reads it.
        updateValues(monthValues)
    }

    fun previousMonth() {
        moveByMonths(-1)
    }

    fun updateValues(values: CalendarValues) {
        val year = values.year
        val month = values.month
        val day = 1

        // Weekday of the 1st of the month, compared with the app's first day of week
        val monthStartWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, 1 - values.day)
        // This offset runs from the app's first day of week back to the weekday of the 1st, so the
        // grid can start on a day of the previous month.
        var requiredDays = -(monthStartWeekCode - CalendarDates.toWeekNumber(firstDayOfWeek) + 7) % 7

        if (requiredDays == 0) {
            val monthStartDate = CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true)
            val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, monthStartDate)
            // The identity check skips copying when the caller passed monthValues itself.
            if (monthValues != values) {
                monthValues.update(values)
            }
            nextValues.update(values).updateDate(year, month, day, firstDayOfWeekCode)
            return
        }

        val nextDay = 1
        var nextMonth = month
        var nextYear = year
        if (requiredDays > 0) {
            var i = CalendarMonthUtils.daysInMonth(nextYear, nextMonth)
            // Skip whole months while the offset runs past the end of the month
            while (requiredDays > i - nextDay) {
                requiredDays -= i

                // Each skipped month adds one to the zero-based month and rolls month 12 over into
                // month 0 of the next year.
                if (++nextMonth < 0) {
                    nextYear = nextYear - abs(nextMonth) / 12 - 1
                    nextMonth = 12 + (nextMonth % 12)
                } else if (nextMonth >= 12) {
                    nextYear = nextYear + nextMonth / 12
                    nextMonth %= 12
                }
                i = CalendarMonthUtils.daysInMonth(nextYear, nextMonth)
            }

            val date = CalendarMonthUtils.dateCodeFor(nextYear, nextMonth, nextDay + requiredDays, values.year, values.month, values.day, true)
            val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, date)
            if (monthValues != values) {
                monthValues.update(values)
            }
            nextValues.update(values).updateDate(nextYear, nextMonth, nextDay + requiredDays, firstDayOfWeekCode)
        } else {
            // Moving backward within the same month
            if (nextDay + requiredDays > 0) {
                val date = CalendarMonthUtils.dateCodeFor(nextYear, nextMonth, requiredDays + nextDay, values.year, values.month, values.day, true)
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, date)
                if (monthValues != values) {
                    monthValues.update(values)
                }
                nextValues.update(values).updateDate(nextYear, nextMonth, nextDay + requiredDays, firstDayOfWeekCode)
                return
            } else {
                // The walk starts at the 1st, so i begins at 1 and then takes the length of each
                // earlier month.
                var i = nextDay
                // Walk back through earlier months until the offset fits in one
                while (abs(requiredDays) >= i) {
                    requiredDays += i
                    if (--nextMonth < 0) {
                        nextYear = nextYear - abs(nextMonth) / 12 - 1
                        nextMonth = 12 + (nextMonth % 12)
                    } else if (nextMonth >= 12) {
                        nextYear = nextYear + nextMonth / 12
                        nextMonth %= 12
                    }
                    i = CalendarMonthUtils.daysInMonth(nextYear, nextMonth)
                }
                // Example: a remainder of -2 in a 31-day month gives day 29.
                val date = CalendarMonthUtils.dateCodeFor(nextYear, nextMonth, i + requiredDays, values.year, values.month, values.day, true)
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, date)
                if (monthValues != values) {
                    monthValues.update(values)
                }
                nextValues.update(values).updateDate(nextYear, nextMonth, i + requiredDays, firstDayOfWeekCode)
            }
        }
    }

    fun refreshIfChanged() {
        // The grid is rebuilt when the day changes or when the first-day-of-week preference
        // changes, because either one moves the grid start.
        if (today.hasPendingUpdate() || firstDayOfWeek != SharedPrefUtils.getFirstDayOfWeek()) {
            firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
            updateValues(today.values())
        }
    }
}
