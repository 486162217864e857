package com.ralrazo.aurora.database.google.login

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResult
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.google.model.GoogleUserInfo
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.NoClientAuthentication
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.connectivity.ConnectionBuilder
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.HttpURLConnection
import java.net.URL

/**
 * Google OAuth 2 through AppAuth: the browser sign-in (type 0 asks for Calendar, otherwise for
 * Tasks), the user info of a new token, and the refresh of an account's expired access token.
 */
object GoogleLoginOAuth2 {
    private val googleConfig = AuthorizationServiceConfiguration(
        Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
        Uri.parse("https://oauth2.googleapis.com/token")
    )
    private const val USER_INFO_URL = "https://openidconnect.googleapis.com/v1/userinfo"
    private const val SCOPE_CALENDAR = "https://www.googleapis.com/auth/calendar"
    private const val SCOPE_TASKS = "https://www.googleapis.com/auth/tasks"

    /**
     * The "google_api_root" setting (a preference, as Graph's "graph_api_root"; read by Drive too)
     * points sign-in, user info, Calendar and Tasks at one other server (e.g.
     * "http://127.0.0.1:8080/"); blank means Google's own hosts.
     */
    val apiRoot: String?
        get() = SharedPrefUtils.getString("google_api_root")?.takeIf { it.isNotBlank() }

    private val serviceConfig: AuthorizationServiceConfiguration
        get() = apiRoot?.let {
            AuthorizationServiceConfiguration(Uri.parse(it + "o/oauth2/v2/auth"), Uri.parse(it + "token"))
        } ?: googleConfig

    /** AppAuth opens https only; a root set to a plain http server is opened as given. */
    val connectionBuilder: ConnectionBuilder
        get() = if (apiRoot?.startsWith("http:") == true) {
            ConnectionBuilder { uri -> URL(uri.toString()).openConnection() as HttpURLConnection }
        } else {
            DefaultConnectionBuilder.INSTANCE
        }

    fun createService(context: Context): AuthorizationService =
        AuthorizationService(context, AppAuthConfiguration.Builder().setConnectionBuilder(connectionBuilder).build())

    fun startAuthorization(activity: BaseActivity, type: Int, onResult: (ActivityResult) -> Unit) {
        val request = AuthorizationRequest.Builder(
            serviceConfig,
            activity.getString(R.string.google_oauth_client_id),
            ResponseTypeValues.CODE,
            Uri.parse(activity.getString(R.string.google_oauth_redirect_uri))
        ).setScopes("openid", "email", "profile", if (type == 0) SCOPE_CALENDAR else SCOPE_TASKS)
            .build()
        val service = createService(activity)
        val intent = service.getAuthorizationRequestIntent(request)
        activity.startForResult(intent) { result ->
            service.dispose()
            onResult(result)
        }
    }

    /** Reads the signed-in user's profile; null when the request fails. Runs on the caller's thread. */
    fun fetchUserInfo(accessToken: String): GoogleUserInfo? {
        return try {
            val request = Request.Builder().url(apiRoot?.let { it + "v1/userinfo" } ?: USER_INFO_URL)
                .header("Authorization", "Bearer $accessToken")
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                Gson().fromJson(response.body?.string(), GoogleUserInfo::class.java)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    /**
     * Runs block once the account holds a valid access token. An expired token is refreshed first
     * and the new token is written back to the account list stored under prefKey; a failed refresh
     * runs block anyway, so the request reports the server's error.
     */
    fun ensureToken(context: Context, prefKey: String, account: GoogleAccount, block: () -> Unit) {
        val refreshToken = account.refreshToken
        if (account.accessTokenExpirationTime - 60_000L > System.currentTimeMillis() || refreshToken.isNullOrBlank()) {
            block()
            return
        }
        val tokenRequest = TokenRequest.Builder(serviceConfig, context.getString(R.string.google_oauth_client_id))
            .setGrantType("refresh_token")
            .setRefreshToken(refreshToken)
            .build()
        val service = createService(context)
        service.performTokenRequest(tokenRequest, NoClientAuthentication.INSTANCE) { response, exception ->
            service.dispose()
            if (response != null) {
                account.accessToken = response.accessToken
                account.accessTokenExpirationTime = response.accessTokenExpirationTime ?: -1
                saveToken(prefKey, account)
            } else if (exception != null) {
                DataReportUtils.reportException(exception)
            }
            block()
        }
    }

    private fun saveToken(prefKey: String, account: GoogleAccount) {
        try {
            val type = object : TypeToken<ArrayList<GoogleAccount>>() {}.type
            val stored: ArrayList<GoogleAccount> =
                Gson().fromJson(SharedPrefUtils.getString(prefKey), type) ?: arrayListOf()
            val index = stored.indexOf(account)
            if (index >= 0) {
                stored[index] = account
                SharedPrefUtils.putString(prefKey, Gson().toJson(stored))
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }
}
