package app.calendar.pager

import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils

/**
 * Builds a week of day columns with their events; in sample mode empty days get generated
 * placeholder events, and the selected day's column is copied to the front of the list.
 */
class MonthSection(widgetDateWeekPro: WeekPager, isSample: Boolean, isVertical: Boolean) {
    val days: ArrayList<Calendar> = ArrayList()
    private val colors = arrayListOf("#434FAF", "#97D079", "#FF7569", "#08BEAB", "#F09637")
    val monthName: String
    val currentWeek: Boolean

    init {
        val baseDate = widgetDateWeekPro.rangeStart
        val todayDate = widgetDateWeekPro.today
        val selectedDate = widgetDateWeekPro.selected

        monthName = CalendarDates.formatDateWithPattern(baseDate.toTimeMills(false), "MMMM")
        // Compares week-of-year only, so the same week number in different years also counts as
        // the current week.
        currentWeek = baseDate.weekOfYear == todayDate.getToday().weekOfYear

        val eventMap = WidgetUtils.getFilteredCalendarMap(baseDate, 3, isVertical)
        val dayLabels = CalendarUtils.loadWeekdayNames(
            SharedPrefUtils.getFirstDayOfWeek(), false
        ).toList()

        var selectedColumn: Calendar? = null
        var year = baseDate.year
        var month = baseDate.month
        var day = baseDate.day
        days.clear()

        dayLabels.forEachIndexed { index, label ->
            val dateCode = CalendarDates.encodeDate(year, month + 1, day)
            val calendar = Calendar(year, month + 1, day)
            if (selectedDate.getCalendarInt() == dateCode) {
                selectedColumn = calendar
            }

            calendar.setWeekLabel(label)
            calendar.setCurrentDay(todayDate.getTodayCode() == dateCode)
            calendar.selected = selectedDate.getCalendarInt() == dateCode
            calendar.sticker = StickerManager.getSticker(dateCode)

            val entry = eventMap[dateCode]
            // Sample events are used only for days that have no real entry, so real data is never
            // replaced.
            if (isSample && entry == null) {
                val eventCount = when (index) {
                    1, 3, 5 -> 3
                    else -> 2
                }
                val sample = ArrayList<EventInfo>().apply {
                    // 0..eventCount is inclusive, so days 1, 3 and 5 get four sample events and
                    // the others get three.
                    for (i in 0..eventCount) {
                        // Spreads colours across days and events, e.g. index 2 and i 1 gives 7,
                        // which wraps to colour 2 of the five.
                        val colorIndex = (index + 1) * (i + 1) + 1
                        add(createSampleEvent(colors[colorIndex % colors.size], dateCode.toLong(), i))
                    }
                }
                calendar.setSchemes(sample)
            } else {
                // Cleared first so a day with no entry or an empty list ends up without the event
                // marker.
                calendar.setHasEvents(false)
                entry?.events?.let { events ->
                    calendar.setHasEvents(events.isNotEmpty())
                    calendar.setSchemes(events.sortedWith(EventTimeComparator()).toMutableList())
                }
            }

            days.add(calendar)

            // advance one day, rolling over into the next month when needed
            var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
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

        // A copy, not the same instance, is inserted at position 0, so the selected day appears
        // both first and in its weekday slot, and changes to one do not affect the other.
        selectedColumn?.let { days.add(0, Calendar(it)) }
    }

    private fun createSampleEvent(color: String, timeInMills: Long, index: Int): EventInfo {
        val timeZoneId = java.util.TimeZone.getDefault().id
        // The date code is used as the time value, and adding the index keeps the values distinct
        // between sample events of the same day.
        val eventBean = EventBean(
            color,
            timeInMills + index,
            0,
            EventDateTime(timeInMills, timeZoneId!!),
            EventDateTime(timeInMills, timeZoneId)
        ).apply {
            title = MainApplication.appContext!!.getString(R.string.general_sample, index)
        }
        val colorInt = EventReminderHelper.getEventColorInt(eventBean)
        return EventInfo(eventBean, colorInt, 1, 0)
    }

    private class EventTimeComparator : Comparator<EventInfo> {
        override fun compare(lhs: EventInfo, rhs: EventInfo): Int {
            // Arguments are reversed so spanning events (true) sort before the others; events with
            // equal flags keep their relative order because sortedWith is stable.
            return compareValues(rhs.isSpanning, lhs.isSpanning)
        }
    }
}
