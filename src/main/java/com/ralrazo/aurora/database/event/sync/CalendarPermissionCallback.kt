package com.ralrazo.aurora.database.event.sync

import calendar.agenda.calendarplanner.agendaplanner.R
import permission.PermissionCallback
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BaseSettingsActivity
import com.ralrazo.aurora.utils.DialogUtils

class CalendarPermissionCallback(
    private val activity: BaseActivity,
) : PermissionCallback {
    /**
     * Returning true reports the permanent denial as handled by showing the grant dialog.
     */
    override fun onDenied(): Boolean {
        activity.let {
            DialogUtils.builder(it)
                .setTitle(R.string.calendar_grant_title)
                .setMessage(R.string.calendar_grant_desc)
                .setPositiveText(R.string.general_grant)
                .setDialogListener(CalendarGrantDialogListener(it))
                .show()
            return true
        }
    }

    override fun onResult(result: Map<String, Boolean>, allGranted: Boolean, granted: Boolean) {
        // Only a full grant turns the setting on; a partial grant leaves it unchanged.
        if (allGranted) {
            BaseSettingsActivity.updateSetting("calendar_sync_enable", true)
        }
    }

    /**
     * Cancelling leaves sync disabled.
     */
    override fun onCancel() {
    }
}
