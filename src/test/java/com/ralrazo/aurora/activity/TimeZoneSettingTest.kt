/*
 * Robolectric tests that check the app's time zone setting: they pin the JVM and ICU default zones
 * to UTC, save an event, pick a zone through the settings page's searchable Compose list, and
 * check that the month view then shows the event's start time in that zone. A second test drives
 * the View-based zone list's search box directly. setUp and tearDown mirror each other, resetting
 * the default zone, MainApplication.systemZoneId, the app zone, ICU's zone and the EventDateTime
 * cache, because all of these are process-wide and outlive a test. choose works through Compose
 * semantics nodes, while shownOn launches MainActivity through AppStart.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.nodes
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.TimeZone

/**
 * A time zone chosen in Settings > Time zone becomes the app's zone, shows in the settings
 * row, and moves the times the calendar shows: an event at 20:00 UTC is at 05:00 the next day in
 * Tokyo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TimeZoneSettingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var original: TimeZone

    @Before
    fun setUp() {
        ComposeFrames.resume()
        original = TimeZone.getDefault()
        // Pins every zone to UTC whatever the host machine's zone is, so the first check sees the
        // event at 20:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        MainApplication.systemZoneId = "UTC"
        MainApplication.instance!!.updateTimeZone(false)
        syncIcuZone()
        // Also cleared here, so values cached under another zone by an earlier test class are not
        // reused.
        EventDateTime.clearCache()
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        AppStart.closeAll()
        SharedPrefUtils.setSavedTimeZoneId("")
        TimeZone.setDefault(original)
        MainApplication.systemZoneId = original.id
        MainApplication.instance?.updateTimeZone(false)
        syncIcuZone()
        // The day values cached while the test ran in Tokyo must not reach the next test.
        EventDateTime.clearCache()
        TestDatabase.close()
    }

    /** Android's TimeZone.setDefault also resets ICU's default zone (the app formats times with ICU). */
    private fun syncIcuZone() = android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(TimeZone.getDefault().id))

    /**
     * Joins all Text entries of the node with spaces. A node without Text gives an empty result,
     * which never equals a zone title.
     */
    private fun text(node: SemanticsNode): String =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: ""

    /** Types the query into the page's search box and taps the row whose title is zoneTitle. */
    private fun choose(page: Activity, query: String, zoneTitle: String) {
        // Takes the first node that accepts SetText as the search box, so this relies on the page
        // having a single editable field.
        val box = nodes(page.window.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Replaces the field's whole content with the query, as typing would. The idle that
        // follows lets the filter run.
        box.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric draws no frames; drawing the window once lays out the filtered list.
        val decor = page.window.decorView
        // The decor must already have a nonzero size, because Bitmap.createBitmap rejects a zero
        // width or height.
        decor.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
        // A node matches if its own text or any descendant's text equals the title, so a clickable
        // row whose title sits in a child Text node still matches.
        fun shows(node: SemanticsNode): Boolean = text(node) == zoneTitle || node.children.any(::shows)
        // Matching is exact equality, so other rows whose titles merely contain the query are not
        // picked.
        val row = nodes(page.window.decorView).first { it.config.getOrNull(SemanticsActions.OnClick) != null && shows(it) }
        row.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The events the month view shows on the day dateKey, as (title, shown start time). */
    private fun shownOn(dateKey: Int, timeMillis: Long): List<Pair<String, String>> {
        // Set before the launch because the cast to MainActivity below relies on the launch
        // landing there.
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // Centres the month view on timeMillis, so the day dateKey lies in the centre page that is
        // searched below.
        main.switchViewType(CalendarView.TYPE_MONTH, timeMillis)
        shadowOf(Looper.getMainLooper()).idle()
        // Throws if no cell in the centre page has this dateKey.
        val cell = main.getCalendarFragment().getCalendarView().mMonthViewPager.pageCenter!!.dayCells
            .first { it.dateKey == dateKey }
        return cell.events.map { (it.eventData as EventBean).title to DateFormatUtils.formatTimeHHmm(it.startMillis, true) }
    }

    @Test
    fun chosenZoneMovesTheShownTimeOfAnEvent() {
        // clear() zeroes every field, including seconds and milliseconds, and Calendar months are
        // 0-based. The 4 therefore gives 2026-05-11 20:00:00.000 UTC.
        val start = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(2026, 4, 11, 20, 0)
        }.timeInMillis
        // The event ends 3_600_000 ms (one hour) after it starts, with both ends in UTC.
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(start, "UTC"), EventDateTime(start + 3_600_000L, "UTC")).apply {
                title = "Zone test: call"
            }
        )
        // Key 20260511 is the UTC date of start. The filter drops any other events the test
        // database holds on that day.
        assertEquals(listOf("Zone test: call" to "20:00"), shownOn(20260511, start).filter { it.first == "Zone test: call" })
        AppStart.closeAll()

        val settingsController = SettingsRows.settings()
        val zonePage = SettingsRows.open(settingsController.get(), "timeZone", SettingTimezoneActivity::class.java)
        choose(zonePage, "Tokyo", "Asia/Tokyo")
        // Copies the JVM default into ICU again after the pick, so times formatted with ICU follow
        // the zone now in effect.
        syncIcuZone()
        assertEquals("Asia/Tokyo", MainApplication.getTimeZone().id)
        // Pausing and resuming the settings page makes it show its rows again with the new value.
        settingsController.pause().resume()
        assertEquals("Asia/Tokyo", SettingsRows.row(settingsController.get(), "timeZone")
            .findViewById<TextView>(R.id.settings_item_desc).text.toString())

        // 20:00 UTC plus Tokyo's 9 hours is 05:00 the next day, so the event moves under key
        // 20260512.
        assertEquals(listOf("Zone test: call" to "05:00"), shownOn(20260512, start).filter { it.first == "Zone test: call" })
    }

    @Test
    fun timeZonePageListsTheZonesAndItsSearchFiltersAndClears() {
        val page = Robolectric.buildActivity(TimeZoneActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.timezone_list)
        fun shownTitles(): List<String> {
            // The list is measured and laid out at 1080×1920 by hand, so that it binds its visible
            // rows without a drawn frame.
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map {
                list.getChildAt(it).findViewById<TextView>(R.id.timezone_item_title).text.toString()
            }
        }
        assertTrue(shownTitles().isNotEmpty())
        // The full count before any search, used later to check that clearing restores every row.
        val all = list.adapter!!.itemCount

        // The list compares the old and new rows on a background thread before it shows them.
        val search = page.findViewById<EditText>(R.id.timezone_search)
        search.setText("Tokyo")
        // Polls until the adapter holds exactly one row, the single zone matching the query.
        waitFor { true.takeIf { list.adapter!!.itemCount == 1 } }
        assertEquals(listOf("Asia，Tokyo"), shownTitles())

        // Clearing the search lists every zone again.
        search.setText("")
        // Waits until the adapter is back to the full count taken before the search.
        waitFor { true.takeIf { list.adapter!!.itemCount == all } }
        assertEquals(all, list.adapter!!.itemCount)
        assertTrue(shownTitles().isNotEmpty())
    }
}
