package calendarsync

import app.calendar.model.BaseResult
import com.microsoft.identity.client.IAccount

/**
 * Result of a sign-in attempt; success defaults to false, and the optional list, exception and
 * error carry extra details when set.
 */
class AuthResult(
    success : Boolean = false,
    val account: IAccount,
    val errMsg : String,
    val items: ArrayList<*>? = null,
    val exception: Exception? = null,
    val error: Error? = null
):BaseResult(success)
