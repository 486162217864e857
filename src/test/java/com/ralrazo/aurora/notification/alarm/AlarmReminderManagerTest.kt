package com.ralrazo.aurora.notification.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import app.AppContext
import com.ralrazo.aurora.model.ReminderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A scheduled reminder sets its alarm at the reminder time; the alarm going off (its broadcast as
 * AlarmReceiver hands it on) posts the reminder notification, which opens
 * NotificationClickReceiverActivity. An alarm set ahead of its reminder posts nothing and sets the
 * alarm at the due time instead.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmReminderManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        AppContext.init(app)
    }

    private fun reminder(alarmTime: Long, dueTime: Long) = ReminderInfo(
        1, "event-1", taskContext = "Dentist", groupId = "g1",
        reminderTime = alarmTime, reminderTimeActual = dueTime, taskTime = dueTime + 600_000L
    )

    private fun fireNextAlarm() {
        val alarm = shadowOf(alarmManager).peekNextScheduledAlarm()!!
        alarmManager.cancel(alarm.operation!!)
        AlarmReminderManager.onReminderAlarm(app, shadowOf(alarm.operation).savedIntent)
    }

    @Test
    fun scheduledReminderSetsAlarmAndFiringPostsNotification() {
        val due = System.currentTimeMillis() + 60_000L
        AlarmReminderManager.scheduleReminder(reminder(due, due), false)

        val alarm = shadowOf(alarmManager).peekNextScheduledAlarm()!!
        assertEquals(due, alarm.triggerAtTime)
        assertEquals(AlarmReminderManager.ACTION_REMINDER, shadowOf(alarm.operation).savedIntent.action)

        fireNextAlarm()
        val posted = shadowOf(notificationManager).allNotifications
        assertEquals(1, posted.size)
        assertEquals("Dentist", shadowOf(posted[0]).contentTitle.toString())
        assertEquals("event_reminder", posted[0].channelId)
        val click = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals("com.ralrazo.aurora.activity.NotificationClickReceiverActivity", click.component!!.className)
        assertEquals("event-1", click.getStringExtra("event_sync_id"))
        assertTrue(AlarmReminderManager.isReminderHandled("event-1", due))
    }

    @Test
    fun alarmAheadOfReminderSetsTheDueAlarmInsteadOfNotifying() {
        val now = System.currentTimeMillis()
        val due = now + 3_600_000L
        AlarmReminderManager.scheduleReminder(reminder(due - 1_800_001L, due), false)

        fireNextAlarm()
        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        assertEquals(due, shadowOf(alarmManager).peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun aReminderSetBeforeTheAppRestartedIsCancelledByTheRefresh() {
        val due = System.currentTimeMillis() + 3_600_000L
        AlarmReminderManager.scheduleReminder(reminder(due, due), false)
        assertEquals(due, shadowOf(alarmManager).peekNextScheduledAlarm()!!.triggerAtTime)

        // The process is restarted: the alarm stays set in the system, the app's memory is new.
        val waiting = AlarmReminderManager::class.java.getDeclaredField("pendingReminders")
            .apply { isAccessible = true }.get(AlarmReminderManager) as MutableMap<*, *>
        waiting.clear()
        // The event was deleted since; the refresh that follows cancels the waiting alarms.
        AlarmReminderManager.refreshAlarms()

        assertTrue(shadowOf(alarmManager).scheduledAlarms.none {
            shadowOf(it.operation).savedIntent.action == AlarmReminderManager.ACTION_REMINDER
        })
    }
}
