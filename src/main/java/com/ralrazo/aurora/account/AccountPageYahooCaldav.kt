package com.ralrazo.aurora.account

import app.calendar.model.BaseResult
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.database.yahoo.YahooCalendarHelper
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.database.yahoo.login.YahooAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.SyncCallback
import app.dialog.DialogHelper
import popup.FloatPopup
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import app.toast.ToastUtils
import yahoo.YahooLoginResult

/**
 * Page for one Yahoo CalDAV account. In create mode it imports the calendars passed in the intent;
 * otherwise it syncs an account already saved under the same username.
 */
class AccountPageYahooCaldav : AbstractAccountPage {

    val syncListener: SyncCallback

    constructor(
        activity: BaseActivity,
        syncListener: SyncCallback
    ) : super(activity) {
        this.syncListener = syncListener
    }

    /**
     * Read on first use. `!!` throws if the "yahoo_username" extra is absent, so the failure shows
     * up at first access, not at construction.
     */
    private val username: String by lazy {
        readUsername(activity)
    }
    private val password: String by lazy {
        readPassword(activity)
    }

    /**
     * Read only in create mode (getItems and importCalendars), so a sync-mode intent never needs
     * the skeleton JSON extra.
     */
    private val skeletons: ArrayList<CalendarSkeleton> by lazy {
        readSkeletonList(activity)
    }

    private fun importCalendars() {
        DataReportUtils.reportEvent("calendars_yahoo_aconfig_import")
        // Checked before the progress dialog is built, so an offline tap leaves no dialog on
        // screen.
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }
        val message = activity.getString(R.string.calendars_yahoo_importing)
        // The dialog is not cancelable and is dismissed only in onSyncResult, so it stays up until
        // loadCalendarsFull reports a result.
        val dialog = DialogUtils.newProgressBuilder(activity)
            .setMessage(message)
            .setCancelable(false)
            .show()
        YahooCalendarHelper.loadCalendarsFull(
            YahooAccount(username, password),
            skeletons,
            object : SyncCallback {
                override fun onSyncResult(result: BaseResult, name: String) {
                    val syncResult = result as YahooLoginResult
                    // Dismissed before branching, so both success and failure close the progress
                    // dialog.
                    DialogUtils.dismissSafely(activity, dialog)

                    if (syncResult.isSuccess()) {
                        // Only calendars whose icsUrl maps to true in getCheckedCalendars are
                        // meant to be kept. An empty map is passed when the host activity is a
                        // different type.
                        YahooCalendarHelper.saveCalendars(
                            YahooCalendarHelper.login(username, password),
                            syncResult,
                            getCheckedCalendars(),
                        )
                        // RESULT_OK tells the caller the import finished. Failure and give-up use
                        // 100 instead.
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        // On failure the activity stays open so the user can retry or report.
                        showBackDialog(syncResult.errMsg)
                    }
                }

                override fun onSyncStart(name: String) {
                }
            },
            { current: Int, total: Int ->
                postImportProgress(this, dialog, message, current, total)
            }
        )
    }

    /**
     * Keyed by icsUrl, so two list entries with the same URL collapse into one, and the last one
     * wins. The result is empty unless the host is SettingCalendarsActivityAccount.
     */
    fun getCheckedCalendars(): HashMap<String, Boolean> {
        val checkedCalendars = HashMap<String, Boolean>()
        val baseActivity = activity
        if (baseActivity is SettingCalendarsActivityAccount) {
            baseActivity.dataList.forEach {
                if (it is YahooCalendar) {
                    checkedCalendars[it.icsUrl] = it.checked
                }
            }
        }
        return checkedCalendars
    }

    private fun showBackDialog(errMsg: String) {
        // With a blank error there is nothing to report, so the second button becomes a plain
        // cancel.
        val showFb = errMsg.isNotBlank()
        DialogUtils.builder(activity)
            .setTitle(R.string.calendars_back_title)
            .setDescription(R.string.calendars_back_desc)
            .setConfirm(R.string.general_retry)
            .setCancel(if (showFb) R.string.general_report else R.string.general_cancel)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
                    when (which) {
                        // Retry runs the whole import again, including the network check and a new
                        // progress dialog.
                        0 -> {
                            importCalendars()
                        }

                        1 -> {
                            // Without an error message, button 1 only closes the dialog.
                            if (showFb) {
                                ShareFeedbackUtils.sendFeedbackEmail(activity, "yahooAdd", errMsg)
                            }
                        }
                    }
                }
            }).show()
    }

    private fun signOut() {
        showSignOutDialog(object : DialogHelper.DialogListener() {
            override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
                // Only the confirm button signs out. The account is removed before finishing, with
                // the same result code 100 that give-up uses.
                if (which == 0) {
                    YahooManager.removeAccount(username)
                    DialogUtils.dismissSafely(activity, alertDialog)
                    activity.setResult(100)
                    activity.finish()
                }
            }
        })
    }

    private fun syncCalendars() {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }
        val message = activity.getString(R.string.calendars_yahoo_importing)
        val dialog = DialogUtils.newProgressBuilder(activity)
            .setMessage(message)
            .setCancelable(false)
            .show()

        // Sync runs only when a saved account matches the username.
        val account = YahooCalendarHelper.findAccount(username)
        if (account != null) {
            YahooManager.syncAccount(
                account,
                AccountSyncListener(account, this, dialog),
                { current: Int, total: Int ->
                    postSyncProgress(this, dialog, message, current, total)
                })
        } else {
            DialogUtils.dismissSafely(activity, dialog)
        }
    }

    /**
     * In create mode the back press is consumed and a give-up dialog decides. Otherwise false
     * leaves the back press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_yahoo_aconfig_back")
            showGiveUpDialog(object : DialogHelper.DialogListener() {
                override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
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
            DataReportUtils.reportEvent("calendars_yahoo_aconfig_show")
        }
        bindHeader()
    }

    /**
     * Called from onShow, so every showing re-sets the texts and the click listeners.
     */
    fun bindHeader() {
        val skinHolder = activity.skinViewHolder ?: return
        skinHolder.setTextOrGoneAt(R.id.account_title, username)
        skinHolder.setTextOrGoneAt(R.id.account_desc, "")
        skinHolder.setImageResourceAt(R.id.account_icon, R.drawable.calendars_ic_yahoo)
        if (createMode) {
            skinHolder.setTextResAt(R.id.account_sync, R.string.general_import)
        } else {
            skinHolder.setTextResAt(R.id.account_sync, R.string.general_sync_now)
        }
        skinHolder.setClickListenerAt(R.id.account_sync, ::onSyncClick)

        // The more button is hidden in create mode, since the account is not saved yet and there
        // is nothing to sign out of.
        skinHolder.setVisibleAt(R.id.account_more, !createMode)
        skinHolder.setClickListenerAt(R.id.account_more) { view -> onMoreClick(skinHolder, view) }
    }

    /**
     * The first item is the string resource id for the section header, and the calendars follow.
     * In create mode they are built from the skeletons and are not stored yet.
     */
    override fun getItems(): List<Any> {
        val dataList: MutableList<Any> = ArrayList()
        dataList.add(R.string.general_calendars)
        if (createMode) {
            dataList.addAll(skeletons.map { skeleton: CalendarSkeleton ->
                val calendar = YahooCalendar(
                    username,
                    skeleton.downloadUrl,
                    skeleton.displayName
                )
                calendar.hexColor = skeleton.calendarColor
                calendar.setCalendarOrder(skeleton.calendarOrder)
                calendar.setCalendarCTag(skeleton.ctag)
                calendar
            })
        } else {
            dataList.addAll(YahooManager.getAllCalendars().filter {
                it.accountId == username
            })
        }
        return dataList
    }

    /**
     * Kept as a field so onSignOutClick can dismiss the same popup it opened.
     */
    private val popupMenu: FloatPopup = FloatPopup()

    private fun onMoreClick(holder: SkinViewHolder, view: View) {
        popupMenu.create(activity, R.layout.popup_layout_account_more)
            .setAnchor(holder.findView(R.id.account_more_flag))
            .setClickListener(::onSignOutClick, R.id.sign_out)
            .setOffset(-100_000)
            .show()
    }

    private fun onSignOutClick(view: View) {
        if (view.id == R.id.sign_out) {
            popupMenu.dismiss()
            signOut()
        }
    }

    private fun onSyncClick(view: View) {
        if (createMode) {
            importCalendars()
        } else {
            syncCalendars()
        }
    }

    /**
     * Reports the result of one sync run. Results for any other account are ignored, which also
     * keeps the dialog from being dismissed by them.
     */
    class AccountSyncListener(
        private val account: YahooAccount,
        private val caldav: AccountPageYahooCaldav,
        private val dialog: AppCompatDialog,
    ) : SyncCallback {
        override fun onSyncResult(result: BaseResult, name: String) {
            val syncResult = result as YahooLoginResult
            if (account == syncResult.account) {
                DialogUtils.dismissSafely(caldav.activity, dialog)

                if (syncResult.isSuccess()) {
                    ToastUtils.showResourceToast(caldav.activity, R.string.calendars_sync_success)
                    // Success is forwarded to the page's own listener. Failures stop at the toast.
                    caldav.syncListener.onSyncResult(syncResult)
                } else {
                    // Only the exact errMsg "network error" gets the network toast. Every other
                    // failure gets the generic sync-failed toast.
                    if ("network error" == syncResult.errMsg) {
                        ToastUtils.showResourceToast(caldav.activity, R.string.network_error_and_check)
                    } else {
                        ToastUtils.showResourceToast(caldav.activity, R.string.calendars_sync_fail)
                    }
                }
            }
        }

        override fun onSyncStart(name: String) {
        }
    }

    companion object {
        fun readUsername(activity: BaseActivity): String {
            return activity.intent.getStringExtra("yahoo_username")!!
        }

        fun readPassword(activity: BaseActivity): String {
            return activity.intent.getStringExtra("yahoo_pwd")!!
        }

        fun readSkeletonList(activity: BaseActivity): ArrayList<CalendarSkeleton> {
            val json = activity.intent.getStringExtra("yahoo_skeletonjson")
            val type = object : TypeToken<ArrayList<CalendarSkeleton>>() {
            }.type
            return Gson().fromJson<Any>(json, type) as ArrayList<CalendarSkeleton>
        }

        /**
         * For current 3 and total 10 the dialog shows "<message> 3/10".
         */
        fun setImportProgressText(dialog: AppCompatDialog, message: String, current: Int, total: Int) {
            DialogUtils.setTextOrHide(dialog, R.id.dialog_progress_text, "$message $current/$total")
        }

        fun setSyncProgressText(dialog: AppCompatDialog, message: String, current: Int, total: Int) {
            DialogUtils.setTextOrHide(dialog, R.id.dialog_progress_text, "$message $current/$total")
        }

        /**
         * Posts to the UI thread so the dialog view is only touched there, whatever thread the
         * progress callback uses.
         */
        fun postImportProgress(caldav: AccountPageYahooCaldav, dialog: AppCompatDialog, message: String, current: Int, total: Int) {
            caldav.activity.runOnUiThread { setImportProgressText(dialog, message, current, total) }
        }

        fun postSyncProgress(caldav: AccountPageYahooCaldav, dialog: AppCompatDialog, message: String, current: Int, total: Int) {
            caldav.activity.runOnUiThread { setSyncProgressText(dialog, message, current, total) }
        }
    }
}
