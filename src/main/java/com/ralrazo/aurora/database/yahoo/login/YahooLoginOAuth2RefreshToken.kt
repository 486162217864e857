package com.ralrazo.aurora.database.yahoo.login

import com.ralrazo.aurora.database.yahoo.YahooCalendarHelper

/**
 * Runs the callback synchronously right after the account is passed to updateAccount.
 */
fun yahooLoginOAuth2RefreshToken(account: YahooAccount, runnable: Runnable) {
    YahooCalendarHelper.updateAccount(account)
    runnable.run()
}
