package com.ralrazo.aurora.database.yahoo.login

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.database.yahoo.model.YahooUserInfo
import net.openid.appauth.TokenResponse
import okhttp3.Credentials

/**
 * Identity is accountId alone: equals, hashCode and the parcel all use only it, so two accounts
 * with the same id compare equal whatever their tokens or type.
 */
class YahooAccount : Parcelable {
    companion object {
        const val YAHOO_ACCOUNT_TYPE = "com.yahoo"
        const val TYPE_LOGIN = 0
        const val TYPE_CALDAV = 1

        @JvmField
        val CREATOR: Parcelable.Creator<YahooAccount> = AccountCreator()
    }

    val accountId: String
    var accountType: String = YAHOO_ACCOUNT_TYPE
    var type: Int = TYPE_LOGIN
    var password: String? = null
    var idToken: String? = null
    var userInfo: YahooUserInfo
    var accessToken: String? = null
    var accessTokenExpirationTime = -1L
    var tokenType: String? = null
    var refreshToken: String? = null
    var scope: String? = null

    /**
     * Base constructor for every path; it sets TYPE_CALDAV and an empty YahooUserInfo, which the
     * other constructors then override.
     */
    constructor(accountId: String) {
        this.accountId = accountId
        this.accountType = YAHOO_ACCOUNT_TYPE
        this.type = TYPE_CALDAV
        this.userInfo = YahooUserInfo()
    }

    constructor(userName: String, password: String): this(userName) {
        this.type = TYPE_CALDAV
        this.password = password
    }

    /**
     * accountId comes from userInfo.sub, so an OAuth account is keyed by that value; a missing
     * expiration time becomes -1.
     */
    constructor(tokenResponse: TokenResponse, userInfo: YahooUserInfo): this(userInfo.sub) {
        this.type = TYPE_LOGIN
        this.userInfo = userInfo
        this.accessToken = tokenResponse.accessToken
        this.refreshToken = tokenResponse.refreshToken
        this.scope = tokenResponse.scope
        this.tokenType = tokenResponse.tokenType
        this.accessTokenExpirationTime = tokenResponse.accessTokenExpirationTime ?: -1L
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only accountId is written, so an account read back from a parcel is a CalDAV-type account
     * with no password, tokens or user info.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this.javaClass != other?.javaClass) return false
        other as YahooAccount
        if (this.accountId != other.accountId) return false
        return true
    }

    override fun hashCode(): Int {
        return accountId.hashCode()
    }

    val uniqueId: String
        get() {
        return accountId
    }

    /**
     * A login account yields a Bearer header and a CalDAV account yields Basic auth from accountId
     * and password; a missing token or password becomes an empty string, and an unknown type gives
     * an empty string.
     */
    fun toBaseCredentials(): String {
        return when (type) {
            TYPE_LOGIN -> {
                "Bearer ${accessToken ?: ""}"
            }
            TYPE_CALDAV -> {
                Credentials.basic(accountId, password ?: "")
            }
            else -> ""
        }
    }

    fun toCaldavAccount(): CaldavAccount {
        return CaldavAccount(accountId, password ?: "", "https://caldav.calendar.yahoo.com")
    }

    class AccountCreator : Parcelable.Creator<YahooAccount> {
        override fun createFromParcel(parcel: Parcel): YahooAccount {
            // Fails with a null-pointer error if the parcel holds no string where accountId was
            // written.
            return YahooAccount(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<YahooAccount?> {
            return Array(size) { null }
        }
    }
}
