/*
 * Two tests subscribe through the screens. LocalIcsServer serves the given feed text at its url,
 * and the URL is typed into the add-URL page before its import is clicked. The test waits for the
 * edit page's save button, names the calendar, saves, and idles the main looper. It then reads the
 * results back through EventManagerIcs and EventDataCenter. The third test skips the screens: it
 * stores a group with EventManagerIcs, replaces its events, and reloads everything with loadAll to
 * see what the database kept.
 */
package com.ralrazo.aurora.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import calendar.agenda.calendarplanner.agendaplanner.R
import calendar.event.dao.IcsEventData
import com.ralrazo.aurora.activity.SettingCalendarsActivityAddUrl
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.waitFor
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
import org.robolectric.shadows.ShadowToast

/**
 * ICS link subscription: the add-URL page downloads the feed, its edit page saves the
 * calendar, and the feed's events show on their day in the data centre until it is hidden.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class IcsSubscriptionTest {

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @Test
    fun subscribingToALinkBringsItsEvents() {
        val ics = listOf(
            "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "X-WR-CALNAME:Club", "BEGIN:VEVENT",
            "UID:night@test", "DTSTAMP:20261201T090000Z", "DTSTART:20261218T190000Z", "DTEND:20261218T220000Z",
            "SUMMARY:Club night", "END:VEVENT", "END:VCALENDAR", ""
        ).joinToString("\r\n")
        // use closes the server when the block ends, including when an assertion throws.
        LocalIcsServer(ics).use { server ->
            NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
            val page = Robolectric.buildActivity(SettingCalendarsActivityAddUrl::class.java).setup().get()
            page.findViewById<EditText>(R.id.addurl_subscription_url_et).setText(server.url)
            page.findViewById<View>(R.id.addurl_import).performClick()

            // findViewById stays null until the edit layout replaces the URL form after the
            // download, so waitFor polls for it.
            val save = waitFor { page.findViewById<View>(R.id.addurl_save) }
            assertNotNull("the edit page opens once the feed is loaded", save)
            // Exactly one request shows the feed is downloaded once, and not fetched again for the
            // edit page.
            assertEquals(1, server.requests)
            page.findViewById<EditText>(R.id.addurl_calendar_name_et).setText("Club")
            save!!.performClick()
            // Idling runs the work the save posted to the main thread, so the finishing state and
            // the stored group are current for the checks below.
            shadowOf(Looper.getMainLooper()).idle()

            assertTrue("the page closes on save (last toast: ${ShadowToast.getTextOfLatestToast()})", page.isFinishing)
            assertEquals("Club", EventManagerIcs.findGroupByUrl(server.url)?.name)
            // The map is keyed by day as a yyyymmdd number. With the range set to the single day
            // 20261218, only that day is read. Entries that are not EventBean are skipped, and
            // null comes back if "Club night" is missing.
            fun clubNight() = EventDataCenter.getCalendarMap(20261218, 20261218, addTask = false)[20261218]
                ?.schemes.orEmpty().map { it.eventData }.firstOrNull { it is EventBean && it.title == "Club night" } as EventBean?
            val event = clubNight()
            assertNotNull(event)

            // Hiding the subscription (the drawer's calendar filter) takes its events out of the app.
            EventRepository.setGroupsVisible(page, arrayListOf<GroupInterface>(EventManagerIcs.findGroupByUrl(server.url)!!), false, false)
            assertNull(clubNight())
            // The syncId read before hiding shows the event is gone from the data centre as a
            // whole, not just from that day's map.
            assertNull(EventDataCenter.getEventBySyncId(event!!.syncId))
        }
    }

    @Test
    fun anEventStartsAtTheTimeOfTheZoneItsStartNames() {
        // 14:00 in New York is 19:00 UTC; the device zone must not be used for it.
        val zone = if (java.util.TimeZone.getDefault().id == "America/New_York") "Asia/Tokyo" else "America/New_York"
        val ics = listOf(
            "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "X-WR-CALNAME:Talks", "BEGIN:VEVENT",
            "UID:talk@test", "DTSTAMP:20261201T090000Z", "DTSTART;TZID=$zone:20261218T140000",
            "DTEND;TZID=$zone:20261218T150000", "SUMMARY:Guest talk", "END:VEVENT", "END:VCALENDAR", ""
        ).joinToString("\r\n")
        LocalIcsServer(ics).use { server ->
            NetworkMonitor.NetworkStateCallback(RuntimeEnvironment.getApplication()).updateConnectionState()
            val page = Robolectric.buildActivity(SettingCalendarsActivityAddUrl::class.java).setup().get()
            page.findViewById<EditText>(R.id.addurl_subscription_url_et).setText(server.url)
            page.findViewById<View>(R.id.addurl_import).performClick()
            val save = waitFor { page.findViewById<View>(R.id.addurl_save) }
            assertNotNull("the edit page opens once the feed is loaded", save)
            page.findViewById<EditText>(R.id.addurl_calendar_name_et).setText("Talks")
            save!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()

            val talk = EventDataCenter.getEventList(true, false).firstOrNull { it.title == "Guest talk" }
            assertNotNull(talk)
            // java.time works out the expected instant from 14:00 in the chosen zone, apart from
            // the app's parsing.
            val expected = java.time.LocalDateTime.of(2026, 12, 18, 14, 0).atZone(java.time.ZoneId.of(zone)).toInstant().toEpochMilli()
            assertEquals(expected, talk!!.startTime.time)
            // DTEND is 15:00 in the same zone, so the end is the start plus one hour.
            assertEquals(expected + 3_600_000L, talk.endTime.time)
        }
    }

    @Test
    fun aRefreshedFeedKeepsOnlyItsNewEventsAfterARestart() {
        // The group is built directly, with no download; each event's downloadId ties it to this
        // group.
        val group = EventIcsGroup("https://example.test/rehearsals.ics", EventIcsGroup.TYPE_WEBCAL)
        fun event(uid: String) = IcsEventData(group.downloadId).apply {
            this.uid = "$uid@rehearsals"; summary = "Rehearsal $uid"
            // Every event has the same start and length; only uid and summary tell them apart.
            startTime = 1_797_000_000_000L; endTime = startTime + 3_600_000L
        }
        EventManagerIcs.saveIcsGroup(group, listOf(event("A"), event("B")))
        // The refresh passes C alone. After the reload below, only C may remain, so A and B have
        // to be gone from the database and not only from memory.
        EventManagerIcs.updateGroupEvents(group, listOf(event("C")))

        // The app reads the subscriptions and their events from the database when it starts.
        EventManagerIcs.loadAll()
        val titles = EventDataCenter.getEventList(true, false).map { it.title }.filter { it.startsWith("Rehearsal") }
        // Comparing whole lists also proves C appears once and not twice.
        assertEquals(listOf("Rehearsal C"), titles)
    }
}
