/*
 * Shows the signed-in Google account, the last sync time and the auto-sync switch in a Compose
 * screen, and lets the user sign in or out, sync now or flip auto-sync. The screen reads uiState,
 * which refreshState rebuilds from GoogleSignInHelper and SharedPrefUtils after each sign-in
 * result, sign-out and finished sync. Sign-in leaves through GoogleSignInHelper.startSignIn with
 * SIGN_IN_REQUEST and comes back in onActivityResult. Each action also puts its flag into
 * resultData, the Intent handed to setResult at creation.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.drive.GoogleSignInHelper
import app.drive.SignInCallback
import app.drivesync.SyncListener
import app.drivesync.SyncManager
import app.drivesync.SyncResponse
import com.ralrazo.aurora.drivesync.SyncStep
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import androidx.appcompat.app.AppCompatDialog
import app.theme.CalendarTheme as AppTheme
import calendar.agenda.calendarplanner.agendaplanner.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.ralrazo.aurora.compose.AccountSyncScreen
import com.ralrazo.aurora.compose.AccountSyncUiState
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils

/**
 * The account and sync page: the Google account that holds the Drive backup, a sync-now button and
 * the auto-sync switch. The result tells the caller what was done here: isLoginOpt after a sign-in
 * or sign-out, clickHandleDrive after a manual sync, clickAutoDrive after the auto-sync switch.
 */
class AccountSyncActivity : BaseActivity() {

    /**
     * Compose state read by AccountSyncScreen: each change assigns a copy, so the screen
     * recomposes and the fields not named in copy keep their values.
     */
    private var uiState by mutableStateOf(AccountSyncUiState())
    private val resultData = Intent()

    /**
     * Only the end of a sync matters here. runOnUiThread moves the refresh onto the main thread,
     * whichever thread calls onSyncFinish.
     */
    private val syncListener = object : SyncListener {
        override fun onSyncStart() {}

        override fun onSyncProgress(syncStep: SyncStep, process: Int, itemCount: Int, fullCount: Int) {}

        override fun onSyncFinish(syncResponse: SyncResponse) {
            runOnUiThread { refreshState() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any action happens, so even an untouched page returns RESULT_OK; the flags
        // put into resultData later go into this same Intent object.
        setResult(RESULT_OK, resultData)
        // Filled before setContent so the first frame already shows the account and sync values.
        refreshState()
        setContent {
            AppTheme(skinEntry = skinEntry) {
                SetSystemNavigationBarColor(!skinEntry.light)
                AccountSyncScreen(
                    state = uiState,
                    onBack = { finish() },
                    onLoginClick = { GoogleSignInHelper.startSignIn(this, SIGN_IN_REQUEST) },
                    onSyncClick = {
                        resultData.putExtra("clickHandleDrive", true)
                        SyncManager.startSync(this, syncListener)
                    },
                    onAutoSyncChanged = { enabled ->
                        resultData.putExtra("clickAutoDrive", true)
                        SharedPrefUtils.putBoolean("auto_sync_enabled", enabled)
                        uiState = uiState.copy(autoSyncEnabled = enabled)
                        true
                    },
                    onAccountMoreClick = { showSignOutDialog() },
                    onAccountMoreAnchorReady = { },
                    // The toolbar shows the sync details for the tester who taps it.
                    onDebugToolbarClick = { uiState = uiState.copy(debugMode = !uiState.debugMode) },
                    onFeedbackClick = { ShareFeedbackUtils.sendFeedback(this, "accountsync") }
                )
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both outcomes redraw the page, but only a successful sign-in sets isLoginOpt.
        GoogleSignInHelper.handleSignInResult(requestCode, data, object : SignInCallback {
            override fun onSuccess(account: GoogleSignInAccount?) {
                resultData.putExtra("isLoginOpt", true)
                refreshState()
            }

            override fun onFailure(e: Exception?) {
                refreshState()
            }
        })
    }

    private fun showSignOutDialog() {
        GoogleSignInHelper.showSignOutDialog(this, object : DialogHelper.DialogListener() {
            override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                // Only buttonType 0 signs out; any other button of the dialog leaves the account
                // as it is.
                if (buttonType == 0) {
                    GoogleSignInHelper.signOut(this@AccountSyncActivity)
                    resultData.putExtra("isLoginOpt", true)
                    refreshState()
                }
            }
        })
    }

    /** Reads the signed-in account, the last sync time and the auto-sync switch into the screen. */
    private fun refreshState() {
        val account = GoogleSignInHelper.getSignedInAccount(this)
        val lastSync = SharedPrefUtils.getLastSyncTime()
        // With no account the title falls back to settings_account_sync and the subtitle is empty.
        // The last sync time is shown only when an account exists and the stored time is above 0.
        uiState = uiState.copy(
            accountTitle = account?.displayName ?: getString(R.string.settings_account_sync),
            accountSubtitle = account?.email ?: "",
            accountPhotoUrl = account?.photoUrl,
            lastSyncText = if (account != null && lastSync > 0) DateFormatUtils.formatDateTime(lastSync) else "",
            autoSyncEnabled = SharedPrefUtils.isAutoSyncEnabled()
        )
    }

    private companion object {
        /** The plain sign-in request GoogleSignInHelper handles. */
        const val SIGN_IN_REQUEST = 20011
    }
}
