package com.ralrazo.aurora.utils

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import intent.ActivityIntents

class IntentActionDialogListener(
    private val activity: Activity,
    private val intent: Intent,
    private val nextListener: DialogHelper.DialogListener?
) : DialogHelper.DialogListener() {

    override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, position: Int) {
        if (position == 0) {
            // A failed launch is swallowed so nextListener still runs.
            try {
                ActivityIntents.startActivitySafely(activity, intent)
            } catch (e: Exception) {
                // ignore
            }
        }
        // Forwarded for every position, not just 0.
        nextListener?.onButtonClick(dialog, holder, position)
    }
}
