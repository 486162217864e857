package app.google

import app.calendar.model.BaseResult
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.google.login.GoogleAccount

/**
 * Result of a sign-in or calendar read; items may carry the calendars read and stays null unless a caller provides
 * it.
 */
class GoogleLoginResult(
    success: Boolean = false,
    val account: GoogleAccount,
    val errMsg: String,
    val items: ArrayList<GoogleCalendar>? = null
) : BaseResult(success)
