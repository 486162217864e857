package model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One analytics event as the events assistant lists it: its name, parameters (JSON), when it was
 * sent, and whether it reported an error.
 */
class LogEntry(
    val eventName: String,
    val paramsJson: String,
    val timestamp: Long,
    val hasError: Boolean,
    val eventType: EventType,
) {
    enum class EventType { EVENT, ERROR }

    /** The time of day it was sent, to the millisecond: "14:05:09.123". */
    fun getTimeString(): String = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date(timestamp))
}
