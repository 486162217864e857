package com.ralrazo.aurora.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

class ShareAppDialogCallback(
    private val activity: Activity,
    private val fromTopLeft: Boolean,
    private val fromTopLeftSource1: Boolean,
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
                    if (fromTopLeftSource1) {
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
