package com.ralrazo.aurora.activity

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.reminder.FullIntentPendingIntents
import app.theme.CalendarTheme as AppTheme
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor

/**
 * 开发调试用通知测试界面。
 */
class DebugNotificationActivity : BaseActivity() {

    private var counter by mutableIntStateOf(0)

    /**
     * Returns early when the channel already exists, so that channel's current settings are kept
     * rather than rebuilt from createNotificationChannel.
     */
    private fun createChannelIfAbsent(channelId: String, isAlarm: Boolean) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(channelId) != null) {
            return
        }
        manager.createNotificationChannel(createNotificationChannel(channelId, isAlarm))
    }

    private fun sendNotification(alarm: Boolean, delaySeconds: Long) {
        val channelId = if (alarm) "debug_notification_alarm" else "debug_notification_normal"
        createChannelIfAbsent(channelId, alarm)
        // Masks the current millis to 31 bits so the code is non-negative. Each send gets its own
        // code, so a new alarm does not replace a pending one unless two sends fall in the same
        // millisecond.
        val requestCode = (System.currentTimeMillis() and 0x7FFFFFFFL).toInt()
        val intent = Intent(this, DebugNotificationReceiver::class.java).apply {
            putExtra("debug_channel_id", channelId)
            putExtra("debug_alarm", alarm)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            requestCode,
            intent,
            FullIntentPendingIntents.pendingIntentFlags
        )
        // A zero or negative delay calls the receiver directly on this thread, and the
        // PendingIntent is left unused.
        if (delaySeconds <= 0) {
            DebugNotificationReceiver().onReceive(this, intent)
        } else {
            // Converts seconds to an absolute wall-clock time: a delay of 30 gives now + 30000 ms.
            val triggerTime = System.currentTimeMillis() + delaySeconds * 1000L
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP wakes the device at that wall-clock time. AllowWhileIdle lets the alarm
            // fire in Doze, but the timing is inexact.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
        }
        Toast.makeText(this, if (delaySeconds == 0L) "通知已发送" else "通知将在 $delaySeconds 秒后发送", Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            AppTheme(skinEntry = skinEntry) {
                SetSystemNavigationBarColor(color = !skinEntry.light)

                // Reading counter here makes this content recompose whenever it changes.
                val callbackCounter = counter
                // Keyed on the activity, so each lambda is built once per instance and stays
                // stable across recompositions.
                val onClose = remember(this) { { finish() } }
                val onSendNotification = remember(this) { { isAlarm: Boolean, delay: Long -> sendNotification(isAlarm, delay); counter += 1 } }
                val onOpenNotificationSettings = remember(this) {
                    {
                        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                        }
                        startActivity(intent)
                    }
                }
                val onOpenChannelSettings = remember(this) {
                    { channelId: String ->
                        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                        }
                        startActivity(intent)
                    }
                }
                DebugNotificationScreen(
                    counter = callbackCounter,
                    onClose = onClose,
                    onSendNotification = onSendNotification,
                    onOpenNotificationSettings = onOpenNotificationSettings,
                    onOpenChannelSettings = onOpenChannelSettings,
                )
            }
        }
    }

    /**
     * This runs on the first resume too, and again on returning from the settings screens opened
     * here.
     */
    override fun onResume() {
        super.onResume()
        // 记录界面被重新展示的次数
        counter += 1
    }

    companion object
}
