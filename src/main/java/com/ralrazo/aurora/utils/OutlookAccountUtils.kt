package com.ralrazo.aurora.utils

import outlook.auth.OutlookAuthManager

/**
 * Bookkeeping around the Microsoft accounts signed in through MSAL.
 */
object OutlookAccountUtils {
    /**
     * Forgets the cached account list when an account signs out, so the next account load asks
     * MSAL again instead of offering the removed account.
     */
    fun onSignOut() {
        OutlookAuthManager.setAccounts(null)
    }
}
