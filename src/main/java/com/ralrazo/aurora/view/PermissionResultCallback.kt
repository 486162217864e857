package com.ralrazo.aurora.view

import android.provider.Settings
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.utils.DialogUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.ViewHelperHolder
import app.dialog.DialogHelper
import androidx.appcompat.app.AppCompatDialog

/**
 * Reports true only when the app can draw overlays and also has notification permission.
 */
class PermissionResultCallback(val activity: BaseActivity, private val result: (Boolean) -> Unit) :
    () -> Unit {

    override fun invoke() {
        val canDrawOverlays = Settings.canDrawOverlays(activity)
        val hasNotificationPermission = NotificationHelpActivity.hasNotificationPermission(activity)
        // A single combined flag is passed, so the listener cannot tell which of the two
        // permissions is missing.
        result(canDrawOverlays && hasNotificationPermission)
    }
}

/**
 * Asks for the reminder permissions (notifications and showing over other apps) through the app's
 * system settings when one is missing; onResult runs once the dialog closes, or at once when both
 * are granted.
 */
fun DialogUtils.showPermissionDialog(activity: BaseActivity, onResult: () -> Unit) {
    if (Settings.canDrawOverlays(activity) && NotificationHelpActivity.hasNotificationPermission(activity)) {
        onResult()
        return
    }
    openAppSettings(activity, R.string.dialog_permissionss_title_notification_desc, object : DialogHelper.DialogListener() {
        override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
            onResult()
        }
    })
}

