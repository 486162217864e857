package com.ralrazo.aurora.database.outlook

import android.content.Context
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.exception.MsalException
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.utils.SharedPrefUtils
import outlook.auth.OutlookAuthManager
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

/**
 * Start-up and foreground entry to Outlook sync over the MSAL accounts that OutlookAuthManager
 * loads; OutlookCalendarHelper runs each account's sync. While the app is in the foreground a
 * timer repeats the sync every hour.
 */
object OutlookManager {
    private const val REFRESH_INTERVAL = 60 * 60 * 1000L

    private var refreshTimer: Timer? = null

    fun hasAccount(account: IAccount): Boolean {
        return OutlookAuthManager.getAccounts()?.any { it.id == account.id } == true
    }

    /**
     * Syncs every signed-in account now (sync reason "oncreate").
     */
    fun sync() {
        val context = MainApplication.appContext ?: return
        syncAccounts(context, true, 5)
    }

    /**
     * Syncs the accounts not synced for an hour, or all with force, and keeps the hourly timer
     * running.
     */
    fun autoSync(context: Context, force: Boolean) {
        syncAccounts(context.applicationContext, force, 4)
        if (refreshTimer == null) {
            val timer = Timer("outlook-refresh", true)
            timer.schedule(timerTask { syncAccounts(context.applicationContext, false, 0) },
                REFRESH_INTERVAL, REFRESH_INTERVAL)
            refreshTimer = timer
        }
    }

    fun stopTimer() {
        refreshTimer?.cancel()
        refreshTimer = null
    }

    fun onAppBackground() {
        stopTimer()
    }

    private fun syncAccounts(context: Context, force: Boolean, from: Int) {
        OutlookAuthManager.loadAccountsCached(context, object : OutlookAuthManager.AccountsListener {
            override fun onAccountsLoaded(accounts: MutableList<IAccount>?) {
                val now = System.currentTimeMillis()
                accounts?.forEach { account ->
                    val lastSync = SharedPrefUtils.getLastSyncTime(account.id)
                    if (force || now - lastSync > REFRESH_INTERVAL) {
                        OutlookCalendarHelper.syncOutlook(account, true, null, from)
                    }
                }
            }

            override fun onError(exception: MsalException) {
            }
        })
    }
}
