package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable

class LocalAccountConfig(val localAccountId: String, var enable: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel: the id first, then enable
        // as 1 or 0.
        dest.writeString(localAccountId)
        dest.writeInt(if (enable) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<LocalAccountConfig> {
        override fun createFromParcel(parcel: Parcel): LocalAccountConfig {
            // readString must return non-null here, because writeToParcel always writes a non-null
            // id. Any nonzero int reads as enabled.
            return LocalAccountConfig(
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LocalAccountConfig?> {
            return arrayOfNulls(size)
        }
    }
}
