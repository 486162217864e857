package com.ralrazo.aurora.utils

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingDialogListener(
    private val loadingJob: Ref.ObjectRef<Job?>,
    private val activity: BaseActivity,
    private val rateType: Int
) : DialogHelper.DialogListener() {
    override fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder) {
        loadingJob.element = activity.lifecycleScope.launch {
            // After 2000 ms, opens the market only if the dialog is still showing; an earlier
            // dismissal cancels this job.
            delay(2000)
            if (dialog.isShowing) {
                DialogUtils.openMarketStatic(activity)
                dialog.dismiss()
            }
        }
        dialog.setOnKeyListener { dlg: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // Only rate types 1 and 2 are reported; other values log nothing.
                when (rateType) {
                    1 -> DataReportUtils.reportEvent("rateus_tl1_bt_click_enable_rate5_cancel")
                    2 -> DataReportUtils.reportEvent("rateus_tl2_bt_click_enable_rate5_cancel")
                }
                // Returns false so the back key is not consumed and still closes the dialog.
                false
            } else {
                false
            }
        }
        dialog.setOnDismissListener { loadingJob.element?.cancel() }
    }

    override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, position: Int) {

    }
}
