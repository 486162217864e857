package com.ralrazo.aurora.account

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.activity.YahooLoginActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.yahoo.YahooManager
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * Yahoo from its sign-in page: an empty field is refused, a wrong password gets the sign-in
 * failure dialog, and the right one opens the account page, whose import brings the account's two
 * events onto their days; an event made in the editor in the Yahoo calendar is uploaded; signing
 * out takes the account's events off the calendar, one made offline too. Yahoo's
 * CalDAV host is this machine: the app's CalDAV client is routed to radicale.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class YahooSyncTest {
    private val user = "yuki"
    private lateinit var server: LocalCaldavServer
    private lateinit var routes: LoopbackRoutes

    @Before
    fun setUp() {
        ComposeFrames.resume()
        ShadowEnvironment.addExternalDir("sdcard")
        server = LocalCaldavServer(user)
        routes = LoopbackRoutes(mapOf("caldav.calendar.yahoo.com" to server.port))
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
    }

    @After
    fun tearDown() {
        // The account and its calendars are app statics that outlive this test's application.
        YahooManager.removeAccount(user)
        routes.close()
        server.close()
    }

    private fun signIn(id: String, password: String): YahooLoginActivity {
        val login = Robolectric.buildActivity(YahooLoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.yahoo_et_id).text = id
        login.findViewById<TextView>(R.id.yahoo_et_password).text = password
        login.findViewById<View>(R.id.yahoo_connect).performClick()
        return login
    }

    @Test
    fun anEmptyFieldIsRefused() {
        val login = signIn("", "secret")
        val tip = login.getString(R.string.yahoo_input_error_tip)
        assertNotNull(waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == tip } })
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aWrongPasswordGetsTheFailureDialog() {
        val login = signIn(user, "wrong")
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_title) != null } }
        assertNotNull("a failure dialog is shown", dialog)
        assertEquals(login.getString(R.string.calendars_yahoo_fail_title), dialog!!.findViewById<TextView>(R.id.dialog_title).text.toString())
        val desc = dialog.findViewById<TextView>(R.id.dialog_desc).text.toString()
        assertTrue(desc, desc.startsWith(login.getString(R.string.calendars_yahoo_fail_desc_401)))
        assertNull("no account page opens", shadowOf(login).nextStartedActivity)
    }

    @Test
    fun retryOnTheServerBusyDialogSignsInAgain() {
        // The server is busy for the first sign-in: every request is answered 503.
        ServerBusy().use { busy ->
            val login = signIn(user, "secret")
            val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_title) != null } }
            assertNotNull("a failure dialog is shown", dialog)
            assertEquals(login.getString(R.string.calendars_yahoo_fail_desc_503), dialog!!.findViewById<TextView>(R.id.dialog_desc).text.toString())
            busy.close()
            buttonReading(dialog, login.getString(R.string.general_retry)).performClick()
            assertNotNull("the retried sign-in opens the account page", waitFor { shadowOf(login).nextStartedActivity })
        }
    }

    /** Signs in and imports the account from its page; its events show on their days. */
    private fun importAccount() {
        val login = signIn(user, "secret")
        val next: Intent? = waitFor { shadowOf(login).nextStartedActivity }
        assertNotNull("the account page opens after the sign-in", next)
        assertEquals(7, next!!.getIntExtra("account_type", 0))
        val page = Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, next).setup().get()
        page.findViewById<View>(R.id.account_sync).performClick()
        assertNotNull("the import finishes", waitFor { page.isFinishing.takeIf { it } })

        for (event in server.events) {
            assertNotNull(event.title, waitFor { eventsOnDayOf(event.startMillis).firstOrNull { it.title == event.title && it.isYahoo } })
        }
    }

    @Test
    fun importBringsTheEventsAndAnEditorEventIsUploaded() {
        importAccount()

        val work = YahooManager.getAllCalendars().first { it.accountId == user && it.displayName == "Work" }
        val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 16, 10, 0) }.timeInMillis
        makeEventInEditor(work.groupUniqueId, "Quarterly planning", start)
        assertNotNull("the new event is stored on the server", waitFor { server.storedEvent("SUMMARY:Quarterly planning") })
        assertTrue(eventsOnDayOf(start).any { it.title == "Quarterly planning" && it.isYahoo })
    }

    @Test
    fun anUploadedEventStaysInTheAccountAsSynced() {
        importBringsTheEventsAndAnEditorEventIsUploaded()
        // Once the server has it, the event stays in the account with no upload pending.
        assertNotNull(waitFor {
            YahooManager.getEventList(false).firstOrNull {
                it.accountId == user && it.toIcsFileContent().contains("SUMMARY:Quarterly planning") && it.editStatus == 0
            }
        })
    }

    @Test
    fun signOutRemovesItsEventsOneMadeOfflineToo() {
        importAccount()
        // Offline, the event made in the editor waits in the account for its upload.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        val work = YahooManager.getAllCalendars().first { it.accountId == user && it.displayName == "Work" }
        val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 17, 9, 0) }.timeInMillis
        makeEventInEditor(work.groupUniqueId, "Offsite agenda", start)
        assertNotNull(waitFor { eventsOnDayOf(start).firstOrNull { it.title == "Offsite agenda" && it.isYahoo } })

        signOutOnAccountPage(Intent().putExtra("account_type", 7).putExtra("yahoo_username", user))
        assertTrue(YahooManager.getAllCalendars().none { it.accountId == user })
        val titles = server.events.map { it.title } + "Offsite agenda"
        assertTrue(EventDataCenter.getEventList(true, false).none { it.isYahoo && it.title in titles })
    }
}
