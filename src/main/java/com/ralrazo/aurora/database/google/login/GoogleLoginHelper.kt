package com.ralrazo.aurora.database.google.login

import app.calendar.model.BaseResult
import android.app.Activity
import android.content.Intent
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.database.google.GoogleCalendarHelper
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskHelper
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import db.SyncCallback
import app.recycler.ViewHelperHolder
import intent.ActivityIntents
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.NoClientAuthentication
import net.openid.appauth.TokenResponse
import app.google.GoogleLoginResult
import app.google.GoogleLogoutResult
import app.toast.ToastUtils

class GoogleLoginHelper(val loginActivity: SettingCalendarsActivity) {
    /**
     * Creating the service sets serviceInitialized, so releaseAuthorizationService can tell
     * whether there is anything to dispose.
     */
    val authorizationService: AuthorizationService by lazy {
        serviceInitialized = true
        AuthorizationService(loginActivity, AppAuthConfiguration.Builder().setConnectionBuilder(GoogleLoginOAuth2.connectionBuilder).build())
    }
    /**
     * Captured once at construction. Later changes to loginActivity.viewHelper are not picked up.
     */
    private var loadingHandler: ViewHelperHolder? = loginActivity.viewHelper
    /**
     * Acts as the cancellation flag for the whole flow. Every asynchronous step re-checks it, and
     * cancelLogin or any finished outcome clears it.
     */
    private var loginPending = false
    private var serviceInitialized = false

    // type 0: Google Calendar, otherwise Google Tasks
    fun startLogin(activity: BaseActivity, viewId: Int, type: Int) {
        // In this build type, login is refused before any network check or spinner is shown.
        if (ShareFeedbackUtils.isUnofficialBuild()) {
            loginActivity.onLoginBlocked(false, 0)
            return
        }
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(activity, R.string.network_error_and_check)
            return
        }
        loadingHandler?.setVisibleAt(viewId, true)
        loginPending = true
        DataReportUtils.reportEvent(if (type == 0) "calendars_ggcal_login_show" else "tasks_mag_addggt_login_show")
        GoogleLoginOAuth2.startAuthorization(activity, type) {
            val data = it.data
            val extras = data?.extras
            // A cancelled flow, a missing result intent, or an intent without extras all count as
            // failure. The token exchange needs those extras.
            if (it.resultCode == Activity.RESULT_CANCELED || it.data == null || extras == null) {
                reportLoginFailure(viewId, type)
                return@startAuthorization
            } else {
                DataReportUtils.reportEvent(if (type == 0) "calendars_ggcal_login_success" else "tasks_mag_addggt_login_success")
                // If the user cancelled while the browser was open, the result is dropped
                // silently. The success event above is still reported.
                if (!loginPending) {
                    return@startAuthorization
                }
                // Copying the extras into a fresh Intent gives AppAuth's fromIntent parsers only
                // the extras to read.
                val intent = Intent()
                intent.putExtras(extras)
                val response = AuthorizationResponse.fromIntent(intent)
                val failResponse = AuthorizationException.fromIntent(intent)
                when {
                    response?.authorizationCode != null -> {
                        // Checked again because cancelLogin may have run since the previous check.
                        if (!loginPending) {
                            return@startAuthorization
                        }
                        authorizationService.performTokenRequest(
                            response.createTokenExchangeRequest(),
                            NoClientAuthentication.INSTANCE
                        ) { tokenResponse, authException ->
                            when {
                                tokenResponse != null -> {
                                    // The token exchange completes asynchronously, so a cancel
                                    // during the request discards the token here.
                                    if (loginPending) {
                                        when (type) {
                                            0 -> fetchCalendarUserInfo(tokenResponse, viewId)
                                            1 -> fetchTaskUserInfo(tokenResponse, viewId)
                                        }
                                    }
                                }
                                authException != null -> reportLoginFailure(viewId, type, authException)
                                else -> reportLoginFailure(viewId, type)
                            }
                        }
                    }
                    failResponse != null -> reportLoginFailure(viewId, type, failResponse)
                    else -> reportLoginFailure(viewId, type)
                }
            }
        }
    }

    /**
     * 取消登录
     */
    fun cancelLogin() {
        // Only a pending login is cancelled, so repeated calls show the toast at most once.
        if (loginPending) {
            loginPending = false
            ToastUtils.showResourceToast(loginActivity, R.string.calendars_icloud_fail_title)
        }
    }

    fun releaseAuthorizationService() {
        // Checking the flag avoids creating a service through the lazy getter only to dispose it
        // straight away.
        if (serviceInitialized) {
            authorizationService.dispose()
            serviceInitialized = false
        }
    }

    /**
     * 登录失败统计
     */
    fun reportLoginFailure(viewId: Int, type: Int, failResponse: AuthorizationException? = null) {
        val reportTag = if (type == 0) "calendars_ggcal_login_fail" else "tasks_mag_addggt_login_fail"
        if (failResponse != null) {
            DataReportUtils.reportException(failResponse)
            DataReportUtils.reportEventWithParam(reportTag, "failreason", failResponse.error)
        } else {
            DataReportUtils.reportEvent(reportTag)
        }
        loginPending = false
        loadingHandler?.setVisibleAt(viewId, false)
        ToastUtils.showResourceToast(loginActivity, R.string.calendars_icloud_fail_title)
    }

    fun fetchCalendarUserInfo(tokenResponse: TokenResponse, loadingViewId: Int) {
        MainScope().launch {
            val userInfo = withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                GoogleLoginOAuth2.fetchUserInfo(tokenResponse.accessToken!!)
            }
            // The user-info fetch runs on the cache pool, so the cancel flag is checked again once
            // back on the main thread.
            if (!loginPending) {
                return@launch
            }
            if (userInfo != null) {
                val googleAccount = GoogleAccount(tokenResponse, userInfo)
                // A known account is only replaced with the fresh token. Its calendars are not
                // reloaded, and the flow ends here.
                if (GoogleCalendarHelper.containsAccount(googleAccount)) {
                    // 已存在，直接更新
                    GoogleCalendarHelper.replaceAccount(googleAccount)
                    loginPending = false
                    ToastUtils.showResourceToast(loginActivity, R.string.account_already_added)
                    loadingHandler?.setVisibleAt(loadingViewId, false)
                    return@launch
                }
                // 同步 Calendar 文件
                DataReportUtils.reportEvent("calendars_ggcal_loadfile")
                GoogleCalendarHelper.loadCalendars(googleAccount, object : SyncCallback {
                    override fun onSyncResult(result: BaseResult, name: String) {
                        val syncResult = result as GoogleLoginResult
                        if (syncResult.isSuccess) {
                            DataReportUtils.reportEvent("calendars_ggcal_loadfile_suc")
                        } else if (syncResult.errMsg.isBlank()) {
                            DataReportUtils.reportEvent("calendars_ggcal_loadfile_fail")
                        } else {
                            DataReportUtils.reportEventWithParam("calendars_ggcal_loadfile_fail", "failreason", syncResult.errMsg)
                        }
                        // Event reporting happens even if the login was cancelled meanwhile.
                        // handleCalendarSyncResult then ignores the result.
                        handleCalendarSyncResult(googleAccount, syncResult, loadingViewId)
                    }
                    override fun onSyncStart(name: String) {
                    }
                })
            } else {
                loginPending = false
                loadingHandler?.setVisibleAt(loadingViewId, false)
                ToastUtils.showResourceToast(loginActivity, R.string.calendars_icloud_fail_title)
            }
        }
    }

    fun fetchTaskUserInfo(tokenResponse: TokenResponse, loadingViewId: Int) {
        MainScope().launch {
            val userInfo = withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                GoogleLoginOAuth2.fetchUserInfo(tokenResponse.accessToken!!)
            }
            if (!loginPending) {
                return@launch
            }
            if (userInfo != null) {
                val googleAccount = GoogleAccount(tokenResponse, userInfo)
                // Same rule as for calendars: an existing account is replaced without reloading
                // its task lists.
                if (GoogleTaskHelper.containsAccount(googleAccount)) {
                    // 已存在，直接更新
                    GoogleTaskHelper.replaceAccount(googleAccount)
                    loginPending = false
                    ToastUtils.showResourceToast(loginActivity, R.string.account_already_added)
                    loadingHandler?.setVisibleAt(loadingViewId, false)
                    return@launch
                }
                // 同步 task 文件
                DataReportUtils.reportEvent("tasks_mag_addggt_loadfile")
                GoogleTaskHelper.loadTaskListsSkeleton(
                    googleAccount,
                    object : SyncCallback {
                        override fun onSyncResult(result: BaseResult, name: String) {
                            val syncResult = result as GoogleLogoutResult
                            if (syncResult.isSuccess) {
                                DataReportUtils.reportEvent("tasks_mag_addggt_loadfile_suc")
                            } else if (syncResult.errMsg.isBlank()) {
                                DataReportUtils.reportEvent("tasks_mag_addggt_loadfile_fail")
                            } else {
                                DataReportUtils.reportEventWithParam("tasks_mag_addggt_loadfile_fail", "failreason", syncResult.errMsg)
                            }
                            handleTaskSyncResult(googleAccount, syncResult, loadingViewId)
                        }

                        override fun onSyncStart(name: String) {

                        }
                    }
                )
            } else {
                loginPending = false
                loadingHandler?.setVisibleAt(loadingViewId, false)
                ToastUtils.showResourceToast(loginActivity, R.string.calendars_icloud_fail_title)
            }
        }
    }

    private fun handleCalendarSyncResult(account: GoogleAccount, result: GoogleLoginResult, viewId: Int) {
        if (!loginPending) {
            return
        }
        // Cleared before the liveness check, so the flow also ends when the activity has gone.
        loginPending = false
        if (ActivityIntents.isActivityAlive(loginActivity)) {
            loadingHandler?.setVisibleAt(viewId, false)
            // Only a result for this exact account is applied. The spinner is hidden either way.
            if (result.account == account) {
                if (result.isSuccess) {
                    // The account is added and its calendars saved before the activity is
                    // notified, so the callback sees stored data.
                    GoogleCalendarHelper.addAccount(account)
                    GoogleManager.saveCalendars(account, result.items)
                    loginActivity.onGoogleCalendarAccountAdded(account.id, true)
                } else {
                    ToastUtils.showResourceToast(loginActivity, R.string.calendars_sync_fail)
                }
            }
        }
    }

    private fun handleTaskSyncResult(account: GoogleAccount, result: GoogleLogoutResult, viewId: Int) {
        if (!loginPending) {
            return
        }
        // Cleared before the liveness check, matching handleCalendarSyncResult.
        loginPending = false
        if (ActivityIntents.isActivityAlive(loginActivity)) {
            loadingHandler?.setVisibleAt(viewId, false)
            // Only a result for this exact account is applied.
            if (result.account == account) {
                if (result.isSuccess) {
                    // The account is stored and its task lists saved before the activity is
                    // notified.
                    GoogleTaskHelper.addAccount(account)
                    GoogleTaskManager.addAccountTasks(account, result.items)
                    loginActivity.onGoogleTaskAccountAdded(account.id, true)
                } else {
                    ToastUtils.showResourceToast(loginActivity, R.string.calendars_sync_fail)
                }
            }
        }
    }
}
