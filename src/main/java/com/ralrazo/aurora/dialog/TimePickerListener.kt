package com.ralrazo.aurora.dialog

import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R

class TimePickerListener(private val holder: ViewHelperHolder,
    private val reminderDialog: ReminderDialog) : TimePickerDialog.TimeSelectListener {

    /**
     * Shows the picked time and stores it in the dialog for the all-day offset sum.
     */
    override fun onTimeSelected(hour: Int, minute: Int) {
        holder.setTextOrGoneAt(R.id.dialog_all_day_time_value, DialogTimeFormatter.formatTime(hour, minute))
        reminderDialog.hours = hour
        reminderDialog.minutes = minute
    }

}
