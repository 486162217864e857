package com.ralrazo.aurora.model

/**
 * One entry of the remote "special_user_info" list: an account email with the period it applies
 * in. useSwitch defers to the user's stored switch; otherwise the special effect is forced.
 * Times are epoch milliseconds; 0 leaves that end of the period open.
 */
class SpecialUser(
    var email: String? = null,
    var useSwitch: Boolean = false,
    var startTime: Long = 0L,
    var endTime: Long = 0L,
) {
    fun isTimeValidate(): Boolean {
        val now = System.currentTimeMillis()
        return (startTime <= 0L || now >= startTime) && (endTime <= 0L || now <= endTime)
    }
}
