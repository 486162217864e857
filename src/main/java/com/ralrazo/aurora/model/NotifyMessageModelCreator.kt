package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable

class NotifyMessageModelCreator: Parcelable.Creator<NotifyMessageModel> {
    override fun createFromParcel(parcel: Parcel): NotifyMessageModel {
        // Arguments are read positionally in the write order; any nonzero int restores true.
        return NotifyMessageModel(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong()
        )
    }

    /**
     * Slots start null until the framework fills them.
     */
    override fun newArray(size: Int): Array<NotifyMessageModel?> {
        return arrayOfNulls(size)
    }
}
