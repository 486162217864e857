package com.ralrazo.aurora.database.icloud.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.icloud.model.ICloudCalendarProperties
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.gson.Gson

class ICloudCalendar(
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
): GroupInterface, DbEntity {
    /**
     * Subscribed only when the type names both "collection" and "subscribed" and an href is
     * present; such calendars are reported as not editable.
     */
    private val isSubscribed: Boolean
        get() = resourceType?.contains("collection") == true && resourceType?.contains("subscribed") == true
                && !resourceHref.isNullOrBlank()

    override fun canGroupEdit(): Boolean {
        return !isSubscribed
    }

    @Transient
    private var calendarPropertiesObj: ICloudCalendarProperties? = null
    /**
     * Parsed once and cached. Blank properties, or JSON that fails to parse, give null and leave
     * the cache empty, so the next call parses again.
     */
    val calendarProperties: ICloudCalendarProperties?
        get() {
        if (calendarPropertiesObj == null) {
            try {
                if (properties.isNotBlank()) {
                    calendarPropertiesObj = Gson().fromJson(properties, ICloudCalendarProperties::class.java)
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
        return calendarPropertiesObj
    }

    fun saveCalendarProperties(calendarProperties: ICloudCalendarProperties) {
        try {
            // Changes only the stored JSON; a cached object that was not passed in here is not
            // replaced.
            properties = Gson().toJson(calendarProperties)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    fun setCalendarCTag(ctag: String) {
        // Starts from the existing properties so that fields other than the ctag keep their
        // values.
        val calendarProperties = calendarProperties ?: ICloudCalendarProperties()
        calendarProperties.ctag = ctag
        saveCalendarProperties(calendarProperties)
    }

    fun setCalendarOrder(order: String) {
        try {
            val calendarProperties = calendarProperties ?: ICloudCalendarProperties()
            calendarProperties.calenderOrder = order
            properties = Gson().toJson(calendarProperties)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    override fun getDbId(): Long {
        // 0 means the row has not been stored yet.
        return id ?: 0
    }

    override fun setDbId(id: Long) {
        this.id = id
    }

    override fun getGroupUniqueId(): String {
        return icsUrl
    }

    override fun getGroupName(): String {
        return displayName
    }

    override fun getGroupColorHex(): String {
        // Fallback colour used when the calendar has none of its own.
        return hexColor ?: "#5398DE"
    }

    override fun isGroupVisible(): Boolean {
        return checked
    }

    override fun isGroupDelete(): Boolean {
        return false
    }

    override fun toShareData(): ShareGroupData {
        return super.toShareData()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(icsUrl)
        parcel.writeString(displayName)
        // Nullable Longs are written as a presence flag (0 or 1) followed by the value. The field
        // order must match CREATOR exactly.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        }
        parcel.writeString(hexColor)
        parcel.writeInt(if (checked) 1 else 0)
        parcel.writeString(properties)
        parcel.writeString(resourceType)
        parcel.writeString(resourceHref)
        if (resourceLastCheck == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(resourceLastCheck!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ICloudCalendar> {
            override fun createFromParcel(parcel: Parcel): ICloudCalendar {
                // The three names and properties are read with !!, so a parcel holding null for
                // any of them fails to unparcel.
                return ICloudCalendar(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ICloudCalendar?> {
                return arrayOfNulls(size)
            }
        }
    }
}
