package com.ralrazo.aurora.database.outlook.login

import com.microsoft.identity.client.IAccount
import outlook.auth.OutlookAuthManager

/**
 * The account step of a Microsoft account page: finds a signed-in MSAL account by its id through
 * OutlookAuthManager (its cached accounts first, else the client's accounts).
 */
object OutlookLogin {

    /**
     * Gives the account whose id is [accountId], or null when no signed-in account has it or the
     * accounts cannot be loaded.
     */
    fun loadAccount(accountId: String?, callback: AccountCallback) {
        OutlookAuthManager.loadAccountById(accountId, object : OutlookAuthManager.AccountResultListener {
            override fun onResult(account: IAccount?) {
                callback.onResult(account)
            }
        })
    }

    interface AccountCallback {
        fun onResult(account: IAccount?)
    }
}
