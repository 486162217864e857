package app.calendar.view

import android.view.View
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.model.EventData

/**
 * What a screen hosting the calendar views hears from them: the selected day, the visible week,
 * taps and long presses on empty time slots and page changes. The calls that only some hosts
 * handle do nothing unless overridden; canSelect accepts every day unless overridden.
 */
interface CalendarSelectListener {

    fun onDateSelected(calendar: Calendar, fromUser: Boolean)

    fun onTimeChanged(millis: Long)

    fun onWeekRangeChanged(weekStart: Calendar, weekEnd: Calendar)

    fun onMillisChanged(millis: Long)

    fun onCalendarIntercept(calendar: Calendar, dateCount: Int): Boolean

    fun onCalendarLoaded(calendar: Calendar?)

    fun onCalendarReset(calendar: Calendar?)

    fun onPageScrolled(position: Int, positionOffset: Int)

    fun onPageChanged(position: Int)

    fun onTimeSelected(millis: Long)

    fun onCalendarTypeChanged(type: Int, calendar: Calendar?) {}

    fun onCalendarSelected(calendar: Calendar, fromUser: Boolean) {}

    /** Whether a day may be selected from the given view type. */
    fun canSelect(calendar: Calendar, viewType: Int): Boolean = true

    fun onDayClick(view: View?, calendar: Calendar) {}

    fun onDaysChanged(first: Calendar, last: Calendar) {}

    fun onSlotTap(millis: Long) {}

    fun onSlotDoubleTap(millis: Long) {}

    fun onSlotLongPress(millis: Long) {}

    fun onAddNewClick(millis: Long) {}

    fun onLongPressBlank(millis: Long) {}

    fun onEdgeHint(viewType: Int, gravity: Int) {}

    fun onPageSwitch(viewType: Int, gravity: Int) {}

    /** An event or task dragged to a new start time (or back, on undo); the default moves it there. */
    fun onSelect(item: EventData, startMillis: Long) {
        EventRepository.moveEvent(MainApplication.appContext!!, item, startMillis)
    }
}
