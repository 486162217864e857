package com.ralrazo.aurora.compose

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.core.view.WindowCompat
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.QAModel
import app.autostart.DeviceUtils
import app.theme.LocalSkinColors as LocalAppColors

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
        androidx.activity.compose.c_2.b(
            this,
            null,
            androidx.compose.runtime.internal.b_2.b(-1703083917, true, object : Function2<h_2, Int, Unit> {
            override fun invoke(composer: h_2, changed: Int) {
                // Skip when the composer reports no changes and allows skipping.
                if (changed and 3 != 2 || !composer.b()) {
                    if (j_2.J()) {
                        j_2.S(
                            -1703083917,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.OPlusPerHelpComActivity.onCreate.<anonymous> (OPlusPerHelpComActivity.kt:114)"
                        )
                    }
                    // The skin from the activity drives the theme; the scaffold is wrapped as a
                    // restartable lambda under its own key.
                    LocalAppColors.appTheme(
                        getSkinEntry(),
                        false,
                        androidx.compose.runtime.internal.b_2.d(
                            2065836021,
                            true,
                            ScaffoldContent(
                                this@OPlusPerHelpComActivity,
                                onOpenSettings,
                                qaModel
                            ),
                            composer,
                            54
                        ),
                        composer,
                        384,
                        2
                    )
                    if (j_2.J()) {
                        j_2.R()
                    }
                } else {
                    composer.k()
                }
            }
            }),
            1,
            null
        )
    }
}
