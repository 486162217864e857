package com.ralrazo.aurora.drivesync.model

import android.os.Parcel
import android.os.Parcelable
import app.drivesync.merge.DriveSyncMerger
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.drivesync.base.SyncItem

/**
 * Kept in sync by id. status is 1 for a deleted group and 0 otherwise.
 */
class SyncEventGroup(
    var id: String,
    var title: String,
    var colorHex: String,
    var colorFromApp: Boolean = true,
    var checked: Boolean = true,
    var status: Int,
    var cTime: Long,
    var uTime: Long
) : Parcelable, SyncItem, DriveSyncMerger.Updatable {

    constructor(eventGroup: EventGroup) : this(
        eventGroup.groupSyncId,
        eventGroup.title,
        eventGroup.colorHex,
        eventGroup.colorFromApp,
        eventGroup.checked,
        if (eventGroup.delete) 1 else 0,
        eventGroup.createTime,
        eventGroup.updateTime
    )

    /**
     * Throws ClassCastException if the merger passes any other type.
     */
    override fun updateData(other: Any): Any {
        return updateData(other as SyncEventGroup)
    }

    /**
     * Copies every field except id, which stays the sync key. Returns the receiver so the merged
     * record is this instance.
     */
    fun updateData(other: SyncEventGroup): SyncEventGroup {
        title = other.title
        colorHex = other.colorHex
        colorFromApp = other.colorFromApp
        checked = other.checked
        status = other.status
        cTime = other.cTime
        uTime = other.uTime
        return this
    }

    override fun getSyncId(): String = id

    override fun getSyncUpdateTime(): Long = uTime

    /**
     * Field order must match the read order in createFromParcel. The two booleans are written as 1
     * or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(colorHex)
        dest.writeInt(if (colorFromApp) 1 else 0)
        dest.writeInt(if (checked) 1 else 0)
        dest.writeInt(status)
        dest.writeLong(cTime)
        dest.writeLong(uTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncEventGroup> = object : Parcelable.Creator<SyncEventGroup> {
            override fun createFromParcel(parcel: Parcel): SyncEventGroup {
                // A null string in the parcel throws here instead of leaving a null field.
                return SyncEventGroup(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<SyncEventGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
