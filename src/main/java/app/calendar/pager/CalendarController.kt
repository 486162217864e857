package app.calendar.pager

import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.widget.WidgetDateState
import kotlin.math.abs

/**
 * Keeps the selected day, the first cell of its month grid (weekStartDate) and the 1st of its
 * month (monthStartDate) in step; every change goes through updateDates.
 */
class CalendarController {
    var firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
    var widgetState = WidgetDateState()
    val selectedDate: CalendarValues = CalendarValues(widgetState.getToday())
    val weekStartDate: CalendarValues = CalendarValues(widgetState.getToday())
    val monthStartDate: CalendarValues = CalendarValues(widgetState.getToday())

    init {
        updateDates(CalendarValues(widgetState.getToday()))
    }

    fun buildMonthGrid(): MonthGrid = MonthGrid(this)

    fun resetToToday() {
        updateDates(widgetState.getToday())
    }

    fun moveToNextMonth() {
        shiftMonth(1)
    }

    fun moveToPreviousMonth() {
        shiftMonth(-1)
    }

    fun isWidgetEnabled(): Boolean = widgetState.isEnabled()

    fun refreshFirstDayOfWeek() {
        // Recomputes when the day has rolled over or the first-day-of-week setting changed, since
        // either moves the grid start.
        if (widgetState.refreshToday() || SharedPrefUtils.getFirstDayOfWeek() != firstDayOfWeek) {
            firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
            updateDates(widgetState.getToday())
        }
    }

    fun selectDay(dateCode: Int) {
        val year = CalendarDates.getYearOfCode(dateCode)
        // Date codes carry a 1-based month; the controller stores it 0-based.
        val month = CalendarDates.getMonthOfCode(dateCode) - 1
        val day = CalendarDates.getDayOfCode(dateCode)

        selectedDate.updateDate(
            year,
            month,
            day,
            CalendarMonthUtils.normalizeWeek(
                selectedDate.appWeek,
                CalendarMonthUtils.resolveDate(
                    year,
                    month,
                    day,
                    selectedDate.year,
                    selectedDate.month,
                    selectedDate.day,
                    true
                )
            )
        )
        updateDates(selectedDate)
    }

    fun shiftMonth(offset: Int) {
        val currentYear = selectedDate.year
        // targetMonth may fall outside 0..11; the three branches below bring it back into range
        // and adjust the year.
        val targetMonth = selectedDate.month + offset

        when {
            targetMonth < 0 -> {
                // E.g. month 0 with offset -1 gives -1: year drops by 1 and month becomes 11.
                val year = currentYear - abs(targetMonth) / 12 - 1
                val month = targetMonth % 12 + 12
                // Jumping into today's month lands on today; any other month keeps the selected
                // day, capped at that month's length (31 into a 30-day month becomes 30).
                val day = if (widgetState.getToday().isMonthEquals(year, month)) {
                    widgetState.getToday().day
                } else {
                    val maxDay = CalendarMonthUtils.getDaysInMonth(year, month)
                    if (selectedDate.day > maxDay) maxDay else selectedDate.day
                }

                val resolvedDate = CalendarMonthUtils.resolveWeekDate(
                    year,
                    month,
                    day,
                    selectedDate,
                    true
                )
                selectedDate.updateDate(
                    year,
                    month,
                    day,
                    CalendarMonthUtils.normalizeWeek(selectedDate.appWeek, resolvedDate)
                )
            }

            targetMonth < 12 -> {
                val month = targetMonth
                val day = if (widgetState.getToday().isMonthEquals(currentYear, month)) {
                    widgetState.getToday().day
                } else {
                    val maxDay = CalendarMonthUtils.getDaysInMonth(currentYear, month)
                    if (selectedDate.day > maxDay) maxDay else selectedDate.day
                }

                val resolvedDate = CalendarMonthUtils.resolveWeekDate(
                    currentYear,
                    month,
                    day,
                    selectedDate,
                    true
                )
                selectedDate.updateDate(
                    currentYear,
                    month,
                    day,
                    CalendarMonthUtils.normalizeWeek(selectedDate.appWeek, resolvedDate)
                )
            }

            else -> {
                // E.g. month 11 with offset 1 gives 12: year rises by 1 and month becomes 0.
                val year = currentYear + targetMonth / 12
                val month = targetMonth % 12
                val day = if (widgetState.getToday().isMonthEquals(year, month)) {
                    widgetState.getToday().day
                } else {
                    val maxDay = CalendarMonthUtils.getDaysInMonth(year, month)
                    if (selectedDate.day > maxDay) maxDay else selectedDate.day
                }

                val resolvedDate = CalendarMonthUtils.resolveWeekDate(
                    year,
                    month,
                    day,
                    selectedDate,
                    true
                )
                selectedDate.updateDate(
                    year,
                    month,
                    day,
                    CalendarMonthUtils.normalizeWeek(selectedDate.appWeek, resolvedDate)
                )
            }
        }

        // Passes selectedDate itself, so updateDates skips the self-copy and only recomputes the
        // grid and month starts.
        updateDates(selectedDate)
    }

    fun updateDates(anchor: CalendarValues) {
        // Avoids copying the anchor onto selectedDate when they are equal or the same object.
        if (selectedDate != anchor) {
            selectedDate.update(anchor)
        }

        var year = anchor.year
        var month = anchor.month
        // Weekday of the anchor's month's 1st, found by stepping back day - 1 days from the
        // anchor's weekday.
        val firstWeekday = CalendarMonthUtils.normalizeWeek(anchor.appWeek, 1 - anchor.day)
        // days between the 1st of the month and the first cell of the grid
        var offset = -(firstWeekday - CalendarDates.toWeekNumber(firstDayOfWeek) + 7) % 7

        if (offset != 0) {
            if (offset > 0) {
                var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                while (offset > daysInMonth - 1) {
                    offset -= daysInMonth
                    month += 1
                    if (month < 0) {
                        year -= abs(month) / 12 + 1
                        month = month % 12 + 12
                    } else if (month >= 12) {
                        year += month / 12
                        month %= 12
                    }
                    daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                }
                val day = 1 + offset

                val gridDate = CalendarMonthUtils.resolveDate(
                    year,
                    month,
                    day,
                    anchor.year,
                    anchor.month,
                    anchor.day,
                    true
                )
                weekStartDate
                    .update(anchor)
                    .updateDate(
                        year,
                        month,
                        day,
                        CalendarMonthUtils.normalizeWeek(anchor.appWeek, gridDate)
                    )
            } else {
                // An offset of 0 or -0 stays on the 1st; any real negative offset falls into the
                // loop below.
                val day = if (offset + 1 > 0) {
                    1 + offset
                } else {
                    // step back into the previous month(s)
                    var daysInMonth = 1
                    while (abs(offset) >= daysInMonth) {
                        offset += daysInMonth
                        month -= 1
                        if (month < 0) {
                            year -= abs(month) / 12 + 1
                            month = month % 12 + 12
                        } else if (month >= 12) {
                            year += month / 12
                            month %= 12
                        }
                        daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                    }
                    daysInMonth + offset
                }

                val gridDate = CalendarMonthUtils.resolveDate(
                    year,
                    month,
                    day,
                    anchor.year,
                    anchor.month,
                    anchor.day,
                    true
                )
                weekStartDate
                    .update(anchor)
                    .updateDate(
                        year,
                        month,
                        day,
                        CalendarMonthUtils.normalizeWeek(anchor.appWeek, gridDate)
                    )
            }
        } else {
            val gridDate = CalendarMonthUtils.resolveDate(
                year,
                month,
                1,
                anchor.year,
                anchor.month,
                anchor.day,
                true
            )
            weekStartDate
                .update(anchor)
                .updateDate(
                    year,
                    month,
                    1,
                    CalendarMonthUtils.normalizeWeek(anchor.appWeek, gridDate)
                )
        }

        // monthStartDate is always the 1st of the anchor's month, with its weekday found the same
        // way as weekStartDate's.
        val monthAnchor = CalendarMonthUtils.resolveDate(
            anchor.year,
            anchor.month,
            1,
            anchor.year,
            anchor.month,
            anchor.day,
            true
        )
        monthStartDate.updateDate(
            anchor.year,
            anchor.month,
            1,
            CalendarMonthUtils.normalizeWeek(anchor.appWeek, monthAnchor)
        )
    }
}
