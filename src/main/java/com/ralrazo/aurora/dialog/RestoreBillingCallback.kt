package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.lorberio.googlebilling.PriceListener
import com.ralrazo.aurora.activity.BaseProActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.VipManager
import com.ralrazo.aurora.utils.DialogUtils

/**
 * Receives the billing outcome for a restore. Every user-facing step is gated on the progress
 * dialog still showing, so at most one popup follows each dialog.
 */
class RestoreBillingCallback(
    private val dialog: AppCompatDialog?,
    private val activity: BaseProActivity,
) : PriceListener(true) {
    override fun onPriceRequestStart() {
        DataReportUtils.logEvent("vip_restore_callbilling")
    }

    /**
     * Any setup result reaching this method is shown as a connection failure with stage "connect".
     * The response code decides which detail event is logged.
     */
    override fun onPriceFailed(billingResult: BillingResult) {
        if (dialog != null && dialog.isShowing) {
            DialogUtils.dismissSafely(activity, dialog)
            PurchaseRestoreDialog.showBillingError(
                activity,
                "connect",
                billingResult
            )
            DataReportUtils.logEvent("vip_restore_callbilling_error")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                || billingResult.responseCode == 3
            ) {
                DataReportUtils.logEvent("vip_restore_callbilling_error_ver")
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                DataReportUtils.logEvent("vip_restore_callbilling_error_net")
            } else {
                DataReportUtils.logEvent("vip_restore_callbilling_error_other")
            }
        }
    }

    /**
     * subsResult takes precedence over inAppResult. If both are null the query succeeded, and the
     * pro status then decides between restored and nothing to restore.
     */
    override fun onPriceResult(subsResult: BillingResult?, inAppResult: BillingResult?) {
        val billingResult = subsResult ?: inAppResult
        val basicVip = VipManager.isProUser()
        // Error analytics are logged even when the progress dialog is already gone.
        if (billingResult != null) {
            DataReportUtils.logEvent("vip_restore_checkorder_error")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED || billingResult.responseCode == 3) {
                DataReportUtils.logEvent("vip_restore_checkorder_error_ver")
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                DataReportUtils.logEvent("vip_restore_checkorder_error_net")
            } else {
                DataReportUtils.logEvent("vip_restore_checkorder_error_other")
            }
        }
        if (dialog != null && dialog.isShowing) {
            DialogUtils.dismissSafely(activity, dialog)
            if (billingResult == null) {
                // The pro flag is read before the dialog check, right after the query returns.
                if (basicVip) {
                    DataReportUtils.logEvent("vip_restore_checkorder_yes")
                    PurchaseRestoreDialog.showRestorePopup(
                        activity,
                        PurchaseRestoreDialog.RestoreResult.QUERY_SUCCESS,
                        ""
                    )
                } else {
                    DataReportUtils.logEvent("vip_restore_checkorder_no")
                    PurchaseRestoreDialog.showRestorePopup(
                        activity,
                        PurchaseRestoreDialog.RestoreResult.QUERY_SUCCESS_NO_PURCHASE,
                        ""
                    )
                }
            } else {
                PurchaseRestoreDialog.showBillingError(
                    activity,
                    "query",
                    billingResult
                )
            }
        }
    }

    override fun onPriceQueryStart() {
        DataReportUtils.logEvent("vip_restore_checkorder")
    }
}
