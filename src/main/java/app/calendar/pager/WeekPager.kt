package app.calendar.pager

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.widget.WidgetDateState
import app.calendar.date.CalendarDates
import kotlin.math.abs

/**
 * Keeps a selected day and the first day of its week for month sections. The week start preference
 * is read on every update.
 */
class WeekPager {
    var today = WidgetDateState()
        private set
    @get:JvmName("selectedValues")
    val selected = CalendarValues(today.values())
    @get:JvmName("rangeStartValues")
    val rangeStart = CalendarValues(today.values())

    constructor() {
        updateValues(CalendarValues(today.values()))
    }

    fun reset() {
        // Passing today's values copies them into selected before rangeStart is derived.
        updateValues(today.values())
    }

    fun getSelected(): CalendarValues {
        return selected
    }

    fun getRangeStart(): CalendarValues {
        return rangeStart
    }

    fun createCursor(showIndicator: Boolean = false, addMonthDivider: Boolean = false): MonthSection {
        return MonthSection(this, showIndicator, addMonthDivider)
    }

    fun isChanged(): Boolean {
        return today.changed()
    }

    fun nextWeek() {
        moveByWeeks(1)
    }

    fun moveByWeeks(weeks: Int) {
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
            // Example: day 27 of a 31-day month moved forward 7 days uses 5 days to reach the next
            // 1st, leaving 2, so the result is day 3.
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
        } else { // moving backward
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
                // Walk back through earlier months until the offset fits in one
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
        moveByWeeks(-1)
    }

    fun refresh() {
        // Only a pending day change resets the view to today. Otherwise the current selection is
        // kept.
        if (today.hasPendingUpdate()) {
            updateValues(today.values())
        }
    }

    fun updateValues(values: CalendarValues) {
        if (selected != values) {
            selected.update(values)
        }

        var year = values.year
        var month = values.month
        var day = values.day

        val firstDayOfWeekOffset = values.appWeek - CalendarDates.toWeekNumber(SharedPrefUtils.getFirstDayOfWeek())
        // Days back from the selected day to the first day of the week. A result of 0 means the
        // selected day already starts the week.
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
        } else { // moving backward
            // The week start is in the same month, so a plain subtraction is enough.
            if (day + days > 0) {
                day += days
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true))
                rangeStart.update(values).updateDate(year, month, day, firstDayOfWeekCode)
            } else {
                var i = day
                // Walk back through earlier months until the offset fits in one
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

                // Example: with i = 30 and a remainder of -3, the week starts on day 27.
                day = i + days
                val firstDayOfWeekCode = CalendarMonthUtils.weekStartCode(values.appWeek, CalendarMonthUtils.dateCodeFor(year, month, day, values.year, values.month, values.day, true))
                rangeStart.update(values).updateDate(year, month, day, firstDayOfWeekCode)
            }
        }
    }
}
