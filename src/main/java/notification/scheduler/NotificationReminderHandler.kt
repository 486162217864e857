package notification.scheduler

import app.promotion.PromotionNotifier
import app.promotion2.ChainHandler
import app.promotion3.TimeWindowPromotion
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.utils.SharedPrefUtils
import reminder.ReminderTimeUtils

/**
 * Schedules reminder alarms inside a promotion's time window.
 */
class NotificationReminderHandler: ChainHandler<TimeWindowPromotion> {

    override fun cancelNotifications(context: TimeWindowPromotion) {
        context.notifications?.forEach {
            PromotionNotifier.cancelAlarm(context.promotionName, it)
        }
    }

    override fun scheduleNext(
        context: TimeWindowPromotion,
        delta: Long
    ) {
        val notifications = context.notifications ?: return

        if (context.isInDefault) {
            // Only TimerFirst gets a reminder in the default state, at an offset from
            // getOffsetMillis(23) plus the stored notification time, and only if that is still
            // ahead.
            if (context.promotionName == PromotionName.TimerFirst) {
                val startTime = ReminderTimeUtils.getOffsetMillis(23) + SharedPrefUtils.getNotificationTime()
                if (startTime > System.currentTimeMillis()) {
                    notifications.firstOrNull { it.index == 2 }?.let {
                        PromotionNotifier.scheduleAlarm(context.promotionName, it, startTime)
                    }
                }
            }
        } else if (context.isActive) {
            val endTime = context.getStartTime() ?: return
            // Notification 1 fires getOffsetMillis(12) before the end and notification 2 fires
            // getOffsetMillis(1) before it; each is skipped once its time has passed.
            val oneHourBefore = endTime - ReminderTimeUtils.getOffsetMillis(12)
            val tenMinutesBefore = endTime - ReminderTimeUtils.getOffsetMillis(1)
            if (oneHourBefore > System.currentTimeMillis()) {
                notifications.firstOrNull { it.index == 1 }?.apply {
                    PromotionNotifier.scheduleAlarm(context.promotionName, this, oneHourBefore)
                }
            }
            if (tenMinutesBefore > System.currentTimeMillis()) {
                notifications.firstOrNull { it.index == 2 }?.apply {
                    PromotionNotifier.scheduleAlarm(context.promotionName, this, tenMinutesBefore)
                }
            }
        }
    }

}
