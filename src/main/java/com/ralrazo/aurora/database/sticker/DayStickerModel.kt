package com.ralrazo.aurora.database.sticker

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.drivesync.base.SyncItem
import app.drivesync.merge.DriveSyncMerger

/**
 * A sticker for one day; its sync identity is the day alone, so two stickers on the same dayDate
 * share one sync id.
 */
class DayStickerModel(
    var dayDate: Long = 0,

    var dayDateInt: Int = 0,

    var stickerName: String,

    /**
     * CreatingTime
     */
    var createTime: Long = 0,

    /**
     *  Update time
     */
    var updateTime: Long = 0,

    /**
     * 是否Delete
     */
    var isDelete: Boolean = false,
) : Parcelable, SyncItem, DriveSyncMerger.Updatable {

    override fun updateData(other: Any): DayStickerModel {
        val sticker = other as DayStickerModel
        this.dayDate = sticker.dayDate
        this.dayDateInt = sticker.dayDateInt
        this.stickerName = sticker.stickerName
        this.createTime = sticker.createTime
        this.updateTime = sticker.updateTime
        this.isDelete = sticker.isDelete
        return this
    }

    override fun getSyncId(): String {
        return dayDate.toString()
    }

    override fun getSyncUpdateTime(): Long {
        return updateTime
    }

    /**
     * Field order here must match the read order in createFromParcel; adding or moving a field
     * means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(dayDate)
        dest.writeInt(dayDateInt)
        dest.writeString(stickerName)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
        dest.writeInt(if (isDelete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DayStickerModel> {
        override fun createFromParcel(parcel: Parcel): DayStickerModel {
            return DayStickerModel(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DayStickerModel?> {
            return arrayOfNulls(size)
        }
    }
}
