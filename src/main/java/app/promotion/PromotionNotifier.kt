package app.promotion

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.data.NotificationInfo
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.CalendarLinkRouter
import com.ralrazo.aurora.activity.NotificationClickReceiverActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.notification.alarm.AlarmReceiver
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.BitmapUtils
import com.ralrazo.aurora.utils.NotificationUtils
import intent.PendingIntentFlags

object PromotionNotifier {
    fun showNotification(
        context: Context,
        notificationManager: NotificationManager,
        promotionName: PromotionName,
        notificationInfo: NotificationInfo,
    ) {
        // Set current notification info for reference
        PromotionManager.setNotificationInfo(promotionName, notificationInfo)

        // The channel must exist before notify on Android 8 and later; creating it again with the
        // same id is harmless, so this runs on every show.
        createChannel(notificationManager)

        // Get promotion icon
        val icon = notificationInfo.getIconBitmap(context).takeIf {
            // An invalid bitmap becomes null here so the large icon is simply left unset below.
            BitmapUtils.isBitmapValid(it)
        }

        // Get title and content
        val contentTitle = notificationInfo.getTitle(context)
        val contentText = notificationInfo.getContent(context)

        // Create PendingIntent for click
        val pendingIntent = createClickPendingIntent(context, promotionName, notificationInfo.index)

        // Build notification
        NotificationCompat.Builder(context, "pro_active")
            .setSmallIcon(R.drawable.logo_noti_small)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .also {
                if (icon != null) {
                    it.setLargeIcon(icon)
                }
            }
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVibrate(longArrayOf(0, 100, 100, 100))
            .setOnlyAlertOnce(true)
            .apply {
                NotificationUtils.setFullScreenIntent(this, context, notificationManager)
                // Every promotion notification posts under the fixed id 1100, so a newer one
                // replaces whatever promotion notification is still showing rather than stacking.
                notificationManager.notify(1100, build())
            }

        // Data report
        if (promotionName == PromotionName.TimerFirst) {
            DataReportUtils.reportEvent("noti_vip_24new_timer_show")
        } else {
            // Event name is built from the promotion's event name and the step index, e.g.
            // eventName "x" and index 2 give "vip_x_notif2_show".
            DataReportUtils.reportEvent("vip_${promotionName.eventName}_notif${notificationInfo.index}_show")
        }
    }

    @JvmStatic
    fun onAlarmReceived(context: Context, intent: Intent) {
        val notificationManager =
            NotificationUtils.getNotificationManager(context) ?: return

        val promotionName = intent.getStringExtra("promotion_name")
        // Absent extra yields -1, which matches no step index.
        val notificationIndex = intent.getIntExtra("promotion_notification_index", -1)
        val promoName = PromotionName.parseFrom(promotionName) ?: return
        if (promoName == PromotionName.TimerFirst) {
            // Verify it's for current promotion
            val currentPromotion = PromotionManager.activePromotion
            // A TimerFirst alarm still fires when TimerSecond is the active promotion, so the
            // timer notification survives the switch to the second stage; any other mismatch drops
            // the alarm.
            if (currentPromotion == null
                || (promoName != currentPromotion.getPromotionName()
                        && currentPromotion.getPromotionName() != PromotionName.TimerSecond)
            ) {
                return
            }

            // Get notification info
            val notificationInfo = currentPromotion.getSteps().find { it.index == notificationIndex }
                ?: return

            showNotification(context, notificationManager, promoName, notificationInfo)
        } else {
            // Verify it's for current promotion
            val currentPromotion = PromotionManager.activePromotion
            if (currentPromotion == null || promoName != currentPromotion.getPromotionName()) {
                return
            }

            // Get notification info
            val notificationInfo = currentPromotion.getSteps().find { it.index == notificationIndex }
                ?: return

            showNotification(context, notificationManager, promoName, notificationInfo)
        }
    }

    @JvmStatic
    fun openFromIntent(activity: Activity, intent: Intent) {
        val promotionName = intent.getStringExtra("promotion_name")
        val notificationIndex = intent.getIntExtra("promotion_notification_index", -1)
        // An unknown or missing promotion name ends here without reporting or opening anything.
        var promoName = PromotionName.parseFrom(promotionName) ?: return
        if (promoName == PromotionName.TimerFirst) {
            // The timer notification opens whichever promotion is currently active
            PromotionManager.activePromotion?.getPromotionName()?.let { promoName = it }
            DataReportUtils.reportEvent("noti_vip_24new_timer_click")
        } else {
            DataReportUtils.reportEvent("vip_${promoName.eventName}_notif${notificationIndex}_click")
        }
        val targetUri = CalendarLinkRouter.buildPromotionUri(
            promoName.name, notificationIndex
        )
        CalendarLinkRouter.openUrlOrSplash(activity, targetUri.toString())
    }

    fun cancelAlarm(promotionName: PromotionName, notificationInfo: NotificationInfo) {
        // The request code must equal the one used in scheduleAlarm, since the cancelled
        // PendingIntent is matched on request code and intent, not on extras.
        val requestCode = promotionName.getRequestCode(notificationInfo.index)
        val context = MainApplication.getInstance() ?: return
        val alarmManager = NotificationUtils.getAlarmManager(context) ?: return
        // No extras are injected here; extras play no part in PendingIntent matching, so this
        // still cancels the scheduled alarm.
        alarmManager.cancel(createAlarmPendingIntent(context, requestCode))
    }

    fun scheduleAlarm(
        promotionName: PromotionName,
        notificationInfo: NotificationInfo,
        triggerTime: Long,
    ) {
        val requestCode = promotionName.getRequestCode(notificationInfo.index)
        val context = MainApplication.getInstance() ?: return
        // The extras are added before getBroadcast so onAlarmReceived can read the promotion name
        // and step index back.
        val pendingIntent = createAlarmPendingIntent(context, requestCode) {
            putPromotionExtras(promotionName, notificationInfo, it)
        }
        val alarmManager = NotificationUtils.getAlarmManager(context) ?: return
        AlarmReminderManager.setAlarmSafely(
            alarmManager,
            triggerTime,
            pendingIntent,
            "promotion_pro_active:${promotionName.name}:${notificationInfo.index}"
        )
    }

    /**
     * Alarm intents share one target and type extra; the request code is what keeps alarms for
     * different promotions or steps apart.
     */
    fun createAlarmPendingIntent(
        context: Context, requestCode: Int, inject: ((Intent) -> Unit)? = null
    ): PendingIntent {
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra(
            "notification_type", "pro_active"
        )
        // Add promotion info to intent
        inject?.invoke(alarmIntent)

        // The trailing !! turns a null result into a crash rather than a silent missing alarm.
        return PendingIntent.getBroadcast(
            context, requestCode, alarmIntent, PendingIntentFlags.defaultFlags()
        )!!
    }

    /**
     * IMPORTANCE_HIGH together with PRIORITY_MAX on the builder lets the notification pop up on
     * all API levels.
     */
    fun createChannel(notificationManager: NotificationManager) {
        val sdkInt = Build.VERSION.SDK_INT
        val name = "ProActive"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel =
            NotificationChannel("pro_active", name, importance).apply {
                description = name
                enableVibration(true)
                enableLights(true)
                setShowBadge(true)
                // Bubbles can only be allowed from API 29.
                if (sdkInt >= Build.VERSION_CODES.Q) {
                    setAllowBubbles(true)
                }
                // Public visibility shows the full content on the lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
        notificationManager.createNotificationChannel(channel)
    }

    private fun putPromotionExtras(
        promotionName: PromotionName, notificationInfo: NotificationInfo, intent: Intent,
    ) {
        intent.putExtra("promotion_name", promotionName.name)
        intent.putExtra("promotion_notification_index", notificationInfo.index)
    }

    fun createClickPendingIntent(
        context: Context,
        promotionName: PromotionName, notificationIndex: Int,
    ): PendingIntent {
        // Create intent for notification click
        val intent = Intent(context, NotificationClickReceiverActivity::class.java)
        intent.putExtra(
            "notification_type", "type_pro_active"
        )
        intent.putExtra("promotion_name", promotionName.name)
        intent.putExtra("promotion_notification_index", notificationIndex)
        // Create pending intent for click action
        return PendingIntent.getActivity(
            context,
            98021,
            intent,
            PendingIntentFlags.defaultFlags()
        )!!
    }
}
