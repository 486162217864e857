package com.ralrazo.aurora.helper.eventedit

import android.widget.CompoundButton
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.addDaysToMillis
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.dialog.CopyDateDialogHelper
import com.ralrazo.aurora.dialog.TimePickerDialog
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.EventEditHelper.EditFrom
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.recognition.DateCache
import com.ralrazo.aurora.recognition.TimeCache
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * The editor's time rows, colour dot and countdown switch: writes the start and end date and time
 * texts, opens the date picker (CopyDateDialogHelper), the time picker (TimePickerDialog) and the
 * colour picker (CalendarGroupDialogs), and switches all-day and countdown. An all-day event runs
 * from the midnight of its first day to the midnight after its last day.
 */
class EventTimeHolder(helper: EventEditHelper) : BaseEventHolder(helper) {

    /** The times of day (millis after midnight) the event had before it became all-day. */
    private var startOfDay = eventBean().start.time - eventBean().start.time.addDaysToMillis()
    private var endOfDay = eventBean().end.time - eventBean().end.time.addDaysToMillis()

    override fun bindClickListeners() {
        val holder = activity.viewHolder ?: return
        holder.setClickListenerAt(R.id.event_edit_date_start) { pickDate(true) }
        holder.setClickListenerAt(R.id.event_edit_date_end) { pickDate(false) }
        holder.setClickListenerAt(R.id.event_edit_time_start) { pickTime(true) }
        holder.setClickListenerAt(R.id.event_edit_time_end) { pickTime(false) }
        holder.setClickListenerAt(R.id.event_edit_time_allday) { setAllDay((it as CompoundButton).isChecked) }
        holder.setClickListenerAt(R.id.cl_event_color) { pickColor() }
        holder.setClickListenerAt(R.id.event_edit_switch_count_down) { setCountDown((it as CompoundButton).isChecked) }
    }

    override fun updateView() {
        val holder = activity.viewHolder ?: return
        val event = eventBean()
        holder.setCheckedAt(R.id.event_edit_time_allday, event.allDay)
        holder.setCheckedAt(R.id.event_edit_switch_count_down, event.countDown)
        // An all-day event shows the day its end midnight closes.
        val end = if (event.allDay) event.allDayEndTime else event.end.time
        val color = SkinHelper.getTextColorShade(activity, 87)
        listOf(
            R.id.event_edit_date_start to DateFormatUtils.formatDateTime(activity, event.start.time, showWeekDay = true),
            R.id.event_edit_time_start to DateFormatUtils.formatTime(event.start.time),
            R.id.event_edit_date_end to DateFormatUtils.formatDateTime(activity, end, showWeekDay = true),
            R.id.event_edit_time_end to DateFormatUtils.formatTime(event.end.time),
        ).forEach { (id, text) ->
            holder.setTextKeepVisibleAt(id, text)
            holder.setTextColorAt(id, color)
        }
    }

    override fun refreshView() = updateView()

    override fun onEditFromChanged(editFrom: EditFrom, hasChanged: Boolean) = updateView()

    private fun pickDate(start: Boolean) {
        val event = eventBean()
        helper.onItemClicked()
        helper.onDialogShown()
        // Each pick gets its own dialog: a shown dialog keeps the callback it was built with.
        CopyDateDialogHelper().show(
            activity, if (start) event.start.time else if (event.allDay) event.allDayEndTime else event.end.time,
            callback = object : CopyDateDialogHelper.CopyCallback {
                override fun onDismiss() = helper.onDialogDismissed()

                override fun onDateCopied(year: Int, month: Int, day: Int) {
                    val date = DateCache(year, month, day)
                    if (start) {
                        event.enhance.setStartDateFromCache(date)
                    } else if (event.allDay) {
                        val last = CalendarDates.withDate(event.start.time, year, month, day)
                        event.enhance.setEndTime(maxOf(last, event.start.time).addDaysToMillis(1))
                    } else {
                        event.enhance.setEndDateFromCache(date)
                    }
                    helper.applyEditFrom(if (start) EditFrom.UserInputDateStart else EditFrom.UserInputDateEnd, true)
                }
            }
        )
    }

    private fun pickTime(start: Boolean) {
        val event = eventBean()
        helper.onItemClicked()
        helper.onDialogShown()
        TimePickerDialog().showTimePickerAt(
            activity, if (start) event.start.time else event.end.time, helper.isQuickCreate(),
            object : TimePickerDialog.TimeSelectListener {
                override fun onTimeSelected(hour: Int, minute: Int) {
                    if (start) {
                        event.enhance.setStartTimeFromCache(TimeCache(hour, minute))
                    } else {
                        event.enhance.setEndTimeFromCache(TimeCache(hour, minute))
                    }
                    helper.applyEditFrom(if (start) EditFrom.UserInputTimeStart else EditFrom.UserInputTimeEnd, true)
                }

                override fun onDismissed() = helper.onDialogDismissed()
            }
        )
    }

    /**
     * All-day keeps the event's days and remembers its times of day, which it gets back when it is
     * timed again (an end not after the start then lasts the default duration).
     */
    private fun setAllDay(allDay: Boolean) {
        val event = eventBean()
        if (event.allDay == allDay) return
        if (allDay) {
            startOfDay = event.start.time - event.start.time.addDaysToMillis()
            endOfDay = event.end.time - event.end.time.addDaysToMillis()
            event.enhance.setEndTime(event.allDayEndTime.addDaysToMillis(1))
            event.enhance.setStartTime(event.start.time.addDaysToMillis())
        } else {
            val start = event.start.time.addDaysToMillis() + startOfDay
            var end = event.allDayEndTime.addDaysToMillis() + endOfDay
            if (end <= start) end = start + SharedPrefUtils.defaultDurationMinutes() * 60_000L
            event.enhance.setStartTime(start)
            event.enhance.setEndTime(end)
        }
        event.allDay = allDay
        helper.onItemClicked()
        (activity as EventEditActivity).holders().forEach { it.onAllDayChanged(allDay) }
        // The reminders were reset for the new kind of day; the shown reminder rows follow.
        helper.refreshReminderViews()
        helper.refreshEventViews(false)
    }

    private fun pickColor() {
        helper.onItemClicked()
        CalendarGroupDialogs.showEventColorDialog(activity, eventBean(), group()) { colorHex, picked ->
            eventBean().eventColorHex = colorHex ?: ""
            eventBean().eventColorFromApp = picked
            helper.refreshEventViews(false)
        }
    }

    /** Countdown is a pro feature: an unpaid user is sent to the pro page first. */
    private fun setCountDown(countDown: Boolean) {
        if (!countDown || BillingManager.isProUser) {
            eventBean().countDown = countDown
        } else {
            activity.toVipPage("event_count") {
                eventBean().countDown = BillingManager.isProUser
                helper.refreshEventViews(false)
            }
        }
        helper.refreshEventViews(false)
    }
}
