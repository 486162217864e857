package com.ralrazo.aurora.database.event.data

import android.os.Parcel
import android.os.Parcelable
import android.webkit.URLUtil
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.drivesync.model.SyncEventIcsGroup

/**
 * Parceling keeps only the four constructor values; name, color, reminders and the calendar
 * headers revert to defaults on the other side.
 */
class EventIcsGroup(
    val downloadId: String,
    val subscriptionType: Int,
    val sortType: Int = 0,
    val createTime: Long = System.currentTimeMillis()
) : GroupInterface, DbEntity {
    var id: Long? = null
    override fun getDbId() = id ?: 0L

    override fun setDbId(dbid: Long) {
        this.id = dbid
    }

    var name = ""
    /**
     * Starts equal to downloadId; updateData never changes it.
     */
    var uniqueName = downloadId
    var version = ""
    var colorHex = "#F6CA45"
    var prodId = ""
    var calScale = ""
    var method = ""
    var xWrCalName = ""
    var xWrCalDesc = ""
    var xWrTimezone: String = ""
    var xPublishedTTL = ""
    var updateTime = createTime
    var checked = true
    var delete = false
    var reminderOn = true
    var reminder: EventReminders? = null
    var allDayReminder: EventReminders? = null
    /**
     * Marked transient so it is left out of serialization and always reads false on a fresh
     * instance.
     */
    @Transient
    var syncing = false

    override fun canGroupEdit() = false

    override fun getGroupColorHex() = colorHex

    override fun getGroupUniqueId() = downloadId
    override fun getGroupName(): String {
        // A blank name shows the calendar's own X-WR-CALNAME header instead.
        return name.ifBlank { xWrCalName }
    }

    override fun isGroupDelete() = delete
    /**
     * Unlike EventGroup, visibility ignores delete, so callers must check isGroupDelete
     * themselves.
     */
    override fun isGroupVisible() = checked

    override fun toShareData(): ShareGroupData {
        return super.toShareData()
    }

    /**
     * The sync type fills both subscriptionType and sortType.
     */
    constructor(syncEventGroup: SyncEventIcsGroup) : this(
        syncEventGroup.downloadId,
        syncEventGroup.type,
        syncEventGroup.type,
        syncEventGroup.cTime
    ) {
        updateData(syncEventGroup)
    }

    fun updateData(group: SyncEventIcsGroup) {
        name = group.name
        colorHex = group.colorHex
        // Status 1 marks the group deleted; checked and the reminder settings are not synced and
        // keep their local values.
        delete = group.status == 1
        updateTime = group.uTime
        version = group.version
        prodId = group.prodId
        calScale = group.calScale
        method = group.method
        xWrCalName = group.xWrCalName
        xWrCalDesc = group.xWrCalDesc
        xWrTimezone = group.xWrTimezone
        xPublishedTTL = group.xPublishedTTL
    }

    val isHoliday: Boolean
        get() {
            return subscriptionType == TYPE_GOOGLE_HOLIDAY || subscriptionType == TYPE_PROVINCE ||
                    subscriptionType == TYPE_RELIGIOUS_LOCAL || subscriptionType == TYPE_SCHOOL_LOCAL
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(downloadId)
        dest.writeInt(subscriptionType)
        dest.writeInt(sortType)
        dest.writeLong(createTime)
    }

    // Webcal and http subscriptions are fetched over https
    val subscribedUrl: String
        get() {
            return if (subscriptionType == TYPE_GOOGLE_HOLIDAY) {
                // For holiday groups downloadId is a language-and-country id, not a URL, and is
                // expanded by getHolidayUrl.
                getHolidayUrl(downloadId)
            } else if (subscriptionType == TYPE_WEBCAL) {
                if (EventManagerIcs.isWebcalUrl(downloadId)) {
                    downloadId.replace("webcal://", "https://", true)
                } else if (URLUtil.isHttpUrl(downloadId)) {
                    downloadId.replace("http://", "https://", true)
                } else {
                    downloadId
                }
            } else if (subscriptionType == TYPE_RELIGIOUS_LOCAL) {
                downloadId
            } else {
                downloadId
            }
        }

    companion object {
        const val TYPE_GOOGLE_HOLIDAY = 0
        const val TYPE_WEBCAL = 1
        const val TYPE_PROVINCE = 2
        const val TYPE_RELIGIOUS_LOCAL = 3
        const val TYPE_SCHOOL_LOCAL = 4

        /**
         * The id is placed before an encoded "#holiday@group" suffix, so it must not itself need
         * URL escaping.
         */
        fun getHolidayUrl(lanAndCountryId: String): String {
            return "https://calendar.google.com/calendar/ical/${lanAndCountryId}%23holiday%40group.v.calendar.google.com/public/basic.ics"
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EventIcsGroup> = EventIcsGroupCreator()
    }

    class EventIcsGroupCreator : Parcelable.Creator<EventIcsGroup> {
        override fun createFromParcel(parcel: Parcel): EventIcsGroup {
            return EventIcsGroup(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<EventIcsGroup?> {
            return arrayOfNulls(size)
        }

    }

}
