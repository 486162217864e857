package com.ralrazo.aurora.database.caldav.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.caldav.model.CaldavCalendarProperties
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.gson.Gson

/**
 * CalDAV calendar row, which is also exposed as a group. The parcel field order in writeToParcel
 * must match ParcelCreator exactly.
 */
class CaldavCalendar @JvmOverloads constructor(
    val serverUrl: String,
    val userName: String,
    val icsUrl: String,
    val displayName: String,
    var id: Long? = null,
    var hexColor: String? = null,
    var checked: Boolean = true,
    var properties: String = "",
    var resourceType: String? = null,
    var resourceHref: String? = null,
    var resourceLastCheck: Long? = null,
    var accountType: Int = 0,
    var isEditable: Boolean = true
) : GroupInterface, DbEntity {

    /**
     * A calendar counts as subscribed only when its resource type mentions both collection and
     * subscribed and it has a non-blank href. Subscribed calendars are never editable as groups.
     */
    private val isSubscribed: Boolean
        get() {
            val resourceType = resourceType
            return (resourceType != null && resourceType.contains("collection")
                    && resourceType.contains("subscribed")
                    && !resourceHref.isNullOrBlank())
        }

    override fun canGroupEdit(): Boolean {
        return isEditable && !isSubscribed
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Concatenates user name and server URL with no separator, so different pairs could produce
     * the same id.
     */
    val accountId:String
        get() {
            return "$userName$serverUrl"
        }

    /**
     * Parsed lazily and memoised. A blank or unparsable JSON string yields null, and parse
     * failures are reported rather than thrown. Once parsed, later edits to properties are not
     * re-read.
     */
    val calendarProperties: CaldavCalendarProperties?
        get() {
            if (calendarPropertiesObj == null) {
                try {
                    if (properties.isNotBlank()) {
                        calendarPropertiesObj = Gson().fromJson(properties, CaldavCalendarProperties::class.java)
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
            return calendarPropertiesObj
        }

    /**
     * Transient so that the cached object is left out of serialisation together with the JSON
     * string.
     */
    @Transient
    private var calendarPropertiesObj: CaldavCalendarProperties? = null

    /**
     * A missing id reads as 0.
     */
    override fun getDbId(): Long {
        return id ?: 0
    }

    override fun setDbId(value: Long) {
        id = value
    }

    /**
     * Calendars with no colour fall back to a fixed default.
     */
    override fun getGroupColorHex(): String? = hexColor ?: "#5398DE"
    override fun getGroupName(): String = displayName
    /**
     * The ICS URL serves as the group's unique key.
     */
    override fun getGroupUniqueId(): String = icsUrl
    override fun isGroupDelete(): Boolean = false
    override fun isGroupVisible(): Boolean = checked

    fun saveCalendarProperties(calendarProperties: CaldavCalendarProperties) {
        try {
            properties = Gson().toJson(calendarProperties)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    fun setCalendarCTag(ctag: String) {
        // Mutates the memoised object and then rewrites the JSON, so both stay consistent.
        val calendarProperties = calendarProperties ?: CaldavCalendarProperties()
        calendarProperties.ctag = ctag
        saveCalendarProperties(calendarProperties)
    }

    fun setCalendarOrder(order: String) {
        try {
            val calendarProperties = calendarProperties ?: CaldavCalendarProperties()
            calendarProperties.calenderOrder = order
            properties = Gson().toJson(calendarProperties)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.serverUrl)
        dest.writeString(this.userName)
        dest.writeString(this.icsUrl)
        dest.writeString(this.displayName)
        val id = this.id
        // Nullable longs are written as a presence flag, 0 or 1, followed by the value only when
        // present. The reader checks the same flag.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(id)
        }
        dest.writeString(this.hexColor)
        dest.writeInt(if (this.checked) 1 else 0)
        dest.writeString(this.properties)
        dest.writeString(this.resourceType)
        dest.writeString(this.resourceHref)
        val resourceLastCheck = this.resourceLastCheck
        if (resourceLastCheck == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(resourceLastCheck)
        }
        dest.writeInt(this.accountType)
        dest.writeInt(if (this.isEditable) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CaldavCalendar> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<CaldavCalendar> {
        override fun createFromParcel(parcel: Parcel): CaldavCalendar {
            return CaldavCalendar(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CaldavCalendar?> {
            return arrayOfNulls(size)
        }
    }
}
