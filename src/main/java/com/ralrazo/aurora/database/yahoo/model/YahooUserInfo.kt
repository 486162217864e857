package com.ralrazo.aurora.database.yahoo.model

import android.os.Parcel
import android.os.Parcelable

class YahooUserInfo(
    var sub: String = "",
    var email: String = "",
    var email_verified: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel: sub, email, then the flag as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sub)
        dest.writeString(email)
        dest.writeInt(if (email_verified) 1 else 0)
    }

    class UserInfoCreator : Parcelable.Creator<YahooUserInfo> {
        override fun createFromParcel(parcel: Parcel): YahooUserInfo {
            return YahooUserInfo(parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<YahooUserInfo?> {
            return Array(size) { null }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<YahooUserInfo> = UserInfoCreator()
    }
}
