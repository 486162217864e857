package cursor

/**
 * One instance of a device-calendar event, as read from the CalendarContract instances table:
 * the event's row id, its own start/end (dtStart/dtEnd) and this instance's begin/end.
 */
class CursorEventData(val eventDbId: Long) {
    var title: String = ""
    var eventTimezone: String? = null
    var eventEndTimezone: String? = null
    var allDay: Boolean = false
    var dtStart: Long = 0L
    var dtEnd: Long = 0L
    var begin: Long = 0L
    var end: Long = 0L
    var originalId: Long? = null
    var originalAllDay: Boolean = false
    var originalInstanceTime: Long? = null

    /** The zone the instance's times are given in. */
    val timeZone: String?
        get() = eventTimezone
}
