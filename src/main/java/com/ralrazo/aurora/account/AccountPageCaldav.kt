package com.ralrazo.aurora.account

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import app.caldav.ical.CaldavResult
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.caldav.CaldavCalendarHelper
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.SyncCallback
import app.dialog.DialogHelper
import popup.FloatPopup
import app.calendar.model.BaseResult
import app.toast.ToastUtils
import app.recycler.ViewHelperHolder

class AccountPageCaldav(activity: BaseActivity, val syncListener: SyncCallback) :
    AbstractAccountPage(activity) {
    /**
     * These extras are read on first use, and a missing one throws there because of the non-null
     * assertion.
     */
    private val username: String by lazy { activity.intent.getStringExtra("caldav_username")!! }
    private val password: String by lazy { activity.intent.getStringExtra("caldav_pwd")!! }
    private val serverUrl: String by lazy { activity.intent.getStringExtra("caldav_sever_url")!! }
    /**
     * Lazy, and only read on the create-mode paths (getItems and startImport), so the skeleton
     * JSON extra is parsed only when importing.
     */
    private val caldavSkeletonList: ArrayList<CalendarSkeleton> by lazy {
        val skeletonJson = activity.intent.getStringExtra("caldav_skeletonjson")
        val type = object : TypeToken<ArrayList<CalendarSkeleton>>() {}.type
        Gson().fromJson<Any>(skeletonJson, type) as ArrayList<CalendarSkeleton>
    }
    private val popupMenu: FloatPopup = FloatPopup()

    override fun getItems(): List<Any> {
        val items: MutableList<Any> = ArrayList()
        items.add(R.string.general_calendars)
        if (createMode) {
            // In create mode the rows are built from the skeletons, copying color, order and ctag,
            // because nothing is stored until the import succeeds.
            items.addAll(caldavSkeletonList.map { skeleton ->
                CaldavCalendar(serverUrl, username, skeleton.downloadUrl, skeleton.displayName).apply {
                    hexColor = skeleton.calendarColor
                    setCalendarOrder(skeleton.calendarOrder)
                    setCalendarCTag(skeleton.ctag)
                }
            })
        } else {
            // Both username and server must match, so the same username on another server is a
            // separate account.
            items.addAll(CaldavManager.calendarList.filter {
                it.userName == username && it.serverUrl == serverUrl
            }.toList())
        }
        return items
    }

    override fun onBackPressed(): Boolean {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_caldav_aconfig_back")
            // Back is always consumed in create mode. The page only closes when button 0 confirms,
            // with result code 100, the same code sign-out returns.
            showGiveUpDialog(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    viewHolder: ViewHelperHolder,
                    which: Int
                ) {
                    if (which == 0) {
                        activity.setResult(100)
                        activity.finish()
                    }
                }
            })
            return true
        }
        return false
    }

    override fun onShow() {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_caldav_aconfig_show")
        }
        bindAccountPage()
    }

    private fun bindAccountPage() {
        activity.skinViewHolder?.apply {
            setText(R.id.account_title, "CalDAV")
            setText(R.id.account_desc, "$username (${getString2(R.string.caldav_account_explain)})")
            setImageResId(R.id.account_icon, R.drawable.calendars_ic_caldav)
            if (createMode) {
                setTextRes(R.id.account_sync, R.string.general_import)
            } else {
                setTextRes(R.id.account_sync, R.string.general_sync_now)
            }
            setOnClickListener(R.id.account_sync) {
                // The same button imports in create mode and syncs an existing account otherwise.
                if (createMode) {
                    startImport()
                } else {
                    syncAccount()
                }
            }
            // The more menu, and with it sign-out, only exists for an account that is already
            // saved.
            setVisible(R.id.account_more, !createMode)
            setOnClickListener(R.id.account_more) {
                popupMenu.build(activity, R.layout.popup_layout_account_more)
                    .setAnchor(findView(R.id.account_more_flag))
                    .setClickListener({ view ->
                        if (view.id == R.id.sign_out) {
                            popupMenu.dismiss()
                            confirmSignOut()
                        }
                    }, R.id.sign_out).setOffset(-100000).show()
            }
        }
    }

    private fun startImport() {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }

        val message = activity.getString(R.string.calendars_icloud_importing)
        val progressDialog = DialogUtils.newProgressBuilder(activity)
            .setProgressText(message)
            .setCancelable(false)
            .show()
        val caldavAccount = CaldavAccount(username, password, serverUrl)
        CaldavCalendarHelper.loadCalendarsFull(caldavAccount, caldavSkeletonList, object : SyncCallback {
            override fun onSyncResult(result: BaseResult, accountId: String) {
                onSyncResult(result as CaldavResult, accountId)
            }

            override fun onSyncStart(name: String) {
            }

            private fun onSyncResult(result: CaldavResult, accountId: String) {
                // Dismissed before either branch so the retry dialog never sits under a
                // non-cancelable progress dialog.
                DialogUtils.dismissSafely(activity, progressDialog)
                if (result.isSuccess()) {
                    // The account is stored only after a successful load, so a failed import
                    // leaves nothing saved.
                    val caldavAccount = CaldavCalendarHelper.addAccount(
                        username, password, serverUrl
                    )
                    // The checked states come from the host's list, so the user's picks on this
                    // page decide which calendars are enabled.
                    CaldavCalendarHelper.saveCalendars(
                        caldavAccount!!, result, buildCheckedCalendarMap()
                    )
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    showBackDialog(result.errMsg)
                }
            }
        }) { current: Int, total: Int ->
            activity.runOnUiThread {
                DialogUtils.setTextOrHide(
                    progressDialog,
                    R.id.dialog_progress_text,
                    "$message $current/$total"
                )
            }
        }
    }

    private fun showBackDialog(errorMessage: String) {
        // Report is only offered when there is an error text to send; otherwise the second button
        // just cancels.
        val canReport = errorMessage.isNotBlank()
        DialogUtils.builder(activity)
            .setTitle(R.string.calendars_back_title)
            .setMessage(R.string.calendars_back_desc)
            .setPositiveText(R.string.general_retry)
            .setNegativeText(
                if (canReport) {
                    R.string.general_report
                } else {
                    R.string.general_cancel
                }
            )
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    viewHolder: ViewHelperHolder,
                    which: Int
                ) {
                    when (which) {
                        0 -> {
                            // Retry reruns the whole import, including the network check and a new
                            // progress dialog.
                            startImport()
                        }

                        1 -> {
                            if (canReport) {
                                ShareFeedbackUtils.sendFeedbackEmail(
                                    activity,
                                    "caldavAdd",
                                    errorMessage
                                )
                            }
                        }
                    }
                }
            })
            .show()
    }

    private fun buildCheckedCalendarMap(): HashMap<String, Boolean> {
        // Keyed by icsUrl, so a duplicate URL keeps the last checked state. The map stays empty
        // unless the host is SettingCalendarsActivityAccount.
        var checkedMap = hashMapOf<String, Boolean>()
        val currentActivity = activity
        if (currentActivity is SettingCalendarsActivityAccount) {
            checkedMap = hashMapOf<String, Boolean>().also {
                currentActivity.dataList.forEach { item ->
                    if (item is CaldavCalendar) {
                        it[item.icsUrl] = item.checked
                    }
                }
            }
        }
        return checkedMap
    }

    private fun confirmSignOut() {
        showSignOutDialog(object : DialogHelper.DialogListener() {
            override fun onButtonClick(
                dialog: AppCompatDialog,
                viewHolder: ViewHelperHolder,
                which: Int
            ) {
                if (which == 0) {
                    // Removes the account by the same username and server pair used to list its
                    // calendars, then closes with result code 100.
                    CaldavManager.removeAccount(username, serverUrl)
                    DialogUtils.dismissSafely(activity, dialog)
                    activity.setResult(100)
                    activity.finish()
                }
            }
        })
    }

    private fun syncAccount() {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }

        val message = activity.getString(R.string.calendars_icloud_importing)
        val progressDialog = DialogUtils.newProgressBuilder(activity)
            .setProgressText(message)
            .setCancelable(false)
            .show()

        // The account id is username and server URL joined with no separator, so "a" and "b" look
        // up "ab".
        val caldavAccount = CaldavCalendarHelper.findAccountById(username + serverUrl)
        if (caldavAccount != null) {
            CaldavManager.syncAccount(
                caldavAccount,
                AccountSyncCallback(caldavAccount, this, progressDialog)
            ) { current: Int, total: Int ->
                activity.runOnUiThread {
                    DialogUtils.setTextOrHide(
                        progressDialog,
                        R.id.dialog_progress_text,
                        "$message $current/$total"
                    )
                }
            }
        } else {
            DialogUtils.dismissSafely(activity, progressDialog)
        }
    }

    /**
     * Sends sync results for one account back to its owning page and reports success on to
     * syncListener.
     */
    private class AccountSyncCallback(
        private val account: CaldavAccount,
        private val activityOwner: AccountPageCaldav,
        private val progressDialog: AppCompatDialog
    ) : SyncCallback {
        override fun onSyncResult(result: BaseResult, accountId: String) {
            onSyncResult(result as CaldavResult, accountId)
        }

        override fun onSyncStart(name: String) {
        }

        private fun onSyncResult(result: CaldavResult, accountId: String) {
            // Results for any other account are ignored, and the progress dialog stays open until
            // a result for this account arrives.
            if (account == result.account) {
                DialogUtils.dismissSafely(activityOwner.activity, progressDialog)
                if (result.isSuccess()) {
                    ToastUtils.showResourceToast(
                        activityOwner.activity,
                        R.string.calendars_sync_success
                    )
                    activityOwner.syncListener.onSyncResult(result)
                } else {
                    // Only this exact message counts as a network failure and gets the short
                    // toast; every other message goes to showSyncFailure.
                    if ("network error" == result.errMsg) {
                        ToastUtils.showResourceToast(
                            activityOwner.activity,
                            R.string.network_error_and_check
                        )
                    } else {
                        activityOwner.showSyncFailure(result.errMsg)
                    }
                }
            }
        }
    }

    private fun showSyncFailure(errorMessage: String) {
        // A blank error gets a toast only, with no retry or report dialog.
        if (errorMessage.isBlank()) {
            ToastUtils.showResourceToast(activity, R.string.calendars_sync_fail)
            return
        }
        DialogUtils.builder(activity)
            .setTitle(R.string.calendars_sync_failed)
            .setMessage(R.string.calendars_sync_failed_desc)
            .setPositiveText(R.string.general_retry)
            .setNegativeText(R.string.general_report)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    viewHolder: ViewHelperHolder,
                    which: Int
                ) {
                    when (which) {
                        0 -> syncAccount()
                        1 -> {
                            ShareFeedbackUtils.sendFeedbackEmail(
                                activity,
                                "caldavSync",
                                errorMessage
                            )
                        }
                    }
                }
            })
            .show()
    }
}
