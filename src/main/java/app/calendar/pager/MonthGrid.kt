package app.calendar.pager

import app.calendar.date.CalendarDates
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils

/**
 * Builds the month grid for the controller's current state: the selected-day header fields plus
 * whole weeks of cells starting at the controller's weekStartDate.
 */
class MonthGrid(widgetDateDayPro: CalendarController) {
    val days = ArrayList<Calendar>()
    val dayNumber: String
    val weekName: String
    val timeMillis: Long
    val dateText: String

    init {
        val firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
        val dayArray = CalendarUtils.loadWeekdayNames(firstDayOfWeek, false).toList()

        val baseDate = widgetDateDayPro.weekStartDate
        val monthDate = widgetDateDayPro.monthStartDate
        val todayDate = widgetDateDayPro.widgetState.getToday()
        val selectedDate = widgetDateDayPro.selectedDate

        timeMillis = selectedDate.toTimeMills(false)
        dayNumber = selectedDate.day.toString()
        // Converts the app weekday into a column relative to the first day of week; adding 7
        // before the modulo keeps the index in 0..6 when the difference is negative.
        val weekIndex = (selectedDate.appWeek - CalendarDates.toWeekNumber(firstDayOfWeek) + 7) % 7
        weekName = dayArray[weekIndex]
        dateText = CalendarDates.formatDateWithPattern(
            selectedDate.toTimeMills(false),
            DateFormatUtils.buildDatePattern(
                useFullMonth = true,
                showYear = true,
                monthSpaceDay = true
            )
        )

        // Fetches events for the month of monthStartDate; cells from neighbouring months only get
        // a marker when this map holds their date code.
        val eventMap = WidgetUtils.getMonthEventMap(
            monthDate.year,
            monthDate.month,
            6
        )

        var year = baseDate.year
        var month = baseDate.month
        var day = baseDate.day

        val startOffset = CalendarMonthUtils.getFirstWeekdayOffset(
            baseDate,
            monthDate.year,
            monthDate.month,
            CalendarMonthUtils.getDaysInMonth(monthDate.year, monthDate.month),
            false
        )

        // Rows are the ceiling of cells over 7, e.g. an offset of 13 gives 14 cells and 2 rows; an
        // offset of 6 gives exactly one row.
        val totalCells = startOffset + 1
        val rowCount = totalCells / 7 + if (totalCells % 7 != 0) 1 else 0
        days.clear()

        repeat(rowCount) {
            repeat(7) {
                // Month is kept 0-based internally, while date codes and Calendar take a 1-based
                // month, hence month + 1.
                val dateCode = CalendarDates.encodeDate(year, month + 1, day)
                val calendar = Calendar(year, month + 1, day)
                val entry = eventMap[dateCode]

                val hasEvent = (entry?.getEvents()?.size ?: 0) > 0
                calendar.setHasEvents(hasEvent)
                calendar.setCurrentDay(todayDate.getCalendarInt() == dateCode)
                // Both fields are compared 0-based, so only cells inside the displayed month are
                // flagged as current.
                calendar.currentMonth = year == monthDate.year && month == monthDate.month
                calendar.selected = selectedDate.getCalendarInt() == dateCode
                calendar.sticker = StickerManager.getSticker(dateCode)
                days.add(calendar)

                // advance one day, rolling over into the next month when needed
                var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                // With offset 1 the loop only runs on the last day of a month: remainingDays is 0,
                // offset becomes 0, the month advances and day restarts at 1, so day += offset
                // leaves it on the 1st.
                var offset = 1
                while (true) {
                    val remainingDays = daysInMonth - day
                    if (offset <= remainingDays) break
                    offset -= remainingDays + 1
                    month += 1
                    // Month only ever grows here, so in practice only the >= 12 branch fires,
                    // turning month 12 into 0 of the next year.
                    if (month < 0) {
                        year -= Math.abs(month) / 12 + 1
                        month = month % 12 + 12
                    } else if (month >= 12) {
                        year += month / 12
                        month %= 12
                    }
                    daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                    day = 1
                }
                day += offset
            }
        }
    }
}
