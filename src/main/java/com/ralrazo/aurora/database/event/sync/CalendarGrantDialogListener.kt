package com.ralrazo.aurora.database.event.sync

import app.recycler.ViewHelperHolder
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import app.dialog.DialogHelper
import intent.ActivityIntents

class CalendarGrantDialogListener(private val activity: BaseActivity) : DialogHelper.DialogListener() {
    /**
     * Action 0 is the positive button; other actions just close the dialog.
     */
    override fun onButtonClick(dialog: AppCompatDialog, viewHolder: ViewHelperHolder, action: Int) {
        if (action == 0) {
            // Runtime permission cannot be asked again after a permanent denial, so the user is
            // sent to system settings.
            ActivityIntents.openPermissionSettings(activity,
                R.string.calendar_grant_desc
            )
        }
    }
}
