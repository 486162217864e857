package com.ralrazo.aurora.database.google.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.google.GoogleManager
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.model.ConferenceData
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventAttachment
import com.google.api.services.calendar.model.EventAttendee
import com.google.api.services.calendar.model.EventDateTime
import java.util.Calendar

class GoogleEvent(
    var accountId : String,
    var calendarId : String,
    var eventId : String,
) : Parcelable, DbEntity {
    /**
     * Holds one of the GOOGLE_UPLOAD_* values, starting at GOOGLE_UPLOAD_NONE.
     */
    var uploadStatus = 0
    var anyoneCanAddSelf: Boolean = false
    var attachments: List<EventAttachment>? = null
    var attendees: List<EventAttendee>? = null
    var attendeesOmitted: Boolean = false
    var colorId: String? = null
    var conferenceData: ConferenceData? = null
    var created: DateTime? = null
    var creator: Event.Creator? = null
    var description: String? = null
    var end: EventDateTime? = null
    var endTimeUnspecified: Boolean = false
    var etag: String? = null
    var eventType: String? = null
    var extendedProperties: Event.ExtendedProperties? = null
    var gadget: Event.Gadget? = null
    var guestsCanInviteOthers: Boolean = false
    var guestsCanModify: Boolean = false
    var guestsCanSeeOtherGuests: Boolean = false
    var hangoutLink: String? = null
    var htmlLink: String? = null
    var iCalUID: String? = null
    var kind: String? = null
    var location: String? = null
    var locked: Boolean = false
    var organizer: Event.Organizer? = null
    var originalStartTime: EventDateTime? = null
    var privateCopy: Boolean = false
    var recurrence: List<String>? = null
    var recurringEventId: String? = null
    var reminders: Event.Reminders? = null
    var sequence: Int? = null
    var source: Event.Source? = null
    var start: EventDateTime? = null
    /**
     * confirmed / cancelled
     */
    var status: String? = null
    var summary: String? = null
    var transparency: String? = null
    var updated: DateTime? = null
    var visibility: String? = null

    // 自行存储的数据
    var id: Long? = null

    var appSpecialInfo: String = ""

    /**
     * Marked transient, so it starts empty again after any Java serialization.
     */
    @Transient
    var instanceDateList: ArrayList<Long> = arrayListOf()

    constructor(accountId: String, calendarId: String, event: Event) : this(
        accountId,
        calendarId,
        event.id
    ) {
        anyoneCanAddSelf = event.anyoneCanAddSelf ?: false
        attachments = event.attachments
        attendees = event.attendees
        attendeesOmitted = event.attendeesOmitted ?: false
        colorId = event.colorId
        conferenceData = event.conferenceData
        created = event.created
        creator = event.creator
        description = event.description
        end = event.end
        endTimeUnspecified = event.endTimeUnspecified ?: false
        etag = event.etag
        eventType = event.eventType
        extendedProperties = event.extendedProperties
        gadget = event.gadget
        // When the server leaves these unset, inviting others and seeing other guests default to
        // true. The other flags default to false.
        guestsCanInviteOthers = event.guestsCanInviteOthers ?: true
        guestsCanModify = event.guestsCanModify ?: false
        guestsCanSeeOtherGuests = event.guestsCanSeeOtherGuests ?: true
        hangoutLink = event.hangoutLink
        htmlLink = event.htmlLink
        iCalUID = event.iCalUID
        kind = event.kind
        location = event.location
        locked = event.locked ?: false
        organizer = event.organizer
        originalStartTime = event.originalStartTime
        privateCopy = event.privateCopy ?: false
        recurrence = event.recurrence
        recurringEventId = event.recurringEventId
        reminders = event.reminders
        sequence = event.sequence
        source = event.source
        start = event.start
        status = event.status
        summary = event.summary
        transparency = event.transparency
        updated = event.updated
        visibility = event.visibility
    }

    @Transient
    var eventBeanConvert : EventBean? = null

    /**
     * The converted bean is cached on this object and reused. It is rebuilt only when the cache is
     * empty, and otherwise re-patched when the count of its exclude days differs from
     * instanceDateList. A change in the other fields after the first call does not reach the
     * cached bean.
     */
    fun convertEventBean(calendar: Calendar): EventBean {
        if (eventBeanConvert == null) {
            eventBeanConvert = EventSyncConverter.instance.convertGoogleToEventBean(this, calendar)
        } else if (eventBeanConvert?.repeat?.excludeDays?.size ?: 0 != instanceDateList.size) {
            // cached bean is out of date with the known instance dates
            eventBeanConvert!!.enhance.applyInstanceDates(instanceDateList)
        }
        return eventBeanConvert!!
    }

    /**
     * Only the fields the app itself edits are copied, plus appSpecialInfo. Server-owned fields
     * such as etag, attendees and recurrence keep this object's values. Returns this so the call
     * can be chained.
     */
    fun copyAppModifyData(event: GoogleEvent) : GoogleEvent {
        created = event.created
        description = event.description
        end = event.end
        location = event.location
        reminders = event.reminders
        sequence = event.sequence
        start = event.start
        status = event.status
        summary = event.summary
        updated = event.updated
        visibility = event.visibility

        appSpecialInfo = event.appSpecialInfo
        return this
    }

    /**
     * Identity rests on eventId alone. Two events with the same id in different accounts or
     * calendars count as equal and collapse in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class is compared, so a subclass instance is never equal to a GoogleEvent.
        if (other?.javaClass != GoogleEvent::class.java) return false
        other as GoogleEvent
        return eventId == other.eventId
    }

    override fun hashCode(): Int {
        return eventId.hashCode()
    }

    val isCancelled: Boolean
        get() = STATUS_CANCELLED.equals(status, true)
    val appSpecialInfoObj : AppSpecialInfo
        get() {
            // An unparsable value falls back to a fresh AppSpecialInfo, so callers always get a
            // non-null object.
            return AppSpecialInfo.parse(appSpecialInfo) ?: AppSpecialInfo()
        }
    /**
     * An unsaved row, whose id is still null, reports 0.
     */
    override fun getDbId(): Long = id ?: 0L

    override fun setDbId(value: Long) {
        id = value
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountId)
        dest.writeString(calendarId)
        dest.writeString(eventId)
    }

    companion object {
        const val STATUS_CONFIRMED = "confirmed"
        const val STATUS_CANCELLED = "cancelled"

        const val GOOGLE_UPLOAD_NONE = 0
        const val GOOGLE_UPLOAD_CREATE = 1
        const val GOOGLE_UPLOAD_UPDATE = 2
        const val GOOGLE_UPLOAD_DELETE = 3
        const val GOOGLE_UPLOAD_CREATE_INSTANCE = 4

        @JvmField val CREATOR: Parcelable.Creator<GoogleEvent?> = object : Parcelable.Creator<GoogleEvent?> {
            override fun createFromParcel(parcel: Parcel): GoogleEvent {
                // Only the three ids cross the parcel, so every other field, including
                // uploadStatus and dbId, comes back at its default on the receiving side.
                return GoogleEvent(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,)
            }

            override fun newArray(size: Int): Array<GoogleEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Looked up on every access rather than stored.
     */
    val googleCalendar : GoogleCalendar?
        get() = GoogleManager.instance.getGoogleCalendar(calendarId)
}
