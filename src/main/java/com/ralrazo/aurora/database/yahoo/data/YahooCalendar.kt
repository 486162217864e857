package com.ralrazo.aurora.database.yahoo.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.caldav.model.CaldavCalendarProperties
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.gson.Gson

/**
 * Field order in writeToParcel must match the order the private Parcel constructor reads.
 */
class YahooCalendar (
    val accountId: String,
    val icsUrl: String,
    val displayName: String,
    var id: Long? = null,
    var hexColor: String? = null,
    var checked: Boolean = true,
    var properties: String = "",
    var resourceType: String? = null,
    var resourceHref: String? = null,
    var resourceLastCheck: Long? = null,
    // 账户类型
    var accountType: Int = 0,
    var isEditable: Boolean = true
) : Parcelable, DbEntity, GroupInterface {
    @Transient
    private var calendarPropertiesObj: CaldavCalendarProperties? = null

    class CalendarCreator : Parcelable.Creator<YahooCalendar> {
        override fun createFromParcel(source: Parcel): YahooCalendar {
            return YahooCalendar(source)
        }

        override fun newArray(size: Int): Array<YahooCalendar?> {
            return arrayOfNulls(size)
        }
    }

    override fun getDbId(): Long {
        // A calendar without an id reports 0.
        return id ?: 0L
    }

    override fun setDbId(dbId: Long) {
        id = dbId
    }

    override fun canGroupEdit(): Boolean {
        // 必须可编辑，且不是订阅日历
        return isEditable && !isSubscribed
    }

    override fun getGroupName(): String {
        return displayName
    }

    override fun isGroupVisible(): Boolean {
        return checked
    }

    override fun getGroupColorHex(): String {
        return hexColor ?: "#5398DE"
    }

    /**
     * icsUrl serves as the group's unique id.
     */
    override fun getGroupUniqueId(): String {
        return icsUrl
    }

    override fun isGroupDelete(): Boolean {
        return false
    }

    // 根据资源类型判断是否为订阅日历
    private val isSubscribed: Boolean
        get() {
            // Subscribed only when resourceType contains both "collection" and "subscribed" and
            // resourceHref is not blank.
            return if ((resourceType?.contains("collection") == true) && (resourceType?.contains("subscribed") == true)) {
                !resourceHref.isNullOrBlank()
            } else {
                false
            }
        }

    val calendarProperties: CaldavCalendarProperties?
        get() {
        // While the cache is null, parsing is retried on each call, e.g. when properties is blank
        // or malformed.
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

    fun saveCalendarProperties(calendarProperties: CaldavCalendarProperties) {
        try {
            properties = Gson().toJson(calendarProperties)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    fun setCalendarCTag(ctag: String) {
        // Missing or unparsable properties start from a new object, so the ctag is still stored.
        val pro = calendarProperties ?: CaldavCalendarProperties()
        pro.ctag = ctag
        saveCalendarProperties(pro)
    }

    fun setCalendarOrder(order: String) {
        try {
            val pro = calendarProperties ?: CaldavCalendarProperties()
            pro.calenderOrder = order
            properties = Gson().toJson(pro)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field is written in the order the Parcel constructor reads it back; add or reorder
     * fields in both places together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountId)
        dest.writeString(icsUrl)
        dest.writeString(displayName)
        // A 0/1 flag precedes each nullable long so the reader knows whether a long follows.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(id!!)
        }
        dest.writeString(hexColor)
        dest.writeInt(if (checked) 1 else 0)
        dest.writeString(properties)
        dest.writeString(resourceType)
        dest.writeString(resourceHref)
        if (resourceLastCheck == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(resourceLastCheck!!)
        }
        dest.writeInt(accountType)
        dest.writeInt(if (isEditable) 1 else 0)
    }

    /**
     * readString()!! throws if accountId, icsUrl, displayName or properties was written as null.
     */
    private constructor(`in`: Parcel) : this(
        accountId = `in`.readString()!!,
        icsUrl = `in`.readString()!!,
        displayName = `in`.readString()!!,
        id = if (`in`.readInt() == 0) null else `in`.readLong(),
        hexColor = `in`.readString(),
        checked = `in`.readInt() != 0,
        properties = `in`.readString()!!,
        resourceType = `in`.readString(),
        resourceHref = `in`.readString(),
        resourceLastCheck = if (`in`.readInt() == 0) null else `in`.readLong(),
        accountType = `in`.readInt(),
        isEditable = `in`.readInt() != 0,
    )

    companion object {
        @JvmField
        val CREATOR = CalendarCreator()
    }
}
