package com.ralrazo.aurora.account

import android.Manifest
import android.provider.CalendarContract
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.waitFor
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.util.TimeZone

/**
 * The phone's calendar: with the calendar permission granted, the events of the device's
 * calendar provider show on their day once the app comes to the front.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PhoneCalendarTest {

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @After
    fun tearDown() {
        // The data centre outlives this test's application: the phone's events leave it, as they do
        // once the calendar permission is withdrawn.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        var reloaded = false
        EventManagerLocal.loadLocalEvents(app) { reloaded = true }
        waitFor { reloaded.takeIf { it } }
    }

    @Test
    fun thePhonesEventsShowInTheApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val phone = Robolectric.setupContentProvider(PhoneCalendarProvider::class.java, CalendarContract.AUTHORITY)
        val start = java.util.Calendar.getInstance(TimeZone.getDefault()).apply { clear(); set(2026, 11, 22, 10, 0) }.timeInMillis
        phone.addEvent(phone.addCalendar("LOCAL", "phone-test@device", "Phone test", 0xFF3F51B5.toInt()), "Phone dentist", start, start + 3_600_000L)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The process lifecycle tells the app's calendar sync that the app is in front (Robolectric
        // has no process lifecycle of its own).
        MainApplication.instance!!.getEventSync()!!.onResume(main)

        val shown = waitFor {
            EventDataCenter.getCalendarMap(20261222, 20261222, addTask = false)[20261222]
                ?.schemes?.firstOrNull { (it.eventData as? EventBean)?.title == "Phone dentist" }
        }
        assertNotNull("the phone's event is on its day", shown)
    }
}
