package app.caldav.ical

import app.calendar.model.BaseResult
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import okhttp3.Response

class CaldavResult(success: Boolean = false,
                                 val account: CaldavAccount, val errMsg: String, val items: List<*>? = null, val extraItems: ArrayList<*>? = null) : BaseResult(success) {
    
    /**
     * These fields stay null until a caller sets them; version defaults to "v2".
     */
    var response: Response? = null
    var version: String = "v2"
    
    var serverTag: String? = null

    var statusCode: Int? = null
}
