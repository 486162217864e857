package com.ralrazo.aurora.notification.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateFormat
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.AppContext
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.model.ReminderInfo
import com.ralrazo.aurora.utils.NotificationUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.setFullScreenIntent
import intent.AppLogger
import intent.PendingIntentFlags
import java.util.Calendar

/**
 * Sets the AlarmManager alarms of event and task reminders and the daily refresh, and posts the
 * reminder notification when such an alarm goes off. The alarms are broadcasts of
 * [ACTION_REMINDER] and [ACTION_REFRESH] to this package, which [AlarmReceiver] takes (as
 * ActivityUtils.cancelAlarm addresses its alarms); a reminder travels in the extras. Which
 * reminders went off is kept in the "alarm_reminders" preferences, so a refresh never sets an
 * alarm again for a reminder that was already handled.
 */
object AlarmReminderManager {
    private const val TAG = "AlarmReminderManager"
    private const val PREFS = "alarm_reminders"
    private const val KEY_HANDLED = "handled"
    private const val KEY_SHOWN = "shown"
    private const val KEY_PENDING = "pending"

    /** A handled entry older than this is dropped when the set is written. */
    private const val KEEP_MILLIS = 3L * 24 * 60 * 60 * 1000

    const val ACTION_REMINDER = "calendar.action.REMINDER"
    const val ACTION_REFRESH = "calendar.action.REFRESH_REMINDERS"
    const val ACTION_SNOOZE = "calendar.action.SNOOZE_REMINDER"
    const val REFRESH_REQUEST_CODE = 98100

    /** A reminder whose alarm is set and has not gone off yet. */
    class PendingReminder(val reminderInfo: ReminderInfo, val requestCode: Int)

    private val pendingReminders = LinkedHashMap<Int, PendingReminder>()

    private fun context(): Context? = AppContext.get()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun handledKey(uniqueId: String, alarmTime: Long) = "$uniqueId|$alarmTime"

    private fun shownKey(uniqueId: String, eventTime: Long, reminderTime: Long) = "$uniqueId|$eventTime|$reminderTime"

    /** Request codes keep the alarms of different reminders apart; the same reminder reuses its code. */
    fun requestCode(info: ReminderInfo): Int = handledKey(info.uniqueId, info.reminderTime).hashCode()

    /**
     * Sets an exact alarm where the system allows it, else an inexact one; a refused or failing
     * alarm is reported, never thrown.
     */
    @JvmStatic
    fun setAlarmSafely(alarmManager: AlarmManager, triggerTime: Long, pendingIntent: PendingIntent, tag: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            }
            AppLogger.log(TAG, "set alarm $tag at $triggerTime")
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }

    private const val CLICK_ACTIVITY = "com.ralrazo.aurora.activity.NotificationClickReceiverActivity"

    fun createReminderIntent(context: Context, info: ReminderInfo): Intent =
        Intent(ACTION_REMINDER).setPackage(context.packageName).apply {
            putExtra("type", info.type)
            putExtra("event_sync_id", info.eventSyncId)
            putExtra("task_sync_id", info.taskSyncId)
            putExtra("task_context", info.taskContext)
            putExtra("group_id", info.groupId)
            putExtra("reminder_time", info.reminderTime)
            putExtra("reminder_time_actual", info.reminderTimeActual)
            putExtra("task_time", info.taskTime)
            putExtra("ringtone_type", info.taskRingtoneType)
            putExtra("screen_lock_status", info.screenLockStatus)
            putExtra("location", info.location)
            putExtra("contact_label", info.contactLabel)
            putExtra("birthday", info.birthday)
            putExtra("holiday", info.holiday)
            putExtra("count_down", info.countDown)
            putExtra("all_day", info.allDay)
            if (info.dayOffset != null) putExtra("day_offset", info.dayOffset)
        }

    /** The reminder an alarm or snooze intent carries, or null when it carries none. */
    fun readReminder(intent: Intent): ReminderInfo? {
        if (ACTION_REMINDER != intent.action && ACTION_SNOOZE != intent.action) return null
        return ReminderInfo(
            intent.getIntExtra("type", 1),
            intent.getStringExtra("event_sync_id"),
            intent.getStringExtra("task_sync_id"),
            intent.getStringExtra("task_context"),
            intent.getStringExtra("group_id"),
            intent.getLongExtra("reminder_time", 0L),
            intent.getLongExtra("reminder_time_actual", 0L),
            intent.getLongExtra("task_time", 0L),
            intent.getIntExtra("ringtone_type", 0),
            intent.getIntExtra("screen_lock_status", 0),
            intent.getStringExtra("location"),
            intent.getStringExtra("contact_label"),
            intent.getBooleanExtra("birthday", false),
            intent.getBooleanExtra("holiday", false),
            intent.getBooleanExtra("count_down", false),
            intent.getBooleanExtra("all_day", false),
            if (intent.hasExtra("day_offset")) intent.getIntExtra("day_offset", 0) else null
        )
    }

    /**
     * Sets the alarm of one reminder at its reminderTime. With force false a reminder already
     * handled at that time is left alone.
     */
    @JvmStatic
    fun scheduleReminder(info: ReminderInfo, force: Boolean) {
        val context = context() ?: return
        if (!force && isReminderHandled(info.uniqueId, info.reminderTime)) return
        val alarmManager = NotificationUtils.getAlarmManager(context) ?: return
        val requestCode = requestCode(info)
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode, createReminderIntent(context, info), PendingIntentFlags.defaultFlags()
        )
        setAlarmSafely(alarmManager, info.reminderTime, pendingIntent, "reminder:${info.uniqueId}")
        synchronized(pendingReminders) {
            pendingReminders[requestCode] = PendingReminder(info, requestCode)
            val stored = HashSet(prefs(context).getStringSet(KEY_PENDING, emptySet())!!)
            stored.add(requestCode.toString())
            prefs(context).edit().putStringSet(KEY_PENDING, stored).apply()
        }
    }

    /** The reminder of this event or task whose alarm is still waiting, if any. */
    @JvmStatic
    fun findPendingReminder(data: EventData): PendingReminder? = synchronized(pendingReminders) {
        pendingReminders.values.firstOrNull { it.reminderInfo.uniqueId == data.uniqueId }
    }

    /** True once the alarm of this event or task at alarmTime went off. */
    @JvmStatic
    fun isReminderHandled(uniqueId: String, alarmTime: Long): Boolean {
        val context = context() ?: return false
        return prefs(context).getStringSet(KEY_HANDLED, emptySet())!!.contains(handledKey(uniqueId, alarmTime))
    }

    /**
     * True when the reminder at reminderTime of the occurrence at eventTime was already shown, so
     * an event spread over several dates (a regional holiday) reminds only once.
     */
    @JvmStatic
    fun isReminderSkipped(uniqueId: String, eventTime: Long, reminderTime: Long): Boolean {
        val context = context() ?: return false
        return prefs(context).getStringSet(KEY_SHOWN, emptySet())!!.contains(shownKey(uniqueId, eventTime, reminderTime))
    }

    /** Records that the alarm of info went off, and whether its notification was shown. */
    fun markHandled(context: Context, info: ReminderInfo, shown: Boolean) {
        synchronized(pendingReminders) { pendingReminders.remove(requestCode(info)) }
        val now = System.currentTimeMillis()
        val prefs = prefs(context)
        val handled = keepRecent(prefs.getStringSet(KEY_HANDLED, emptySet())!!, now)
        handled.add(handledKey(info.uniqueId, info.reminderTime))
        val edit = prefs.edit().putStringSet(KEY_HANDLED, handled)
        if (shown) {
            val shownSet = keepRecent(prefs.getStringSet(KEY_SHOWN, emptySet())!!, now)
            shownSet.add(shownKey(info.uniqueId, info.taskTime, info.reminderTimeActual))
            edit.putStringSet(KEY_SHOWN, shownSet)
        }
        edit.apply()
    }

    /** Keeps the entries whose last time field is at most KEEP_MILLIS old. */
    private fun keepRecent(set: Set<String>, now: Long): HashSet<String> =
        set.filterTo(HashSet()) { (it.substringAfterLast('|').toLongOrNull() ?: 0L) > now - KEEP_MILLIS }

    /** Cancels every waiting reminder alarm. */
    private fun cancelPending(context: Context) {
        val alarmManager = NotificationUtils.getAlarmManager(context) ?: return
        val (pending, stored) = synchronized(pendingReminders) {
            val list = pendingReminders.values.toList()
            pendingReminders.clear()
            val codes = HashSet(prefs(context).getStringSet(KEY_PENDING, emptySet())!!)
            prefs(context).edit().remove(KEY_PENDING).apply()
            list to codes
        }
        for (code in stored) {
            val storedIntent = PendingIntent.getBroadcast(
                context, code.toIntOrNull() ?: continue,
                Intent(ACTION_REMINDER).setPackage(context.packageName),
                PendingIntentFlags.defaultFlags()
            )
            alarmManager.cancel(storedIntent)
        }
        for (reminder in pending) {
            val pendingIntent = PendingIntent.getBroadcast(
                context, reminder.requestCode, createReminderIntent(context, reminder.reminderInfo),
                PendingIntentFlags.defaultFlags()
            )
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Sets the alarms of today's reminders again from the events and tasks: AlarmReceiver reads
     * them (EventRepository sets each one of today while it builds the list) and sets the refresh
     * at the next midnight. Waiting alarms are cancelled first, so a reminder removed since does
     * not go off.
     */
    @JvmStatic
    fun refreshAlarms() {
        val context = context() ?: return
        cancelPending(context)
        context.sendBroadcast(Intent(ACTION_REFRESH).setPackage(context.packageName))
    }

    /** After the events or their calendars changed. */
    @JvmStatic
    fun rescheduleAll() = refreshAlarms()

    /** After calendars were shown or hidden. */
    @JvmStatic
    fun rescheduleReminders() = refreshAlarms()

    /** Sets the alarm that refreshes the reminders at the start of the next day. */
    @JvmStatic
    fun scheduleRefresh(context: Context) {
        val alarmManager = NotificationUtils.getAlarmManager(context) ?: return
        val next = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val intent = Intent(ACTION_REFRESH).setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(
            context, REFRESH_REQUEST_CODE, intent, PendingIntentFlags.defaultFlags()
        )
        setAlarmSafely(alarmManager, next, pendingIntent, "refresh")
    }

    /**
     * A reminder alarm went off. An alarm set ahead of its reminder only checks it again: the
     * alarm at the due time takes its place. Otherwise the reminder is posted.
     */
    fun onReminderAlarm(context: Context, intent: Intent) {
        val info = readReminder(intent) ?: return
        if (info.reminderTimeActual > info.reminderTime
            && info.reminderTimeActual > System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS
        ) {
            markHandled(context, info, false)
            scheduleReminder(info.copy(reminderTime = info.reminderTimeActual), false)
            return
        }
        markHandled(context, info, true)
        showReminder(context, info)
    }

    /**
     * Posts the reminder on the "event_reminder" channel, or "event_reminder_alarm" when it rings
     * as an alarm (ringtone type 1); a tap opens NotificationClickReceiverActivity, which leads to
     * the event or task.
     */
    private fun showReminder(context: Context, info: ReminderInfo) {
        val notificationManager = NotificationUtils.getNotificationManager(context) ?: return
        val alarm = info.taskRingtoneType == 1
        val channelId = if (alarm) "event_reminder_alarm" else "event_reminder"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId, if (alarm) "Alarm" else "Reminder", NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(channel)
        }
        val isTask = info.type == 2
        val clickIntent = Intent().setClassName(context, CLICK_ACTIVITY)
            .putExtra("notification_type", if (isTask) "type_task_reminder" else "type_event_reminder")
            .putExtra("event_sync_id", info.eventSyncId)
            .putExtra("task_id", info.taskSyncId)
            .putExtra("group_sync_id", info.groupId)
            .putExtra("event_date_click", info.taskTime)
        val notificationId = requestCode(info)
        val contentIntent = PendingIntent.getActivity(
            context, notificationId, clickIntent, PendingIntentFlags.defaultFlags()
        )
        val time = if (info.allDay) {
            context.getString(R.string.event_all_day)
        } else {
            DateFormat.getTimeFormat(context).format(info.taskTime)
        }
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.logo_noti_small)
            .setContentTitle(info.taskContext)
            .setContentText(if (info.location.isNullOrEmpty()) time else "$time, ${info.location}")
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(if (alarm) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_REMINDER)
            .setWhen(info.reminderTimeActual)
        if (alarm || info.screenLockStatus == 1) {
            builder.setFullScreenIntent(context, notificationManager)
        }
        if (SharedPrefUtils.isSnoozeEnable()) {
            val snoozeIntent = createReminderIntent(context, info).setAction(ACTION_SNOOZE)
            val snoozePi = PendingIntent.getBroadcast(context, notificationId, snoozeIntent, PendingIntentFlags.defaultFlags())
            builder.addAction(0, context.getString(R.string.notification_action_snooze), snoozePi)
        }
        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
            DataReportUtils.reportEvent(if (isTask) AnalyticsEvents.notifTasktremindShow else AnalyticsEvents.notifEventremindShow)
        } catch (e: SecurityException) {
            DataReportUtils.reportError(e)
        }
    }

    /**
     * The Snooze button of a reminder notification: the notification goes, EventRepository gives
     * the event or task a snooze time the snooze duration of the settings from now, and the
     * refresh sets the alarm of that snooze.
     */
    fun onSnooze(context: Context, intent: Intent) {
        val info = readReminder(intent) ?: return
        NotificationManagerCompat.from(context).cancel(requestCode(info))
        EventRepository.snoozeReminders(context, arrayListOf(info), 1, if (info.taskRingtoneType == 1) 2 else 0)
        refreshAlarms()
    }
}
