package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable

class AlarmIcs(
    var uid: String,
    var triggle: Long,
    var action: String,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlarmIcs> = AlarmIcsCreator()
    }

    override fun describeContents() = 0

    /**
     * Field order here must match the read order in AlarmIcsCreator; both strings are read back
     * with !! so neither may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeLong(triggle)
        parcel.writeString(action)
    }

    class AlarmIcsCreator: Parcelable.Creator<AlarmIcs> {
        override fun createFromParcel(source: Parcel): AlarmIcs {
            return AlarmIcs(
                source.readString()!!,
                source.readLong(),
                source.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<AlarmIcs?> {
            return arrayOfNulls(size)
        }

    }
}
