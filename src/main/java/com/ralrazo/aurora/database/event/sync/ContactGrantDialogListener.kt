package com.ralrazo.aurora.database.event.sync

import app.recycler.ViewHelperHolder as BaseViewHolder
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BirthdayListActivity
import app.dialog.DialogHelper
import intent.ActivityIntents as PermissionChecker

class ContactGrantDialogListener(private val activity: BaseActivity) : DialogHelper.DialogListener() {
    override fun onButtonClick(dialog: AppCompatDialog, viewHolder: BaseViewHolder, action: Int) {
        // Action 0 is the positive button.
        if (action == 0) {
            PermissionChecker.openPermissionSettings(activity,
                R.string.contact_grant_desc
            )
            // Only BirthdayListActivity gets the follow-up call after opening settings.
            if (activity is BirthdayListActivity) {
                activity.onPermissionSettingOpened()
            }
        }
    }
}
