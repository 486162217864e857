package app.google

import app.calendar.model.BaseResult
import com.ralrazo.aurora.database.google.login.GoogleAccount

/**
 * Result of a sign-in; items may carry the account list and stays null unless a caller provides
 * it.
 */
class GoogleLoginResult(
    success: Boolean = false,
    val account: GoogleAccount,
    val errMsg: String,
    val items: ArrayList<GoogleAccount>? = null
) : BaseResult(success)
