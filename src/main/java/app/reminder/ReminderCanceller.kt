package app.reminder

import android.content.Context
import intent.ActivityUtils

/**
 * Cancels reminder alarms for a given id.
 */
object ReminderCanceller {
    /**
     * Each reminder id owns two alarms under distinct prefixes; both must be cancelled or one will
     * still fire.
     */
    fun cancelDailyReminders(context: Context?, id: String) {
        ActivityUtils.cancelAlarm(context, "daily_reminder$id")
        ActivityUtils.cancelAlarm(context, "daily_reminder2$id")
    }

    /**
     * Alarm tags are prefix plus id, so these prefixes must match the ones used when scheduling.
     */
    fun cancelEventAlarmReminders(context: Context?, id: String) {
        ActivityUtils.cancelAlarm(context, "event_reminder_alarm$id")
        ActivityUtils.cancelAlarm(context, "event_reminder_alarm_low$id")
    }

    fun cancelEventReminders(context: Context?, id: String) {
        ActivityUtils.cancelAlarm(context, "event_reminder$id")
        ActivityUtils.cancelAlarm(context, "event_reminder_low$id")
    }
}
