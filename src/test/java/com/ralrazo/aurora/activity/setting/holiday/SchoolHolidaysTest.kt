/*
 * Checks the school holiday pages. Picking a region on SchoolRegionsActivity and confirming the
 * reminder dialog must store that region's holidays as ICS events on their real dates.
 * SchoolCountriesActivity must list its calendars and open the regions page with the picked
 * calendar's item. Two local helpers walk the view tree down to each Compose root and click the
 * nearest clickable node at or above the one whose text matches.
 */
package com.ralrazo.aurora.activity.setting.holiday

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.ViewGroup
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.clickableWith
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.nodes
import com.ralrazo.aurora.waitFor
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * A region chosen in the school holiday settings is stored as a holiday calendar whose
 * events fall on the region's dates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SchoolHolidaysTest {

    /**
     * Searches depth first: at each Compose root it searches the unmerged semantics tree, then it
     * recurses into child views, stopping at the first click.
     */
    private fun clickNode(root: View, text: String): Boolean {
        if (root is RootForTest && click(root.semanticsOwner.unmergedRootSemanticsNode, text, null)) return true
        if (root is ViewGroup) for (i in 0 until root.childCount) if (clickNode(root.getChildAt(i), text)) return true
        return false
    }

    /**
     * Carries the nearest clickable ancestor down the tree as clickable, so a text inside a
     * clickable row clicks the row. A node's several text pieces are joined with ", " before being
     * compared.
     */
    private fun click(node: SemanticsNode, text: String, clickable: SemanticsNode?): Boolean {
        val here = if (node.config.getOrNull(SemanticsActions.OnClick) != null) node else clickable
        val t = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        if (t == text && here != null) {
            here.config[SemanticsActions.OnClick].action!!.invoke()
            return true
        }
        return node.children.any { click(it, text, here) }
    }

    @Test
    fun chosenRegionsSchoolHolidaysLandOnTheirDates() {
        val app = RuntimeEnvironment.getApplication()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // The province code becomes the stored events' group name, which the event query below
        // filters on.
        val thuringia = HolidayProvince("Thüringen", code = "DE_SCHOOL_TH")
        val item = GoogleHolidayItem("German school holidays", id = "german_school", country = "DE",
            showDone = false, provinces = listOf(thuringia), useLocalProvider = true)
        val intent = Intent(app, SchoolRegionsActivity::class.java).putExtra("holiday_item", item)
        val screen = Robolectric.buildActivity(SchoolRegionsActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(clickNode(screen.window.decorView, "Thüringen"))
        // The rules are read on the IO pool; the reminder dialog follows on the main thread.
        var waited = 0
        // Polls up to 100 rounds, each a real 50 ms sleep for the IO work plus 100 ms of looper
        // time, so about 5 s of real time pass at most before a missing dialog fails the assert.
        while (ShadowDialog.getLatestDialog() == null && waited < 100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            waited++
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val events = AppDatabase.getInstance().eventIcsDao().getAll()
            .map { it as calendar.event.dao.IcsEventData }.filter { it.groupName == "DE_SCHOOL_TH" }
        // Converts millis in the default zone, which this test leaves as it is.
        fun day(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
        // Thuringia's autumn break 2025 runs from 6 to 18 October.
        val autumn = events.single { day(it.startTime) == LocalDate.of(2025, 10, 6) }
        // The stored end is the day after the break's last day: all-day ICS events end
        // exclusively.
        assertEquals(LocalDate.of(2025, 10, 19), day(autumn.endTime))
        // Events from the following year, 2026, are stored as well.
        assertTrue(events.any { day(it.startTime) == LocalDate.of(2026, 7, 4) })
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun schoolPageListsItsCalendarsAndOpensTheRegionsOfOne() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        val page = Robolectric.buildActivity(SchoolCountriesActivity::class.java).setup().visible().get()
        val french = app.getString(R.string.holiday_french_school)
        // The asset is read on the IO pool.
        assertNotNull(waitFor { nodes(page.window.decorView).firstNotNullOfOrNull { clickableWith(it, french) } })

        assertTrue(clickNode(page.window.decorView, app.getString(R.string.holiday_german_school)))
        // Clicking the calendar only queues the regions page's intent; it is read here instead of
        // being started.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SchoolRegionsActivity::class.java.name, opened.component!!.className)
        val item = opened.getParcelableExtra("holiday_item", GoogleHolidayItem::class.java)!!
        // The item passed along carries the Thuringia province among its regions.
        assertTrue(item.provinces!!.any { it.code == "DE_SCHOOL_TH" })
    }
}
