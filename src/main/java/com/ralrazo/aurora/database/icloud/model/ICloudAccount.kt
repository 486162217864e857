package com.ralrazo.aurora.database.icloud.model

import android.os.Parcel
import android.os.Parcelable

import okhttp3.Credentials

class ICloudAccount(val userName: String, var password: String) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and hashCode use only userName, so two accounts that differ only in password are
     * equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ICloudAccount
        if (userName != other.userName) return false

        return true
    }

    override fun hashCode(): Int {
        return userName.hashCode()
    }

    fun toBaseCredentials(): String {
        return Credentials.basic(userName, password)
    }

    override fun toString(): String {
        return "ICloudAccount(userName='$userName')"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel: userName first, then
        // password.
        dest.writeString(userName)
        dest.writeString(password)
    }

    companion object {
        @JvmField
        val CREATOR: ParcelCreator = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ICloudAccount> {
        override fun createFromParcel(parcel: Parcel): ICloudAccount {
            // Both fields are non-null, so a null string in the parcel throws here.
            return ICloudAccount(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ICloudAccount?> {
            return arrayOfNulls(size)
        }
    }
}
