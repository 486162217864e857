package com.ralrazo.aurora.pool

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Day arithmetic on millisecond times in the default time zone: a day key (yyyyMMdd as a number,
 * e.g. 20261214) that names one calendar day, same-day checks and date texts by pattern.
 */
object TimeUtils {

    private fun calendarOf(timeMillis: Long): Calendar =
        Calendar.getInstance().apply { this.timeInMillis = timeMillis }

    /** The day of the time as yyyyMMdd, so equal keys mean the same calendar day. */
    @JvmStatic
    fun getDayKey(timeMillis: Long): Long {
        val c = calendarOf(timeMillis)
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH)
    }

    @JvmStatic
    fun getDayIndex(timeMillis: Long): Long = getDayKey(timeMillis)

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean = getDayKey(first) == getDayKey(second)

    @JvmStatic
    fun isToday(timeMillis: Long): Boolean = isSameDay(timeMillis, System.currentTimeMillis())

    /** The time written with a SimpleDateFormat pattern in the default locale. */
    @JvmStatic
    fun formatDate(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(timeMillis)

    @JvmStatic
    fun formatDay(timeMillis: Long, pattern: String): String = formatDate(timeMillis, pattern)

    private val INVALIDATE_PATTERNS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

    /**
     * Whether an expiry time has passed. The time is millis or a date such as "2026-01-31 23:59";
     * an empty or unreadable time never expires.
     */
    @JvmStatic
    fun isTimeInvalidate(time: String?): Boolean {
        if (time.isNullOrBlank()) return false
        val millis = time.trim().toLongOrNull() ?: INVALIDATE_PATTERNS.firstNotNullOfOrNull { pattern ->
            runCatching { SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(time.trim())?.time }.getOrNull()
        } ?: return false
        return System.currentTimeMillis() >= millis
    }
}
