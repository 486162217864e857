package com.ralrazo.aurora.database.event.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.drivesync.model.SyncEventGroup
import com.ralrazo.aurora.manager.CalendarColorManager

class EventGroup(
    val groupSyncId: String,
    var createTime: Long,
    var title: String,
    var colorHex: String,
    var colorFromApp: Boolean,
    var checked: Boolean = true,
    var delete: Boolean = false,
    var updateTime: Long = 0,
) : GroupInterface, Comparable<EventGroup>, DbEntity {
    var id: Long? = null
    override fun getDbId() = id ?: 0L
    override fun setDbId(dbid: Long) {
        this.id = dbid
    }

    override fun canGroupEdit() = true

    constructor(syncEventGroup: SyncEventGroup) : this(
        syncEventGroup.id,
        syncEventGroup.cTime,
        syncEventGroup.title,
        syncEventGroup.colorHex,
        syncEventGroup.colorFromApp,
        true,
        syncEventGroup.status == 1,
        syncEventGroup.uTime
    )

    override fun getGroupColorHex() = colorHex
    override fun getGroupUniqueId() = groupSyncId
    override fun getGroupName() = title
    override fun isGroupDelete() = delete
    /**
     * A deleted group stays hidden even when checked is true.
     */
    override fun isGroupVisible() = checked && !delete

    fun getColorInt() = CalendarColorManager.parseColorHex(colorHex)

    /**
     * Orders by createTime; groups created at the same moment compare as 0, so this ordering
     * disagrees with equals.
     */
    override fun compareTo(other: EventGroup): Int {
        return this.createTime.compareTo(other.createTime)
    }

    // 重写 equals 方法，Kotlin 使用 'override fun' 并处理类型转换
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Kotlin 的标准 equals 检查方式，包括空值和类型检查
        if (other?.javaClass != EventGroup::class.java) return false

        val that = other as EventGroup

        // 字段比较
        if (this.groupSyncId != that.groupSyncId) return false

        return true
    }

    override fun hashCode(): Int {
        return groupSyncId.hashCode()
    }

    /**
     * Leaves checked and groupSyncId as they are, so a sync never overrides the local visibility
     * choice.
     */
    fun updateData(syncEventGroup: SyncEventGroup) {
        createTime = syncEventGroup.cTime
        title = syncEventGroup.title
        colorHex = syncEventGroup.colorHex
        colorFromApp = syncEventGroup.colorFromApp
        delete = syncEventGroup.status == 1
        updateTime = syncEventGroup.uTime
    }

    override fun toShareData(): ShareGroupData {
        return super.toShareData()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel exactly; booleans travel as 0
     * or 1 ints.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(groupSyncId)
        dest.writeLong(createTime)
        dest.writeString(title)
        dest.writeString(colorHex)
        dest.writeInt(if (colorFromApp) 1 else 0)
        dest.writeInt(if (checked) 1 else 0)
        dest.writeInt(if (delete) 1 else 0)
        dest.writeLong(updateTime)
    }

    companion object CREATOR : Parcelable.Creator<EventGroup> {
        override fun createFromParcel(parcel: Parcel): EventGroup {
            return EventGroup(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<EventGroup?> {
            return arrayOfNulls(size)
        }
    }

}
