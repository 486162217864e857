package com.ralrazo.aurora.notification.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.NoticeAndRingtoneSetActivity
import com.ralrazo.aurora.activity.SettingSnoozeActivity
import com.ralrazo.aurora.activity.SettingsRows
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The Snooze button of a reminder notification sets the reminder's alarm again at now plus
 * the snooze duration chosen in Settings > Notification > Snooze; with snoozing off the
 * notification has no Snooze button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SnoozeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Alarms are set for today's reminders only (the next day's at midnight): a zone where the
        // day has hours left keeps the reminder and its snooze on the day they are set.
        TimeZone.setDefault(TimeZone.getTimeZone(if (LocalTime.now(ZoneOffset.UTC).hour in 3..20) "UTC" else "GMT+12:00"))
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        SharedPrefUtils.setSnoozeEnable(true)
        SharedPrefUtils.setSnoozeDuration(10L)
        TestDatabase.close()
    }

    /** Settings > Notification > Snooze, as the settings rows open it. */
    private fun snoozePage(): SettingSnoozeActivity {
        val settings = SettingsRows.settings().get()
        val notice = SettingsRows.open(settings, "notification", NoticeAndRingtoneSetActivity::class.java)
        return SettingsRows.open(notice, "snooze", SettingSnoozeActivity::class.java)
    }

    /** An event whose reminder is due in half a minute; the reminder refresh sets its alarm. */
    private fun eventDueSoon(title: String): EventBean {
        val before = 20 * 60_000L
        val start = System.currentTimeMillis() + before + 30_000L
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                this.title = title
                reminders = EventReminders(arrayListOf(before))
            }
        )
        AlarmReminderManager.refreshAlarms()
        SettingsRows.idle()
        return EventRepository.getEvents().single { it.title == title }
    }

    private fun alarmsOf(event: EventBean) = shadowOf(alarmManager).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.getStringExtra("event_sync_id") == event.uniqueId }

    /** Lets the event's alarm go off: the receiver the manifest names takes its broadcast. */
    private fun fire(event: EventBean): Notification? {
        val alarm = alarmsOf(event).single()
        alarmManager.cancel(alarm.operation!!)
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        return shadowOf(notificationManager).allNotifications
            .firstOrNull { shadowOf(it).contentTitle?.toString() == event.title }
    }

    @Test
    fun snoozeSetsTheAlarmAgainAfterTheChosenDuration() {
        SettingsRows.tap(snoozePage(), "snooze_duration")
        SettingsRows.chooseInDialog(app.getString(R.string.general_n_minutes, 15))
        assertEquals(15L, SharedPrefUtils.getSnoozeDuration())

        val event = eventDueSoon("Snooze test: dentist")
        val posted = fire(event)!!
        val snooze = posted.actions.single { it.title == app.getString(R.string.notification_action_snooze) }
        val tapped = System.currentTimeMillis()
        AlarmReceiver().onReceive(app, shadowOf(snooze.actionIntent).savedIntent)
        SettingsRows.idle()

        assertTrue(shadowOf(notificationManager).allNotifications.none { shadowOf(it).contentTitle?.toString() == event.title })
        val again = alarmsOf(event).single().triggerAtTime
        assertTrue("alarm at $again, snoozed at $tapped", again in tapped + 15 * 60_000L..System.currentTimeMillis() + 15 * 60_000L)
    }

    @Test
    fun withSnoozeOffTheReminderHasNoSnoozeButton() {
        SettingsRows.flip(snoozePage(), "snooze_enable")
        assertEquals(false, SharedPrefUtils.isSnoozeEnable())

        val posted = fire(eventDueSoon("Snooze test: no snooze"))!!
        assertTrue(posted.actions.isNullOrEmpty())
    }
}
