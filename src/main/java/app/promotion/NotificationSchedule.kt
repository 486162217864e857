package app.promotion

import com.lorberio.promotion.data.NotificationInfo

/**
 * One reminder notification of a promotion: its number ([code]), how long its page
 * lasts, the install day it is due on and the hour it is posted at.
 */
data class NotificationSchedule(
    val code: Int,
    val duration: Long,
    val afterDays: Int,
    val hour24: Int,
    val info: NotificationInfo?,
    val minute: Int = 0,
) {
    /**
     * Notifications are numbered from 1, pages from 0: notification 1 belongs to page 0.
     */
    val index: Int
        get() = code

    val pageIndex: Int
        get() = code - 1

    val hour: Int
        get() = hour24

    fun getDurationMillis(): Long = duration
}
