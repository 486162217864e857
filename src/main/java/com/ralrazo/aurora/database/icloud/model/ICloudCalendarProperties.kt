package com.ralrazo.aurora.database.icloud.model

import android.os.Parcel
import android.os.Parcelable

class ICloudCalendarProperties(
    var ctag: String = "",
    var calenderOrder: String = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Order, ctag then calenderOrder, must match the reads in createFromParcel.
        dest.writeString(ctag)
        dest.writeString(calenderOrder)
    }

    companion object {
        @JvmField
        val CREATOR: ParcelCreator = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ICloudCalendarProperties> {
        override fun createFromParcel(parcel: Parcel): ICloudCalendarProperties {
            // The constructor defaults are not used here; a null string read from the parcel
            // throws.
            return ICloudCalendarProperties(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ICloudCalendarProperties?> {
            return arrayOfNulls(size)
        }
    }
}
