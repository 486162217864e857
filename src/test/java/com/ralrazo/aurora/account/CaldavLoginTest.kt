package com.ralrazo.aurora.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.CaldavLoginActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.helper.EventOptHelper
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Generic CalDAV (J25) against a local radicale: signing in lists the account's calendars on the
 * account page, importing brings the calendar and its event into the app, and a wrong password is
 * refused with the sign-in failure dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CaldavLoginTest {
    private lateinit var server: LocalCaldavServer

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        server = LocalCaldavServer()
        // The app learns of the network from its connectivity callback.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
    }

    @After
    fun tearDown() {
        server.close()
    }

    private fun signIn(password: String): CaldavLoginActivity {
        val login = Robolectric.buildActivity(CaldavLoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.caldav_et_id).text = "alice"
        login.findViewById<TextView>(R.id.caldav_et_password).text = password
        login.findViewById<TextView>(R.id.caldav_et_server).text = server.url
        login.findViewById<View>(R.id.caldav_connect).performClick()
        return login
    }

    @Test
    fun signInListsCalendarsAndImportBringsEvents() {
        val login = signIn("secret")
        val next: Intent? = waitFor { shadowOf(login).nextStartedActivity }
        assertNotNull("the account page opens after the sign-in", next)
        assertEquals(SettingCalendarsActivityAccount::class.java.name, next!!.component?.className)
        assertEquals(6, next.getIntExtra("account_type", 0))

        val page = Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, next).setup().get()
        val listed = page.dataList.filterIsInstance<CaldavCalendar>().map { it.displayName }
        assertEquals(listOf("Work"), listed)

        page.findViewById<View>(R.id.account_sync).performClick()
        waitFor { page.isFinishing.takeIf { it } }
        assertTrue(page.isFinishing)
        assertTrue(CaldavManager.calendarList.any { it.displayName == "Work" && it.userName == "alice" })
        val events = waitFor { CaldavManager.getEvents(false).takeIf { it.isNotEmpty() } }
        assertTrue(events!!.any { it.icsLines.contains("Radicale standup") })
    }

    @Test
    fun anEventMadeInTheAppReachesTheServer() {
        signInListsCalendarsAndImportBringsEvents()
        val work = CaldavManager.calendarList.first { it.displayName == "Work" && it.userName == "alice" }
        val start = 1_797_415_200_000L // 2026-12-16 10:00 UTC
        val event = EventBean("", System.currentTimeMillis(), 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC"))
            .apply { title = "Budget review" }
        EventOptHelper.addEvent(RuntimeEnvironment.getApplication(), event, work)

        val stored = waitFor {
            File(server.dir, "store/collection-root/alice/work").listFiles()
                ?.firstOrNull { it.isFile && it.readText().contains("SUMMARY:Budget review") }
        }
        assertNotNull("the new event is stored on the server", stored)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = signIn("wrong")
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_title) != null } }
        assertNotNull("a failure dialog is shown", dialog)
        val title = dialog!!.findViewById<TextView>(R.id.dialog_title).text.toString()
        assertEquals(login.getString(R.string.calendars_icloud_fail_title), title)
        assertNull("no account page opens", shadowOf(login).nextStartedActivity)
    }
}
