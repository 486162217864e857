package calendarsync

import app.calendar.model.BaseResult
import com.microsoft.identity.client.IAccount
import com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup

/**
 * Result of an Outlook sync of one account: on success the calendar groups read (each with its
 * calendars and their events); on failure the error text and the exception or error caught.
 */
class AuthResult(
    isSuccess: Boolean = false,
    val account: IAccount,
    val errorMsg: String,
    val calendarGroups: ArrayList<OutlookCalendarGroup>? = null,
    val exception: Exception? = null,
    val error: Error? = null,
) : BaseResult(isSuccess)
