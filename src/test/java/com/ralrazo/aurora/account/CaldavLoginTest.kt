package com.ralrazo.aurora.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.activity.CaldavLoginActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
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
import java.util.Calendar

/**
 * Generic CalDAV against a local radicale: signing in lists the account's calendars on the
 * account page, importing brings the calendar and its events onto their days, an event removed on
 * the server leaves with the next sync, an event made in the editor in the calendar reaches the
 * server, and a wrong password is refused with the sign-in failure dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CaldavLoginTest {
    private lateinit var server: LocalCaldavServer

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        ComposeFrames.resume()
        server = LocalCaldavServer()
        // The app learns of the network from its connectivity callback.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
    }

    @After
    fun tearDown() {
        // The account store is an app static that outlives this test's application.
        CaldavManager.calendarList.filter { it.userName == "alice" }.map { it.serverUrl }.distinct()
            .forEach { CaldavManager.removeAccount("alice", it) }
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
        val work = CaldavManager.calendarList.first { it.displayName == "Work" && it.userName == "alice" }
        // Each of the server's events shows on its day.
        for (event in server.events) {
            assertNotNull(event.title, waitFor { eventsOnDayOf(event.startMillis).firstOrNull { it.title == event.title && it.isCaldav } })
        }

        // An event removed on the server leaves the calendar with the next sync (the account page's sync button).
        val gone = server.events[1]
        assertTrue(server.storedEvent(gone.title)!!.delete())
        val account = Intent(RuntimeEnvironment.getApplication(), SettingCalendarsActivityAccount::class.java)
            .putExtra("account_type", 6).putExtra("caldav_username", "alice").putExtra("caldav_sever_url", work.serverUrl)
        Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, account).setup().get()
            .findViewById<View>(R.id.account_sync).performClick()
        val kept = server.events[0]
        assertNotNull("the removed event leaves its day, the other stays", waitFor {
            true.takeIf {
                eventsOnDayOf(gone.startMillis).none { it.title == gone.title } && eventsOnDayOf(kept.startMillis).any { it.title == kept.title }
            }
        })
    }

    @Test
    fun anEventMadeInTheEditorReachesTheServer() {
        signInListsCalendarsAndImportBringsEvents()
        val work = CaldavManager.calendarList.first { it.displayName == "Work" && it.userName == "alice" }
        val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 16, 10, 0) }.timeInMillis
        makeEventInEditor(work.groupUniqueId, "Budget review", start)

        assertNotNull("the new event is stored on the server", waitFor { server.storedEvent("SUMMARY:Budget review") })
        assertTrue(eventsOnDayOf(start).any { it.title == "Budget review" && it.isCaldav })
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
