/*
 * Holds one instant in millis plus an all-day flag, read against a zone fixed at construction.
 * parse picks the form by length and by a trailing Z. format2445 writes the form back from allDay
 * and the zone. An unknown zone id falls back to the system zone.
 */
package ics

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/**
 * Reads and writes RFC 2445/5545 date-times in a given zone: "20240501" (all-day),
 * "20240501T090000" (local time of the zone) and "20240501T070000Z" (UTC).
 */
class Iso2445Formatter(zoneId: String = TimeZone.getDefault().id) {
    private var zone: ZoneId = runCatching { ZoneId.of(zoneId) }.getOrDefault(ZoneId.systemDefault())

    var millis: Long = 0L
    /**
     * The setter is renamed on the JVM so that it does not clash with the explicit setAllDay
     * below.
     */
    @set:JvmName("updateAllDay")
    var allDay: Boolean = false

    fun set(millis: Long) {
        this.millis = millis
    }

    fun setTimeInMillis(millis: Long) {
        this.millis = millis
    }

    fun setAllDay(allDay: Boolean) {
        this.allDay = allDay
    }

    /** An all-day value is moved to the start of its day. */
    fun normalize() {
        if (allDay) {
            millis = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli()
        }
    }

    fun parse(text: String) {
        val s = text.trim()
        // Eight characters can only be a bare date such as "20240501", read as midnight in the
        // zone. A trailing Z means UTC whatever the zone is.
        when {
            s.length == 8 -> {
                allDay = true
                millis = LocalDate.parse(s, DATE).atStartOfDay(zone).toInstant().toEpochMilli()
            }
            s.endsWith("Z") -> {
                allDay = false
                millis = LocalDateTime.parse(s.dropLast(1), DATE_TIME).toInstant(ZoneOffset.UTC).toEpochMilli()
            }
            else -> {
                allDay = false
                millis = LocalDateTime.parse(s, DATE_TIME).atZone(zone).toInstant().toEpochMilli()
            }
        }
    }

    fun format2445(): String {
        val time = Instant.ofEpochMilli(millis).atZone(zone)
        return when {
            allDay -> time.format(DATE)
            // Only a UTC zone writes the Z form; any other zone writes local time with no zone
            // marker.
            zone.normalized() == ZoneOffset.UTC || zone.id == "UTC" -> time.format(DATE_TIME) + "Z"
            else -> time.format(DATE_TIME)
        }
    }

    companion object {
        private val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")
    }
}
