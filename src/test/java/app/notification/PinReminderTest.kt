/*
 * Turns the pinned reminder on and off through the real settings screens under Robolectric, then
 * reads the posted notification back from the shadow notification manager. Each test starts and
 * ends with the preference off and a test database open, so neither pinned state nor saved events
 * carry over between tests. The count of today's events is found by inflating the notification's
 * remote views and parsing the digits in its title.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.NoticeAndRingtoneSetActivity
import com.ralrazo.aurora.activity.RoutineNoticeSetActivity
import com.ralrazo.aurora.activity.SettingsRows
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * The pinned reminder (Settings > Notification > Routine notices > notification bar) posts an
 * ongoing notification that counts today's events, and takes it away when turned off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PinReminderTest {
    /**
     * These are getters rather than stored values, so each access reads the application of the
     * test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        // Resetting the preference here means the test's first flip turns the reminder on rather
        // than off.
        SharedPrefUtils.setPinReminderOn(false)
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        SharedPrefUtils.setPinReminderOn(false)
        TestDatabase.close()
    }

    /**
     * Returns null when nothing with this id is posted, which is how a removed pin shows.
     */
    private fun pinned(): Notification? = shadowOf(notificationManager).getNotification(102)

    /** The count of today's events the pinned notification's title shows. */
    private fun countShown(): Int {
        // Applies the remote views into a throwaway parent so that the title view can be looked up
        // by id.
        val view = pinned()!!.contentView.apply(app, FrameLayout(app))
        val title = view.findViewById<TextView>(R.id.pr_title).text.toString()
        // The no-event text carries no number. Any other title yields its first run of digits, so
        // a title holding 3 gives 3.
        if (title == app.getString(R.string.today_no_event)) return 0
        return Regex("\\d+").find(title)!!.value.toInt()
    }

    @Test
    fun pinningPostsAnOngoingNotificationCountingTodaysEvents() {
        val settings = SettingsRows.settings().get()
        val notice = SettingsRows.open(settings, "notification", NoticeAndRingtoneSetActivity::class.java)
        val routine = SettingsRows.open(notice, "routineNotice", RoutineNoticeSetActivity::class.java)

        SettingsRows.flip(routine, "pinReminder")
        assertTrue(SharedPrefUtils.isPinReminderOn())
        assertTrue(pinned()!!.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val before = countShown()

        // Noon today keeps the one-hour event inside today in the default zone, whatever the
        // current time is.
        val noon = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
        }.timeInMillis
        val zone = java.util.TimeZone.getDefault().id
        // The event is saved directly. The pin is then turned off and on again so that a fresh
        // notification is posted and counts it.
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(noon, zone), EventDateTime(noon + 3_600_000L, zone)).apply {
                title = "Pin test: standup"
            }
        )
        SettingsRows.flip(routine, "pinReminder")
        // Turning the pin off removes the notification entirely, so no notification with its id
        // remains.
        assertNull(pinned())
        SettingsRows.flip(routine, "pinReminder")
        assertEquals(before + 1, countShown())
    }
}
