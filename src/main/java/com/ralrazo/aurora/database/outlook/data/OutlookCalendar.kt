package com.ralrazo.aurora.database.outlook.data

import android.graphics.Color
import android.os.Parcel
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.google.gson.Gson
import com.microsoft.graph.models.Calendar
import com.microsoft.graph.models.CalendarColor
import com.microsoft.graph.models.EmailAddress
import com.microsoft.graph.models.Event
import com.microsoft.graph.models.OnlineMeetingProviderType
import intent.ColorUtils
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parceler
import app.database.outlook.OwnerAddress

@kotlinx.parcelize.Parcelize
class OutlookCalendar(
    var accountId: String,
    var calendarGroupId: String,
    val calendarId: String,
    var changeKey: String,
    var calendarName: String,

) : GroupInterface, Comparable<OutlookCalendar>, DbEntity {
    /**
     * Throws if the Graph calendar has no id or changeKey; a missing name becomes an empty string.
     */
    constructor(accountId: String, groupId: String, calendar: Calendar) : this(
        accountId,
        groupId,
        calendar.id!!,
        calendar.changeKey!!,
        calendar.name ?: ""
    ) {
        hexColor = calendar.hexColor
        // Stored as the enum's name so toCalendar can restore it with valueOf; a null color is
        // saved as "AUTO".
        colorEnum = (calendar.color ?: CalendarColor.AUTO).name
        isDefaultCalendar = calendar.isDefaultCalendar
        isRemovable = calendar.isRemovable
        canEdit = calendar.canEdit ?: false
        canShare = calendar.canShare ?: false
        canViewPrivateItems = calendar.canViewPrivateItems ?: false
        isTallyingResponses = calendar.isTallyingResponses

        val gson = Gson()
        val owner = calendar.owner
        // The owner is kept as JSON of its name and address unless both are blank
        if (!(owner?.name.isNullOrBlank() && owner?.address.isNullOrBlank())) {
            this.owner = gson.toJson(OwnerAddress(owner?.name ?: "", owner?.address ?: ""))
        }
        // Serialized as a JSON array string; a null list becomes the string "null".
        allowedOnlineMeetingProviders = gson.toJson(calendar.allowedOnlineMeetingProviders)
        defaultOnlineMeetingProvider = (calendar.defaultOnlineMeetingProvider
            ?: OnlineMeetingProviderType.UNKNOWN).name
    }

    var id: Long? = null
    var hexColor: String? = null
    var colorEnum: String = "AUTO"
    var owner: String? = null
    var isDefaultCalendar: Boolean? = false
    var isRemovable: Boolean? = false
    var canEdit = false
    var canShare = false
    var canViewPrivateItems = false
    var isTallyingResponses: Boolean? = false
    var defaultOnlineMeetingProvider: String? = null
    var allowedOnlineMeetingProviders: String = ""
    var checked: Boolean = true
    /**
     * Events gathered during a delta sync live only in memory; they are skipped by Gson and by
     * parceling.
     */
    @Transient
    @IgnoredOnParcel
    val eventsInDelta = arrayListOf<Event>()

    private companion object : Parceler<OutlookCalendar> {
        override fun OutlookCalendar.write(parcel: Parcel, flags: Int) {
            parcel.writeString(accountId)
            parcel.writeString(calendarGroupId)
            parcel.writeString(calendarId)
            parcel.writeString(changeKey)
            parcel.writeString(calendarName)
            parcel.writeValue(id)
            parcel.writeString(hexColor)
            parcel.writeString(colorEnum)
            parcel.writeString(owner)
            parcel.writeValue(isDefaultCalendar)
            parcel.writeValue(isRemovable)
            parcel.writeValue(canEdit)
            parcel.writeValue(canShare)
            parcel.writeValue(canViewPrivateItems)
            parcel.writeValue(isTallyingResponses)
            parcel.writeString(defaultOnlineMeetingProvider)
            parcel.writeString(allowedOnlineMeetingProviders)
            parcel.writeValue(checked)
        }

        override fun create(parcel: Parcel): OutlookCalendar {
            return OutlookCalendar(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            ).apply {
                id = parcel.readValue(null) as Long?
                hexColor = parcel.readString()
                colorEnum = parcel.readString()!!
                owner = parcel.readString()
                isDefaultCalendar = parcel.readValue(null) as Boolean?
                isRemovable = parcel.readValue(null) as Boolean?
                canEdit = parcel.readValue(null) as Boolean
                canShare = parcel.readValue(null) as Boolean
                canViewPrivateItems = parcel.readValue(null) as Boolean
                isTallyingResponses = parcel.readValue(null) as Boolean?
                defaultOnlineMeetingProvider = parcel.readString()
                allowedOnlineMeetingProviders = parcel.readString()!!
                checked = parcel.readValue(null) as Boolean
            }
        }
    }

    override fun getDbId(): Long {
        // An unsaved calendar reports 0 as its database id.
        return id ?: 0
    }

    override fun setDbId(id: Long) {
        this.id = id
    }

    fun toCalendar(): Calendar {
        return Calendar().also {
            it.id = calendarId
            it.changeKey = changeKey
            it.hexColor = hexColor
            // Throws if colorEnum is not a CalendarColor constant name, so only names written by
            // the constructor or the "AUTO" default are safe here.
            it.color = CalendarColor.valueOf(colorEnum)
            it.isDefaultCalendar = isDefaultCalendar
            it.isRemovable = isRemovable
            it.canEdit = canEdit
            it.canShare = canShare
            it.canViewPrivateItems = canViewPrivateItems
            it.isTallyingResponses = isTallyingResponses

            // A missing or malformed owner leaves the Graph owner unset instead of failing the
            // whole conversion.
            val emailAddress: OwnerAddress? = try {
                Gson().fromJson(owner, OwnerAddress::class.java)
            } catch (e: Exception) {
                null
            }
            if (emailAddress != null) {
                val instance = EmailAddress()
                instance.name = emailAddress.name
                instance.address = emailAddress.address
                it.owner = instance
            }

        }
    }

    /**
     * Sorts by name alone with case-sensitive String order, so calendars with the same name
     * compare as 0 even when not equal.
     */
    override fun compareTo(other: OutlookCalendar): Int {
        return this.calendarName.compareTo(other.calendarName)
    }

    override fun toString(): String {
        return "OutlookCalendar(calendarGroupId='$calendarGroupId', calendarId='$calendarId', changeKey='$changeKey', calendarName='$calendarName', id=$id, hexColor=$hexColor, colorEnum='$colorEnum', owner=$owner, isDefaultCalendar=$isDefaultCalendar, isRemovable=$isRemovable, canEdit=$canEdit, canShare=$canShare, canViewPrivateItems=$canViewPrivateItems, isTallyingResponses=$isTallyingResponses, defaultOnlineMeetingProvider=$defaultOnlineMeetingProvider, allowedOnlineMeetingProviders='$allowedOnlineMeetingProviders')"
    }

    override fun getGroupUniqueId(): String {
        return calendarId
    }

    /**
     * A blank or missing hex color falls back to blue, so callers always get a color string.
     */
    override fun getGroupColorHex(): String {
        val hexColor = hexColor
        if (hexColor.isNullOrBlank()) {
            return ColorUtils.getHexString(Color.BLUE)
        }
        return hexColor
    }

    override fun getGroupName(): String {
        return calendarName
    }

    override fun isGroupDelete(): Boolean {
        return false
    }

    override fun canGroupEdit(): Boolean {
        return canEdit
    }

    override fun isGroupVisible(): Boolean {
        return checked
    }

    /**
     * Equality uses accountId and calendarId only, and hashCode uses the same fields, so
     * calendarGroupId does not affect either.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as OutlookCalendar
        if (accountId != other.accountId) {
            return false
        }
        if (calendarId != other.calendarId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + calendarId.hashCode()
        return result
    }
}
