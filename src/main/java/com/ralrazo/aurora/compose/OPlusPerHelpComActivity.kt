package com.ralrazo.aurora.compose

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.QAModel
import app.autostart.DeviceUtils
import app.theme.CalendarTheme

/**
 * Help screen explaining a device permission setting, with a button that opens the matching system
 * settings page.
 */
class OPlusPerHelpComActivity : BaseActivity() {
    companion object {
        private fun readQaModelExtra(activity: OPlusPerHelpComActivity): QAModel? {
            // Yields null when the intent carries no "qaModel" extra.
            return activity.intent.getParcelableExtra("qaModel")
        }

        /**
         * Reading the lazy value performs the intent lookup at most once; later calls reuse that
         * result.
         */
        fun resolveQaModel(qaModel: Lazy<QAModel?>): QAModel? {
            return qaModel.value
        }

        private fun openHelpSettings(activity: OPlusPerHelpComActivity, qaModel: Lazy<QAModel?>) {
            // Each known type reports its own analytics event before opening settings; OnePlus and
            // Oppo background types go to their vendor pages, all others fall back to the general
            // settings screen, including a null model.
            when (resolveQaModel(qaModel)?.type) {
                "lockScreen" -> {
                    DataReportUtils.reportEvent("setting_notif_help_oplus_locks_set")
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                "bannerNotification" -> {
                    DataReportUtils.reportEvent("setting_notif_help_oplus_banner_set")
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                "wakeScreen" -> {
                    DataReportUtils.reportEvent("setting_notif_help_oplus_wakes_set")
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                "autoLaunch" -> {
                    DataReportUtils.reportEvent("setting_notif_help_oplus_autol_set")
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                "backgroundRunOnePlus" -> {
                    DataReportUtils.reportEvent("setting_notif_help_oplus_bactivity_set")
                    DeviceUtils.openOnePlusBackgroundSettings(activity)
                }
                "backgroundRunOppo" -> {
                    DataReportUtils.reportEvent("setting_notif_help_oppo_bactivity_set")
                    DeviceUtils.openOppoBackgroundSettings(activity)
                }
                else -> activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Content draws behind the system bars; insets are handled through the scaffold padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Lazy so the intent is read only when the UI first needs the model.
        val qaModel = lazy { readQaModelExtra(this) }
        val onOpenSettings = { openHelpSettings(this, qaModel) }
        setContent {
            // The skin from the activity drives the theme.
            CalendarTheme(getSkinEntry(), false) {
                ScaffoldContent(
                    this@OPlusPerHelpComActivity,
                    onOpenSettings,
                    qaModel
                ).Content()
            }
        }
    }
}
