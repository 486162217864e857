package common

import java.time.ZoneId

/** The number in this text, or def when the text is null, blank or not a number. */
fun String?.toIntOrDefault(def: Int): Int = this?.trim()?.toIntOrNull() ?: def

/** The number in this text, or def when the text is null, blank or not a number. */
fun String?.toLongOrDefault(def: Long): Long = this?.trim()?.toLongOrNull() ?: def

/** True when this text names no time zone java.time knows (null and blank included). */
fun String?.isInvalidZoneId(): Boolean {
    if (this.isNullOrBlank()) return true
    return runCatching { ZoneId.of(this) }.isFailure
}
