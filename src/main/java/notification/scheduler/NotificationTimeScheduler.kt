package notification.scheduler

import android.app.NotificationManager
import app.calendar.date.CalendarDates
import app.promotion.PromotionNotifier
import app.promotion2.ChainHandler
import app.promotion3.IndexedPromotion
import app.promotion.NotificationSchedule
import com.lorberio.promotion.data.NotificationInfo
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.utils.NotificationUtils
import java.util.Calendar
import kotlin.math.max

/**
 * Schedules the next page's notification at the configured hour and minute.
 */
class NotificationTimeScheduler: ChainHandler<IndexedPromotion> {

    override fun scheduleNext(
        context: IndexedPromotion,
        deltaMillis: Long
    ) {
        val notificationInfoList = context.indexInfo
        // In the default state only the notification with index 1 is sent, and only if the trigger
        // time falls before endMillis.
        if (context.isInDefault) {
            if (context.isNotificationShown(1)) {
                return
            }
            val info = notificationInfoList.firstOrNull { it.index == 1 } ?: return
            val triggerTime = System.currentTimeMillis() + deltaMillis
            if (triggerTime < context.endTime) {
                scheduleAt(context, info, triggerTime)
            }
        } else {
            if (!context.isActive) {
                return
            }
            val pageIndex = context.getCurrentPageIndex() ?: return
            // Notification indexes are one-based while page indexes are zero-based, so page 0 maps
            // to notification 1.
            if (context.isNotificationShown(pageIndex + 1)) {
                return
            }

            val currentTime = context.getPageStartTime(pageIndex) ?: return
            val info = notificationInfoList.firstOrNull { it.index == pageIndex + 1 } ?: return
            // Fires no earlier than one day after the page started, and never in the past: a page
            // started three days ago triggers now.
            val triggerTime = max(System.currentTimeMillis(), with(CalendarDates) { currentTime.addDaysToMillis(1) })
            scheduleAt(context, info, triggerTime)
        }
    }

    override fun cancelNotifications(context: IndexedPromotion) {
        context.getSteps().forEach { notification ->
            PromotionNotifier.cancelAlarm(context.promotionName, notification)
        }
    }

    /**
     * Moves targetTime to info.hour:info.minute, the same day if that time is still ahead, else
     * the next day.
     */
    fun scheduleAt(
        context: IndexedPromotion,
        info: NotificationSchedule,
        targetTime: Long
    ) {
        val notification = info.info ?: return
        val calendar = Calendar.getInstance().apply { timeInMillis = targetTime }
        val triggerHour = CalendarDates.getHour(calendar.timeInMillis)
        val triggerMinute = CalendarDates.getMinute(calendar.timeInMillis)

        when {
            triggerHour < info.hour -> {
                calendar.apply {
                    set(Calendar.HOUR_OF_DAY, info.hour)
                    set(Calendar.MINUTE, info.minute)
                }
                scheduleIfInRange(context, notification, calendar.timeInMillis)
            }

            triggerHour == info.hour && triggerMinute < info.minute -> {
                calendar.set(Calendar.MINUTE, info.minute)
                scheduleIfInRange(context, notification, calendar.timeInMillis)
            }

            // An exact minute match shows the notification at once instead of setting an alarm for
            // a time that is already here.
            triggerHour == info.hour && triggerMinute == info.minute -> {
                // If the app context or notification manager is missing, nothing is shown and
                // nothing is scheduled.
                val app = MainApplication.appContext ?: return
                val notificationManager: NotificationManager =
                    NotificationUtils.getNotificationManager(app) ?: return
                PromotionNotifier.showNotification(
                    app,
                    notificationManager,
                    context.promotionName,
                    notification
                )
            }

            else -> {
                calendar.apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                    set(Calendar.HOUR_OF_DAY, info.hour)
                    set(Calendar.MINUTE, info.minute)
                }
                scheduleIfInRange(context, notification, calendar.timeInMillis)
            }
        }
    }

    fun scheduleIfInRange(
        context: IndexedPromotion,
        info: NotificationInfo,
        time: Long
    ) {
        // Alarms at or after endMillis are dropped silently.
        if (time < context.endTime) {
            PromotionNotifier.scheduleAlarm(context.promotionName, info, time)
        }
    }

}
