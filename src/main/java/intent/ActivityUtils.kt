package intent

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Activity, notification and alarm state checks.
 */
object ActivityUtils {

    @JvmStatic
    fun isAlive(activity: Activity?): Boolean = ActivityIntents.isActivityAlive(activity)

    /** The activity is already finishing or destroyed, so it should be closed. */
    @JvmStatic
    fun shouldFinish(activity: Activity?): Boolean = !isAlive(activity)

    /** The user allows this app's notifications. */
    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** API 33+: POST_NOTIFICATIONS is granted; before that, notifications are enabled. */
    @JvmStatic
    fun hasNotificationPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            isNotificationEnabled(context)
        }

    /** Reminder settings are shown only while reminders can be shown. */
    @JvmStatic
    fun canShowSetting(context: Context): Boolean = isNotificationEnabled(context)

    @JvmStatic
    fun isNotificationSettingVisible(context: Context): Boolean = isNotificationEnabled(context)

    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Cancels the alarm scheduled under [tag]: a broadcast PendingIntent with action [tag] for
     * this package and request code tag.hashCode(). Nothing happens when no such alarm exists.
     */
    @JvmStatic
    fun cancelAlarm(context: Context?, tag: String) {
        if (context == null) return
        val intent = Intent(tag).setPackage(context.packageName)
        val pending = PendingIntent.getBroadcast(
            context, tag.hashCode(), intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(pending)
        pending.cancel()
    }
}
