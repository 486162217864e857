package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

/**
 * Listener for the "connecting" progress dialog.
 */
class RestoreConnectingCallback : DialogHelper.DialogListener() {
    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        super.onCreated(alertDialog, baseViewHolder)
        baseViewHolder.setTextResAt(R.id.dialog_progress_text, R.string.restore_connecting)
    }

    /**
     * Clearing the flag here means restoring covers the time from the tap until this dialog
     * closes.
     */
    override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        super.onDismiss(alertDialog, baseViewHolder)
        PurchaseRestoreDialog.restoring = false
    }

    override fun onButtonClick(
        alertDialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        // Any button press on the progress dialog also clears the guard.
        PurchaseRestoreDialog.restoring = false
    }
}
