package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import app.ui.topbar.CommonTopBar
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor as StatusBarStyle
import com.ralrazo.aurora.firebase.DataReportUtils
import app.theme.CalendarTheme as AppThemeComposeContent
import app.theme.LocalSkinColors as LocalAppColors
import intent.ActivityIntents
import intent.ActivityUtils

class MessageNotificationPageActivity: BaseActivity() {

    private val permissionState = mutableStateOf(false)
    /**
     * Null until the user has opened system settings from this page, so returning without having
     * gone there never counts as a grant.
     */
    private var previousPermissionGranted: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppThemeComposeContent(skinEntry) {
                StatusBarStyle(!skinEntry.light)
                Scaffold(topBar = {
                    CommonTopBar(
                        titleRes = 0,
                        onNavClick = {
                            onBackPressedDispatcher.onBackPressed()
                        }
                    )
                }, containerColor = LocalAppColors.current.topBarColor) { paddingValues ->
                    val isGranted = permissionState.value
                    MessageNotificationPermissionContent(
                        isPermissionGranted = isGranted,
                        onOpenSystemSettings = {
                            openNotificationSettings()
                        },
                        modifier = Modifier.padding(paddingValues)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports a grant only when permission was off before settings were opened and is on now;
        // it is never cleared, so a later resume with permission still on reports again.
        if (ActivityUtils.isNotificationEnabled(this) && previousPermissionGranted == false) {
            DataReportUtils.report("message_notipermit_grant")
        }
        // Refreshed on every resume so the page reflects a change made in system settings.
        setPermissionGranted(ActivityUtils.isNotificationEnabled(this))
    }

    private fun setPermissionGranted(granted: Boolean) {
        permissionState.value = granted
    }

    private fun openNotificationSettings() {
        // Stored just before leaving so onResume can tell whether this trip turned the permission
        // on.
        previousPermissionGranted = ActivityUtils.isNotificationEnabled(this)
        ActivityIntents.openNotificationSettings(this)
    }
}
