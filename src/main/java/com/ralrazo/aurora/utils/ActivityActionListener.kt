package com.ralrazo.aurora.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import intent.ActivityIntents

class ActivityActionListener(
    private val activity: Activity
) : DialogHelper.DialogListener() {
    override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, position: Int) {
        // Only the first button opens notification settings; any other position does nothing.
        if (position == 0) {
            ActivityIntents.openNotificationSettings(activity)
        }
    }
}
