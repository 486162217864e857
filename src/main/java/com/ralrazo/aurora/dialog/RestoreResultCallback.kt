package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.compose.QADetailComActivity
import com.ralrazo.aurora.dialog.PurchaseRestoreDialog.getDetailEvent
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.ReminderHelper as QaModelProvider
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

/**
 * Handles the result popup's buttons. which 0 is the primary button and 1 is the contact button,
 * matching detail-event indices 1 and 2.
 */
class RestoreResultCallback(
    private val result: PurchaseRestoreDialog.RestoreResult,
    private val activity: BaseActivity,
    private val message: String,
) : DialogHelper.DialogListener() {
    override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        super.onDismiss(alertDialog, baseViewHolder)
        // Clears the guard again when the result closes, in case the progress dialog never
        // showed.
        PurchaseRestoreDialog.restoring = false
    }

    override fun onButtonClick(
        alertDialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        if (which == 0) {
            when (result) {
                PurchaseRestoreDialog.RestoreResult.FAIL_NETWORK -> {
                }

                // These two results label the primary button "see solutions", so it opens the help
                // page for failed restores.
                PurchaseRestoreDialog.RestoreResult.GOOGLE_SERVICE_INVALID,
                PurchaseRestoreDialog.RestoreResult.QUERY_SUCCESS_NO_PURCHASE -> {
                    activity.launchClassWithCallback(
                        QADetailComActivity::class.java,
                        resultWithContext = { buildOn ->
                            buildOn.build()
                                .putExtra(
                                    "qaModel",
                                    QaModelProvider.createQaModel(
                                        "failRestore",
                                        hasParent = true,
                                        isLastInCategory = false
                                    )
                                )
                        },
                    )
                }

                PurchaseRestoreDialog.RestoreResult.FAIL_BILLING_NETWORK,
                PurchaseRestoreDialog.RestoreResult.FAIL_BILLING_OUTDATE,
                PurchaseRestoreDialog.RestoreResult.FAIL_BILLING_OTHER,
                PurchaseRestoreDialog.RestoreResult.QUERY_SUCCESS -> {
                }
            }
            // The click event is logged for every result, including those whose primary button
            // does nothing.
            result.getDetailEvent(1)?.let {
                DataReportUtils.logEventParam("vip_restore_popup_detail", "detail", it)
            }
        } else if (which == 1) {
            // message carries the diagnostic text, e.g. "query: network_error", into the feedback
            // email.
            ShareFeedbackUtils.sendFeedbackEmail(activity, "restore", message)
            result.getDetailEvent(2)?.let {
                DataReportUtils.logEventParam("vip_restore_popup_detail", "detail", it)
            }
        }
    }


}
