package com.ralrazo.aurora.notification.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.promotion.PromotionNotifier
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.firebase.DataReportUtils

/**
 * Receives the alarms AlarmReminderManager and PromotionNotifier set: the refresh of the reminder
 * alarms, an event or task reminder, the Snooze button of a reminder, and the promotion steps.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("pro_active" == intent.getStringExtra("notification_type")) {
            PromotionNotifier.onAlarmReceived(context, intent)
            return
        }
        when (intent.action) {
            AlarmReminderManager.ACTION_REMINDER -> AlarmReminderManager.onReminderAlarm(context, intent)
            AlarmReminderManager.ACTION_SNOOZE -> AlarmReminderManager.onSnooze(context, intent)
            AlarmReminderManager.ACTION_REFRESH -> {
                try {
                    // Building the list sets the alarm of each reminder that falls on today.
                    EventRepository.getReminderList()
                } catch (e: Exception) {
                    DataReportUtils.reportError(e)
                }
                AlarmReminderManager.scheduleRefresh(context)
            }
        }
    }
}
