package com.ralrazo.aurora.manager

import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.concurrent.TimeUnit

/**
 * The timed offer of a pro page: it starts at the time stored for the page and runs for one day.
 */
object ProActiveManager {

    private val ACTIVE_DURATION = TimeUnit.DAYS.toMillis(1)

    /** The stored start of the page's offer; 0 when the page has never started one. */
    @JvmStatic
    fun getStartTime(page: String): Long = SharedPrefUtils.getProActiveTime(page)

    @JvmStatic
    fun getEndTime(page: String): Long {
        val start = getStartTime(page)
        return if (start > 0) start + ACTIVE_DURATION else 0L
    }

    /** True while the page's offer has started and not yet ended. */
    @JvmStatic
    fun isStarted(page: String): Boolean {
        val start = getStartTime(page)
        val now = System.currentTimeMillis()
        return start > 0 && now >= start && now < getEndTime(page)
    }
}
