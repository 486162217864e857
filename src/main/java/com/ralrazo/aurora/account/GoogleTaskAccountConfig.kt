package com.ralrazo.aurora.account

import app.calendar.model.BaseResult
import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.google.GoogleLogoutResult
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import popup.FloatPopup
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.google.GoogleCalendarHelper
import com.ralrazo.aurora.database.google.GoogleTaskHelper
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.login.GoogleAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import db.SyncCallback

/**
 * Settings page for one Google Tasks account, picked by the "google_account_id" intent extra. In
 * create mode the main button imports the account's task groups and finishes with RESULT_OK.
 * Otherwise it syncs, and the more menu offers sign-out.
 */
class GoogleTaskAccountConfig(activity: BaseActivity, val syncListener: SyncCallback?) : AbstractAccountPage(activity) {
    /**
     * Read lazily from the activity's intent on first use. It is null when the extra is absent.
     */
    private val accountId: String? by lazy {
        getAccountIdFromIntent(activity)
    }
    private val popupMenu = FloatPopup()

    /**
     * The list mixes types: a string resource id used as the header comes first, then the matching
     * task groups.
     */
    override fun getItems(): List<Any> {
        val list = mutableListOf<Any>()
        list.add(R.string.general_tasks)
        for (item in GoogleTaskManager.taskGroupList) {
            if (item.accountId == accountId) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * This only reports an analytics event in create mode. It always returns false, so back
     * handling carries on as usual.
     */
    override fun onBackPressed(): Boolean {
        if (createMode) {
            DataReportUtils.reportEvent("tasks_mag_addggt_aconfig_back")
        }
        return false
    }

    override fun onShow() {
        // The more menu, which holds sign-out, is only shown outside create mode.
        activity.skinViewHolder?.setVisibleAt(R.id.account_more, !createMode)

        GoogleTaskHelper.findAccount(accountId)?.let {
            bindAccount(it)
        }
        if (createMode) {
            DataReportUtils.reportEvent("tasks_mag_addggt_aconfig_show")
        }
    }

    fun bindAccount(account: GoogleAccount) {
        activity.skinViewHolder?.apply {
            setTextKeepVisibleAt(R.id.account_title, account.userInfo.name)
            setTextKeepVisibleAt(R.id.account_desc, account.userInfo.email)
            setImageResourceAt(R.id.account_icon, R.drawable.calendars_ic_googletask)

            if (createMode) {
                setTextResAt(R.id.account_sync, R.string.general_done)
            } else {
                setTextResAt(R.id.account_sync, R.string.general_sync_now)
            }
            setClickListenerAt(R.id.account_sync) {
                // Import shows its own non-cancelable progress dialog, so the inline progress
                // layout is not used here.
                if (createMode) {
                    importTasks(account)
                    return@setClickListenerAt
                }
                setVisibleAt(R.id.progress_layout, true)
                syncTasks(account)
            }
            setClickListenerAt(R.id.account_more) {
                popupMenu.init(activity, R.layout.popup_layout_account_more)
                    .anchor(findView(R.id.account_more_flag))
                    .onItemClick({
                        // Only the sign_out item is handled. Any other id is ignored.
                        when (it.id) {
                            R.id.sign_out -> {
                                popupMenu.dismiss()
                                signOut(account)
                            }
                        }
                    }, R.id.sign_out)
                    .setOffset(-100000)
                    .show()
            }
        }
    }

    fun signOut(account: GoogleAccount) {
        showSignOutDialog(object : DialogHelper.DialogListener() {
            override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
                // Only button 0 removes the account. Result code 100 lets the caller tell a
                // sign-out apart from a finished import (RESULT_OK).
                if (which == 0) {
                    GoogleTaskManager.removeAccount(account)
                    DialogUtils.dismissSafely(activity, alertDialog)
                    activity.setResult(100)
                    activity.finish()
                }
            }
        })
    }

    /**
     * Manual sync of an already added account. The caller has already shown the progress layout,
     * and this hides it once this account's result arrives.
     */
    fun syncTasks(account: GoogleAccount) {
        GoogleTaskHelper.syncGoogle(account, object : SyncCallback {
            override fun onSyncStart(name: String) {
            }
            override fun onSyncResult(result: BaseResult, name: String) {
                val syncResult = result as GoogleLogoutResult
                // Sync results for other accounts are ignored, and the progress layout stays
                // visible until this account's own result arrives.
                if (account != syncResult.account) {
                    return
                }
                syncListener?.onSyncResult(syncResult)
                if (syncResult.isSuccess()) {
                    ToastUtils.showResourceToast(activity, R.string.calendars_sync_success)
                } else {
                    // Only an exact "network error" message gets the network toast. Any other
                    // failure message gets the generic sync-failed toast.
                    if ("network error" == syncResult.errMsg) {
                        ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
                    } else {
                        ToastUtils.showResourceToast(activity, R.string.calendars_sync_fail)
                    }
                }
                // Hidden for both outcomes. This runs outside the bindAccount apply block, so it
                // goes through the activity's holder again.
                activity.skinViewHolder?.setVisibleAt(R.id.progress_layout, false)
            }
        })
    }

    /**
     * Checks connectivity before showing any dialog. When offline, it only shows a toast.
     */
    private fun importTasks(account: GoogleAccount) {
        DataReportUtils.reportEvent("tasks_mag_addggt_aconfig_Import")
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }
        val message = activity.getString(R.string.tasks_importing)
        val dialog = DialogUtils.newProgressBuilder(activity)
            .setMessage(message)
            .setCancelable(false)
            .show()
        GoogleTaskHelper.syncGoogle(account, object : SyncCallback {
            override fun onSyncStart(name: String) {
            }
            override fun onSyncResult(result: BaseResult, name: String) {
                val syncResult = result as GoogleLogoutResult
                // Dismissed first in both branches, so the failure dialog never stacks on the
                // progress dialog.
                DialogUtils.dismissSafely(activity, dialog)
                if (syncResult.isSuccess()) {
                    DataReportUtils.reportEvent("tasks_mag_addggt_import_success")
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    DataReportUtils.reportEvent("tasks_mag_addggt_import_fail")
                    showImportFailed(account, syncResult.errMsg)
                }
            }
        }, { progress, total ->
            activity?.runOnUiThread {
                showProgressText(dialog, message, progress, total)
            }
        })
    }

    private fun showImportFailed(account: GoogleAccount, errorMsg: String) {
        // A blank or whitespace-only message turns the second button into Cancel and disables
        // reporting. The dialog body is the network-error text whatever the cause.
        val showReport = errorMsg.isNotBlank()
        val reportButton = if (showReport) {
            R.string.general_report
        } else {
            R.string.general_cancel
        }
        DialogUtils.builder(activity)
            .setTitleRes(R.string.calendar_import_fail)
            .setMessageRes(R.string.network_error_and_check)
            .setPositiveRes(R.string.general_retry)
            .setNegativeRes(reportButton)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
                    // 0 is the retry button, 1 the report/cancel button
                    when (which) {
                        0 -> {
                            // Runs the whole import again, including the connectivity check, the
                            // analytics event and a fresh progress dialog.
                            retryImport(account)
                        }
                        1 -> {
                            if (showReport) {
                                // The feedback tag records whether a Google Calendar account is
                                // also linked.
                                val label = if (GoogleCalendarHelper.hasLinkedAccount()) "ggct" else "ggcf"
                                ShareFeedbackUtils.sendFeedbackEmail(activity, "ggtimportfailed", errorMsg, googleEventAdd = label)
                            }
                        }
                    }
                }
            })
            .show()
    }

    private fun retryImport(account: GoogleAccount) {
        importTasks(account)
    }

    companion object {
        private fun getAccountIdFromIntent(activity: BaseActivity): String? {
            return activity.intent.getStringExtra("google_account_id")
        }

        private fun showProgressText(dialog: AppCompatDialog, message: String, progress: Int, total: Int) {
            // For example, a message of "Importing" with progress 3 and total 10 shows "Importing
            // 3/10".
            DialogUtils.setTextOrHide(dialog, R.id.dialog_progress_text, "$message $progress/$total")
        }
    }
}
