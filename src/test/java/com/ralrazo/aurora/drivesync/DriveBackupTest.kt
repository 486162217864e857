/*
 * Runs the app's Drive sync end to end under Robolectric, against a local Drive server. setUp
 * points the Google API root at that server, has the network monitor read the connection state,
 * and signs in an account that holds the Drive app-data scope. The main test adds an event, a
 * task, a memo and a week-start setting, then starts a backup from the account-sync page.
 * cleanInstall then wipes the database, the preferences and the caches, and a second sync must
 * bring everything back; syncNow drives each sync by pumping the main looper until the listener
 * reports a finish. The other test signs in an account without the Drive scope, and the sync must
 * refuse to start.
 */
package com.ralrazo.aurora.drivesync

import com.ralrazo.aurora.composeRoot
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.clickableWith
import android.accounts.Account
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.AccountSyncActivity
import app.drive.DriveHolder
import app.drivesync.SyncListener
import app.drivesync.SyncManager
import app.drivesync.SyncResponse
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.DriveScopes
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.service.SyncBackService
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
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
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.UUID

/**
 * Drive backup: a sync with a signed-in Google account puts the events, tasks and memos in
 * the Drive app-data space (Drive's endpoints on a loopback port); a sync on a clean install brings
 * them back, and the synced settings with them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [LocalGoogleSignIn.ShadowGoogleSignIn::class, LocalGoogleSignIn.ShadowGoogleAuthUtil::class])
class DriveBackupTest {
    /**
     * Eight characters of a random UUID go into every title and account email, so the assertions
     * match only what this test created and not rows left over from other tests.
     */
    private val key = UUID.randomUUID().toString().take(8)
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and its own
     * empty file map; tearDown closes it.
     */
    private val server = LocalDriveServer()
    /**
     * This is a getter, so it reads the current application on each use rather than holding one
     * across tests.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // All of the sync's Google API calls go to the local server's root. tearDown clears this
        // key, and cleanInstall sets it again after wiping preferences.
        SharedPrefUtils.putString("google_api_root", server.root)
        // The network monitor reads the connection state before any sync is started.
        NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
        // The account carries DRIVE_APPDATA. anAccountWithoutDriveAccessDoesNotSync replaces it
        // with an account whose only scope is "email".
        LocalGoogleSignIn.account = GoogleSignInAccount.fromAccountAndScopes(
            Account("drive-$key@gmail.test", "com.google"), Scope(DriveScopes.DRIVE_APPDATA)
        )
    }

    @After
    fun tearDown() {
        // The backup test sets Monday as the first day of the week, so Sunday is put back for the
        // tests that follow.
        SharedPrefUtils.setFirstDayOfWeek(Calendar.SUNDAY)
        LocalGoogleSignIn.account = null
        // The Drive client is held in a static, so it is dropped here; the next test then builds a
        // client for its own account and server.
        DriveHolder.instance = null
        SharedPrefUtils.putString("google_api_root", null)
        server.close()
    }

    /** Starts a sync, or joins the one running, and waits for its finish on the main thread. */
    private fun syncNow(): SyncResponse {
        // The listener's finish callback sets this from work posted to the main looper, so it only
        // fills in while the loop below idles that looper.
        var response: SyncResponse? = null
        // In the backup test, the page's sync row has already started a sync, so this call joins
        // it. The assertion below requires startSync to return true in that case too.
        val started = SyncManager.startSync(context, object : SyncListener {
            override fun onSyncStart() {}
            override fun onSyncProgress(syncStep: SyncStep, process: Int, itemCount: Int, fullCount: Int) {}
            override fun onSyncFinish(syncResponse: SyncResponse) {
                response = syncResponse
            }
        })
        assertTrue("the sync starts", started)
        // The sync gets at most 60 s. Each turn runs the main looper's queued work, which delivers
        // callbacks such as the finish, then sleeps 50 ms so the background sync can progress.
        val end = System.currentTimeMillis() + 60_000
        while (response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // If the response is still null at the deadline, the finish callback never came.
        return response ?: throw AssertionError("the sync did not finish")
    }

    /**
     * A new install: an empty database, no preferences and no Drive client,
     * read by the managers as at start.
     */
    private fun cleanInstall() {
        // The cached Drive client is dropped first, so the restore builds a fresh one the way a
        // new install would.
        DriveHolder.instance = null
        // The open database is closed and its instance cleared before the file is deleted; the
        // next getInstance then opens a new, empty database.
        AppDatabase.instance?.close()
        AppDatabase.instance = null
        context.deleteDatabase("AppDatabase.db")
        // Every preferences file is cleared by name, and commit writes synchronously. The restore
        // therefore starts with none of the synced settings, and the week start is no longer
        // Monday.
        File(context.applicationInfo.dataDir, "shared_prefs").listFiles()?.forEach {
            context.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        // The settings cache is a static that outlives this test's application.
        (SyncPrefItemHelper::class.java.getDeclaredField("itemCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The new install is pointed at the same Drive server.
        SharedPrefUtils.putString("google_api_root", server.root)
        // The managers re-read the now empty database, as they do at app start, so their in-memory
        // lists hold none of the backed-up items.
        EventManagerApp.preloadEvents()
        TaskManagerApp.preloadTasks()
        MemoManager.preloadMemos()
    }

    private fun eventTitles() = EventManagerApp.getAllEvents(false).map { it.title }
    /**
     * Tasks are read straight from the DAO, and rows flagged delete are left out.
     */
    private fun taskTitles() = AppDatabase.getInstance().getTaskDao().getAllTasks().filter { !it.delete }.map { it.title }

    @Test
    fun backupThenRestoreOnACleanInstallBringsBackEventsTasksAndMemos() {
        val now = System.currentTimeMillis()
        // A one-hour event starting now, in UTC.
        EventManagerApp.addEvent(EventBean("", 0L, 0, EventDateTime(now, "UTC"), EventDateTime(now + 3_600_000, "UTC"))
            .apply { title = "Dentist $key" }, true)
        TaskManagerApp.addTask(TaskBean("", 0L).apply { title = "Buy milk $key" }, null)
        MemoManager.updateMemo(MemoEntity("Ideas $key", listOf(DiaryBodyText().apply { content = "plant trees" })))
        // The week start is a synced setting. After the restore it is checked in preferences, and
        // it is also checked as sfi_weekStart in the uploaded sync_config.json.
        SharedPrefUtils.setFirstDayOfWeek(Calendar.MONDAY)
        // What the main screen and the app's return to the foreground do.
        MainApplication.instance!!.getSharedState().apply { registerSyncCallback(); onForeground() }

        // Settings > account sync: the page's sync row starts the backup.
        val page = Robolectric.buildActivity(AccountSyncActivity::class.java).setup().get()
        // Half a second of main-looper time lets the Compose page compose and settle before its
        // semantics tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val root = composeRoot(page.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        // The OnClick action of the node labelled with the sync text is invoked directly, as a tap
        // on the row would invoke it.
        clickableWith(root, page.getString(R.string.general_sync))!!.config[SemanticsActions.OnClick].action!!.invoke()
        val backup = syncNow()
        // A null failedResult means the sync succeeded. The message carries the failure's value,
        // error info and stack trace so a failure can be diagnosed.
        assertNull("backup: ${backup.failedResult?.value} ${backup.failedResult?.syncErrorInfo} ${backup.failedResult?.syncErrorInfo?.cause?.stackTraceToString()}", backup.failedResult)
        // The backup must have uploaded a file named sync_config.json to the server's file map.
        assertTrue(server.files.values.any { it.meta["name"].asString == "sync_config.json" })
        shadowOf(Looper.getMainLooper()).idle()
        val shown = composeRoot(page.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        // After the looper runs, the page shows the last sync time, formatted the way
        // DateFormatUtils formats it.
        assertTrue("the page shows when the backup ran", hasText(shown, DateFormatUtils.formatDateTime(SharedPrefUtils.getLastSyncTime())))
        // The sync must also have started SyncBackService.
        val service = shadowOf(context as Application).nextStartedService
        assertEquals(SyncBackService::class.java.name, service?.component?.className)
        // resolveService finds the service only if the manifest declares it.
        assertNotNull("the sync's foreground service is declared", context.packageManager.resolveService(service!!, 0))

        cleanInstall()
        // The wipe really emptied the event list before the restore runs.
        assertTrue(eventTitles().none { it == "Dentist $key" })

        // This second sync runs against the same server and account, but on the empty install.
        val restore = syncNow()
        assertNull("restore: ${restore.failedResult?.value} ${restore.failedResult?.syncErrorInfo} ${restore.failedResult?.syncErrorInfo?.cause?.stackTraceToString()}", restore.failedResult)
        assertTrue(eventTitles().contains("Dentist $key"))
        assertTrue(taskTitles().contains("Buy milk $key"))
        val memo = MemoManager.getMemoList(false).find { it.title == "Ideas $key" }
        assertNotNull(memo)
        // The memo comes back with a single body that is still a DiaryBodyText with its text.
        assertEquals("plant trees", (memo!!.bodyList!!.single() as DiaryBodyText).content)
        assertEquals("the settings come back", Calendar.MONDAY, SharedPrefUtils.getFirstDayOfWeek())
        // single fails on zero copies or on more than one, so the restore must not have added a
        // second sync_config.json.
        val config = String(server.files.values.single { it.meta["name"].asString == "sync_config.json" }.content)
        // This is read after the restore, so the remote copy still holds the week-start entry and
        // has not been rewritten from the wiped install's empty settings.
        assertTrue("the Drive copy keeps the settings after the restore: $config", config.contains("sfi_weekStart"))
    }

    @Test
    fun anAccountWithoutDriveAccessDoesNotSync() {
        LocalGoogleSignIn.account = GoogleSignInAccount.fromAccountAndScopes(
            Account("nodrive-$key@gmail.test", "com.google"), Scope("email")
        )

        // startSync returns false because the account lacks the Drive scope. A null listener is
        // enough since no sync runs.
        assertEquals(false, SyncManager.startSync(context, null))
        // Nothing reached the server.
        assertTrue(server.files.isEmpty())
    }
}
