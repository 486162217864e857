package com.ralrazo.aurora.account

import app.calendar.model.BaseResult
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import outlook.auth.OutlookAuthManager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.outlook.OutlookCalendarHelper
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.google.android.material.snackbar.Snackbar
import com.microsoft.identity.client.IAccount
import db.SyncCallback
import app.dialog.DialogHelper
import calendarsync.AuthResult
import popup.FloatPopup
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import skin.SkinViewHolder as ActivityViewHolder

/**
 * Settings page for one Microsoft account. In create mode it lists calendars from the pending sync
 * result; otherwise it lists the stored calendars of the account whose id arrives in the intent.
 */
class MicrosoftAccountConfig(
    activity: BaseActivity,
    val syncCallback: SyncCallback?
) : AbstractAccountPage(activity) {

    /**
     * Read from the intent in onShow. Until then it is null, so edit-mode getItems matches only
     * calendars whose account id is also null.
     */
    private var accountId: String? = null
    /**
     * One builder is shared, so dismiss() in a click handler closes the menu that was shown.
     */
    private val popupMenuBuilder = FloatPopup()
    
    override fun getItems(): List<Any> {
        val items = ArrayList<Any>()
        items.add(R.string.general_calendars)
        if (createMode) {
            val outlookCalendars = ArrayList<OutlookCalendar>()
            val authResult = OutlookManager.getSyncResult()
            authResult?.calendarGroups?.forEach {
                outlookCalendars.addAll(it.outlookCalendars)
            }
            // Calendars from every result item are merged first, so a single sort orders them
            // across accounts.
            OutlookManager.sortCalendars(outlookCalendars)
            items.addAll(outlookCalendars)
        } else {
            // Edit mode keeps the order of getCalendars and does not sort.
            OutlookManager.getCalendars().forEach {
                if (it.accountId == accountId) {
                    items.add(it)
                }
            }
        }
        return items
    }

    override fun onBackPressed(): Boolean {
        if (createMode) {
            DataReportUtils.reportEvent("calendars_addmicro_aconfig_back")
        }
        // Always returns false; the back event is only reported in create mode.
        return false
    }

    override fun onShow() {
        activity.viewHolder?.setVisibleAt(R.id.account_more, !createMode)

        // Can be null; loadAccountById and the removal path below both receive it as is.
        accountId = activity.getIntent().getStringExtra("micro_account_id")

        OutlookAuthManager.loadAccountById(accountId, object : OutlookAuthManager.AccountResultListener {
            override fun onResult(account: IAccount?) {
                if (account != null) {
                    OutlookManager.updateAccount(account)
                    bindAccount(account)
                } else {
                    // Without a loaded account the more menu can still remove the account by its id
                    activity.viewHolder?.let { holder ->
                        holder.setClickListenerAt(R.id.account_more) { view ->
                            popupMenuBuilder.create(activity, R.layout.popup_layout_account_more)
                                .setAnchor(holder.findView(R.id.account_more_flag))
                                .setClickListener({ view ->
                                    when (view.id) {
                                        R.id.sign_out -> {
                                            DataReportUtils.reportEvent("calendars_microconfig_signout")
                                            popupMenuBuilder.dismiss()
                                            showSignOutDialog(object : DialogHelper.DialogListener() {
                                                override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
                                                    if (which == 0) {
                                                        // With a null id nothing is removed, but the page
                                                        // still closes with result 100.
                                                        accountId?.let {
                                                            OutlookManager.removeAccount(it)
                                                        }
                                                        DialogUtils.dismissSafely(activity, alertDialog)
                                                        // 100 marks a sign-out on both paths, distinct from
                                                        // the -1 (RESULT_OK) used by Done.
                                                        activity.setResult(100)
                                                        activity.finish()
                                                    }
                                                }
                                            })
                                        }
                                    }
                                }, R.id.sign_out)
                                .setOffset(-100000).show()
                        }
                    }
                }
            }
        })

        if (createMode) {
            DataReportUtils.reportEvent("calendars_addmicro_aconfig_show")
        } else {
            DataReportUtils.reportEvent("calendars_microconfig_show")
        }
    }

    /**
     * Acts only on button 0. Any other button leaves the dialog to DialogHelper.
     */
    fun signOut(account: IAccount) {
        showSignOutDialog(object : DialogHelper.DialogListener() {
            override fun onButtonClick(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder, which: Int) {
                if (which == 0) {
                    OutlookManager.signOut(activity, account)
                    DialogUtils.dismissSafely(activity, alertDialog)
                    activity.setResult(100)
                    activity.finish()
                }
            }
        })
    }

    fun bindAccount(account: IAccount) {
        activity.viewHolder?.let {
            it.setTextOrGoneAt(R.id.account_title, account.username)
            it.setTextOrGoneAt(R.id.account_desc, account.username)
            it.setImageResourceAt(R.id.account_icon, R.drawable.calendars_ic_microsoft)
            if (createMode) {
                it.setTextResAt(R.id.account_sync, R.string.general_done)
            } else {
                it.setTextResAt(R.id.account_sync, R.string.general_sync_now)
            }
            // Both listeners capture this account, so rebinding replaces them with handlers for
            // the new account.
            it.setClickListenerAt(R.id.account_sync) { view ->
                onSyncClick(it , account, view)
            }
            it.setClickListenerAt(R.id.account_more) { view ->
                onMoreClick(it, account, view)
            }
        }
    }

    private fun onSyncClick(
        holder: ActivityViewHolder,
        account: IAccount,
        view: View
    ) {
        // In create mode the button is Done. It closes with RESULT_OK and does not sync.
        if (createMode) {
            DataReportUtils.reportEvent("calendars_addmicro_aconfig_done")
            ToastUtils.show(activity, R.string.accounts_microsoft_done)
            activity.setResult(-1)
            activity.finish()
        } else {
            DataReportUtils.reportEvent("calendars_microconfig_syncnow")
            holder.setVisibleAt(R.id.progress_layout, true)
            OutlookManager.syncAccount(account, true, object : SyncCallback {
                override fun onSyncStart(name: String) { }

                override fun onSyncResult(result: BaseResult, name: String) {
                    val syncResult = result as AuthResult
                    // Results for other accounts are ignored. The progress layout stays visible
                    // until this account's result arrives.
                    if (account == syncResult.account) {
                        syncCallback?.onSyncResult(syncResult)
                        if (syncResult.isSuccess()) {
                            ToastUtils.show(activity, R.string.calendars_sync_success)
                            DataReportUtils.reportEvent("calendars_microconfig_syncnow_suc")
                        } else {
                            // Exact string match; any other message falls through to the auth and
                            // generic checks.
                            if ("network error" == syncResult.errorMsg) {
                                ToastUtils.show(activity, R.string.network_error_and_check)
                            } else if (syncResult.exception?.let { OutlookCalendarHelper.isAuthInvalid(it) } == true) {
                                val viewHolder = activity.viewHolder
                                var snackbar: Snackbar? = null
                                if (viewHolder != null) {
                                    snackbar =
                                        Snackbar.make(viewHolder.itemView, R.string.accounts_microsoft_auth, Snackbar.LENGTH_INDEFINITE)
                                }
                                // The snackbar is indefinite and only appears when a view holder
                                // exists. Its action starts the repair flow for this account.
                                if (snackbar != null) {
                                    snackbar.setAction(R.string.accounts_microsoft_repair) { view: View? ->
                                        OutlookAuthManager.repairAccount(
                                            activity,
                                            account
                                        )
                                    }.show()
                                }
                            } else {
                                ToastUtils.show(activity, R.string.calendars_sync_fail)
                            }
                            // Reported for every failure type, network errors included.
                            DataReportUtils.reportEvent("calendars_microconfig_syncnow_fail")
                            // A null or blank message is reported as "blank", so the exception
                            // text is never empty.
                            val desc = syncResult.errorMsg
                            DataReportUtils.reportException(
                                RuntimeException(
                                    "microSyncFail: " + (if (desc.isNullOrBlank()) "blank" else desc)
                                )
                            )
                        }
                        holder.setVisibleAt(R.id.progress_layout, false)
                    }
                }
            }, 2)
        }
    }

    private fun onMoreClick(
        holder: ActivityViewHolder,
        account: IAccount,
        view: View
    ) {
        popupMenuBuilder.create(activity, R.layout.popup_layout_account_more)
            .setAnchor(holder.findView(R.id.account_more_flag))
            .setClickListener({ view ->
                onSignOutClick(account, view)
            }, R.id.sign_out).setOffset(-100000)
            .show()
    }

    private fun onSignOutClick(
        account: IAccount,
        view: View
    ) {
        when (view.id) {
            R.id.sign_out -> {
                DataReportUtils.reportEvent("calendars_microconfig_signout")
                popupMenuBuilder.dismiss()
                signOut(account)
            }
        }
    }
}
