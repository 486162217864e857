package com.ralrazo.aurora.database.google.login

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.google.model.GoogleUserInfo
import net.openid.appauth.TokenResponse

class GoogleAccount: Parcelable {
    val id: String
    var accessToken: String? = null
    /**
     * -1 means no expiration time is known.
     */
    var accessTokenExpirationTime: Long = -1
    var scope: String? = null
    var tokenType: String? = null
    var idToken: String? = null
    var refreshToken: String? = null
    var userInfo: GoogleUserInfo = GoogleUserInfo()
    var accountType: String = GOOGLE_ACCOUNT_TYPE

    constructor(id: String) {
        this.id = id
    }

    /**
     * The id is taken from the user-info subject, so the same Google user always maps to the same
     * account identity.
     */
    constructor(tokenResponse: TokenResponse, userInfo: GoogleUserInfo): this(userInfo.sub) {
        this.userInfo = userInfo
        accessToken = tokenResponse.accessToken
        refreshToken = tokenResponse.refreshToken
        scope = tokenResponse.scope
        tokenType = tokenResponse.tokenType
        // A token response may carry no expiry; -1 then stands for an unknown expiration time.
        accessTokenExpirationTime = tokenResponse.accessTokenExpirationTime ?: -1
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Identity is the id alone, so two instances with different tokens still compare equal and
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GoogleAccount
        if (id != other.id) return false
        return true
    }

    val uniqueId: String
        get() = id

    override fun hashCode(): Int {
        return id.hashCode()
    }

    // Only the id is parcelled; all other fields start from their defaults when restored.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    class GoogleAccountCreator : Parcelable.Creator<GoogleAccount> {
        override fun createFromParcel(parcel: Parcel): GoogleAccount {
            // The id is always written, so a null read is not expected here; the non-null
            // assertion throws if it happens.
            return GoogleAccount(id = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GoogleAccount?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Parcelable Creator
        @JvmField
        val CREATOR : Parcelable.Creator<GoogleAccount> = GoogleAccountCreator()

        const val GOOGLE_ACCOUNT_TYPE = "com.google"
    }
}
