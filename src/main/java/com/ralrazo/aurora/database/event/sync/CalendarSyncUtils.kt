package com.ralrazo.aurora.database.event.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.provider.CalendarContract
import com.ralrazo.aurora.MainApplication

/**
 * The app's own account in the system (served by AuthenticatorService), which owns the device
 * calendars the app writes, and the requests that make the calendar provider sync.
 */
object CalendarSyncUtils {
    const val ACCOUNT_TYPE = "calendar.agenda.calendarplanner.agendaplanner.account"
    const val ACCOUNT_NAME = "Calendar Planner"

    fun getLocalAccount(): Account = Account(ACCOUNT_NAME, ACCOUNT_TYPE)

    fun isAppAccount(accountType: String?, accountName: String?): Boolean =
        accountType == ACCOUNT_TYPE && accountName == ACCOUNT_NAME

    /** Adds the app's account to the system if it is missing; true when it exists afterwards. */
    fun addSyncAccount(context: Context): Boolean {
        val accountManager = AccountManager.get(context)
        val account = getLocalAccount()
        if (accountManager.getAccountsByType(ACCOUNT_TYPE).any { it.name == ACCOUNT_NAME }) {
            return true
        }
        return accountManager.addAccountExplicitly(account, null, null)
    }

    /** Makes sure the account exists and the calendar provider syncs it on its own. */
    fun initialize(context: Context) {
        if (addSyncAccount(context)) {
            val account = getLocalAccount()
            ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1)
            ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true)
        }
    }

    /** Asks the calendar provider for an immediate sync of the app's account. */
    fun requestSync() {
        if (MainApplication.appContext == null) return
        val extras = Bundle().apply {
            putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
            putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
        }
        ContentResolver.requestSync(getLocalAccount(), CalendarContract.AUTHORITY, extras)
    }
}
