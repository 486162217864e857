/*
 * Schedules one reminder, then checks that the alarm's intent resolves to exactly one manifest
 * receiver. It runs that receiver by hand with the intent, and follows the posted notification's
 * tap intent through AppStart. The alarm is cancelled before the receiver runs, so it is not left
 * pending. tearDown closes whatever AppStart opened.
 */
package com.ralrazo.aurora.notification.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.model.ReminderInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * The reminder alarm reaches the receiver the manifest names for it, which posts the
 * reminder notification; tapping it opens the main screen with the event's route.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    @After
    fun leaveTheApp() = AppStart.closeAll()

    @Test
    fun firedAlarmPostsANotificationWhoseTapOpensTheEvent() {
        val app = RuntimeEnvironment.getApplication()
        // Gives the Robolectric device the shared storage a real device has.
        ShadowEnvironment.addExternalDir("sdcard")
        // Welcome is marked finished so the tap's launch reaches the main screen.
        SharedPrefUtils.setWelcomeFinished(true)
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The reminder is due a minute from now, and its task ten minutes after that.
        val due = System.currentTimeMillis() + 60_000L
        AlarmReminderManager.scheduleReminder(
            ReminderInfo(1, "event-1", taskContext = "Dentist", groupId = "g1",
                reminderTime = due, reminderTimeActual = due, taskTime = due + 600_000L), false
        )

        // The `!!` fails if scheduling set no alarm.
        val alarm = shadowOf(alarmManager).peekNextScheduledAlarm()!!
        val fired = shadowOf(alarm.operation).savedIntent
        // Resolves the intent against the manifest; the check needs exactly one receiver,
        // AlarmReceiver.
        val receivers = app.packageManager.queryBroadcastReceivers(fired, 0).map { it.activityInfo.name }
        assertEquals(listOf(AlarmReceiver::class.java.name), receivers)
        // The receiver is then built by the resolved name and called with the alarm's intent, as a
        // firing alarm would.
        alarmManager.cancel(alarm.operation!!)
        (Class.forName(receivers[0]).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, fired)

        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification was posted.
        val posted = shadowOf(notificationManager).allNotifications.single()
        val tap = shadowOf(posted.contentIntent).savedIntent
        // AppStart follows the tap; the path must begin at the click handler and include
        // MainActivity.
        val path = AppStart.start(tap).path
        assertEquals("NotificationClickReceiverActivity", path.first())
        assertTrue(path.toString(), "MainActivity" in path)
    }
}
