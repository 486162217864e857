package com.ralrazo.aurora.database.event.sync

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.ZonedDateTime
import java.time.ZoneOffset

/**
 * The iCalendar time rules the CalDAV, iCloud and Yahoo sync read and write: alarm triggers and
 * durations, and DTSTART/EXDATE values.
 */
class IcsTimeRulesTest {

    @Test
    fun alarmTriggersAndDurationsReadWithTheirSign() {
        // A trigger 15 minutes before the start is negative; the sync negates it into a reminder.
        assertEquals(-900_000L, EventSyncConverter.parseDurationMillis("-PT15M"))
        assertEquals(93_600_000L, EventSyncConverter.parseDurationMillis("VALUE=DURATION:P1DT2H"))
        assertEquals(1_209_600_000L, EventSyncConverter.parseDurationMillis("P2W"))
        assertEquals(null, EventSyncConverter.parseDurationMillis(" "))
    }

    @Test
    fun dateTimesAreWrittenInUtcOrAsAllDayDates() {
        val nineUtc = ZonedDateTime.of(2024, 5, 1, 9, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli()
        assertEquals("20240501T090000Z", EventSyncConverter.formatIcsDateTime(nineUtc, "UTC"))
        assertEquals("20240501", EventSyncConverter.formatIcsDateTime(nineUtc, "UTC", true))
        // A named zone keeps its wall clock and gets no Z.
        assertEquals("20240501T110000", EventSyncConverter.formatIcsDateTime(nineUtc, "Europe/Paris"))
    }
}
