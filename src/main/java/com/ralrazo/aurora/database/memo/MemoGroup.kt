package com.ralrazo.aurora.database.memo

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.drivesync.model.SyncMemoGroup

/**
 * A memo group; memos link to it through groupSyncId.
 */
class MemoGroup : Parcelable, Comparable<MemoGroup>, DbEntity {


    var id: Long? = null
    /**
     * A group not yet stored has a null id and reports dbId 0.
     */
    override fun getDbId(): Long = id ?: 0L

    override fun setDbId(value: Long) {
        id = value
    }
    /**
     * Fixed at construction; updateData never changes it, so the sync id is the lasting key.
     */
    val groupSyncId: String
    var createTime: Long
    var title: String
    var delete: Boolean
    var updateTime: Long

    constructor(groupSyncId: String, createTime: Long, title: String, delete: Boolean=false, updateTime: Long=0) {
        this.groupSyncId = groupSyncId

        this.createTime = createTime
        this.title = title
        this.delete = delete
        this.updateTime = updateTime
    }

    constructor(syncMemoGroup: SyncMemoGroup) {
        this.groupSyncId = syncMemoGroup.id
        this.createTime = syncMemoGroup.cTime
        this.title = syncMemoGroup.title
        // A remote status of 1 means the group is deleted; any other value means live.
        this.delete = syncMemoGroup.status == 1
        this.updateTime = syncMemoGroup.uTime
    }

    /**
     * Ascending by createTime only.
     */
    override fun compareTo(other: MemoGroup): Int {
        return this.createTime.compareTo(other.createTime)
    }

    /**
     * Overwrites every local field except groupSyncId and id with the remote values.
     */
    fun updateData(syncMemoGroup: SyncMemoGroup) {
        this.createTime = syncMemoGroup.cTime
        this.title = syncMemoGroup.title
        this.delete = syncMemoGroup.status == 1
        this.updateTime = syncMemoGroup.uTime
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match GroupCreator; id is not written, so an unparcelled group has a null
     * id.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(groupSyncId)
        dest.writeLong(createTime)
        dest.writeString(title)
        dest.writeInt(if (delete) 1 else 0)
        dest.writeLong(updateTime)
    }

    /**
     * Two groups are equal when both groupSyncId and updateTime match; title, delete and
     * createTime are ignored here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val group = other as MemoGroup

        if (group.updateTime != this.updateTime) return false
        return groupSyncId == group.groupSyncId
    }

    override fun hashCode(): Int {
        var result = groupSyncId.hashCode()
        result = 31 * result + updateTime.hashCode()
        return result
    }

    class GroupCreator : Parcelable.Creator<MemoGroup> {
        override fun createFromParcel(parcel: Parcel): MemoGroup {
            // groupSyncId and title are non-null in this class, so a null read throws here.
            val groupSyncId = parcel.readString()!!
            val createTime = parcel.readLong()
            val title = parcel.readString()!!
            val delete = parcel.readInt() != 0
            val updateTime = parcel.readLong()

            return MemoGroup(groupSyncId, createTime, title, delete, updateTime)
        }

        override fun newArray(size: Int): Array<MemoGroup?> {
            return arrayOfNulls<MemoGroup>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemoGroup> = GroupCreator()
    }
}
