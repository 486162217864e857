package com.ralrazo.aurora.database.icloud.model

import android.os.Parcel
import android.os.Parcelable

import com.ralrazo.aurora.database.event.model.AppSpecialInfo

class ICloudRepeatSingle(var uid: String, val appSpecialInfo: AppSpecialInfo) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ICloudRepeatSingle(uid='$uid', appSpecialInfo=$appSpecialInfo)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        // The uid is written before AppSpecialInfo's fields in the same parcel, and
        // createFromParcel relies on that order.
        appSpecialInfo.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: ParcelCreator = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ICloudRepeatSingle> {
        override fun createFromParcel(parcel: Parcel): ICloudRepeatSingle {
            // After the uid is read, AppSpecialInfo.CREATOR consumes the rest of this entry.
            return ICloudRepeatSingle(parcel.readString()!!, AppSpecialInfo.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ICloudRepeatSingle?> {
            return arrayOfNulls(size)
        }
    }
}
