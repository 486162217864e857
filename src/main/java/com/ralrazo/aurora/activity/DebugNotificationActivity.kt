package com.ralrazo.aurora.activity

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.topbar.CommonTopBar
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
            val triggerTime = System.currentTimeMillis() + delaySeconds * DateUtils.SECOND_IN_MILLIS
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
                SetSystemNavigationBarColor(isDark = !skinEntry.light)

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

/**
 * The debug screen: a delay in seconds, buttons that send a normal or an alarm notification after
 * that delay, and the app's notification channels, each opening its system settings. counter
 * changes whenever a notification was sent or the screen came back, so the channel list is read
 * again then.
 */
@Composable
fun DebugNotificationScreen(
    counter: Int,
    onClose: () -> Unit,
    onSendNotification: (Boolean, Long) -> Unit,
    onOpenNotificationSettings: () -> Unit,
    onOpenChannelSettings: (String) -> Unit,
) {
    val context = LocalContext.current
    var delayText by remember { mutableStateOf("0") }
    // A text that is not a number sends at once.
    val delay = delayText.trim().toLongOrNull() ?: 0L
    val channels = remember(counter) {
        (context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels
    }
    Column(modifier = Modifier.fillMaxSize()) {
        CommonTopBar(onNavClick = onClose, title = "\u901a\u77e5\u8c03\u8bd5")
        Column(modifier = Modifier.padding(16.dp)) {
            OutlinedTextField(
                value = delayText,
                onValueChange = { delayText = it },
                label = DebugNotificationSingletons.delayTimeLabel,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = { onSendNotification(false, delay) },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                content = DebugNotificationSingletons.sendNotificationLabel
            )
            Button(
                onClick = { onSendNotification(true, delay) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                content = DebugNotificationSingletons.sendAlarmNotificationLabel
            )
            Button(
                onClick = onOpenNotificationSettings,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                content = DebugNotificationSingletons.openNotificationSettingsLabel
            )
        }
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            if (channels.isEmpty()) {
                item(content = DebugNotificationSingletons.noChannelsLabel)
            } else {
                items(channels, key = { it.id }) { channel ->
                    Text(
                        text = "${channel.name} (${channel.id})",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpenChannelSettings(channel.id) }
                            .padding(vertical = 12.dp)
                    )
                }
            }
        }
    }
}
