package com.ralrazo.aurora.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * Help page for reminders that do not arrive: one row each for the notification permission, the
 * battery optimisation exemption and drawing over other apps, each opening its system setting and
 * showing whether it is already granted.
 */
class NotificationHelpActivity : BaseActivity() {

    companion object {
        private const val KEY_HELP_SHOWN = "notification_help_shown"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationHelpActivity::class.java))
        }

        /** True once the help page was opened, or when there is nothing left to help with. */
        @JvmStatic
        fun isHelpShown(context: Context): Boolean =
            SharedPrefUtils.readBoolean(KEY_HELP_SHOWN) || isIgnoringBatteryOptimizations(context)

        @JvmStatic
        fun hasNotificationPermission(context: Context): Boolean =
            NotificationManagerCompat.from(context).areNotificationsEnabled()

        @JvmStatic
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
            return powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }

        /** Asks the system to exempt the app from battery optimisation. */
        @SuppressLint("BatteryLife")
        @JvmStatic
        fun getBatterySettingIntent(context: Context): Intent =
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))

        /** True when one of the app's accessibility services is switched on. */
        @JvmStatic
        fun isAccessibilityEnabled(context: Context): Boolean {
            val services = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ) ?: return false
            return services.split(':').any { it.startsWith(context.packageName + "/") }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_notification_help)
        SharedPrefUtils.putBoolean(KEY_HELP_SHOWN, true)
        DataReportUtils.reportEvent("setting_notif_help_show")
        viewHolder?.apply {
            setClickListenerAt(R.id.notification_help_back) { finish() }
            setClickListenerAt(R.id.notification_help_notification) {
                DataReportUtils.reportEvent("setting_notif_help_notification_click")
                startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                )
            }
            setClickListenerAt(R.id.notification_help_battery) {
                DataReportUtils.reportEvent("setting_notif_help_battery_click")
                startActivity(getBatterySettingIntent(this@NotificationHelpActivity))
            }
            setClickListenerAt(R.id.notification_help_overlay) {
                DataReportUtils.reportEvent("setting_notif_help_overlay_click")
                startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A granted setting needs no more help, so its row goes away when the user comes back.
        viewHolder?.apply {
            setVisibleAt(R.id.notification_help_notification, !hasNotificationPermission(this@NotificationHelpActivity))
            setVisibleAt(R.id.notification_help_battery, !isIgnoringBatteryOptimizations(this@NotificationHelpActivity))
            setVisibleAt(R.id.notification_help_overlay, !Settings.canDrawOverlays(this@NotificationHelpActivity))
            setVisibleAt(
                R.id.notification_help_all_set,
                hasNotificationPermission(this@NotificationHelpActivity)
                        && isIgnoringBatteryOptimizations(this@NotificationHelpActivity)
                        && Settings.canDrawOverlays(this@NotificationHelpActivity)
            )
        }
    }
}
