package com.ralrazo.aurora.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.icloud.ical.ICloudResult
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.activity.ICloudLoginActivity
import com.ralrazo.aurora.activity.IcloudPassTipActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.icloud.ICloudCalendarHelper
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.model.ICloudAccount
import com.ralrazo.aurora.helper.MultipleDateCopyStore
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * iCloud from its sign-in page: an empty field is refused, a wrong password gets the sign-in
 * failure dialog, and the right one opens the account page, whose import brings the account's two
 * events onto their days; an event made in the editor in the iCloud calendar is uploaded; signing
 * out takes the account's calendars and events off the calendar. iCloud's
 * hosts are this machine: the app's CalDAV client is routed to LocalICloudServer, which keeps the
 * calendars in radicale.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ICloudSyncTest {
    private val user = "ian"
    private lateinit var storage: LocalCaldavServer
    private lateinit var icloud: LocalICloudServer
    private lateinit var routes: LoopbackRoutes

    @Before
    fun setUp() {
        ComposeFrames.resume()
        ShadowEnvironment.addExternalDir("sdcard")
        // iCloud keeps events in calendars of their own: the calendar offers VEVENT only.
        storage = LocalCaldavServer(user, """{"tag": "VCALENDAR", "D:displayname": "Work", "C:supported-calendar-component-set": "VEVENT", "ICAL:calendar-color": "#1BADF8FF"}""")
        icloud = LocalICloudServer(storage.url)
        routes = LoopbackRoutes(mapOf("caldav.icloud.com" to icloud.port, icloud.partitionHost to icloud.port))
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
    }

    @After
    fun tearDown() {
        // The account and its calendars are app statics that outlive this test's application.
        ICloudCalendarHelper.removeAccount(user)
        ICloudManager.dbHelper.saveCalendarsAndEvents(ICloudAccount(user, ""), emptyList(), emptyList())
        routes.close()
        icloud.close()
        storage.close()
    }

    private fun signIn(id: String, password: String): ICloudLoginActivity {
        val login = Robolectric.buildActivity(ICloudLoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.icloud_apple_et_id).text = id
        login.findViewById<TextView>(R.id.icloud_apple_et_password).text = password
        login.findViewById<View>(R.id.icloud_apple_connect).performClick()
        return login
    }

    @Test
    fun anEmptyFieldIsRefused() {
        val login = signIn(user, "")
        val tip = login.getString(R.string.icloud_input_error_tip)
        assertNotNull(waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == tip } })
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aWrongPasswordGetsTheFailureDialog() {
        val login = signIn(user, "wrong")
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_title) != null } }
        assertNotNull("a failure dialog is shown", dialog)
        assertEquals(login.getString(R.string.calendars_icloud_fail_title), dialog!!.findViewById<TextView>(R.id.dialog_title).text.toString())
        val desc = dialog.findViewById<TextView>(R.id.dialog_desc).text.toString()
        assertTrue(desc, desc.startsWith(login.getString(R.string.calendars_icloud_fail_desc_401)))
        assertNull("no account page opens", shadowOf(login).nextStartedActivity)
    }

    @Test
    fun checkDetailOnTheFailureDialogOpensThePasswordTip() {
        val login = signIn(user, "wrong")
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_title) != null } }
        assertNotNull("a failure dialog is shown", dialog)
        buttonReading(dialog!!, login.getString(R.string.calendars_icloud_check_detail)).performClick()
        assertEquals(IcloudPassTipActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
    }

    @Test
    fun reportOnTheFailureDialogWritesTheReportMail() {
        // FileProvider keeps each authority's folders in a static map, which outlives Robolectric's
        // per-test data folder; the mail's log attachment is shared through it.
        org.robolectric.util.ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        val login = Robolectric.buildActivity(ICloudLoginActivity::class.java).setup().get()
        login.showLoginErrorDialog(ICloudResult(false, ICloudAccount(user, "secret"), "response 500 Server Error"))
        buttonReading(ShadowDialog.getLatestDialog(), login.getString(R.string.general_report)).performClick()
        val mail = waitFor { shadowOf(login).nextStartedActivity }
        assertNotNull("Report writes the report mail", mail)
        val subject = mail!!.getStringExtra(Intent.EXTRA_SUBJECT).orEmpty()
        assertTrue(subject, subject.contains("iCloudSignIn_feedback"))
    }

    @Test
    fun importBringsTheEventsAndAnEditorEventIsUploaded() {
        val login = signIn(user, "secret")
        val next: Intent? = waitFor { shadowOf(login).nextStartedActivity }
        assertNotNull("the account page opens after the sign-in", next)
        assertEquals(4, next!!.getIntExtra("account_type", 0))
        val page = Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, next).setup().get()
        page.findViewById<View>(R.id.account_sync).performClick()
        assertNotNull("the import finishes", waitFor { page.isFinishing.takeIf { it } })

        for (event in storage.events) {
            assertNotNull(event.title, waitFor { eventsOnDayOf(event.startMillis).firstOrNull { it.title == event.title && it.isICloud } })
        }

        val work = ICloudManager.getCalendars(false).first { it.userName == user && it.displayName == "Work" }
        val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 16, 10, 0) }.timeInMillis
        makeEventInEditor(work.groupUniqueId, "Keynote rehearsal", start)
        assertNotNull("the new event is stored on the server", waitFor { storage.storedEvent("SUMMARY:Keynote rehearsal") })
        assertTrue(eventsOnDayOf(start).any { it.title == "Keynote rehearsal" && it.isICloud })
    }

    @Test
    fun anEditorEventStaysATimedEvent() {
        importBringsTheEventsAndAnEditorEventIsUploaded()
        val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 16, 10, 0) }.timeInMillis
        // The app writes a timed event's start as TZID=...;VALUE=DATE-TIME; read back, it keeps its time.
        val made = eventsOnDayOf(start).first { it.title == "Keynote rehearsal" && it.isICloud }
        assertFalse("the event made at 10:00 is not all-day", made.allDay)
        assertEquals(start, made.startTime.time)
    }

    @Test
    fun aCopyWaitingForItsUploadIsStoredAsWaiting() {
        importBringsTheEventsAndAnEditorEventIsUploaded()
        val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 16, 10, 0) }.timeInMillis
        val made = eventsOnDayOf(start).first { it.title == "Keynote rehearsal" && it.isICloud }
        val work = ICloudManager.getCalendars(false).first { it.userName == user && it.displayName == "Work" }
        // The server is busy, so the copy's upload does not go through.
        val busy = ServerBusy()
        try {
            val copy = EventBean(made, true).apply { title = "Keynote rehearsal copy"; iCalUID = "" }
            runBlocking { MultipleDateCopyStore.saveEvent(RuntimeEnvironment.getApplication(), work, copy) }
            // Read back as the app reads its events at a start, the copy still waits for its upload.
            val stored = AppDatabase.getInstance().getICloudEventDao().getAllEvents()
                .first { it.toIcsFileContent().contains("SUMMARY:Keynote rehearsal copy") }
            assertEquals(1, stored.sortOrder)
        } finally {
            busy.close()
            ICloudManager.dbHelper.queryEvents(true).filter { it.toIcsFileContent().contains("SUMMARY:Keynote rehearsal copy") }
                .forEach { ICloudManager.dbHelper.deleteEvent(it) }
        }
    }

    @Test
    fun signOutRemovesTheCalendarsAndEvents() {
        importBringsTheEventsAndAnEditorEventIsUploaded()
        signOutOnAccountPage(Intent().putExtra("account_type", 4).putExtra("icloud_username", user))
        assertNull(ICloudCalendarHelper.findAccount(user))
        assertTrue(ICloudManager.getCalendars(true).none { it.userName == user })
        // The calendar views no longer hold its events, the one made in the app included.
        assertTrue(EventDataCenter.getEventList(true, false).none { it.eventICloud?.userName == user })
    }
}
