package calendar.event.dao

import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.model.EventReminders
import com.google.gson.Gson

/**
 * One VEVENT of an ICS subscription (a row of the EventIcs table). groupName is the downloadId
 * of the subscription it belongs to. The parser fills startTime/endTime and their zones; they are
 * stored as the dtStart/dtEnd and eventTimezone/eventEndTimezone columns.
 */
class IcsEventData(var groupName: String) : DbEntity {
    var id: Long? = null
    var uid: String = ""
    var summary: String = ""
    var description: String = ""
    var createdTime: Long = 0L
    var startTime: Long = 0L
    var endTime: Long = 0L
    var allDay: Boolean = false
    var location: String = ""
    var lastModified: String = ""
    var dtStamp: String = ""
    var classification: String = ""
    var sequence: Int = 0
    var status: String = ""
    var transp: String = ""
    var startTimeZone: String? = null
    var endTimeZone: String? = null
    var rrule: String = ""
    var rdate: String = ""
    var exrule: String = ""
    var exdate: String = ""

    /**
     * The reminders from the event's VALARMs, stored as JSON in the reminders column; the column
     * is NOT NULL, so an event without reminders stores "".
     */
    @get:JvmName("getRemindersObject")
    @set:JvmName("setRemindersObject")
    var reminders: EventReminders? = null

    @get:JvmName("getReminders")
    @set:JvmName("setReminders")
    var remindersJson: String?
        // The column is NOT NULL: an event without VALARM stores an empty text.
        get() = reminders?.let { Gson().toJson(it) } ?: ""
        set(value) {
            reminders = try {
                if (value.isNullOrBlank()) null else Gson().fromJson(value, EventReminders::class.java)
            } catch (e: Exception) {
                null
            }
        }

    // The column names the EventIcs table stores these under

    val created: Long
        get() = createdTime
    fun setCreated(value: Long) { createdTime = value }
    val dtStart: Long
        get() = startTime
    fun setDtStart(value: Long) { startTime = value }
    val dtEnd: Long
        get() = endTime
    fun setDtEnd(value: Long) { endTime = value }
    fun getClazz(): String = classification
    fun setClazz(value: String) { classification = value }
    val eventTimezone: String?
        get() = startTimeZone
    fun setEventTimezone(value: String?) { startTimeZone = value }
    val eventEndTimezone: String?
        get() = endTimeZone
    fun setEventEndTimezone(value: String?) { endTimeZone = value }

    /** The subscription the event belongs to. */
    val groupId: String
        get() = groupName

    val group: EventIcsGroup?
        get() = EventManagerIcs.findGroup(groupName)

    val icsGroup: EventIcsGroup?
        get() = group

    /** The event's own alarms; empty when it has none. */
    val alarmReminders: EventReminders
        get() = reminders ?: EventReminders(ArrayList())

    /** Identifies the event among all subscriptions: a uid is unique only within its feed. */
    val eventKey: String
        get() = groupName + "_" + uid

    override fun getDbId(): Long = id ?: 0L

    override fun setDbId(id: Long) {
        this.id = id
    }
}
