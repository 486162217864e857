package com.ralrazo.aurora.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

class ShareAppDialogCallback(
    private val activity: Activity,
    private val fromTopLeft: Boolean,
    private val isFirstPrompt: Boolean,
) : DialogHelper.DialogListener() {

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        when (which) {
            0 -> {
                ShareFeedbackUtils.shareApp(activity)
                // Only top-left entry points report a click and set shareAppShow. The source flag
                // picks which event is sent. Other callers share without reporting.
                if (fromTopLeft) {
                    if (isFirstPrompt) {
                        DataReportUtils.reportEvent("appshare_bt_click_fromtl1")
                    } else {
                        DataReportUtils.reportEvent("appshare_bt_click_fromtl2")
                    }
                    SharedPrefUtils.putBoolean("shareAppShow", true)
                }
            }
            else -> {}
        }
    }

}

/**
 * Asks the user to share the app; the share button opens the share sheet. fromTopLeft and
 * isFirstPrompt (the first share prompt rather than the second) say which entry point reports the
 * click (see ShareAppDialogCallback).
 */
fun DialogUtils.showShareDialog(activity: Activity, fromTopLeft: Boolean, isFirstPrompt: Boolean): AppCompatDialog? =
    builder(activity)
        .setLayoutId(R.layout.dialog_general)
        .setTitle(R.string.share_app)
        .setConfirm(R.string.general_share)
        .setCancel(R.string.general_close)
        .setListener(ShareAppDialogCallback(activity, fromTopLeft, isFirstPrompt))
        .show()
