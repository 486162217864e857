package com.ralrazo.aurora.database.google.model

import android.os.Parcel
import android.os.Parcelable

class GoogleUserInfo: Parcelable {
    val sub = ""
    val name = ""
    val given_name = ""
    val family_name = ""
    val picture = ""
    val email = ""
    val email_verified = true
    val locale = ""

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoogleUserInfo> {
            override fun createFromParcel(parcel: Parcel): GoogleUserInfo {
                // The payload is a single placeholder int; none of the fields are written, so a
                // restored instance always has the default values.
                parcel.readInt()
                return GoogleUserInfo()
            }

            override fun newArray(size: Int): Array<GoogleUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes only a marker int that createFromParcel consumes; adding fields here requires
        // reading them back in the same order there.
        dest.writeInt(1)
    }
}
