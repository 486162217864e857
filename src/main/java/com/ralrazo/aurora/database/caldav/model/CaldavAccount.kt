package com.ralrazo.aurora.database.caldav.model

import android.os.Parcel
import android.os.Parcelable
import okhttp3.Credentials

class CaldavAccount(
    val userName: String,
    var password: String,
    val serverUrl: String,
    var authenticationType: Int = 0) : Parcelable {

    /**
     * Not written to the parcel, so a changed server URL is lost across parcelling and
     * newServerUrl falls back to serverUrl.
     */
    @Transient
    private var serverUrlChanged: String? = null

    val accountId: String
        get() {
        return userName + serverUrl
    }

    var newServerUrl: String
        get() {
            return serverUrlChanged ?: serverUrl
        }
        set(value) {
            serverUrlChanged = value
        }

    /**
     * Fields are read in the order writeToParcel writes them; both must change together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(password)
        parcel.writeString(serverUrl)
        parcel.writeInt(authenticationType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality ignores password and authentication type, matching getAccountId's userName plus
     * serverUrl.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CaldavAccount

        if (userName != other.userName) return false
        if (serverUrl != other.serverUrl) return false

        return true
    }

    /**
     * Hashes only userName, which stays consistent with equals since equal accounts share a
     * userName.
     */
    override fun hashCode(): Int {
        return userName.hashCode()
    }

    fun toBaseCredentials(): String {
        // type 1 sends the password as a bearer token, any other type uses basic auth
        return when (authenticationType) {
            1 -> "Bearer $password"
            else -> Credentials.basic(userName, password)
        }
    }

    override fun toString(): String {
        // The password is left out of this string.
        return "CaldavAccount(userName='$userName')"
    }

    companion object CREATOR : Parcelable.Creator<CaldavAccount> {
        override fun createFromParcel(parcel: Parcel): CaldavAccount {
            return CaldavAccount(parcel)
        }

        override fun newArray(size: Int): Array<CaldavAccount?> {
            return arrayOfNulls(size)
        }
    }
}
