package com.ralrazo.aurora.database.caldav.model

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.event.model.AppSpecialInfo

class CaldavRepeatSingle(
    var uid: String,
    val appSpecialInfo: AppSpecialInfo) : Parcelable {

    /**
     * The uid is read before the AppSpecialInfo, matching the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        AppSpecialInfo.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        // AppSpecialInfo is written inline with no null marker, so it must always be present when
        // writing.
        appSpecialInfo.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "CaldavRepeatSingle(uid='$uid', appSpecialInfo=$appSpecialInfo)"
    }

    companion object CREATOR : Parcelable.Creator<CaldavRepeatSingle> {
        override fun createFromParcel(parcel: Parcel): CaldavRepeatSingle {
            return CaldavRepeatSingle(parcel)
        }

        override fun newArray(size: Int): Array<CaldavRepeatSingle?> {
            return arrayOfNulls(size)
        }
    }
}
