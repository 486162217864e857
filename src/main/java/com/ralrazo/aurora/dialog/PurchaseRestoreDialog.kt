package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.lorberio.googlebilling.BillingManager
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BaseProActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Holds the restore flow's entry point, the mapping from failures to popups, and the analytics
 * event names for each popup.
 */
object PurchaseRestoreDialog {
    /**
     * Set just before the progress dialog is shown and cleared when that dialog or a result popup
     * shows, so it only blocks repeat taps in that short window.
     */
    var restoring = false

    /**
     * Checks run in a fixed order (network, then Play Services, then the billing query), and each
     * failure logs its own event before showing a popup.
     */
    fun restorePurchases(activity: BaseProActivity) {
        DataReportUtils.logEvent("vip_restore_total")
        if (!NetworkMonitor.isNetworkAvailable()) {
            DataReportUtils.logEvent("vip_restore_total_nonetwork")
            showRestorePopup(activity, RestoreResult.FAIL_NETWORK, "")
            return
        }
        DataReportUtils.logEvent("vip_restore_total_network")
        val instance = GoogleApiAvailability.getInstance()
        val isGooglePlayServicesAvailable =
            instance.isGooglePlayServicesAvailable(activity)
        DataReportUtils.logEvent("vip_restore_checkgp")
        if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
            DataReportUtils.logEvent("vip_restore_checkgp_error")
            // Errors the user cannot resolve, and SERVICE_INVALID, end the flow here. Only
            // resolvable errors get the Play Services dialog.
            if (!instance.isUserResolvableError(isGooglePlayServicesAvailable) || isGooglePlayServicesAvailable == ConnectionResult.SERVICE_INVALID) {
                showRestorePopup(
                    activity,
                    RestoreResult.GOOGLE_SERVICE_INVALID,
                    describeConnectionResult(isGooglePlayServicesAvailable)
                )
                return
            }
            val errorDialog =
                instance.getErrorDialog(activity, isGooglePlayServicesAvailable, 2404)
            // When the resolution dialog can be shown, there is no return, so the flow goes on to
            // query purchases while that dialog is up.
            if (errorDialog != null) {
                DataReportUtils.logEvent("vip_restore_checkgp_error_recoverable")
                errorDialog.show()
            } else {
                showRestorePopup(
                    activity,
                    RestoreResult.GOOGLE_SERVICE_INVALID,
                    describeConnectionResult(isGooglePlayServicesAvailable)
                )
                return
            }
        }
        // The check comes after the Play Services dialog, so a repeat tap can still show that
        // dialog again but cannot start a second query.
        if (restoring) {
            return
        }
        restoring = true
        queryPurchases(
            activity,
            DialogUtils.newProgressBuilder(activity)
                .setListener(RestoreConnectingCallback()).show()
        )
    }

    /**
     * The progress dialog is passed on so the billing callback can dismiss it. Only a dialog that
     * is still showing leads to a result popup.
     */
    fun queryPurchases(
        activity: BaseProActivity,
        dialog: AppCompatDialog?
    ) {
        BillingManager.getInstance()
            .refreshPricesWith(true, RestoreBillingCallback(dialog, activity))
    }

    /**
     * Code 3 is grouped with FEATURE_NOT_SUPPORTED as the outdated-billing case. Only
     * NETWORK_ERROR counts as a network failure, and everything else is "other".
     */
    fun showBillingError(
        activity: BaseActivity,
        stage: String,
        billingResult: BillingResult
    ) {
        val result: RestoreResult = if (billingResult.responseCode == 3 ||
            billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
        ) {
            RestoreResult.FAIL_BILLING_OUTDATE
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR) {
            RestoreResult.FAIL_BILLING_NETWORK
        } else {
            RestoreResult.FAIL_BILLING_OTHER
        }
        showRestorePopup(
            activity,
            result,
            describeBillingResponse(stage, billingResult.responseCode)
        )
    }

    /**
     * Builds the diagnostic text sent with a feedback email. For example, ("query", NETWORK_ERROR)
     * gives "query: network_error", and an unlisted code gives its number, e.g. "connect: 99".
     */
    fun describeBillingResponse(stage: String, response: Int): String {
        val tag = when (response) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "service_disconnected"
            BillingClient.BillingResponseCode.OK -> "ok"
            BillingClient.BillingResponseCode.USER_CANCELED -> "user_canceled"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "service_unavailable"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "billing_unavailable"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "item_unavailable"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "developer_error"
            BillingClient.BillingResponseCode.ERROR -> "error"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "item_already_owned"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "item_not_owned"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "feature_not_supported"
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "service_timeout"
            BillingClient.BillingResponseCode.NETWORK_ERROR -> "network_error"
            else -> response.toString()
        }
        return "$stage: $tag"
    }

    /**
     * Each constant carries its ConnectionResult value in code.
     */
    enum class TestConnectionResult(val code: Int) {
        SERVICE_MISSING(ConnectionResult.SERVICE_MISSING),
        SERVICE_VERSION_UPDATE_REQUIRED(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED),
        SERVICE_DISABLED(ConnectionResult.SERVICE_DISABLED),
        DEVELOPER_ERROR(ConnectionResult.DEVELOPER_ERROR)
    }

    /**
     * Same idea as describeBillingResponse with a fixed "connection" stage. For example,
     * SERVICE_DISABLED gives "connection: service_disabled", and -1 gives "connection: unknown".
     */
    fun describeConnectionResult(code: Int): String {
        val tag = when (code) {
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ->
                "service_version_update_required"
            ConnectionResult.SERVICE_DISABLED -> "service_disabled"
            ConnectionResult.SERVICE_INVALID -> "service_invalid"
            ConnectionResult.SIGN_IN_REQUIRED -> "sign_in_required"
            ConnectionResult.INVALID_ACCOUNT -> "invalid_account"
            ConnectionResult.SERVICE_MISSING -> "service_missing"
            ConnectionResult.RESOLUTION_REQUIRED -> "resolution_required"
            ConnectionResult.NETWORK_ERROR -> "network_error"
            ConnectionResult.INTERNAL_ERROR -> "internal_error"
            ConnectionResult.DEVELOPER_ERROR -> "developer_error"
            ConnectionResult.LICENSE_CHECK_FAILED -> "license_check_failed"
            ConnectionResult.CANCELED -> "canceled"
            ConnectionResult.TIMEOUT -> "timeout"
            ConnectionResult.INTERRUPTED -> "interrupted"
            ConnectionResult.API_UNAVAILABLE -> "api_unavailable"
            ConnectionResult.SIGN_IN_FAILED -> "sign_in_failed"
            ConnectionResult.SERVICE_UPDATING -> "service_updating"
            ConnectionResult.SERVICE_MISSING_PERMISSION ->
                "service_missing_permission"
            ConnectionResult.RESTRICTED_PROFILE -> "restricted_profile"
            ConnectionResult.DRIVE_EXTERNAL_STORAGE_REQUIRED ->
                "drive_external_storage_required"
            ConnectionResult.RESOLUTION_ACTIVITY_NOT_FOUND ->
                "resolution_activity_not_found"
            ConnectionResult.API_DISABLED -> "api_disabled"
            ConnectionResult.API_DISABLED_FOR_CONNECTION ->
                "api_disabled_for_connection"
            -1 -> "unknown"
            else -> code.toString()
        }
        return "connection: $tag"
    }

    /**
     * message is not displayed. It is only kept for the contact-us email.
     */
    fun showRestorePopup(
        activity: BaseActivity,
        result: RestoreResult,
        message: String
    ) {
        val title: Int
        val description: Int
        val primaryButton: Int
        val secondaryButton: Int
        // QUERY_SUCCESS uses 0 as its secondary button, and 0 as its title too.
        val resId: Int = 0
        // The "shown" detail event (index 0) is logged for every failure. FAIL_BILLING_NETWORK has
        // no detail events, so nothing is logged for it.
        if (result != RestoreResult.QUERY_SUCCESS) {
            val event = result.getDetailEvent(0)
            if (event != null) {
                DataReportUtils.logEventParam("vip_restore_popup_detail", "detail", event)
            }
        }
        when (result) {
            RestoreResult.FAIL_NETWORK, RestoreResult.FAIL_BILLING_NETWORK -> {
                title = R.string.restore_title_network
                description = R.string.restore_desc_network
                primaryButton = R.string.general_got_it
                secondaryButton = R.string.restore_contact_us
            }

            RestoreResult.FAIL_BILLING_OUTDATE -> {
                title = R.string.restore_title_billing_outdate
                description = R.string.restore_desc_billing_outdate
                primaryButton = R.string.general_got_it
                secondaryButton = R.string.restore_contact_us
            }

            RestoreResult.FAIL_BILLING_OTHER -> {
                title = R.string.restore_title_billing_other
                // FAIL_BILLING_OTHER reuses the network description text.
                description = R.string.restore_desc_network
                primaryButton = R.string.general_got_it
                secondaryButton = R.string.restore_contact_us
            }

            RestoreResult.GOOGLE_SERVICE_INVALID -> {
                title = R.string.restore_title_noservice
                description = R.string.restore_desc_noservice
                primaryButton = R.string.restore_see_solutions
                secondaryButton = R.string.restore_contact_us
            }

            RestoreResult.QUERY_SUCCESS_NO_PURCHASE -> {
                title = R.string.billing_base_no_restore
                // The no-purchase popup shares the no-service description and the "see solutions"
                // button. Its primary button opens the same help page.
                description = R.string.restore_desc_noservice
                primaryButton = R.string.restore_see_solutions
                secondaryButton = R.string.restore_contact_us
            }

            else -> {
                title = 0
                description = R.string.billing_base_restored
                primaryButton = R.string.general_got_it
                secondaryButton = resId
            }
        }
        DialogUtils.builder(activity)
            .setTitle(title)
            .setMessage(description)
            .setPositiveButton(primaryButton)
            .setNegativeButton(secondaryButton)
            .setListener(RestoreResultCallback(result, activity, message))
            .show()
    }


    enum class RestoreResult {
        FAIL_NETWORK,
        GOOGLE_SERVICE_INVALID,
        FAIL_BILLING_NETWORK,
        FAIL_BILLING_OUTDATE,
        FAIL_BILLING_OTHER,
        QUERY_SUCCESS_NO_PURCHASE,
        QUERY_SUCCESS
    }

    /**
     * index 0 means the popup was shown, 1 means the primary button was clicked, and 2 means the
     * contact button was clicked. Any other index, and QUERY_SUCCESS, give null.
     */
    fun RestoreResult.getDetailEvent(index: Int): String? {
        return when (index) {
            0 -> when (this) {
                RestoreResult.FAIL_NETWORK -> "vip_restore_popup_net_show"
                RestoreResult.FAIL_BILLING_NETWORK -> null
                RestoreResult.FAIL_BILLING_OUTDATE -> "vip_restore_popup_ver_show"
                RestoreResult.FAIL_BILLING_OTHER -> "vip_restore_popup_other_show"
                RestoreResult.GOOGLE_SERVICE_INVALID -> "vip_restore_popup_noGP_show"
                RestoreResult.QUERY_SUCCESS_NO_PURCHASE -> "vip_restore_popup_nopurchase_show"
                RestoreResult.QUERY_SUCCESS -> null
            }

            1 -> when (this) {
                RestoreResult.FAIL_NETWORK -> "vip_restore_popup_net_bt"
                RestoreResult.FAIL_BILLING_NETWORK -> null
                RestoreResult.FAIL_BILLING_OUTDATE -> "vip_restore_popup_ver_bt"
                RestoreResult.FAIL_BILLING_OTHER -> "vip_restore_popup_other_bt"
                RestoreResult.GOOGLE_SERVICE_INVALID -> "vip_restore_popup_noGP_bt"
                RestoreResult.QUERY_SUCCESS_NO_PURCHASE -> "vip_restore_popup_nopurchase_bt"
                RestoreResult.QUERY_SUCCESS -> null
            }

            2 -> when (this) {
                RestoreResult.FAIL_NETWORK -> "vip_restore_popup_net_contact"
                RestoreResult.FAIL_BILLING_NETWORK -> null
                RestoreResult.FAIL_BILLING_OUTDATE -> "vip_restore_popup_ver_contact"
                RestoreResult.FAIL_BILLING_OTHER -> "vip_restore_popup_other_contact"
                RestoreResult.GOOGLE_SERVICE_INVALID -> "vip_restore_popup_noGP_contact"
                RestoreResult.QUERY_SUCCESS_NO_PURCHASE -> "vip_restore_popup_nopurchase_contact"
                RestoreResult.QUERY_SUCCESS -> null
            }

            else -> null
        }
    }
}
