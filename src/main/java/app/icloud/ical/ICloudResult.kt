package app.icloud.ical

import com.ralrazo.aurora.database.icloud.model.ICloudAccount

import app.calendar.model.BaseResult

import okhttp3.Response

/**
 * isSuc is passed to BaseResult. A null items or entries list is a separate state from an empty
 * one.
 */
class ICloudResult(
    isSuc: Boolean = false,
    val account: ICloudAccount,
    val errMsg: String,
    val items: List<*>? = null,
    val entries: ArrayList<*>? = null
) : BaseResult(isSuc) {
    /**
     * The response is set after construction, so it stays null until a caller assigns it.
     */
    var response: Response? = null
}
