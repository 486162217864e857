package yahoo

import app.calendar.model.BaseResult
import com.ralrazo.aurora.database.caldavbase.IcsCalendarInfo
import com.ralrazo.aurora.database.yahoo.login.YahooAccount
import okhttp3.Response

/**
 * Result of a Yahoo sign-in or calendar load. A full load fills list with the calendars read; a
 * sign-in fills items with the calendars found on the server. response is the server's answer to
 * a failed sign-in, when there was one.
 */
class YahooLoginResult(
    success: Boolean = false,
    val account: YahooAccount,
    val errMsg: String,
    val list: ArrayList<IcsCalendarInfo>? = null,
    val items: List<*>? = null,
) : BaseResult(success) {
    var response: Response? = null
}
