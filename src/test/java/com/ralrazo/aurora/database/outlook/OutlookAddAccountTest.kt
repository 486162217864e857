/*
 * Runs the add-Outlook-account flow under Robolectric. LocalMsalClient signs in, and
 * LocalGraphServer answers Graph calls at the root stored under graph_api_root. The shadow package
 * manager reports a debug signature. The calendars page's add row then signs in and starts
 * SettingCalendarsActivityAccount with the account id. That page must show the user name and the
 * server's calendar, and its sync button must store the account as an event group so that the
 * server's event is fetched. A random key in every id keeps the test from matching state it did
 * not create.
 */
package com.ralrazo.aurora.database.outlook

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CalendarsSettingAdapter
import app.eventedit.ItemSpec
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowEnvironment
import outlook.auth.OutlookAuthManager
import java.util.UUID

/**
 * Adding an Outlook account from the calendars page: the page lists Outlook in a build not
 * signed with the release keys; its Outlook row signs in through MSAL, the account's calendars are
 * read from Graph, and the account page shows the account and its calendars and keeps them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [OutlookAddAccountTest.DebugSignedPackageManager::class])
class OutlookAddAccountTest {
    /** The app as a build of these sources installs it: signed with a debug key, not the release key. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    class DebugSignedPackageManager : ShadowApplicationPackageManager() {
        @Implementation
        override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? =
            super.getPackageInfo(packageName, flags)?.apply {
                // Every package lookup gets a single signature made from a fixed string's bytes,
                // replacing the signing info Robolectric reports.
                signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("debug-key".toByteArray()))) }
            }
    }

    /**
     * Eight characters of a random UUID make the account, group, calendar and event names unique
     * to this test instance.
     */
    private val key = UUID.randomUUID().toString().take(8)
    private val msal = LocalMsalClient()
    private val account = LocalMsalClient.Account("account-$key", "user-$key@outlook.test")
    private val server = LocalGraphServer("group-$key", "calendar-$key")

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // Graph calls are pointed at the local server before any Outlook code runs.
        SharedPrefUtils.putString("graph_api_root", server.root)
        // NetworkMonitor's connection state is refreshed from Robolectric's before the sign-in.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        msal.pickedOnSignIn = account
        // The sign-in will pick this account. Cached accounts are cleared, so none left from an
        // earlier test is used.
        OutlookAuthManager.setClientApp(msal.client)
        OutlookAuthManager.setAccounts(null)
    }

    @After
    fun tearDown() {
        // Undoes the shared state: the timer is stopped, this test's account removed, the MSAL
        // client and accounts cleared and the server closed.
        OutlookManager.stopTimer()
        OutlookManager.removeAccount(account.id)
        OutlookAuthManager.setClientApp(null)
        OutlookAuthManager.setAccounts(null)
        server.close()
    }

    @Test
    fun theOutlookRowSignsInAndTheAccountPageShowsTheAccountAndItsCalendars() {
        server.addEvent("remote-$key", "Kickoff $key", "2026-12-20T09:00:00", "2026-12-20T10:00:00")
        val page = Robolectric.buildActivity(SettingCalendarsActivity::class.java).setup().get()
        val adapter = page.findViewById<RecyclerView>(R.id.calendars_rv).adapter as CalendarsSettingAdapter
        // The first row whose ItemSpec has columns 3 and is not valid, which the assertion message
        // treats as the offer to add an Outlook account.
        val row = adapter.dataList.indexOfFirst { it is ItemSpec && it.columns == 3 && !it.isValid }
        assertTrue("the page offers to add an Outlook account", row >= 0)
        adapter.itemClickListener.onItemClick(adapter.dataList[row], row)

        // waitFor polls because the sign-in finishes asynchronously. Each poll drains the started
        // intents until the account page's intent appears.
        val next = waitFor {
            generateSequence { shadowOf(page).nextStartedActivity }
                .firstOrNull { it.component?.className == SettingCalendarsActivityAccount::class.java.name }
        }
        assertNotNull("the account page opens after the sign-in", next)
        assertEquals(account.id, next!!.getStringExtra("micro_account_id"))
        // The intent is handed to a new controller because Robolectric does not launch started
        // activities by itself.
        val accountPage = Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, next).setup().get()
        assertNotNull("the page shows the account",
            waitFor { accountPage.findViewById<TextView>(R.id.account_title).text.takeIf { it == account.username } })
        assertTrue(accountPage.dataList.any { it is OutlookCalendar && it.calendarId == "calendar-$key" })

        // Done keeps the calendars; the calendars page lists the account, whose events come in.
        accountPage.findViewById<View>(R.id.account_sync).performClick()
        // Sync must finish the page with RESULT_OK and add an event group whose label is the
        // account id.
        assertEquals(Activity.RESULT_OK, shadowOf(accountPage).resultCode)
        assertTrue(EventRepository.getEventGroups().any { it.columns == 3 && it.label == account.id })
        // The event arrives after the sync returns, so waitFor polls until OutlookManager holds
        // it.
        assertNotNull(waitFor { OutlookManager.getEvents(false).find { it.subject == "Kickoff $key" } })
    }
}
