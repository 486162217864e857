package app.calendar.view

import com.ralrazo.aurora.calendarview.Calendar

/**
 * A CalendarSelectListener for hosts that handle only some of the calls, such as a date picker
 * dialog: every call the interface requires does nothing unless overridden.
 */
abstract class CalendarListener : CalendarSelectListener {

    override fun onDateSelected(calendar: Calendar, fromUser: Boolean) {}

    override fun onTimeChanged(millis: Long) {}

    override fun onWeekRangeChanged(weekStart: Calendar, weekEnd: Calendar) {}

    override fun onMillisChanged(millis: Long) {}

    override fun onCalendarIntercept(calendar: Calendar, dateCount: Int): Boolean = false

    override fun onCalendarLoaded(calendar: Calendar?) {}

    override fun onCalendarReset(calendar: Calendar?) {}

    override fun onPageScrolled(position: Int, positionOffset: Int) {}

    override fun onPageChanged(position: Int) {}

    override fun onTimeSelected(millis: Long) {}
}
