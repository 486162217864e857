/*
 * Fills the account page for one Apple ID and runs its single action. The username, password and
 * calendar skeletons come lazily from the host intent. In create mode the list is built from the
 * skeletons and the button imports them: after a network check, a progress dialog runs while
 * ICloudCalendarHelper loads the calendars. Then the account and the user's picks are saved and
 * the page finishes with RESULT_OK, or a retry dialog appears. Otherwise the list shows the saved
 * calendars, the button syncs them, and the more menu can sign out.
 */
package com.ralrazo.aurora.account

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.calendar.model.BaseResult
import app.dialog.DialogHelper
import app.icloud.ical.ICloudResult
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.database.icloud.ICloudCalendarHelper
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.icloud.model.ICloudAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import db.SyncCallback
import popup.FloatPopup

/**
 * Page for one iCloud account (account type 4). In create mode it imports the calendars that
 * ICloudLoginActivity found (the "icloud_*" extras); otherwise it syncs the saved account of that
 * Apple ID.
 */
class AccountPageICloud(activity: BaseActivity, val syncListener: SyncCallback) :
    AbstractAccountPage(activity) {

    /**
     * Read on first use; the intent must carry this extra, since the !! throws when it is absent.
     */
    private val username: String by lazy { activity.intent.getStringExtra("icloud_username")!! }
    /**
     * Used only by importCalendars, to build the account to load and save.
     */
    private val password: String by lazy { activity.intent.getStringExtra("icloud_pwd")!! }

    /** Read only in create mode, where the skeletons are the calendars to import. */
    private val skeletons: ArrayList<CalendarSkeleton> by lazy {
        val json = activity.intent.getStringExtra("icloud_skeletonjson")
        // The TypeToken keeps the element type, so Gson builds CalendarSkeleton objects rather
        // than generic maps.
        val type = object : TypeToken<ArrayList<CalendarSkeleton>>() {}.type
        Gson().fromJson<Any>(json, type) as ArrayList<CalendarSkeleton>
    }

    /**
     * One popup object, reused by every tap on the more button.
     */
    private val popupMenu: FloatPopup = FloatPopup()

    override fun getItems(): List<Any> {
        val items: MutableList<Any> = ArrayList()
        // The list starts with a string resource id before the calendar objects, which is why it
        // holds Any.
        items.add(R.string.general_calendars)
        if (createMode) {
            // Each skeleton becomes an unsaved ICloudCalendar carrying its URL, name, colour,
            // order and ctag.
            items.addAll(skeletons.map { skeleton ->
                ICloudCalendar(username, skeleton.downloadUrl, skeleton.displayName).apply {
                    hexColor = skeleton.calendarColor
                    setCalendarOrder(skeleton.calendarOrder)
                    setCalendarCTag(skeleton.ctag)
                }
            })
        } else {
            // The saved calendars of all accounts, narrowed to this Apple ID.
            items.addAll(ICloudManager.getCalendarList().filter { it.userName == username })
        }
        return items
    }

    override fun onBackPressed(): Boolean {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_icloud_aconfig_back")
            // Answer 0 gives up and finishes with result 100, the same code sign-out uses; other
            // answers keep the page open.
            showGiveUpDialog(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        activity.setResult(100)
                        activity.finish()
                    }
                }
            })
            // True tells the caller that the back press is handled here.
            return true
        }
        // Outside create mode the default back handling runs.
        return false
    }

    override fun onShow() {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_icloud_aconfig_show")
        }
        // Without a skin holder nothing below is set up, though the create-mode event above is
        // already reported.
        val holder = activity.skinViewHolder ?: return
        holder.setTextOrGoneAt(R.id.account_title, activity.getString(R.string.general_icloud))
        holder.setTextOrGoneAt(R.id.account_desc, username)
        holder.setImageResourceAt(R.id.account_icon, R.drawable.calendars_ic_apple)
        holder.setTextResAt(R.id.account_sync, if (createMode) R.string.general_import else R.string.general_sync_now)
        holder.setClickListenerAt(R.id.account_sync) { if (createMode) importCalendars() else syncAccount() }
        // Hidden in create mode, since no saved account exists there to sign out of.
        holder.setVisibleAt(R.id.account_more, !createMode)
        holder.setClickListenerAt(R.id.account_more) {
            popupMenu.create(activity, R.layout.popup_layout_account_more)
                .setAnchor(holder.findView(R.id.account_more_flag))
                .setClickListener({ view: View ->
                    if (view.id == R.id.sign_out) {
                        // The popup closes before the sign-out confirmation appears.
                        popupMenu.dismiss()
                        signOut()
                    }
                }, R.id.sign_out)
                .setOffset(-100_000)
                .show()
        }
    }

    private fun importCalendars() {
        // Checked before the dialog, so an offline tap shows only a toast.
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }
        val message = activity.getString(R.string.calendars_icloud_importing)
        // Not cancelable, so the page stays blocked until a result arrives.
        val dialog = DialogUtils.newProgressBuilder(activity)
            .setProgressText(message)
            .setCancelable(false)
            .show()
        ICloudCalendarHelper.loadCalendarsFull(ICloudAccount(username, password), skeletons, object : SyncCallback {
            override fun onSyncResult(result: BaseResult, name: String) {
                // The callback is typed with BaseResult; this flow expects an ICloudResult.
                val syncResult = result as ICloudResult
                // Closed before either branch, so the retry dialog and the finish both start with
                // no progress dialog showing.
                DialogUtils.dismissSafely(activity, dialog)
                if (syncResult.isSuccess()) {
                    // The account is stored only once its calendars loaded, with the user's picks.
                    ICloudCalendarHelper.saveICloudCalendars(
                        ICloudCalendarHelper.addAccount(username, password), syncResult, checkedCalendars()
                    )
                    // RESULT_OK marks a finished import; give-up and sign-out use 100 instead.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    // A retry from this dialog runs importCalendars again, starting from the
                    // network check.
                    showBackDialog(syncResult.errMsg)
                }
            }

            override fun onSyncStart(name: String) {
            }
        }) { current: Int, total: Int ->
            activity.runOnUiThread {
                // Posted to the UI thread through runOnUiThread; after 3 of 7 calendars the text
                // is the message followed by 3/7.
                DialogUtils.setTextOrHide(dialog, R.id.dialog_progress_text, "$message $current/$total")
            }
        }
    }

    /** Keyed by icsUrl; empty unless the host is SettingCalendarsActivityAccount. */
    private fun checkedCalendars(): HashMap<String, Boolean> {
        val checked = HashMap<String, Boolean>()
        val host = activity
        // Any other host yields an empty map, so no picks reach saveICloudCalendars.
        if (host is SettingCalendarsActivityAccount) {
            host.dataList.forEach {
                if (it is ICloudCalendar) {
                    checked[it.icsUrl] = it.checked
                }
            }
        }
        return checked
    }

    private fun showBackDialog(errMsg: String) {
        // A blank message gives no report option: the second button is then a plain cancel that
        // does nothing here.
        val canReport = errMsg.isNotBlank()
        DialogUtils.builder(activity)
            .setTitle(R.string.calendars_back_title)
            .setDescription(R.string.calendars_back_desc)
            .setConfirm(R.string.general_retry)
            .setCancel(if (canReport) R.string.general_report else R.string.general_cancel)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        importCalendars()
                    } else if (which == 1 && canReport) {
                        ShareFeedbackUtils.sendFeedbackEmail(activity, "icloudAdd", errMsg)
                    }
                }
            }).show()
    }

    private fun signOut() {
        showSignOutDialog(object : DialogHelper.DialogListener() {
            override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                if (which == 0) {
                    // The account is removed before the page closes with result 100.
                    ICloudManager.removeAccount(username)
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
        // With no saved account for this Apple ID, the tap does nothing, not even a toast.
        val account = ICloudCalendarHelper.findAccount(username) ?: return
        val message = activity.getString(R.string.calendars_icloud_importing)
        val dialog = DialogUtils.newProgressBuilder(activity)
            .setProgressText(message)
            .setCancelable(false)
            .show()
        ICloudCalendarHelper.syncICloudAccount(account, object : SyncCallback {
            override fun onSyncResult(result: BaseResult, name: String) {
                val syncResult = result as ICloudResult
                // Results of other accounts leave the dialog open.
                if (account != syncResult.account) {
                    return
                }
                // Reached only for this account's result.
                DialogUtils.dismissSafely(activity, dialog)
                if (syncResult.isSuccess()) {
                    ToastUtils.showResourceToast(activity, R.string.calendars_sync_success)
                    // Only a successful sync is passed on to syncListener.
                    syncListener.onSyncResult(syncResult)
                } else if ("network error" == syncResult.errMsg) {
                    ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
                } else {
                    ToastUtils.showResourceToast(activity, R.string.calendars_sync_fail)
                }
            }

            override fun onSyncStart(name: String) {
            }
        }) { current: Int, total: Int ->
            activity.runOnUiThread {
                // Same progress text as the import, with the current and total counts from the
                // sync.
                DialogUtils.setTextOrHide(dialog, R.id.dialog_progress_text, "$message $current/$total")
            }
        }
    }
}
