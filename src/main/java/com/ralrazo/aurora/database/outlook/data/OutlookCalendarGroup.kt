package com.ralrazo.aurora.database.outlook.data

import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.microsoft.graph.models.CalendarGroup
import com.microsoft.identity.client.IAccount
import kotlinx.parcelize.IgnoredOnParcel

@kotlinx.parcelize.Parcelize
class OutlookCalendarGroup(
    var accountId: String,
    var username: String,
    var calendarGroupId: String,
    var groupName: String,
    var changeKey: String,
    var classIdStr: String,
) : Parcelable, DbEntity {
    /**
     * Throws if the group has no id, name, changeKey or classId; the account's id and username
     * identify the owner.
     */
    constructor(account: IAccount, calendarGroup: CalendarGroup): this(
        account.id,
        account.username,
        calendarGroup.id!!,
        calendarGroup.name!!,
        calendarGroup.changeKey!!,
        calendarGroup.classId!!.toString(),
    )

    var id: Long? = null
    /**
     * Calendars attached while loading are kept only in memory and are left out of Gson and the
     * parcel.
     */
    @Transient
    @IgnoredOnParcel
    val outlookCalendars = arrayListOf<OutlookCalendar>()

    override fun getDbId(): Long {
        // An unsaved group reports 0 as its database id.
        return id ?: 0
    }

    override fun setDbId(id: Long) {
        this.id = id
    }

    override fun toString(): String {
        return "OutlookCalendarGroup(calendarGroupId='$calendarGroupId', groupName='$groupName', changeKey='$changeKey', classIdStr='$classIdStr', id=$id)"
    }

    /**
     * Two groups are the same when they share account and group id, even if name or changeKey
     * differ; hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as OutlookCalendarGroup
        if (accountId != other.accountId) {
            return false
        }
        if (calendarGroupId != other.calendarGroupId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + calendarGroupId.hashCode()
        return result
    }
}
