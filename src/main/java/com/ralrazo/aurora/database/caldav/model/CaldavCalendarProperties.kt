package com.ralrazo.aurora.database.caldav.model

import android.os.Parcel
import android.os.Parcelable

class CaldavCalendarProperties(
    var ctag: String = "",
    var calenderOrder: String = "") : Parcelable {

    /**
     * Read order must match writeToParcel: ctag first, then calenderOrder.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Both values default to empty strings, so neither is ever null when written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ctag)
        parcel.writeString(calenderOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CaldavCalendarProperties> {
        override fun createFromParcel(parcel: Parcel): CaldavCalendarProperties {
            return CaldavCalendarProperties(parcel)
        }

        override fun newArray(size: Int): Array<CaldavCalendarProperties?> {
            return arrayOfNulls(size)
        }
    }
}
