/*
 * Each test writes a small iCalendar feed to a temp file and hands its file URI to the add-file
 * page under the "calendar_uri" extra. It waits until the parsed events make the import layout
 * visible, clicks the import button, waits for the page to finish, and then reads the stored
 * events back through EventManagerApp. The first test checks only that the event arrives. The
 * second checks its start and end instants.
 */
package com.ralrazo.aurora.account

import android.content.Intent
import android.net.Uri
import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.SettingCalendarsActivityAddFile
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * .ics file import: a file handed to the import page is parsed, and the import button puts
 * its events into the app's calendar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class IcsFileImportTest {

    /**
     * Runs before each test, so the page built in every test has the sdcard directory to work
     * with.
     */
    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @Test
    fun anIcsFileImportsItsEvents() {
        // Lines are joined with CRLF as iCalendar requires. The trailing empty element makes the
        // last line end in CRLF too. The event has a UTC start and end one hour apart.
        val file = File.createTempFile("import", ".ics").apply {
            writeText(
                listOf(
                    "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:dentist@test",
                    "DTSTAMP:20261201T090000Z", "DTSTART:20261221T080000Z", "DTEND:20261221T090000Z",
                    "SUMMARY:Dentist", "END:VEVENT", "END:VCALENDAR", ""
                ).joinToString("\r\n")
            )
        }
        // The page finds its file only through this extra; a file: URI points straight at the temp
        // file.
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingCalendarsActivityAddFile::class.java)
            .putExtra("calendar_uri", Uri.fromFile(file))
        val page = Robolectric.buildActivity(SettingCalendarsActivityAddFile::class.java, intent).setup().get()

        // waitFor returns the first non-null value of the lambda; takeIf keeps it null until the
        // import layout is visible, so null here means the file's events were never listed.
        val importButton = waitFor { page.findViewById<View>(R.id.import_layout).takeIf { it.visibility == View.VISIBLE } }
        assertNotNull("the file's events are listed", importButton)
        page.findViewById<View>(R.id.import_button).performClick()
        // The result is ignored; the next line asserts isFinishing, so a timeout shows up as a
        // failed assertion.
        waitFor { page.isFinishing.takeIf { it } }

        assertTrue(page.isFinishing)
        // The event is matched by its SUMMARY, which the import keeps as the title.
        assertTrue(EventManagerApp.getAllEvents(false).any { it.title == "Dentist" })
        file.delete()
    }

    @Test
    fun anEventWithAZoneAndADurationKeepsItsTime() {
        // This event has no DTEND, so its end must come from DURATION:PT1H. Its start is a local
        // time that TZID ties to America/New_York.
        val file = File.createTempFile("import", ".ics").apply {
            writeText(
                listOf(
                    "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:checkup@test",
                    "DTSTAMP:20261201T090000Z", "DTSTART;TZID=America/New_York:20261222T080000", "DURATION:PT1H",
                    "SUMMARY:Checkup", "END:VEVENT", "END:VCALENDAR", ""
                ).joinToString("\r\n")
            )
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingCalendarsActivityAddFile::class.java)
            .putExtra("calendar_uri", Uri.fromFile(file))
        val page = Robolectric.buildActivity(SettingCalendarsActivityAddFile::class.java, intent).setup().get()

        assertNotNull(waitFor { page.findViewById<View>(R.id.import_layout).takeIf { it.visibility == View.VISIBLE } })
        page.findViewById<View>(R.id.import_button).performClick()
        waitFor { page.isFinishing.takeIf { it } }

        val checkup = EventManagerApp.getAllEvents(false).first { it.title == "Checkup" }
        // 08:00 in New York is 13:00 UTC; the hour-long event is not an all-day one.
        assertFalse("a one-hour event is not all-day", checkup.allDay)
        assertEquals(1797944400000L, checkup.startTime.time)
        // The end is the start plus 3,600,000 ms, the one hour of PT1H.
        assertEquals(1797944400000L + 3_600_000L, checkup.endTime.time)
        file.delete()
    }
}
