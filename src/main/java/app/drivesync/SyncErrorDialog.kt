package app.drivesync

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libsync.ErrorCode.*
import com.lorberio.libsync.SyncErrorInfo
import com.lorberio.libsync.SyncResult
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.utils.DialogUtils
import intent.ActivityIntents

/**
 * Builds and shows the sync outcome dialog; each button action is supplied by the caller and only
 * fires from the matching dialog button.
 */
class SyncErrorDialog(
    val activity: Activity,
    val actionRetry: () -> Unit,
    val actionReLogin: () -> Unit,
    val actionReport: (SyncErrorInfo?) -> Unit,
    val actionSuccess: () -> Unit,
) {
    /**
     * A null resource id yields an empty string instead of throwing.
     */
    fun getStringOrEmpty(@StringRes resId: Int?): String {
        return resId?.let { activity.getString(it) } ?: ""
    }

    fun showDialog(
        syncError: SyncResult<*>?,
        @StringRes descRes: Int,
        @StringRes confirmRes: Int,
        @StringRes cancelRes: Int = R.string.general_cancel,
        @StringRes titleRes: Int? = null,
        actionConfirm: (() -> Unit)? = null,
        actionCancel: (() -> Unit)? = null,
        reverseCancelColor: Boolean = false
    ) {
        // The dialog is not shown for a finished or destroyed activity; the outcome is then
        // dropped and no action runs.
        if (!ActivityIntents.isActivityAlive(activity)) return
        val title = if (titleRes != null) getStringOrEmpty(titleRes) else null
        // A null result always shows the success text, whatever descRes was passed.
        val desc = if (syncError == null) R.string.synced_success else descRes
        DialogUtils.builder(activity)
            .apply {
                // A null or blank title leaves the builder without a title.
                if (!title.isNullOrBlank()) {
                    setTitle(title)
                }
                // Zero means "no description", as passed by the success path.
                if (desc != 0) {
                    setDescColor(desc)
                }
                // A cancelRes of 0 is still passed through, as the single-button cases do.
                setCancelColor(cancelRes)
                setConfirmColor(confirmRes)

                // The callback holds this dialog so it can reach the activity for the skin colour.
                setListener(SyncErrorCallback(reverseCancelColor, this@SyncErrorDialog, actionConfirm, actionCancel))
            }
            .create2()
    }

    class SyncErrorCallback(
        private val reverseCancelColor: Boolean,
        val owner: SyncErrorDialog,
        val actionConfirm: (() -> Unit)?,
        val actionCancel: (() -> Unit)?,
    ) : DialogHelper.DialogListener() {

        override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
            // Swaps the cancel text to the skin primary colour, used where cancel means "report"
            // and should stand out.
            if (reverseCancelColor) {
                baseViewHolder.setTextColorAt(R.id.dialog_cancel, SkinHelper.getSkinPrimary(owner.activity))
            }
        }

        /**
         * Unknown button indices are ignored; a null action makes the click do nothing.
         */
        override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
            // 0: confirm button, 1: cancel button
            when (which) {
                0 -> actionConfirm?.invoke()
                1 -> actionCancel?.invoke()
            }
        }
    }

    fun handleSyncResponse(syncResponse: SyncResponse) {
        val syncError = syncResponse.failedResult
        if (syncError != null) {
            // Cases with no branch here show no dialog at all.
            when (syncError.syncErrorInfo.errorCode) {
                NETWORK_CONNECT_EXCEPTION, NETWORK_SOCKET_EXCEPTION, NETWORK_CONNECTION_REFUSED, NETWORK_CONNECT_PERMISSION_DENIED -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_network_switch,
                        R.string.general_retry,
                        R.string.general_report,
                        actionConfirm = { actionRetry.invoke() },
                        actionCancel = { actionReport.invoke(syncError.syncErrorInfo) },
                        reverseCancelColor = true
                    )
                }
                NETWORK_CONNECT_TIMEOUT, NETWORK_READ_TIMEOUT -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_network_timeout_desc,
                        R.string.general_retry,
                        R.string.general_report,
                        R.string.synced_failed_network_timeout,
                        actionConfirm = { actionRetry.invoke() },
                        actionCancel = { actionReport.invoke(syncError.syncErrorInfo) },
                        reverseCancelColor = true
                    )
                }
                NETWORK_UNREACHABLE, NETWORK_HOST_UNKNOWN, NETWORK_HOST_UNKNOWN_IP, NETWORK_SSL_CLOSE, NETWORK_SSL_EXCEPTION,
                NETWORK_CONNECTION_RESET, NETWORK_CONNECTION_SOFTWARE_ABORT, NETWORK_BROKEN_PIPE -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_network_switch,
                        R.string.general_retry,
                        R.string.general_report,
                        actionConfirm = { actionRetry.invoke() },
                        actionCancel = { actionReport.invoke(syncError.syncErrorInfo) },
                        reverseCancelColor = true
                    )
                }

                DRIVE_GOOGLE_ERROR, UNKNOWN -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_retry_report,
                        R.string.general_retry,
                        R.string.general_report,
                        actionConfirm = { actionRetry.invoke() },
                        actionCancel = { actionReport.invoke(syncError.syncErrorInfo) },
                        reverseCancelColor = true
                    )
                }

                // Confirm is labelled "got it" and only dismisses; cancel is 0 yet a
                // report action is still wired.
                PHONE_STORAGE_FULL -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_phone_full,
                        R.string.general_got_it,
                        0,
                        actionConfirm = null,
                        actionCancel = { actionReport.invoke(syncError.syncErrorInfo) }
                    )
                }

                // Only a confirm action is given, so dismissing via cancel does nothing.
                DRIVE_GOOGLE_PERMISSION -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_drive_permission_google,
                        R.string.google_drive_sign_in,
                        0,
                        actionConfirm = { actionReLogin.invoke() }
                    )
                }

                DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_drive_full_google,
                        R.string.general_got_it,
                        0
                    )
                }

                MISSION_FAIL, FILE_NOT_FOUND, FILE_PATH_INVALID, DRIVE_GOOGLE_FILE_NOT_FOUND -> {
                    showDialog(
                        syncError,
                        R.string.synced_failed_retry_report,
                        R.string.general_retry,
                        R.string.general_report,
                        actionConfirm = { actionRetry.invoke() },
                        actionCancel = { actionReport.invoke(syncError.syncErrorInfo) },
                        reverseCancelColor = true
                    )
                }
            }
        } else {
            // Success path: no description resource, confirm runs actionSuccess.
            showDialog(null, 0, R.string.general_got_it, 0, actionConfirm = actionSuccess)
        }
    }
}
