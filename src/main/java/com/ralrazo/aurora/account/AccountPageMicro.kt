package com.ralrazo.aurora.account

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.calendar.model.BaseResult
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.outlook.login.OutlookLogin
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.microsoft.identity.client.IAccount
import app.toast.ToastUtils as ToastUtil
import popup.FloatPopup as PopupBuilder
import db.SyncCallback as Callback
import app.recycler.ViewHelperHolder as DialogHolder
import app.dialog.DialogHelper
import skin.SkinViewHolder as PageViewHolder
import calendarsync.AuthResult as OutlookSyncResult

class AccountPageMicro(activity: BaseActivity,
                       val callback: Callback?): AbstractAccountPage(activity) {

    /**
     * Read once from the launching intent on first use; later intent changes are not seen.
     */
    val microAccountId: String? by lazy {
        activity.intent.getStringExtra("micro_account_id")
    }

    private val popupBuilder = PopupBuilder()

    override fun getItems(): List<Any> {
        val items = ArrayList<Any>()
        items.add(R.string.accounts_general_calendars)
        if (createMode) {
            // While adding, the calendars come from the last sync result
            val calendars = ArrayList<OutlookCalendar>()

            // With no last result the list holds only the section title.
            OutlookManager.getSyncResult()?.calendarGroups?.forEach {
                calendars.addAll(it.outlookCalendars)
            }
            // The calendars gathered from every group of the last result are saved before being
            // listed, so the cache holds them before the user taps done.
            OutlookManager.saveCalendars(calendars)
            items.addAll(calendars)
        } else {
            // Outside add mode only cached calendars whose account id equals the intent's id are
            // shown; a null id matches only calendars with a null account id.
            val calendars = OutlookManager.getCalendars().filter {
                it.accountId == microAccountId
            }
            items.addAll(calendars)
        }

        return items
    }

    override fun onBackPressed(): Boolean {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_addmicro_aconfig_back")
        }
        // Returning false leaves back handling to the caller; this only reports the event.
        return false
    }

    override fun onShow() {
        activity.skinViewHolder?.setVisible(R.id.account_more, !createMode)
        // The header is filled only when the account loads; a null account leaves it unbound and
        // clears no saved account.
        OutlookLogin.loadAccount(microAccountId, object : OutlookLogin.AccountCallback {

            override fun onResult(account: IAccount?) {
                if (account != null) {
                    OutlookManager.updateAccount(account)
                    bindAccount(account)
                }
            }
        })

        if (createMode) {
            DataReportUtils.reportEvent("calendars_addmicro_aconfig_show")
        } else {
            DataReportUtils.reportEvent("calendars_microconfig_show")
        }
    }

    fun showSignOutDialog(account: IAccount) {
        showSignOutDialog(object : DialogHelper.DialogListener() {
            override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: DialogHolder, which: Int) {
                // Only the button with index 0 signs out; any other button leaves the account in
                // place.
                if (which == 0) {
                    OutlookManager.signOut(activity, account)

                    DialogUtils.dismissSafely(activity, alertDialog)
                    // The account is removed before the result is set and the page closes, so the
                    // caller sees it already gone.
                    activity.setResult(100)
                    activity.finish()
                }
            }
        })
    }

    fun bindAccount(account: IAccount) {
        activity.skinViewHolder?.apply {
            setText(R.id.account_title, account.username)
            setText(R.id.account_desc, account.username)
            setImageResId(R.id.account_icon, R.drawable.calendars_ic_microsoft)

            if (createMode) {
                setTextRes(R.id.account_sync, R.string.general_done)
            } else {
                setTextRes(R.id.account_sync, R.string.general_sync_now)
            }
            // In add mode the button only closes the page with RESULT_OK, since the calendars were
            // already saved while listing; otherwise it starts a sync and shows the progress
            // layout until the callback hides it.
            setOnClickListener(R.id.account_sync) {
                if (createMode) {
                    DataReportUtils.reportEvent("calendars_addmicro_aconfig_done")
                    ToastUtil.showToast(activity, R.string.accounts_microsoft_done)
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    DataReportUtils.reportEvent("calendars_microconfig_syncnow")
                    setVisible(R.id.progress_layout, true)
                    OutlookManager.syncAccount(account, true, SyncCallback(account, this@AccountPageMicro, this), 2)
                }
            }
            setOnClickListener(R.id.account_more) {
                popupBuilder.create(activity, R.layout.popup_layout_account_more)
                        .setAnchor(findView(R.id.account_more_flag))
                        .setItemClick(View.OnClickListener {
                            if (it.id == R.id.sign_out) {
                                DataReportUtils.reportEvent("calendars_microconfig_signout")
                                popupBuilder.dismiss()
                                showSignOutDialog(account)
                            }
                        }, R.id.sign_out)
                        .setYOffset(-100000)
                        .show()
            }
        }
    }

    class SyncCallback(private val account: IAccount,
                       private val page: AccountPageMicro,
                       private val holder: PageViewHolder): Callback {

        override fun onSyncResult(result: BaseResult, name: String) {
            val syncResult = result as OutlookSyncResult
            // Only react to the result of the account shown on this page
            if (account == syncResult.account) {
                page.callback?.onSyncResult(syncResult)
                if (syncResult.isSuccess) {
                    ToastUtil.showToast(page.activity, R.string.calendars_sync_success)
                    DataReportUtils.reportEvent("calendars_microconfig_syncnow_suc")
                } else {
                    // The network case is matched by exact string, so any other wording of the
                    // same failure falls through to the generic sync-fail toast.
                    if ("network error" == syncResult.errorMsg) {
                        ToastUtil.showToast(page.activity, R.string.network_error_and_check)
                    } else {
                        ToastUtil.showToast(page.activity, R.string.calendars_sync_fail)
                    }
                    DataReportUtils.reportEvent("calendars_microconfig_syncnow_fail")
                    // A blank error message is recorded as "blank", so the reported exception
                    // always carries a readable reason after "microSyncFail: ".
                    val exceptionMessage = "microSyncFail: ${syncResult.errorMsg.let {
                        if (it.isBlank()) "blank" else it
                    }}"
                    DataReportUtils.reportException(RuntimeException(exceptionMessage))

                }
                holder.setVisible(R.id.progress_layout, false)
            }
        }

        override fun onSyncStart(name: String) {
        }

    }

}
