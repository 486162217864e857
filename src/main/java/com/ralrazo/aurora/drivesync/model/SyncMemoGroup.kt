package com.ralrazo.aurora.drivesync.model

import android.os.Parcel
import android.os.Parcelable
import app.drivesync.merge.DriveSyncMerger
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.drivesync.base.SyncItem

/**
 * Kept in sync by id. status is 1 for a deleted group and 0 otherwise.
 */
class SyncMemoGroup(
    var id: String,
    var title: String,
    var status: Int,
    var cTime: Long,
    var uTime: Long
) : Parcelable, SyncItem, DriveSyncMerger.Updatable {

    constructor(memoGroup: MemoGroup) : this(
        memoGroup.groupSyncId,
        memoGroup.title,
        if (memoGroup.delete) 1 else 0,
        memoGroup.createTime,
        memoGroup.updateTime
    )

    /**
     * Throws ClassCastException if the merger passes any other type.
     */
    override fun updateData(other: Any): Any {
        return updateData(other as SyncMemoGroup)
    }

    /**
     * id is left unchanged because it is the sync key. Every other field comes from the source.
     */
    fun updateData(other: SyncMemoGroup): SyncMemoGroup {
        title = other.title
        status = other.status
        cTime = other.cTime
        uTime = other.uTime
        return this
    }

    override fun getSyncId(): String = id

    override fun getSyncUpdateTime(): Long = uTime

    /**
     * Order must match createFromParcel: id, title, status, cTime, uTime.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeInt(status)
        dest.writeLong(cTime)
        dest.writeLong(uTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncMemoGroup> = object : Parcelable.Creator<SyncMemoGroup> {
            override fun createFromParcel(parcel: Parcel): SyncMemoGroup {
                return SyncMemoGroup(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<SyncMemoGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
