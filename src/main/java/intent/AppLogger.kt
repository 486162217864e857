package intent

import android.util.Log

/**
 * App log lines through android.util.Log. Messages are written as "method: message" when a method
 * is named. Debug and info lines are written only while debug logging is on; errors always are.
 */
object AppLogger {

    @Volatile
    private var debugEnabled = true

    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    private fun line(method: String, msg: String?) = if (method.isEmpty()) msg.orEmpty() else "$method: ${msg.orEmpty()}"

    @JvmStatic
    fun log(msg: String?) {
        if (debugEnabled) Log.d("AppLogger", msg.orEmpty())
    }

    @JvmStatic
    fun log(tag: String, msg: String?) {
        if (debugEnabled) Log.d(tag, msg.orEmpty())
    }

    @JvmStatic
    fun log(tag: String, method: String, msg: String?) {
        if (debugEnabled) Log.d(tag, line(method, msg))
    }

    @JvmStatic
    fun logWithMethod(tag: String, method: String, msg: String?) = log(tag, method, msg)

    @JvmStatic
    fun logDebug(tag: String, method: String, msg: String?) = log(tag, method, msg)

    @JvmStatic
    fun logWithTag(tag: String, msg: String?) = log(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String?) = log(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String?) = log(tag, msg)

    @JvmStatic
    fun info(tag: String, method: String, msg: String?) {
        if (debugEnabled) Log.i(tag, line(method, msg))
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    fun logError(tag: String, msg: String?) = error(tag, msg)
}
