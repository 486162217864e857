package com.ralrazo.aurora.helper.eventedit

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.dialog.RepeatDialog
import com.ralrazo.aurora.dialog.RepeatFrom
import com.ralrazo.aurora.dialog.RepeatShiftResult
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.EventEditHelper.EditFrom
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import java.util.Calendar

class RepeatEditHolder(helper: EventEditHelper) : BaseEventHolder(helper) {
    val repeatDialog = RepeatDialog(RepeatFrom.EVENT)

    override fun initViews() {
        activity.viewHolder?.run {
            setClickListenerAt(R.id.event_edit_repeat_area) { v: View -> onRepeatClick(v) }
            setClickListenerAt(R.id.event_edit_repeat_area2) { v: View -> onQuickRepeatClick(v) }
        }
    }

    override fun onGroupChanged(old: GroupInterface) {
        super.onGroupChanged(old)
        // A new group may impose repeat-end limits, so the current repeat is checked again.
        if (event.repeatValid) {
            adjustRepeatEnd(event.repeat!!)
        }
    }

    override fun onEditFinished(from: EditFrom) {
        helper.refreshEditState()
        updateView()
    }

    override fun onRepeatRefresh(from: EditFrom, changed: Boolean) {
        if (event.repeatValid) {
            adjustRepeatEnd(event.repeat!!)
        }
    }

    override fun updateView() {
        refreshEvent()
        activity.viewHolder?.run {
            if (event.repeatValid) {
                setTextOrGoneAt(
                    R.id.event_edit_repeat_value,
                    RepeatEngine.getRepeatText(activity, event)
                )
                val endText = RepeatEngine.getRepeatEndText(activity, event.repeat)
                setTextOrGoneAt(R.id.event_edit_repeat_value_end, endText)
                setVisibleAt(R.id.event_edit_repeat_value_end, endText.isNotEmpty())
            } else {
                setTextResAt(R.id.event_edit_repeat_value, R.string.general_none)
                setVisibleAt(R.id.event_edit_repeat_value_end, false)
            }
            // The quick-option chip looks selected whenever a valid repeat exists.
            setSelectedAt(R.id.event_edit_repeat_area2_text, event.repeatValid)
            // When repeat is hidden, the end text stays hidden even if it was shown just above.
            if (helper.isRepeatHidden()) {
                setVisibleAt(R.id.event_edit_repeat_value_end, false)
            }
            setVisibleAt(R.id.event_edit_repeat_area, !helper.isRepeatHidden())
            setVisibleAt(R.id.event_edit_repeat_value, !helper.isRepeatHidden())
            setVisibleAt(R.id.event_edit_repeat_arrow, !helper.isRepeatHidden())
            setVisibleAt(R.id.event_edit_repeat_ic, !helper.isRepeatHidden())
            setVisibleAt(R.id.event_edit_repeat_title, !helper.isRepeatHidden())
        }
    }

    private fun onRepeatClick(v: View) {
        DataReportUtils.reportEvent("event_fcreate_repeat_click")
        helper.inputHelper().run {
            hideSoftInput(v)
            showRepeatDialog()
        }
    }

    private fun onQuickRepeatClick(v: View) {
        activity.logEvent("event_qcreate_repeat_click")
        BaseActivity.trackEvent(activity, "fo_event_qcreate_repeat_click");

        helper.inputHelper().run {
            hideSoftInput(v)
            showRepeatDialog()
            // The quick-option callback runs after the dialog is shown.
            helper.onQuickOptionClick()
        }
    }

    private fun applyShiftDates(shift: RepeatShiftResult) {
        val targetValues = CalendarDates.getCalendarValues(shift.date)
        CalendarPool.borrow().use { client ->
            val calendar = client.calendar
            // An all-day event starts at midnight of the target date and ends exactly workDays
            // days later, so three work days from the 5th end at midnight on the 8th.
            if (event.allDay) {
                calendar.set(targetValues.year, targetValues.month, targetValues.day)
                with(CalendarDates) { calendar.clearTime() }
                event.enhance.setStartTime(calendar.getTimeInMillis())
                calendar.add(Calendar.DAY_OF_YEAR, shift.workDays)
                event.enhance.setEndTime(calendar.getTimeInMillis())
            } else {
                // Timed events keep their original clock times and move only the date, taken from
                // shift.date.
                val startTime = event.start.calendarValues
                val endTime = event.end.calendarValues
                calendar.set(
                    targetValues.year,
                    targetValues.month,
                    targetValues.day,
                    startTime.hour,
                    startTime.minute,
                    startTime.second
                )
                // calendar.set with six fields leaves milliseconds untouched, so they are copied
                // explicitly to keep the start exact.
                calendar.set(Calendar.MILLISECOND, startTime.millisecond)
                val startTimeInMillis: Long = calendar.getTimeInMillis()
                event.enhance.setStartTime(startTimeInMillis)

                calendar.set(
                    targetValues.year,
                    targetValues.month,
                    targetValues.day,
                    endTime.hour,
                    endTime.minute,
                    endTime.second
                )
                calendar.set(Calendar.MILLISECOND, endTime.millisecond)
                // A shift of N work days ends on the (N-1)th day after the target date, so one
                // work day keeps the end on the same date; zero or negative counts add nothing.
                val plusDates = Math.max(0, shift.workDays - 1)
                calendar.add(Calendar.DAY_OF_YEAR, plusDates)
                // An end time of day at or before the start time (for example 22:00 to 02:00)
                // would end before it starts, so it rolls over to the next day.
                if (calendar.getTimeInMillis() <= startTimeInMillis) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                }
                event.enhance.setEndTime(calendar.getTimeInMillis())
            }
        }
        // Time listeners run before the views refresh so the time rows show the shifted dates.
        helper.onTimeChanged(EditFrom.UserInputDateStart, true)
        helper.refreshTimeViews()
    }

    /**
     * For a new Outlook event, an endless repeat or one that ends before the start
     * gets a bounded end date depending on the repeat type.
     */
    fun adjustRepeatEnd(eventRepeat: EventRepeat) {
        // Only Outlook calendars get a forced end date; every other group keeps whatever repeat
        // end it already has.
        if (group !is OutlookCalendar) {
            return;
        }
        // Only new events are adjusted; an event that already exists keeps its stored repeat end.
        if (helper.originalEvent() != null) {
            return;
        }
        // A non-positive endType counts as endless, and an end date before the event start is
        // treated the same way; both get a fresh end worked out from the start time.
        if (eventRepeat.endType <= 0 || (eventRepeat.isRepeatEndDate && eventRepeat.endDate < event.startTime.time)) {
            val time = event.startTime.time
            eventRepeat.endType = 1
            val repeatType = eventRepeat.repeatType
            // repeatType 1 ends three months after the start; a start on Jan 31 gives an end on
            // Apr 30, because Calendar clamps the day to the month's length.
            if (repeatType == 1) {
                CalendarPool.borrow().use { client ->
                    val calendar = client.calendar
                    calendar.setTimeInMillis(time)
                    calendar.add(Calendar.MONTH, 3)
                    eventRepeat.endDate = calendar.getTimeInMillis()
                }
            } else if (repeatType == 2) {
                CalendarPool.borrow().use { client ->
                    val calendar = client.calendar
                    calendar.setTimeInMillis(time)
                    calendar.add(Calendar.WEEK_OF_YEAR, 12)
                    eventRepeat.endDate = calendar.getTimeInMillis()
                }
            } else if (repeatType == 3) {
                CalendarPool.borrow().use { client ->
                    val calendar = client.calendar
                    calendar.setTimeInMillis(time)
                    calendar.add(Calendar.YEAR, 1)
                    eventRepeat.endDate = calendar.getTimeInMillis()
                }
            } else if (repeatType == 4) {
                eventRepeat.endType = 0
                eventRepeat.endCounts = -1
                eventRepeat.endDate = -1
            }
        }
    }

    fun showRepeatDialog(yearSupport: Boolean = false) {
        val constraintStartTime = event.startTime.time
        val monthModel = CalendarDates.buildMonthModel(constraintStartTime)

        repeatDialog.apply {
            // The repeat-end choice is enabled only where adjustRepeatEnd applies, which is a new
            // event in an Outlook calendar.
            setRepeatEndEnabled(group is OutlookCalendar && helper.originalEvent() == null)
            setStartTime(constraintStartTime)
            setEndTime(event.endTime.time)
            setUseWeekStart(event.allDay)
            show(activity,
                event.repeat,
                monthModel,
                object : DialogHelper.DialogListener() {
                    override fun onButtonClick(
                        dialog: AppCompatDialog,
                        baseViewHolder: ViewHelperHolder,
                        option: Int
                    ) {
                        // Option 0 is the confirm action; other options close without changing the
                        // event.
                        if (option == 0) {
                            val repeat: EventRepeat = event.enhance.currentRepeat()
                            val result: RepeatShiftResult? =
                                repeatDialog.buildRepeatResult(repeat)
                            // A non-null result means the user picked a work/off shift pattern;
                            // the event dates move to the shift's first day before the change is
                            // announced.
                            if (result != null) {
                                val ends = if (repeat.isRepeatEndDate) {
                                    "until_" + CalendarDates.getDateCode(repeat.endDate)
                                } else if (repeat.isRepeatEndCount) {
                                    "count_" + repeat.endCounts
                                } else {
                                    "endlessly"
                                }
                                // Reports whether the shift's first day falls on a different
                                // calendar date than the dialog's start time.
                                val startDiff =
                                    if (CalendarDates.getDateCode(result.date) != CalendarDates.getDateCode(
                                            repeatDialog.getStartTime()
                                        )
                                    ) "yes" else "no"
                                val detailId =
                                    "event_repeat_shift_done_work_" + result.workDays + "_off_" + result.offDays + "_fistday_" + startDiff + "_ends_" + ends
                                DataReportUtils.reportEventDetail("event_repeat_shift_done", "detail", detailId)
                                applyShiftDates(result)
                            } else {
                                DataReportUtils.reportEvent("event_repeat_done")
                            }
                            helper.onEventChanged(EditFrom.UserInputRepeat)
                        }
                    }

                    override fun onDismiss(
                        alertDialog: AppCompatDialog,
                        baseViewHolder: ViewHelperHolder
                    ) {
                        helper.onDialogDismissed()
                    }
                },
                yearSupport)
        }
    }
}
