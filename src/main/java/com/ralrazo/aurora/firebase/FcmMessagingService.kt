package com.ralrazo.aurora.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils

import androidx.core.app.NotificationCompat

import calendar.agenda.calendarplanner.agendaplanner.R

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.ralrazo.aurora.GlideApp as ImageLoader
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.NotificationUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.autostart.DeviceUtils

import intent.AppLogger
import intent.PendingIntentFlags

import java.util.HashMap

/**
 * Receives pushes, keeps topic subscriptions in step with the device, and turns each payload into
 * one heads-up notification.
 */
class FcmMessagingService : FirebaseMessagingService() {

    companion object {

        /**
         * Used as the tag for every debug log line in this file.
         */
        val logTag = "calendar_fcm"

        /**
         * Topic checks, alarm refresh and notification posting are all moved onto the main looper.
         * Firebase and Glide callbacks may arrive on other threads.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Fetches a token only when none is saved or a day has passed since the last topic save.
         * Otherwise it only rechecks topics.
         */
        fun refreshToken() {
            val token = SharedPrefUtils.getFcmToken()
            // The saved token is written only after the topic subscription succeeds. After any
            // failure it stays blank, so the next call tries again.
            if (token.isNullOrBlank() || isTokenRefreshDue()) {
                // Passes false, so a cached token that is still valid may be returned instead of
                // forcing a new one.
                FirebaseInstallations.getInstance().getToken(false)
                    .addOnCompleteListener { task ->
                        var newToken: String? = null
                        if (task.isSuccessful && task.result != null) {
                            newToken = task.result!!.token
                            FirebaseMessaging.getInstance().subscribeToTopic("topic-all")
                                .addOnCompleteListener { subTask ->
                                    if (subTask.isSuccessful) {
                                        // The token and the time are saved together.
                                        // isTokenRefreshDue measures from this saved time.
                                        SharedPrefUtils.saveFcmToken(newToken)
                                        SharedPrefUtils.saveTopicTime(System.currentTimeMillis())
                                        refreshTopics()
                                    }
                                    AppLogger.logDebug(
                                        logTag,
                                        "subscribeToTopic",
                                        " onComplete  ${subTask.isSuccessful}"
                                    )
                                }
                        }
                        AppLogger.logDebug(
                            logTag, "refresh", "getInstanceId onComplete ${newToken != null}"
                        )
                    }
            } else {
                refreshTopics()
            }

        }

        fun scheduleNoAnrCheck() {
            mainHandler.post {
                try {
                    val needSubscribe = DeviceUtils.isColorOsDevice()
                            && Build.VERSION_CODES.UPSIDE_DOWN_CAKE == Build.VERSION.SDK_INT
                    if (needSubscribe != SharedPrefUtils.isNoAnrTopicSubscribed()) {
                        if (needSubscribe) {
                            FirebaseMessaging.getInstance().subscribeToTopic("topic-noanr")
                                .addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        SharedPrefUtils.saveNoAnrTopicSubscribed(true)
                                    }
                                    AppLogger.logDebug(
                                        logTag,
                                        "subscribeToTopic",
                                        " onComplete topic-noanr"
                                    )
                                }
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("topic-noanr")
                        }
                    }

                } catch (e: Exception) {
                    DataReportUtils.reportError(e)
                }
            }
        }

        /**
         * Keeps exactly one zone topic per device and swaps it when the raw UTC offset moves to a
         * different whole hour.
         */
        fun scheduleZoneCheck() {
            mainHandler.post {
                try {
                    // rawOffset leaves out daylight saving, so the topic does not change when
                    // clocks change for summer time.
                    val rawOffset = MainApplication.getTimeZone().rawOffset
                    // Integer division truncates toward zero. For example, +5:30 (19,800,000 ms)
                    // gives 5 and -3:30 gives -3, so the topic becomes "topic-zone-3".
                    val hour = rawOffset / 3600 / 1000
                    val newTopic = "topic-zone$hour"
                    val topic = SharedPrefUtils.getZoneTopic()
                    if (newTopic != topic) {
                        // The old topic is dropped before the new one is joined. The new name is
                        // saved only on success, so a failed subscribe is retried on the next
                        // check.
                        if (!topic.isNullOrBlank()) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic(newTopic)
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    SharedPrefUtils.saveZoneTopic(newTopic)
                                }
                                AppLogger.logDebug(
                                    logTag,
                                    "subscribeToTopic",
                                    " onComplete  $newTopic"
                                )
                            }
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportError(e)
                }
            }
        }

        fun refreshTopics() {
            scheduleZoneCheck()
            scheduleNoAnrCheck()
        }

        /**
         * True once at least one day (86,400,000 ms) has passed since the last saved topic time.
         * If the clock moves backwards, the difference is negative and no refresh is due.
         */
        fun isTokenRefreshDue(): Boolean {
            val lastTopicTime = SharedPrefUtils.getLastTopicTime()
            return System.currentTimeMillis() - lastTopicTime >= DateUtils.DAY_IN_MILLIS
        }

        fun showPushNotification(context: Context, pushData: PushData) {

            val hasImage = !pushData.noti_image.isNullOrBlank()
            AppLogger.logDebug(logTag, "showPushNotification", "hasImage  $hasImage")
            if (hasImage) {
                try {
                    // submit() has no view target, so the listener below is the only thing that
                    // posts the notification. If starting the load throws, nothing is shown.
                    ImageLoader.with(context)
                        .asBitmap()
                        .load(Uri.parse(pushData.noti_image))
                        .listener(ImageLoadListener(context, pushData))
                        .submit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (!hasImage) {
                postNotification(context, pushData, null)
            }
        }

        /**
         * Both outcomes end in exactly one notification: with the bitmap when the load succeeds,
         * text-only when it fails.
         */
        class ImageLoadListener(val context: Context, val pushData: PushData) :
            RequestListener<Bitmap> {

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                mainHandler.post {
                    postNotification(context, pushData, null)
                }
                // Returning false lets Glide carry on with its usual handling of the failure.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                mainHandler.post {
                    postNotification(context, pushData, resource)
                }
                AppLogger.logDebug(
                    logTag,
                    "showPushNotification",
                    "resource  ${resource.isRecycled}"
                )
                return false
            }
        }

        /**
         * Recreates the channel on every post. For a channel that already exists, Android does not
         * raise its importance again, so a user's change to it is kept.
         */
        fun postNotification(context: Context, pushData: PushData, image: Bitmap?) {
            try {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel =
                    NotificationChannel("todo_push", "Push", importance).apply {
                        description = "Push"
                        enableVibration(true)
                        enableLights(true)
                        setShowBadge(true)
                        // Bubble permission on channels exists only from API 29.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            setAllowBubbles(true)
                        }
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    }
                notificationManager.createNotificationChannel(notificationChannel)
                val notificationBuilder = NotificationCompat.Builder(context, "todo_push")
                val intent = pushData.getActionIntent(context)
                // The request code never changes, so every push shares one PendingIntent identity.
                // Whether a later push's intent replaces the earlier one depends on the flags
                // passed in.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    97005, intent, PendingIntentFlags.getFlags()
                )
                val title = pushData.noti_title
                val message = pushData.noti_description
                // A bitmap that has already been recycled cannot be drawn, so it takes the
                // text-only branch.
                if (image != null && !image.isRecycled) {
                    notificationBuilder.setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(image)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.logo_noti_small)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setVibrate(longArrayOf(0, 100, 100, 100))
                } else {
                    notificationBuilder.setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.logo_noti_small)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setVibrate(longArrayOf(0, 100, 100, 100))
                }

                NotificationUtils.setFullScreenIntent(
                    notificationBuilder, context, notificationManager
                )
                val notification = notificationBuilder.build()
                DataReportUtils.reportPushTitle(title)
                // The notification id is fixed, so a newer push replaces the one already shown
                // instead of stacking.
                notificationManager.notify(1000, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Runs off the main thread. A notification is built only when the message carries a
     * notification part. Data-only messages can still trigger the alarm refresh.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        AppLogger.logDebug(
            logTag, "onMessageReceived", "From: ${remoteMessage.from}"
        )

        val data = remoteMessage.data
        // Any message whose data has type "active" refreshes reminder alarms, whether or not it
        // also shows a notification.
        if ("active" == data["type"]) {
            // refresh reminders
            mainHandler.post { AlarmReminderManager.refreshAlarms() }
        }
        val payloadData = HashMap<String, String>()
        val notification = remoteMessage.notification
        if (notification != null) {
            AppLogger.logDebug(
                logTag,
                "onMessageReceived",
                "Message Notification Body: ${notification.body}"
            )
            // Null title or body becomes an empty string, so the map only ever holds non-null
            // values.
            payloadData["noti_title"] = trimString(notification.title)
            payloadData["noti_description"] = trimString(notification.body)
            val imageUrl = notification.imageUrl
            if (imageUrl != null) {
                val imageStr = imageUrl.toString()
                if (imageStr.isNotBlank()) {
                    payloadData["noti_image"] = imageStr
                }
            }
            // Data entries are added last, so a data key such as "noti_title" overrides the value
            // from the notification part.
            payloadData.putAll(remoteMessage.data)
        }
        if (payloadData.isNotEmpty()) {
            AppLogger.logDebug(
                logTag,
                "onMessageReceived",
                "Message data payload: $payloadData"
            )
            handlePushData(payloadData)
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Clearing the saved token forces refreshToken to fetch again, however recent the last
        // topic save was.
        SharedPrefUtils.saveFcmToken("")
        refreshToken()
    }

    /**
     * Returns "" for null, otherwise the value without leading or trailing whitespace.
     */
    fun trimString(value: String?): String {
        return value?.trim()?.toString() ?: ""
    }

    fun handlePushData(params: Map<String, String>) {
        val pushData = PushData(params)
        showPushNotification(applicationContext, pushData)
    }

}
