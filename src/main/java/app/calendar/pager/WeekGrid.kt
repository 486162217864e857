package app.calendar.pager

import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils

/**
 * Builds one row of seven cells starting at rangeStart, with a title made of the start date and
 * its week-of-year number.
 */
class WeekGrid(widgetDateWeek: DatePager, isVertical: Boolean) {
    val days: Array<Calendar> = Array(7) { Calendar() }
    val title: String
    val timeMillis: Long

    init {
        val baseDate = widgetDateWeek.rangeStart
        val baseMillis = baseDate.toTimeMills(false)
        timeMillis = widgetDateWeek.selected.toTimeMills(false)

        // The week number depends on the user's first day of week, so it is set on the borrowed
        // calendar before WEEK_OF_YEAR is read.
        val weekNumber = CalendarPool.borrow().use {
            val cal = it.calendar
            cal.timeInMillis = baseMillis
            cal.firstDayOfWeek = SharedPrefUtils.getFirstDayOfWeek()
            cal[java.util.Calendar.WEEK_OF_YEAR]
        }

        val monthText = CalendarDates.formatDateWithPattern(
            baseMillis,
            DateFormatUtils.buildDatePattern(false, true, showDay = true, abbreviateMonth = true, separator = "/")
        )
        val weekText = String.format("%s", DateFormatUtils.formatWeekNumber(weekNumber))
        title = "$monthText WK$weekText"

        // Loads events for the week starting at baseDate; the count argument 1 and the orientation
        // flag are passed through to the event lookup.
        val eventMap = WidgetUtils.getFilteredCalendarMap(baseDate, 1, isVertical)
        val dayLabels = CalendarUtils.loadWeekdayNames(
            SharedPrefUtils.getFirstDayOfWeek(), true
        ).toList()

        var year = baseDate.year
        var month = baseDate.month
        var day = baseDate.day

        // dayLabels holds one entry per weekday, so it fills days index 0..6 and the date advances
        // once per label.
        dayLabels.forEachIndexed { index, label ->
            val dateCode = CalendarDates.encodeDate(year, month + 1, day)
            val calendar = Calendar(year, month + 1, day)
            calendar.setWeekLabel(label)
            val entry = eventMap[dateCode]
            calendar.setHasEvents((entry?.events?.size ?: 0) > 0)
            calendar.setCurrentDay(widgetDateWeek.today.getTodayCode() == dateCode)
            calendar.selected = widgetDateWeek.selected.getCalendarInt() == dateCode
            calendar.sticker = StickerManager.getSticker(dateCode)
            days[index] = calendar

            // advance one day, rolling over into the next month when needed
            var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
            // Same one-day step as the month grid: on a month's last day the loop rolls into the
            // next month, wrapping month 11 to 0 with a year increment.
            var offset = 1
            while (true) {
                val remainingDays = daysInMonth - day
                if (offset <= remainingDays) break
                offset -= remainingDays + 1
                month += 1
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
