/*
 * Starts the app through AppStart the way the launcher, a link or a share would, then checks which
 * activities it passes through and what state it leaves behind. Most tests first mark the welcome
 * screens as done so that the splash leads straight to the main screen. The new-user tests leave
 * that unset and stop after two steps. Every test ends with AppStart.closeAll, so the activities
 * it opened are destroyed before the next test starts. Tests that touch events open the test
 * database and close it in a finally block.
 */
package com.ralrazo.aurora

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.ProActivityNormal
import com.ralrazo.aurora.activity.SplashActivity
import com.ralrazo.aurora.activity.WelcomeNewBannerActivity
import com.ralrazo.aurora.fragment.CalendarFragment
import com.ralrazo.aurora.fragment.MemoFragment
import com.ralrazo.aurora.fragment.MineFragment
import com.ralrazo.aurora.fragment.TaskEventsFragment
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.utils.SharedPrefUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The launcher, links, the first-run path and content shared into the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StartPathTest {

    @After
    fun leaveTheApp() = AppStart.closeAll()

    @Test
    fun launcherReachesMainActivityWithItsFourTabs() {
        SharedPrefUtils.setWelcomeFinished(true)
        val result = AppStart.start(AppStart.launchIntent(null))
        // The path holds the activities' simple names in start order. Splash forwards to Main, and
        // Main starts nothing further.
        assertEquals(listOf("SplashActivity", "MainActivity"), result.path)
        val main = result.activity as MainActivity
        // Tab indices follow the order checked below: 0 calendar, 1 tasks, 2 memos and 3 mine.
        assertEquals(0, main.getCurrentTab())
        val tabs = main.pageFragments
        assertTrue(tabs[0] is CalendarFragment && tabs[1] is TaskEventsFragment && tabs[2] is MemoFragment && tabs[3] is MineFragment)
        // All four fragments are added up front, not only the visible one.
        assertTrue(tabs.all { it.isAdded })
        assertTrue(main.getCurrentTabFragment().isVisible)
    }

    @Test
    fun linkOpensItsPage() {
        SharedPrefUtils.setWelcomeFinished(true)
        // The memo_tab route in the link selects index 2, the memo fragment.
        val result = AppStart.start(AppStart.launchIntent("calendarpage://splash/memo_tab"))
        val main = result.activity as MainActivity
        assertEquals(2, main.getCurrentTab())
        // The route extra is consumed, so the same intent is not routed twice.
        assertEquals(false, main.intent.getBooleanExtra("fromUrlLaunch", true))
    }

    @Test
    fun tappingATabSwitchesToIt() {
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // A click on the mine tab switches to page 3 and marks only that tab's label as selected.
        main.findViewById<View>(R.id.main_mine).performClick()
        assertEquals(3, main.currentPage())
        assertTrue(main.findViewById<View>(R.id.main_mine_text).isSelected)
        assertTrue(!main.findViewById<View>(R.id.main_calendar_text).isSelected)
    }

    @Test
    fun newUserGoesToTheWelcomeScreenFirst() {
        // Limiting the start to two steps stops at the welcome screen, so the test can inspect it
        // before it starts anything.
        val result = AppStart.start(AppStart.launchIntent(null), maxSteps = 2)
        assertEquals(listOf("SplashActivity", "WelcomeNewBannerActivity"), result.path)
        assertTrue(result.activity is WelcomeNewBannerActivity)
    }

    @Test
    fun newUserGoesFromTheWelcomeScreenThroughThePurchasePageToTheMainScreen() {
        val welcome = AppStart.start(AppStart.launchIntent(null), maxSteps = 2).activity as WelcomeNewBannerActivity
        // The continue button starts the next page and finishes the welcome screen. The started
        // intent is read back from the shadow application, not run.
        welcome.findViewById<View>(R.id.fun_intro_continue).performClick()
        // A user outside India and Russia who is not pro is offered the purchase page next.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ProActivityNormal::class.java.name, next.component?.className)
        assertEquals("fo", next.getStringExtra("from_page"))
        assertTrue(welcome.isFinishing)
        // Closing the purchase page opens the main screen.
        val pro = AppStart.start(next, maxSteps = 1).activity as ProActivityNormal
        pro.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        // Closing everything and launching again checks that the first run is over, since the
        // splash now leads straight to Main.
        AppStart.closeAll()
        assertEquals(listOf("SplashActivity", "MainActivity"), AppStart.start(AppStart.launchIntent(null)).path)
    }

    @Test
    fun aSecondStartCountsALaunchAndOnANewDayAnActiveDay() {
        val app = RuntimeEnvironment.getApplication()
        // This test's application ran the first start, which keeps the installed version.
        assertEquals("2.07.42.1124.1", app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        assertEquals(1000291L, SharedPrefUtils.getLastVersionCode())
        // The first day of use is day 0 of the active days.
        assertEquals(0L, SharedPrefUtils.getActiveDays())
        // The process starts again on the same data, the day after the last start: one more active day.
        SharedPrefUtils.putLong("last_active_day", java.time.LocalDate.now().minusDays(1).toEpochDay())
        // A fresh MainApplication attached to the same base context runs onCreate as a new process
        // would, reading the same stored preferences.
        MainApplication().apply { attachBaseContext(app.baseContext) }.onCreate()
        assertEquals(2, SharedPrefUtils.getLaunchCount())
        assertEquals(1L, SharedPrefUtils.getActiveDays())
        // A second start that day adds no day.
        MainApplication().apply { attachBaseContext(app.baseContext) }.onCreate()
        assertEquals(1L, SharedPrefUtils.getActiveDays())
    }

    @Test
    fun sharedTextGoesToMainActivityAsText() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Dentist")
            .putExtra(Intent.EXTRA_TEXT, "Tuesday 10:00")
        // shareExtras only turns the incoming intent into extras and starts no activity. The
        // subject and the text are kept apart as title and description.
        val extras = SplashActivity.shareExtras(send)!!
        assertTrue(extras.getBoolean("from_calendar_text"))
        assertEquals("Dentist", extras.getString("calendar_title"))
        assertEquals("Tuesday 10:00", extras.getString("calendar_desc"))
        // An .ics file opened from a file manager is a calendar file, a splash link is not shared.
        val ics = Intent(Intent.ACTION_VIEW, Uri.parse("content://files/holidays.ics"))
        assertTrue(SplashActivity.shareExtras(ics)!!.getBoolean("from_calendar_uri"))
        // A splash link is not a share, so it gives null extras.
        assertNull(SplashActivity.shareExtras(Intent(Intent.ACTION_VIEW, Uri.parse("calendarpage://splash/task_tab"))))
    }

    @Test
    fun sharedTextOpensTheEventEditorWithItAsTheTitle() {
        SharedPrefUtils.setWelcomeFinished(true)
        // The editor and its save need the test database. The finally block closes it and the
        // activities even when an assertion fails.
        TestDatabase.open()
        try {
            val app = RuntimeEnvironment.getApplication()
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName)
                .putExtra(Intent.EXTRA_SUBJECT, "Dentist")
                .putExtra(Intent.EXTRA_TEXT, "Tuesday 10:00")
            val result = AppStart.start(send)
            // The share is carried from the splash through Main into the event editor, three
            // activities in all.
            assertEquals(listOf("SplashActivity", "MainActivity", "EventEditActivity"), result.path)
            val editor = result.activity as EventEditActivity
            val title = editor.viewHolder!!.findView(R.id.event_edit_input) as android.widget.EditText
            // The subject and text are joined with a space and shown as the title input's hint,
            // not as typed text.
            assertEquals("Dentist Tuesday 10:00", title.hint?.toString())
        } finally {
            AppStart.closeAll()
            TestDatabase.close()
        }
    }

    @Test
    fun sharedImagesBecomeTheNewEventsAttachmentsUpToTheFreeLimit() {
        SharedPrefUtils.setWelcomeFinished(true)
        TestDatabase.open()
        try {
            val app = RuntimeEnvironment.getApplication()
            // Two real 40 x 30 PNG files are written to the cache folder and passed to the app as
            // file URIs.
            val images = (1..2).map { n ->
                val file = File(app.cacheDir, "shared-$n.png")
                file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
                Uri.fromFile(file)
            }
            val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").setPackage(app.packageName)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(images))
            val result = AppStart.start(send)
            assertEquals(listOf("SplashActivity", "MainActivity", "EventEditActivity"), result.path)
            val editor = result.activity as EventEditActivity

            // An unpaid user keeps one image and is told of the limit; the image is copied into the event.
            val attachments = waitFor { editor.editHelper().editEvent.attachments?.mediaBeans?.takeIf { it.isNotEmpty() } }
            assertEquals(1, attachments?.size)
            // The toast shows the limit string with 1 filled in, matching the one image that was
            // kept.
            assertEquals(app.getString(R.string.phrase_add_photo_limit_num, 1), ShadowToast.getTextOfLatestToast())
            // Saving finishes the editor with the new event's sync id in its result intent. That
            // id is used to read the event back from the repository.
            editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
            val saved = EventRepository.findEventBySyncId(shadowOf(editor).resultIntent.getStringExtra("event_sync_id"))!!
            // A non-empty file name shows that the image was stored with the saved event, not just
            // held by the editor.
            assertTrue(saved.attachments!!.mediaBeans.single().fileName!!.isNotEmpty())
        } finally {
            AppStart.closeAll()
            TestDatabase.close()
        }
    }
}
