package com.ralrazo.aurora.baselib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Identifies one event to delete by its sync id and the start time of the repeat it was created
 * with.
 */
class EventDeleteInfo(val syncId: String, val initRepeatStartTime: Long) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventDeleteInfo> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(syncId)
        dest.writeLong(initRepeatStartTime)
    }

    class ParcelCreator : Parcelable.Creator<EventDeleteInfo> {
        override fun createFromParcel(parcel: Parcel): EventDeleteInfo {
            return EventDeleteInfo(parcel.readString() ?: "", parcel.readLong())
        }

        override fun newArray(size: Int): Array<EventDeleteInfo?> {
            return arrayOfNulls(size)
        }
    }
}
