package com.ralrazo.aurora.baselib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Points at an event to open: its sync id, the sync id of its group, and a time.
 */
class EventOpenInfo(val syncId: String, val groupSyncId: String, val time: Long) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventOpenInfo> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The two strings are written as syncId then groupSyncId, and must be read back in that same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(syncId)
        dest.writeString(groupSyncId)
        dest.writeLong(time)
    }

    class ParcelCreator : Parcelable.Creator<EventOpenInfo> {
        override fun createFromParcel(parcel: Parcel): EventOpenInfo {
            return EventOpenInfo(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readLong())
        }

        override fun newArray(size: Int): Array<EventOpenInfo?> {
            return arrayOfNulls(size)
        }
    }
}
