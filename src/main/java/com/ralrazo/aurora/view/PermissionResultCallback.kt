package com.ralrazo.aurora.view

import android.provider.Settings
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity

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
