package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import com.android.billingclient.api.BillingClient
import com.ralrazo.aurora.activity.BaseProActivity
import com.ralrazo.aurora.utils.DialogUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Pauses 500 ms before replacing the progress dialog with the result popup. restoreResult must
 * already be set, or the !! throws.
 */
suspend fun showRestoreAfterDelay(
    activity: BaseProActivity,
    dialog: Ref.ObjectRef<AppCompatDialog?>,
    restoreResult: Ref.ObjectRef<PurchaseRestoreDialog.RestoreResult?>
) {
    delay(500)
    DialogUtils.dismissSafely(activity, dialog.element)
    val result = restoreResult.element!!
    // Turns the result back into one billing code for the diagnostic text. FAIL_BILLING_NETWORK
    // gives "query: network_error", FAIL_BILLING_OUTDATE gives "query: feature_not_supported", and
    // any other result gives "query: service_unavailable".
    val responseCode = if (result == PurchaseRestoreDialog.RestoreResult.FAIL_BILLING_NETWORK) {
        BillingClient.BillingResponseCode.NETWORK_ERROR
    } else if (result == PurchaseRestoreDialog.RestoreResult.FAIL_BILLING_OUTDATE) {
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
    } else {
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
    }
    PurchaseRestoreDialog.showRestorePopup(
        activity,
        result,
        PurchaseRestoreDialog.describeBillingResponse(
            "query",
            responseCode
        )
    )
}
