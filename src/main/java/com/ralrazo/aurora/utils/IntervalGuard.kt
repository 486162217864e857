package com.ralrazo.aurora.utils

import android.os.SystemClock

/**
 * Spaces out the free-retention dialog of the main page: it is not offered to pro users, at most
 * once per interval, and not again in this run once the pro page was opened from it.
 */
class IntervalGuard {

    private var lastTriggered = -1L
    private var blocked = false

    fun isBlocked(): Boolean = blocked

    /** [now] is SystemClock.elapsedRealtime(). */
    fun isInterval(now: Long, isPro: Boolean): Boolean =
        !isPro && (lastTriggered < 0 || now - lastTriggered >= INTERVAL_MILLIS)

    /** The dialog was shown. */
    fun markTriggered() {
        lastTriggered = SystemClock.elapsedRealtime()
    }

    /** The pro page was opened from the dialog. */
    fun markShown() {
        blocked = true
    }

    private companion object {
        const val INTERVAL_MILLIS = 30 * 60 * 1000L
    }
}
