package app.google

import app.calendar.model.BaseResult
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.google.login.GoogleAccount

/**
 * Result of a sign-out; carries the affected account and error text, with items left null by
 * default.
 */
class GoogleLogoutResult(
    success: Boolean = false,
    val account: GoogleAccount,
    val errMsg: String,
    val items: ArrayList<GoogleTaskGroup>? = null
) : BaseResult(success)
