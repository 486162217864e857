package com.ralrazo.aurora.view

import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.dialog.CopyDateDialogHelper
import com.ralrazo.aurora.model.EventData
import app.calendar.date.CalendarPool
import app.toast.ToastUtils

/**
 * Applies the date picked in the dialog to the item's start time and moves the item there.
 */
class DateSetCallback(
    private val data: EventData,
    val activity: BaseActivity,
    private val newTimeOrDateCellBack: (newTime: Long) -> Unit
) : CopyDateDialogHelper.CopyCallback {

    override fun onDismiss() {
    }

    override fun onDateCopied(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The pooled calendar is returned when use ends. Keep every read of it inside this block.
        CalendarPool.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = data.initStartTime
            // Calls set(year, month, day), which changes only the date, so the original time of
            // day is kept.
            calendar[year, monthOfYear] = dayOfMonth
            EventRepository.moveEvent(activity, data, calendar.timeInMillis)
            newTimeOrDateCellBack(calendar.timeInMillis)
            ToastUtils.show(R.string.toast_date_changed)
        }
    }
}
