package com.ralrazo.aurora.activity

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.reminder.FullIntentPendingIntents
import calendar.agenda.calendarplanner.agendaplanner.R
import java.util.Locale

class DebugNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without a channel id, nothing is posted.
        val channelId = intent.getStringExtra("debug_channel_id") ?: return
        val isAlarm = intent.getBooleanExtra("debug_alarm", false)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 and later, a notification on a missing channel is not shown, so the channel is
        // created here if absent.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(createNotificationChannel(channelId, isAlarm))
        }
        val requestCode = (System.currentTimeMillis() and 0x7FFFFFFFL).toInt()
        val pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            Intent(context, DebugNotificationActivity::class.java),
            FullIntentPendingIntents.pendingIntentFlags
        )
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.logo_noti_small)
            .setContentTitle(if (isAlarm) "Debug alarm notification" else "Debug notification")
            .setContentText("通知测试 ${String.format(Locale.US, "%tT", System.currentTimeMillis())}")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setCategory(if (isAlarm) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_STATUS)
            .setPriority(if (isAlarm) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_DEFAULT)
        // A time-based non-negative id makes each post a separate notification instead of
        // replacing the previous one.
        manager.notify((System.currentTimeMillis() and 0x7FFFFFFFL).toInt(), builder.build())
    }

    companion object
}

/**
 * The debug channels: the alarm one rings at high importance with the alarm stream, the normal one
 * is a default-importance channel.
 */
internal fun createNotificationChannel(channelId: String, isAlarm: Boolean): android.app.NotificationChannel {
    val importance = if (isAlarm) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
    return android.app.NotificationChannel(channelId, channelId, importance).apply {
        if (isAlarm) {
            setSound(
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM),
                android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_ALARM).build()
            )
        }
    }
}
