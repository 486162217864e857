package com.ralrazo.aurora.database.google.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.google.api.services.calendar.model.CalendarListEntry
import com.google.api.services.calendar.model.ConferenceProperties
import com.google.api.services.calendar.model.EventReminder

class GoogleCalendar(val accountId: String, val calendarId: String): Parcelable, GroupInterface, DbEntity {

    var kind: String? = null
    var accessRole: String? = null
    var backgroundColor: String? = null
    var colorId: String? = null
    var conferenceProperties: ConferenceProperties? = null
    var defaultReminders: List<EventReminder>? = null
    var deleted = false
    var description: String? = null
    var etag: String? = null
    var foregroundColor: String? = null
    var hidden = false
    var location: String? = null
    var notificationSettings: CalendarListEntry.NotificationSettings? = null
    var primary = false
    var selected = false
    var summary: String? = null
    var summaryOverride: String? = null
    var timeZone: String? = null
    // 是否显示该日历
    var checked = true

    //用于保存不同的event
    @Transient
    var googleEvents: ArrayList<GoogleEvent> = arrayListOf()

    var id: Long? = null

    /**
     * An unsaved calendar has a null id and reports 0.
     */
    override fun getDbId(): Long {
        return id ?: 0L
    }

    override fun setDbId(value: Long) {
        this.id = value
    }

    /**
     * Fields are copied from the list entry once, and checked keeps its default of true.
     */
    constructor(accountId: String, calendarListEntry: CalendarListEntry): this(accountId, calendarListEntry.id) {
        kind = calendarListEntry.kind
        accessRole = calendarListEntry.accessRole
        backgroundColor = calendarListEntry.backgroundColor
        colorId = calendarListEntry.colorId
        conferenceProperties = calendarListEntry.conferenceProperties
        defaultReminders = calendarListEntry.defaultReminders
        // Boolean fields the server leaves out arrive as null and are stored as false.
        deleted = calendarListEntry.deleted ?: false
        description = calendarListEntry.description
        etag = calendarListEntry.etag
        foregroundColor = calendarListEntry.foregroundColor
        hidden = calendarListEntry.hidden ?: false
        location = calendarListEntry.location
        notificationSettings = calendarListEntry.notificationSettings
        primary = calendarListEntry.primary ?: false
        selected = calendarListEntry.selected ?: false
        summary = calendarListEntry.summary
        summaryOverride = calendarListEntry.summaryOverride
        timeZone = calendarListEntry.timeZone
    }

    override fun isGroupVisible(): Boolean {
        return checked
    }

    override fun getGroupName(): String {
        // A null summary or color becomes an empty string, so callers must handle "" rather than
        // null.
        return summary ?: ""
    }

    override fun getGroupUniqueId(): String {
        return calendarId
    }

    override fun getGroupColorHex(): String {
        return backgroundColor ?: ""
    }

    override fun isGroupDelete(): Boolean {
        return deleted
    }

    override fun toShareData(): ShareGroupData {
        return super.toShareData()
    }

    override fun canGroupEdit(): Boolean {
        // Only owner and writer access allow editing; reader and freeBusyReader, or a null role,
        // do not.
        return ("owner" == accessRole || "writer" == accessRole)
    }

    fun isBirthDayGroup(): Boolean {
        // This fixed id is the contacts birthday calendar.
        return calendarId == "addressbook#contacts@group.v.calendar.google.com"
    }

    companion object CREATOR : Parcelable.Creator<GoogleCalendar> {

        /**
         * Only accountId and calendarId cross the parcel, so an unparcelled copy has every other
         * field at its default: checked is true, summary and backgroundColor are null, and
         * googleEvents is empty.
         */
        override fun createFromParcel(parcel: Parcel): GoogleCalendar {
            return GoogleCalendar(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GoogleCalendar?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        parcel.writeString(calendarId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality uses only accountId and calendarId, so a copy from a later sync with new colors,
     * summary or checked compares equal and hashes alike; hashCode must keep the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Matching the exact class rather than using "is" keeps equals symmetric if a subclass is
        // ever compared.
        if (GoogleCalendar::class.java != other?.javaClass) return false
        other as GoogleCalendar
        if (accountId != other.accountId) return false
        if (calendarId != other.calendarId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + calendarId.hashCode()
        return result
    }
}
