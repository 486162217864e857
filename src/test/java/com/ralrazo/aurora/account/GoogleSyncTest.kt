/*
 * Exercises Google Calendar and Google Tasks accounts against a local server whose root is stored
 * under google_api_root in setUp and cleared in tearDown. answerSignIn taps the calendars page's
 * row and completes AppAuth by feeding its management activity a redirect with a code and the
 * request's state. signIn then opens the account page that the calendars page starts, and import
 * taps that page's sync button. Each test checks the app's managers, the data centres the views
 * read, and the requests and items the server recorded. tearDown removes the test account from
 * both managers, since those stores outlive the application.
 */
package com.ralrazo.aurora.account

import com.ralrazo.aurora.ComposeFrames
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CalendarsSettingAdapter
import app.eventedit.ItemSpec
import calendar.agenda.calendarplanner.agendaplanner.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.activity.TaskEditActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.google.GoogleCalendarHelper
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskHelper
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitFor
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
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

/**
 * Google Calendar and Google Tasks against a loopback stand-in of Google's hosts: the
 * calendars page signs in through AppAuth (the test answers the browser step with Google's
 * redirect), the account page imports the account's calendars and events or task lists and
 * tasks, an event made in the editor or a task made in the app is uploaded, and signing out removes the account's
 * events.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class GoogleSyncTest {
    /**
     * The account id that the server is created with, that signIn expects as google_account_id,
     * and that findAccount and the accountId filters look for.
     */
    private val sub = "google-sync-test-user"
    private lateinit var server: LocalGoogleServer

    @Before
    fun setUp() {
        // This runs before any activity is built, as in the other account tests.
        ComposeFrames.resume()
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        // AppAuth signs in through a browser; Robolectric's device has none.
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        // Installs a package whose single activity handles http and https VIEW intents with the
        // BROWSABLE and DEFAULT categories. This gives AppAuth a browser to hand the sign-in to.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = browser.packageName
            applicationInfo = ApplicationInfo().apply { packageName = browser.packageName }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        })
        // The activity must exist before an intent filter can be attached to it.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
        server = LocalGoogleServer(sub, "Grace Tester", "grace@example.com")
        // Points the app's Google calls at the local server; answerSignIn relies on this when it
        // checks that the token endpoint starts with server.root.
        SharedPrefUtils.putString("google_api_root", server.root)
        NetworkMonitor.NetworkStateCallback(app).updateConnectionState()
    }

    @After
    fun tearDown() {
        // The account stores are app statics that outlive this test's application.
        GoogleCalendarHelper.findAccount(sub)?.let { GoogleManager.removeAccount(it) }
        GoogleTaskHelper.findAccount(sub)?.let { GoogleTaskManager.removeAccount(it) }
        // Storing null clears the override for later tests.
        SharedPrefUtils.putString("google_api_root", null)
        server.close()
    }

    /**
     * Builds one Google Calendar event resource with a confirmed status, an etag and RFC 3339
     * start and end times. The values are pasted into the JSON unescaped, so a summary must not
     * contain a quote.
     */
    private fun event(id: String, summary: String, start: String, end: String) = JsonParser.parseString(
        """{"id":"$id","status":"confirmed","summary":"$summary","etag":"\"1\"",
           "start":{"dateTime":"$start"},"end":{"dateTime":"$end"}}"""
    ).asJsonObject

    /**
     * A task in needsAction status, meaning not yet completed; a parent property added by a caller
     * makes it a subtask.
     */
    private fun task(id: String, title: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("title", title)
        addProperty("status", "needsAction")
    }

    /**
     * Taps the calendars page's Google row (columns 5 calendars, 15 tasks) and answers AppAuth's
     * browser step as Google does after the user signs in.
     */
    private fun answerSignIn(columns: Int): SettingCalendarsActivity {
        val page = Robolectric.buildActivity(SettingCalendarsActivity::class.java).setup().get()
        val adapter = page.findViewById<RecyclerView>(R.id.calendars_rv).adapter as CalendarsSettingAdapter
        // The wanted row is the first ItemSpec for the given columns that has no valid account
        // yet. indexOfFirst gives -1 when there is none, and the assert below reports that.
        val row = adapter.dataList.indexOfFirst { it is ItemSpec && it.columns == columns && !it.isValid }
        assertTrue("the page offers to add a Google account", row >= 0)
        // Calls the adapter's listener directly with the row's item and position, as a tap on the
        // row does.
        adapter.itemClickListener.onItemClick(adapter.dataList[row], row)

        // The app starts AppAuth's management activity for a result. Its intent holds the
        // serialized request under authRequest, which supplies the redirect URI and the state.
        val authStart = shadowOf(page).nextStartedActivityForResult
        assertEquals(AuthorizationManagementActivity::class.java.name, authStart.intent.component?.className)
        val request = AuthorizationRequest.jsonDeserialize(authStart.intent.getStringExtra("authRequest")!!)
        assertTrue(request.configuration.tokenEndpoint.toString().startsWith(server.root))
        val auth = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, authStart.intent).setup()
        // The redirect carries a fixed code and the request's own state; AppAuth refuses a
        // response whose state does not match.
        val redirect = Uri.parse("${request.redirectUri}?code=signed-in-code&state=${request.state}")
        // Pausing, delivering the response intent and resuming replays the browser handing its
        // redirect back to the still-running management activity, which then finishes with the
        // result.
        auth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(page, redirect)).resume()
        assertTrue(auth.get().isFinishing)
        // The original request intent is passed back with the result, so the page's
        // onActivityResult matches it to its request.
        shadowOf(page).receiveResult(authStart.intent, shadowOf(auth.get()).resultCode, shadowOf(auth.get()).resultIntent)
        return page
    }

    /** Signs in and returns the account page that the calendars page opens for the new account. */
    private fun signIn(columns: Int): SettingCalendarsActivityAccount {
        val page = answerSignIn(columns)
        val next = waitFor {
            // generateSequence drains every started intent until null, skipping any started before
            // the account page. waitFor repeats the drain until that page's intent turns up.
            generateSequence { shadowOf(page).nextStartedActivity }
                .firstOrNull { it.component?.className == SettingCalendarsActivityAccount::class.java.name }
        }
        assertNotNull("the account page opens after the sign-in", next)
        // account_create puts the page in create mode, in which import expects the page to close
        // when done.
        assertTrue(next!!.getBooleanExtra("account_create", false))
        assertEquals(sub, next.getStringExtra("google_account_id"))
        // The returned page is a fresh activity built from the intent the calendars page started.
        return Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, next).setup().get()
    }

    /** The account page's main button imports; in create mode the page closes when done. */
    private fun import(page: SettingCalendarsActivityAccount) {
        // The same button is the page's import in create mode and its Sync now otherwise.
        page.findViewById<View>(R.id.account_sync).performClick()
        assertNotNull("the import finishes", waitFor { page.isFinishing.takeIf { it } })
        // In create mode, finishing with RESULT_OK is what the calendars page receives.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    private fun signedInCalendarAccount(): SettingCalendarsActivityAccount {
        // The server holds one calendar, "team", with one event of one hour in UTC.
        server.addCalendar("team", "Team Sync",
            event("launch1", "Launch review", "2026-12-16T10:00:00Z", "2026-12-16T11:00:00Z"))
        val page = signIn(5)
        assertTrue(GoogleCalendarHelper.findAccount(sub) != null)
        // The account page lists the calendar read from the server before anything is imported.
        assertTrue(page.dataList.any { it is com.ralrazo.aurora.database.google.data.GoogleCalendar && it.summary == "Team Sync" })
        import(page)
        return page
    }

    @Test
    fun calendarsAndEventsComeInAndAnEventMadeInTheAppGoesUp() {
        signedInCalendarAccount()
        // takeIf turns an empty list into null, so waitFor keeps polling until the import has
        // stored the account's events.
        val events = waitFor { GoogleManager.getEventList().filter { it.accountId == sub }.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Launch review"), events!!.map { it.summary })
        // The calendar views' data holds it too.
        assertNotNull(waitFor { EventDataCenter.getEventList(true, false).firstOrNull { it.title == "Launch review" } })

        // An event made in the editor in the account's calendar while the account page's Sync now
        // reads the account: the server holds the read (its handler waits) until the editor has saved.
        val team = GoogleManager.getCalendars(false).first { it.accountId == sub && it.summary == "Team Sync" }
        // clear() zeroes every field first, so the start is exactly on the hour in the default
        // zone.
        val start = java.util.Calendar.getInstance().apply { clear(); set(2026, 11, 17, 10, 0) }.timeInMillis
        synchronized(server) {
            // A non-create account page for events, whose button runs a sync that reads the
            // account from the server.
            accountPage("event").findViewById<View>(R.id.account_sync).performClick()
            // Waiting until the thread named HTTP-Dispatcher is BLOCKED shows that the sync's read
            // is stuck entering the server's monitor, held here. The editor therefore saves while
            // the read is outstanding, and leaving the block lets the read finish.
            assertNotNull(waitFor { Thread.getAllStackTraces().keys.firstOrNull { it.name == "HTTP-Dispatcher" && it.state == Thread.State.BLOCKED } })
            makeEventInEditor(team.groupUniqueId, "Budget planning", start)
        }

        // The server's stored items for the team calendar are polled until the new summary
        // appears.
        val uploaded = waitFor { server.items("calendar/v3/calendars/team/events").firstOrNull { it["summary"]?.asString == "Budget planning" } }
        assertNotNull("the new event is stored on the server: ${server.requests}", uploaded)
        // The request log holds method and path, so this proves the event was created with POST
        // rather than some other call.
        assertTrue(server.requests.contains("POST /calendar/v3/calendars/team/events"))
        // The app's copy takes the id the server gave it.
        val id = uploaded!!["id"].asString
        // The app's copy is found by the id the server assigned.
        assertNotNull(waitFor { GoogleManager.getEventList().firstOrNull { it.eventId == id } })

        // Deleting the server's event in the app deletes it there and takes it out of the views.
        val launch = EventDataCenter.getEventList(true, false).first { it.title == "Launch review" }
        // Deleting goes through the reminder helper with the event the views hold.
        EventReminderHelper.deleteEvent(RuntimeEnvironment.getApplication(), launch)
        // The request must name the server's id launch1 in the path.
        assertNotNull(waitFor { server.requests.firstOrNull { it == "DELETE /calendar/v3/calendars/team/events/launch1" } })
        assertTrue(server.items("calendar/v3/calendars/team/events").none { it["id"].asString == "launch1" })
        // This is checked without waiting, so the event must already be out of the views once the
        // server's DELETE has been seen.
        assertTrue(EventDataCenter.getEventList(true, false).none { it.title == "Launch review" })
    }

    @Test
    fun tasksComeInATaskMadeInTheAppGoesUpAndSignOutRemovesThem() {
        // The server holds one task list with a single open task.
        server.addTaskList("errands", "Errands", task("stamps1", "Renew the library card"))
        import(signIn(15))
        // takeIf on a non-empty list again makes waitFor poll until the import has stored the
        // task.
        val tasks = waitFor { GoogleTaskManager.rootTasks.filter { it.accountId == sub }.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Renew the library card"), tasks!!.map { it.title })
        // The tasks tab's data holds it too.
        assertNotNull(waitFor { TaskDataCenter.getTaskList(true).firstOrNull { it.title == "Renew the library card" } })

        // The list's id is handed to the editor as task_group_sync_id, so the new task is created
        // in that Google list.
        val errands = GoogleTaskManager.taskGroupList.first { it.accountId == sub && it.title == "Errands" }
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskEditActivity::class.java)
            .putExtra("task_edit_quick", true)
            .putExtra("task_group_sync_id", errands.taskGroupId)
        // The quick flag goes with the quick Done button that the test taps.
        val editor = Robolectric.buildActivity(TaskEditActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.task_edit_title).setText("Post the parcel")
        editor.findViewById<View>(R.id.task_edit_done_quick).performClick()

        // The server's tasks for the errands list are polled until the new title appears.
        val uploaded = waitFor { server.items("tasks/v1/lists/errands/tasks").firstOrNull { it["title"]?.asString == "Post the parcel" } }
        assertNotNull("the new task is stored on the server: ${server.requests}", uploaded)
        assertTrue(server.requests.contains("POST /tasks/v1/lists/errands/tasks"))
        // The app's copy takes the id the server gave it.
        val id = uploaded!!["id"].asString
        // The app's task is matched on the Google task id the server assigned.
        assertNotNull(waitFor { TaskDataCenter.getTaskList(true).firstOrNull { it.taskGoogle?.taskId == id } })

        // Signs out from the task page of the account.
        signOut("task")
        assertTrue(GoogleTaskManager.taskGroupList.none { it.accountId == sub })
        // Both the list and every task tied to the account must be gone from the tasks tab's data.
        assertTrue(TaskDataCenter.getTaskList(true).none { it.taskGoogle?.accountId == sub })
    }

    @Test
    fun aSubtaskRemovedInTheAppIsDeletedOnTheServer() {
        // The two subtasks name move1 as their parent, so the app attaches them under Move house.
        server.addTaskList("errands", "Errands", task("move1", "Move house"),
            task("tape1", "Buy tape").apply { addProperty("parent", "move1") },
            task("box1", "Get boxes").apply { addProperty("parent", "move1") })
        import(signIn(15))
        // Requiring two subtasks waits until both are attached, not only the parent.
        val move = waitFor { TaskDataCenter.getTaskList(true).firstOrNull { it.title == "Move house" && it.subTaskList.size == 2 } }
        assertNotNull(move)

        // The editor saves the task without the removed subtask.
        move!!.subTaskList.removeAll { it.text == "Buy tape" }
        // Saving the changed task through the repository, as the editor does, is what must send
        // the deletion.
        EventRepository.updateTask(RuntimeEnvironment.getApplication(), move, true)

        // Only a DELETE for tape1 counts.
        assertNotNull("the subtask is deleted on the server: ${server.requests}",
            waitFor { server.requests.firstOrNull { it == "DELETE /tasks/v1/lists/errands/tasks/tape1" } })
        // The sibling box1 stays, so only the removed subtask was deleted.
        assertTrue(server.items("tasks/v1/lists/errands/tasks").any { it["id"].asString == "box1" })
    }

    @Test
    fun aRefusedSignInAddsNoAccount() {
        // The server refuses the sign-in; the app reports it with a toast using the same failure
        // title string the CalDAV dialog uses.
        server.refuseSignIn = true
        val page = answerSignIn(5)
        val failed = page.getString(R.string.calendars_icloud_fail_title)
        assertNotNull("the sign-in failure is shown", waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == failed } })
        // A refused sign-in stores no account and never asks for the calendar list.
        assertNull(GoogleCalendarHelper.findAccount(sub))
        assertFalse(server.requests.any { it.contains("calendarList") })
    }

    /** The signed-in account's page, as the calendars page's account row opens it. */
    private fun accountPage(dataType: String): SettingCalendarsActivityAccount {
        // Account type 5 together with data_type and the account id opens the Google account's
        // calendar page or task page.
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingCalendarsActivityAccount::class.java)
            .putExtra("account_type", 5).putExtra("data_type", dataType).putExtra("google_account_id", sub)
        return Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, intent).setup().get()
    }

    /** The account page's more menu: Sign out, confirmed; the page closes with result 100. */
    private fun signOut(dataType: String) {
        val page = accountPage(dataType)
        page.findViewById<View>(R.id.account_more).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.sign_out).performClick()
        // The last dialog that is showing and has a confirm button is the sign-out confirmation.
        val confirm = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.dialog_confirm) != null }
        confirm.findViewById<View>(R.id.dialog_confirm).performClick()
        assertTrue(page.isFinishing)
        // Result code 100 is what the page reports after a sign-out.
        assertEquals(100, shadowOf(page).resultCode)
    }

    @Test
    fun signOutRemovesTheAccountsEvents() {
        signedInCalendarAccount()
        assertNotNull(waitFor { EventDataCenter.getEventList(true, false).firstOrNull { it.title == "Launch review" } })
        // Offline, an event made in the editor waits in the account for its upload; it goes too.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        val team = GoogleManager.getCalendars(false).first { it.accountId == sub && it.summary == "Team Sync" }
        val start = java.util.Calendar.getInstance().apply { clear(); set(2026, 11, 18, 9, 0) }.timeInMillis
        makeEventInEditor(team.groupUniqueId, "Offsite agenda", start)
        // This is checked right after the editor closes, without waiting.
        assertTrue(GoogleManager.getEventList().any { it.summary == "Offsite agenda" })

        signOut("event")
        // The account, its events and its calendars must all be gone from the Google manager.
        assertFalse(GoogleCalendarHelper.getAccounts().any { it.id == sub })
        assertTrue(GoogleManager.getEventList().none { it.accountId == sub })
        assertTrue(GoogleManager.getCalendars(true).none { it.accountId == sub })
        // The calendar views no longer hold its events.
        assertTrue(EventDataCenter.getEventList(true, false).none { it.eventGoogle?.accountId == sub })
    }
}
