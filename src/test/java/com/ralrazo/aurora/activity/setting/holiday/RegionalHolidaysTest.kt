/*
 * Checks the holiday settings pages built with Compose. A regional calendar is reached from the
 * alternate calendar page's link, searched for, picked and confirmed; it must then put England and
 * Wales bank holidays on the right days of the month view. The religious page must list its
 * calendars and add a pagan one, whose events must land in the ICS event table. Tests find Compose
 * nodes through their semantics and invoke their click or set-text actions directly. Activities
 * the pages start are taken from the shadow application's queue and built by hand. Each test runs
 * in UTC against a test database that setUp opens and tearDown closes.
 */
package com.ralrazo.aurora.activity.setting.holiday

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ComposeFrames
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityHolidaysReligious
import com.ralrazo.aurora.activity.SettingsRows
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.clickableWith
import com.ralrazo.aurora.compose.RegionalHolidaysComActivity
import com.ralrazo.aurora.compose.RegionalHolidaysProvinceActivity
import com.ralrazo.aurora.compose.activity.SettingAlternateCalendarActivity
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.nodes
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** The regional and religious holiday pages list their calendars from the app's assets and add the one picked. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RegionalHolidaysTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ComposeFrames.resume()
        // UTC fixes the day each stored holiday time falls on, so the dateKey checks do not shift
        // with the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestDatabase.open()
        // Called after TestDatabase.open, so the ICS calendars are loaded from this test's
        // database.
        EventManagerIcs.loadAll()
    }

    @After
    fun tearDown() {
        AppStart.closeAll()
        TestDatabase.close()
    }

    /** Taps the row showing text once the page has loaded it. */
    private fun tap(page: Activity, text: String) {
        // Polls every semantics node of the window until one is a clickable node with the text.
        // Its own OnClick action is then invoked, rather than sending a touch.
        val row = waitFor { nodes(page.window.decorView).firstNotNullOfOrNull { clickableWith(it, text) } }
        assertNotNull(text, row)
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity the page started, set up as the system does. */
    private fun <T : Activity> opened(cls: Class<T>): T {
        // Takes started intents off the application's queue, dropping any for other activities,
        // until one targets cls; first throws if the queue runs out first.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == cls.name }
        // The intent is replayed into an activity that is set up and made visible, then the looper
        // is idled so its Compose content lays out.
        return Robolectric.buildActivity(cls, intent).setup().visible().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun ukHolidaysOfEnglandAndWalesPickedFromSettingsShowInTheMonth() {
        val settings = SettingsRows.settings().get()
        val alternate = SettingsRows.open(settings, "alternateCalendar", SettingAlternateCalendarActivity::class.java)
        // The page's "add regional holidays" link.
        val linkText = app.getString(R.string.calendars_holiday_regional_add)
        // The link is the text node whose text equals the string. Its single link annotation is
        // clicked through its listener, the same call a tap on the link makes.
        val text = nodes(alternate.window.decorView).firstNotNullOf { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull { it.text == linkText }
        }
        val link = text.getLinkAnnotations(0, text.length).single().item as LinkAnnotation.Clickable
        link.linkInteractionListener!!.onClick(link)

        val countries = opened(RegionalHolidaysComActivity::class.java)
        // The list is long: the country is searched for, as a user types it.
        val uk = app.getString(R.string.holiday_uk)
        // The search field is the first node that offers SetText.
        val search = waitFor { nodes(countries.window.decorView).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } }
        search!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(uk))
        tap(countries, uk)
        val regions = opened(RegionalHolidaysProvinceActivity::class.java)
        tap(regions, app.getString(R.string.province_gb_eaw))
        // The region's holidays are built on the IO pool; the reminder dialog follows.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog!!.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(regions).resultCode)

        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        // Calendar months count from 0, so 11 is December; clear() zeroes the other fields first,
        // giving noon on 15 December 2026.
        main.switchViewType(CalendarView.TYPE_MONTH, Calendar.getInstance().apply { clear(); set(2026, 11, 15, 12, 0) }.timeInMillis)
        shadowOf(Looper.getMainLooper()).idle()
        val cells = main.getCalendarFragment().getCalendarView().mMonthViewPager.pageCenter!!.dayCells
        // Returns the dateKeys of every cell holding an event with that title, so both a missing
        // day and an extra day fail the check.
        val shownOn = { title: String ->
            cells.filter { cell -> cell.events.any { (it.eventData as EventBean).title == title } }.map { it.dateKey }
        }
        assertEquals(listOf(20261225), shownOn("Christmas Day"))
        // 26 December 2026 is a Saturday: the bank holiday moves to Monday the 28th.
        assertEquals(listOf(20261228), shownOn("Boxing Day"))
    }

    @Test
    fun religiousPageListsItsCalendarsAndAddsAPaganOne() {
        val page = Robolectric.buildActivity(SettingCalendarsActivityHolidaysReligious::class.java).setup().visible().get()
        val christian = app.getString(R.string.holiday_christian)
        assertNotNull(waitFor { nodes(page.window.decorView).firstNotNullOfOrNull { clickableWith(it, christian) } })

        tap(page, app.getString(R.string.holiday_pagan_northern))
        // The calendar is built from the app's own rules, then shown for half a second.
        assertNotNull(waitFor {
            // Each poll advances the looper by 600 ms, past the half-second display, before asking
            // whether the page is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            page.isFinishing.takeIf { it }
        })
        assertTrue(EventManagerIcs.getIcsGroups(false).any { it.downloadId == "pagan_northern" })
        // Only events stored under the pagan_northern group are kept, so events from other
        // calendars cannot satisfy the Yule check.
        val summaries = AppDatabase.getInstance().eventIcsDao().getAll()
            .map { it as calendar.event.dao.IcsEventData }.filter { it.groupName == "pagan_northern" }.map { it.summary }
        assertTrue(summaries.toString(), "Yule" in summaries)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }
}
