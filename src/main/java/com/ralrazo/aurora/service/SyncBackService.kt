package com.ralrazo.aurora.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.CalendarLinkRouter
import com.ralrazo.aurora.activity.SplashActivity
import intent.PendingIntentFlags

class SyncBackService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Builds the channel and notification for the sync service; the service must be foreground for
     * it to be shown.
     */
    fun createNotification(context: Context): Notification {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Recreating an existing channel with the same id updates its name and description, but
        // keeps the importance the user set.
        val notificationChannel = NotificationChannel(
            "data_sync", "Data Sync", NotificationManager.IMPORTANCE_LOW
        )
        notificationChannel.description = "Data Sync"
        notificationChannel.enableVibration(false)
        notificationChannel.enableLights(false)
        notificationChannel.setShowBadge(false)

        // setAllowBubbles exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notificationChannel.setAllowBubbles(false)
        }
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(notificationChannel)

        val intent = Intent(context, SplashActivity::class.java)
        // SplashActivity receives the link under the "noti_url" key.
        intent.putExtra(
            "noti_url",
            CalendarLinkRouter.notificationUrl()
        )

        // PendingIntents with the same intent and request code are shared, so this code keeps this
        // one apart from other links into SplashActivity.
        val pendingIntent = PendingIntent.getActivity(
            context, 98030, intent, PendingIntentFlags.flags()
        )

        // Must match the channel id created above, or the notification is not shown on API 26 and
        // later.
        val builder = NotificationCompat.Builder(context, "data_sync")
            .setSmallIcon(R.drawable.logo_noti_small)
            .setContentTitle(getString(R.string.sync_back_running))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(false)
            .setSilent(true)
            .setSound(null)
            .setOngoing(true)

        return builder.build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val notification = createNotification(applicationContext)
        val sharedState = MainApplication.getInstance()?.getSharedState()
        // Without an application instance or shared state, the service runs without becoming
        // foreground.
        val shouldForeground = sharedState?.foregroundActive == true
        if (shouldForeground) {
            // Any exception from startForeground is swallowed; the service then keeps running in
            // the background.
            try {
                startForeground(1200, notification)
            } catch (_: Exception) {
                // Ignore
            }
        }
        // After being killed the service is restarted with a null intent, which onStartCommand
        // accepts.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
    }
}
