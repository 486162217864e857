package com.ralrazo.aurora.account

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import c6.ResultListener
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.google.GoogleCalendarHelper
import com.ralrazo.aurora.database.google.GoogleTaskHelper
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.login.GoogleAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.SyncResult
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkUtils
import com.ralrazo.aurora.utils.ReportUtils
import e5.TaskSyncResult
import app.recycler.ViewHelperHolder as BaseViewHolder
import app.dialog.DialogHelper.DialogBuilder
import m3.PopupHelper
import app.toast.ToastUtils

class AccountPageGoogleTask(
    activity: BaseActivity, val syncListener: ResultListener<SyncResult>?
) : AccountPage(activity) {

    /**
     * Read once from the launching intent's "google_account_id" extra on first use. It is null
     * when the extra is absent, and then no group matches and no account info is shown.
     */
    val googleAccountId: String? by lazy(GoogleAccountIdGetter(activity))

    private val popup = PopupHelper()

    override val items: MutableList<Any>
        get() {
            // The list always starts with the section title string resource, followed only by task
            // groups whose accountId equals this page's account id. With no matching groups it
            // holds just the title.
            val tmpList = mutableListOf<Any>(R.string.general_tasks)
            for (group in GoogleTaskManager.groups()) {
                if (group.accountId == googleAccountId) {
                    tmpList.add(group)
                }
            }
            return tmpList
        }

    override fun onBackPressed(): Boolean {
        if (isEditMode) {
            DataReportUtils.logEvent("tasks_mag_addggt_aconfig_back")
        }
        return false
    }

    override fun onShow() {
        activity.binding?.setVisible(R.id.account_more, !isEditMode)
        GoogleTaskHelper.getAccountById(googleAccountId)?.let {
            showAccountInfo(it)
        }
        if (isEditMode) {
            DataReportUtils.logEvent("tasks_mag_addggt_aconfig_show")
        }
    }

    fun showAccountInfo(account: GoogleAccount) {
        val binding = activity.binding ?: return
        binding.setText(R.id.account_title, account.userInfo.name)
        binding.setText(R.id.account_desc, account.userInfo.email)
        binding.setImageResource(R.id.account_icon, R.drawable.calendars_ic_googletask)
        if (isEditMode) {
            binding.setTextResource(R.id.account_sync, R.string.general_done)
        } else {
            binding.setTextResource(R.id.account_sync, R.string.general_sync_now)
        }
        // In edit mode the button imports the account's tasks and closes the page on success.
        // Otherwise it shows the progress layout and runs a background sync, and SyncListener
        // hides the layout again.
        binding.setOnClickListener(R.id.account_sync) { view: View ->
            if (isEditMode) {
                importTasks(account)
            } else {
                binding.setVisible(R.id.progress_layout, true)
                syncAccount(account)
            }
        }
        binding.setOnClickListener(R.id.account_more) { view: View ->
            popup.create(activity, R.layout.popup_layout_account_more)
                .anchorTo(binding.findView(R.id.account_more_flag))
                .addItem({ view: View ->
                    if (view.id == R.id.sign_out) {
                        popup.dismiss()
                        signOut(account)
                    }
                }, R.id.sign_out)
                .setYOffset(-100_000)
                .show()
        }
    }

    private fun importTasks(account: GoogleAccount) {
        DataReportUtils.logEvent("tasks_mag_addggt_aconfig_Import")
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(activity, R.string.network_error_and_check)
            return
        }
        val message = activity.getString(R.string.tasks_importing)
        val dialog = DialogUtils.builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .show()
        // The dialog is not cancelable, so the user stays on this screen until onSyncFinished
        // dismisses it. The progress callback may arrive off the main thread, which is why
        // updateImportProgress posts to the UI thread.
        GoogleTaskHelper.syncTasks(account, object : ResultListener<TaskSyncResult> {
            override fun onStart(name: String) {
            }

            override fun onSyncFinished(syncResult: TaskSyncResult, name: String) {
                DialogUtils.dismissSafely(activity, dialog)
                if (syncResult.isSuccess()) {
                    DataReportUtils.logEvent("tasks_mag_addggt_import_success")
                    // RESULT_OK tells the caller that the import succeeded. Sign-out uses result
                    // code 100 instead, so the caller can tell the two outcomes apart.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    DataReportUtils.logEvent("tasks_mag_addggt_import_fail")
                    showImportFailDialog(account, syncResult.errorMessage)
                }
            }
        }) { current, total ->
            updateImportProgress(dialog, message, current, total)
        }
    }

    private fun updateImportProgress(dialog: AlertDialog, message: String, current: Int, total: Int) {
        activity?.runOnUiThread {
            setProgressText(dialog, message, current, total)
        }
    }

    private fun setProgressText(
        dialog: AlertDialog,
        message: String,
        current: Int,
        total: Int
    ) {
        // Progress shows as the message followed by a count, for example "Importing 3/10" after 3
        // of 10 items.
        DialogUtils.setTextOrHide(dialog, R.id.dialog_progress_text, "$message $current/$total")
    }

    fun signOut(account: GoogleAccount) {
        showDialog(SignOutClickListener(account = account, task = this@AccountPageGoogleTask))
    }

    private fun syncAccount(account: GoogleAccount) {
        GoogleTaskHelper.syncTasks(account, SyncListener(account = account, task = this))
    }

    private fun showImportFailDialog(account: GoogleAccount, message: String) {
        // A blank error message gives nothing worth reporting, so the negative button becomes a
        // plain cancel and no report is logged.
        val hasDetail = !message.isBlank()
        DialogUtils.builder(activity)
            .setTitle(R.string.calendar_import_fail)
            .setMessage(R.string.network_error_and_check)
            .setPositive(R.string.general_retry)
            .setNegative(if (hasDetail) R.string.general_report else R.string.general_cancel)
            .setOnClick(object : DialogBuilder.DialogListener() {
                override fun onClick(alertDialog: AlertDialog, viewHolder: BaseViewHolder, which: Int) {
                    // 0 is the retry button, 1 the report/cancel button
                    when (which) {
                        0 -> {
                            // Retry runs the whole import again, including the network check and a
                            // new progress dialog.
                            importTasks(account)
                        }

                        1 -> {
                            if (hasDetail) {
                                ReportUtils.logReport(
                                    activity, "ggtimportfailed", message,
                                    extra = if (GoogleCalendarHelper.isEnabled()) "ggct" else "ggcf"
                                )
                            }
                        }
                    }
                }
            })
            .show()
    }

    class SignOutClickListener(private val account: GoogleAccount, private val task: AccountPageGoogleTask) : DialogBuilder.DialogListener() {
        override fun onClick(alertDialog: AlertDialog, viewHolder: BaseViewHolder, which: Int) {
            when (which) {
                // Only the positive button signs out. Any other button does nothing here.
                0 -> {
                    // The account is removed before the activity finishes, so the caller sees
                    // result 100 only after the data is gone.
                    GoogleTaskManager.removeAccount(account)
                    DialogUtils.dismissSafely(task.activity, alertDialog)
                    task.activity.setResult(100)
                    task.activity.finish()
                }
            }
        }
    }

    class GoogleAccountIdGetter(private val activity: BaseActivity): () -> String? {
        override fun invoke(): String? {
            return activity.intent.getStringExtra("google_account_id")
        }
    }

    class SyncListener(private val account: GoogleAccount, private val task: AccountPageGoogleTask) :
        ResultListener<TaskSyncResult> {
        override fun onStart(name: String) {
        }

        override fun onSyncFinished(syncResult: TaskSyncResult, name: String) {
            // Sync results can arrive for any account being synced; only results for this page's
            // account go on, so another account's finish neither reports here nor hides this
            // page's progress layout.
            if (account != syncResult.account) {
                return
            }
            // The outer listener hears of every finished sync for this account, whether it
            // succeeded or failed, before any toast is shown.
            task.syncListener?.let { listener -> listener.onSyncFinished(syncResult) }
            if (syncResult.isSuccess()) {
                ToastUtils.show(task.activity, R.string.calendars_sync_success)
            } else {
                // Only this exact error text gets the network-specific toast. Every other failure
                // shows the generic sync-failed message.
                if (syncResult.errorMessage == "network error") {
                    ToastUtils.show(task.activity, R.string.network_error_and_check)
                } else {
                    ToastUtils.show(task.activity, R.string.calendars_sync_fail)
                }
            }
            task.activity.binding?.setVisible(R.id.progress_layout, false)
        }
    }
}
