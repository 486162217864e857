package com.ralrazo.aurora.database.outlook.data

import android.os.Parcel
import android.os.Parcelable
import calendarsync.OutlookEventParser
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventDoneInfo
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.model.OutlookDateTime
import com.ralrazo.aurora.database.outlook.model.OutlookLocation
import com.ralrazo.aurora.database.outlook.model.OutlookRecurrence
import com.google.gson.Gson
import com.microsoft.graph.models.BodyType
import com.microsoft.graph.models.Event
import com.microsoft.graph.models.FreeBusyStatus
import com.microsoft.graph.models.Importance
import com.microsoft.graph.models.Sensitivity

import java.util.ArrayList

class OutlookEvent(
    var accountId: String,
    var calendarGroupId: String,
    var calendarId: String,
    var eventId: String,
    var eventType: String,
    var start: String,
    var end: String,
) : Parcelable, DbEntity {

    /**
     * Throws if the remote event has no id, start or end; start and end are stored as Gson JSON of
     * OutlookDateTime.
     */
    constructor(accountId: String, calendarGroupId: String, calendarId: String, event: Event) : this(
        accountId, calendarGroupId, calendarId,
        event.id!!, event.type?.name?: "SERIES_MASTER",
        Gson().toJson(OutlookDateTime(event.start!!)),
        Gson().toJson(OutlookDateTime(event.end!!))) {
        updateFormRemoteEvent(event)
    }

    /**
     * Marked transient so Java serialization and Gson's default settings skip it; it holds a
     * reference back to this instance.
     */
    @Transient
    val enhance: OutlookEventParser = OutlookEventParser(this)

    var id: Long? = null
    /**
     * An unsaved row with a null id reads as 0.
     */
    override fun getDbId(): Long = id ?: 0L

    override fun setDbId(value: Long) {id = value}

    var uploadStatus: Int = OUTLOOK_UPLOAD_NONE

    var iCalUId: String? = null

    var subject: String? = null
    var contentType: String = BodyType.HTML.name
    var content: String? = null
    var bodyPreview: String? = null

    var location: String? = null

    var recurrence: String? = null

    var isAllDay = false
    var isCancelled = false
    var isDraft = false
    var allowNewTimeProposals = false
    var hasAttachments = false
    var hideAttendees = false
    var isOnlineMeeting = false
    var isOrganizer = false
    var isReminderOn = false
    var reminderMinutesBeforeStart: Int? = null
    var onlineMeetingProvider: String? = null
    var onlineMeetingUrl: String? = null
    var webLink: String? = null
    var sensitivity: String = Sensitivity.NORMAL.name
    var showAs: String = FreeBusyStatus.BUSY.name
    var seriesMasterId: String? = null
    var transactionId: String? = null
    var importance: String = Importance.NORMAL.name

    //app参数
    var ringtoneType = 0
    var screenLockStatus = 0
    /**
     * -1 means no snooze time is set.
     */
    var snoozeTime: Long = -1
    var countDown: Boolean = false

    var doneInfo = EventDoneInfo(ArrayList<Long>(), true)
    var appSpecialInfo = ""
    // Falls back to the event's own fields when the stored info can't be parsed
    val appSpecialInfoObj: AppSpecialInfo
        get() = AppSpecialInfo.parse(appSpecialInfo)?: AppSpecialInfo().apply {
            // Copies doneInfo so the fallback object does not share it with this event; a new
            // object is built on every read.
            doneInfo = EventDoneInfo(this@OutlookEvent.doneInfo)
            ringtoneType = this@OutlookEvent.ringtoneType
            screenLockStatus = this@OutlookEvent.screenLockStatus
            snoozeTime = this@OutlookEvent.snoozeTime
            countDown = this@OutlookEvent.countDown
        }

    @Transient
    var eventBeanConvert: EventBean?  = null
    /**
     * Converts once and caches, so later field changes are not seen until eventBeanConvert is set
     * back to null.
     */
    fun convertEventBean(): EventBean {
        if(eventBeanConvert == null) {
            eventBeanConvert = EventSyncConverter.convertOutlookToEventBean(this)
        }
        return eventBeanConvert!!
    }

    fun findOutlookSeriesMaster(): OutlookEvent? {
        val masterId = seriesMasterId
        if(masterId != null) {
            return OutlookManager.getEventById(masterId)
        }
        return null
    }

    val outlookCalendar: GroupInterface?
        get() {
        return OutlookManager.getCalendarById(calendarId)
    }

    override fun describeContents() = 0

    /**
     * Writes only the seven constructor fields, in the order createFromParcel reads them back;
     * every other field arrives at its default.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(accountId)
        writeString(calendarGroupId)
        writeString(calendarId)
        writeString(eventId)
        writeString(eventType)
        writeString(start)
        writeString(end)
    }

    /**
     * Only accountId and eventId decide equality.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
            else -> other as OutlookEvent
        }

        if (accountId != other.accountId) return false
        if (eventId != other.eventId) return false

        return true
    }

    /**
     * Same as a*31 + e over the hashes of the two ids equals compares, with Int overflow wrapping.
     */
    override fun hashCode() = accountId.hashCode().run {
        (this * 31 + eventId.hashCode())
    }

    override fun toString() =
        "OutlookEvent(accountId='$accountId', calendarGroupId='$calendarGroupId', calendarId='$calendarId', eventId='$eventId', eventType='$eventType', start='$start', end='$end', enhance=$enhance, id=$id, uploadStatus=$uploadStatus, iCalUId=$iCalUId, subject=$subject, contentType='$contentType', content=$content, bodyPreview=$bodyPreview, location=$location, recurrence=$recurrence, isAllDay=$isAllDay, isCancelled=$isCancelled, isDraft=$isDraft, allowNewTimeProposals=$allowNewTimeProposals, hasAttachments=$hasAttachments, hideAttendees=$hideAttendees, isOnlineMeeting=$isOnlineMeeting, isOrganizer=$isOrganizer, isReminderOn=$isReminderOn, reminderMinutesBeforeStart=$reminderMinutesBeforeStart, onlineMeetingProvider=$onlineMeetingProvider, onlineMeetingUrl=$onlineMeetingUrl, webLink=$webLink, sensitivity='$sensitivity', showAs='$showAs', seriesMasterId=$seriesMasterId, transactionId=$transactionId, importance='$importance', appSpecialInfo=$appSpecialInfo, eventBeanConvert=$eventBeanConvert)"

    fun updateFormRemoteEvent(event: Event) {
        val gson = Gson()
        iCalUId = event.iCalUId
        subject = event.subject
        contentType = event.body?.contentType?.name?: "text"
        content = event.body?.content
        bodyPreview = event.bodyPreview
        // An absent location or recurrence is stored as an empty string, not null.
        location = event.location?.let {
            gson.toJson(OutlookLocation(it))
        }?: ""
        recurrence = event.recurrence?.let {
            gson.toJson(OutlookRecurrence(it))
        }?: ""
        // Comparing with true turns a missing remote flag into false.
        isAllDay = event.isAllDay == true
        isCancelled = event.isCancelled == true
        isDraft = event.isDraft == true
        allowNewTimeProposals = event.allowNewTimeProposals == true
        hasAttachments = event.hasAttachments == true
        hideAttendees = event.hideAttendees == true
        isOnlineMeeting = event.isOnlineMeeting == true
        isOrganizer = event.isOrganizer == true
        isReminderOn = event.isReminderOn == true
        reminderMinutesBeforeStart = event.reminderMinutesBeforeStart

        onlineMeetingProvider = event.onlineMeetingProvider?.name
        onlineMeetingUrl = event.onlineMeetingUrl
        webLink = event.webLink
        sensitivity = event.sensitivity?.name?: Sensitivity.NORMAL.name
        // A remote event with no showAs becomes UNKNOWN, while a new local instance starts as
        // BUSY.
        showAs = event.showAs?.name?: FreeBusyStatus.UNKNOWN.name
        seriesMasterId = event.seriesMasterId
        transactionId = event.transactionId
        importance = event.importance?.let {
            it.name?: Importance.NORMAL.name
        }?: Importance.NORMAL.name

        // This runs for every call, including the secondary constructor, so a null type ends as
        // EXCEPTION even though SERIES_MASTER was passed first.
        eventType = event.type?.name?: "EXCEPTION"
    }

    /**
     * A null master leaves this event unchanged; only display and reminder fields are copied,
     * never ids, times or recurrence.
     */
    fun updateMasterData(masterEvent: OutlookEvent?) {
        if(masterEvent == null) {
            return
        }
        subject = masterEvent.subject
        content = masterEvent.content
        bodyPreview = masterEvent.bodyPreview
        location = masterEvent.location
        isAllDay = masterEvent.isAllDay
        isReminderOn = masterEvent.isReminderOn
        reminderMinutesBeforeStart = masterEvent.reminderMinutesBeforeStart
        sensitivity = masterEvent.sensitivity
        showAs = masterEvent.showAs
        importance = masterEvent.importance
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OutlookEvent> {
            // Reads must match the write order exactly; a null string throws here.
            override fun createFromParcel(parcel: Parcel) = OutlookEvent(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<OutlookEvent?>(size)
        }

        /**
         * Values for uploadStatus.
         */
        const val OUTLOOK_UPLOAD_NONE = 0
        const val OUTLOOK_UPLOAD_CREATE = 1
        const val OUTLOOK_UPLOAD_UPDATE = 2
        const val OUTLOOK_UPLOAD_DELETE = 3
    }
}
