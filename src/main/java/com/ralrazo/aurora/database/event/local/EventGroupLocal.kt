package com.ralrazo.aurora.database.event.local

import android.os.Parcel
import android.os.Parcelable
import android.provider.CalendarContract
import com.ralrazo.aurora.database.event.model.GroupInterface
import intent.ColorUtils

class EventGroupLocal(
    val groupDbId: Long,
    val accountName: String,
    val accountType: String,
) : GroupInterface, Parcelable {

    // "accountType" + "_" + "accountName"
    @Transient
    val accountNameType: String
    /**
     * 存储日历中所有使用到的event实例
     */
    var eventLocalMap = HashMap<Long, EventLocal>()

    var displayName: String? = null

    var visible = false
    /**
     * Opaque black until a calendar color is loaded.
     */
    var calendarColor = 0xFF000000.toInt()

    var dirty: Long = 0

    var mutators: String? = null

    var _syncId: String? = null

    // 数据库删除
    var deleted = false

    var canModifyTimeZone = false

    var canOrganizerRespond = false
    var canPartiallyUpdate = false

    var maxReminders: Int? = null
    var allowedReminders: String? = null

    // The location of the calendar
    var calendarLocation: String? = null

    var calendarTimeZone: String? = null

    var calendarAccessLevel: Int = 1

    var calSync1: String? = null
    var calSync2: String? = null

    var ownerAccount: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Read and other lower access levels return false; calendarAccessLevel defaults to 1, so a new
     * group cannot be edited until the level is set.
     */
    override fun canGroupEdit(): Boolean {
        return calendarAccessLevel == CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR ||
                calendarAccessLevel == CalendarContract.Calendars.CAL_ACCESS_ROOT ||
                calendarAccessLevel == CalendarContract.Calendars.CAL_ACCESS_OWNER ||
                calendarAccessLevel == CalendarContract.Calendars.CAL_ACCESS_EDITOR
    }

    override fun getGroupName(): String {
        // A missing display name gives an empty string rather than null.
        return displayName ?: ""
    }

    /**
     * The "local_" prefix keeps these ids apart from other group kinds; row 5 becomes "local_5".
     */
    override fun getGroupUniqueId(): String {
        return "local_" + groupDbId
    }

    override fun isGroupVisible(): Boolean {
        return visible
    }

    override fun getGroupColorHex(): String {
        return ColorUtils.getHexString(calendarColor)
    }

    override fun isGroupDelete(): Boolean {
        return deleted
    }

    fun isLocalGoogleBirthdayGroup(): Boolean {
        return ownerAccount == "addressbook#contacts@group.v.calendar.google.com" && accountType == "com.google"
    }

    fun isLocalGoogleHolidayGroup(): Boolean {
        val ownerAccount = this.ownerAccount
        // Matches by substring, so any owner containing the holiday address counts, while the
        // birthday check needs an exact owner.
        return ownerAccount != null &&
                ownerAccount.contains("holiday@group.v.calendar.google.com") &&
                accountType == "com.google"
    }

    fun isSamSangBirthdayGroup(): Boolean {
        return ownerAccount == "local.samsungbirthday" && accountType == "LOCAL"
    }

    fun isSamSangHolidayGroup(): Boolean {
        return ownerAccount == "local.samsungholiday" && accountType == "LOCAL"
    }

    /**
     * Only groupDbId, accountName and accountType cross the parcel; every other field, including
     * eventLocalMap and the access level, comes back at its default after unparcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(groupDbId)
        parcel.writeString(accountName)
        parcel.writeString(accountType)
    }

    override fun toString(): String {
        return "EventGroupLocal(groupDbId=$groupDbId, accountName='$accountName', accountType='$accountType', eventLocalMap=$eventLocalMap, _syncId=$_syncId, visible=$visible, dirty=$dirty, mutators=$mutators, ownerAccount=$ownerAccount, calendarColor=$calendarColor, displayName=$displayName, maxReminders=$maxReminders, allowedReminders=$allowedReminders, canModifyTimeZone=$canModifyTimeZone, canOrganizerRespond=$canOrganizerRespond, canPartiallyUpdate=$canPartiallyUpdate, calendarLocation=$calendarLocation, calendarTimeZone=$calendarTimeZone, calendarAccessLevel=$calendarAccessLevel, deleted=$deleted, calSync1=$calSync1, calSync2=$calSync2)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventGroupLocal> =
            object : Parcelable.Creator<EventGroupLocal> {
                override fun createFromParcel(parcel: Parcel): EventGroupLocal {
                    // Read order must match writeToParcel: the long first, then name, then type.
                    // The non-null assertions hold because writeToParcel only writes non-null
                    // constructor strings.
                    return EventGroupLocal(parcel.readLong(), parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<EventGroupLocal?> {
                    return arrayOfNulls(size)
                }

            }
    }

    /**
     * Runs after the constructor properties are set, so accountNameType is fixed at creation; for
     * type "com.google" and name "a" it is "com.google_a".
     */
    init {
        accountNameType = accountType + "_" + accountName
    }
}
