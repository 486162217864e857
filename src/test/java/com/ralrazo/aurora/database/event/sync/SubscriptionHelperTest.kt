/*
 * Checks SubscriptionHelper. resolveRegionalHolidayDates turns start and end millis into a local
 * start date, day count and exclusive end, read in the given zone. isRegionalHolidaySubscription
 * tells province feeds from webcal ones.
 */
package com.ralrazo.aurora.database.event.sync

import com.ralrazo.aurora.database.event.data.EventIcsGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneId

class SubscriptionHelperTest {

    /**
     * Midnight of the date in the zone, as epoch millis. A holiday built this way must come back
     * on the same local date.
     */
    private fun midnight(date: LocalDate, zone: String): Long =
        date.atStartOfDay(ZoneId.of(zone)).toInstant().toEpochMilli()

    @Test
    fun holidayDatesAreReadInTheirOwnZone() {
        val start = LocalDate.of(2026, 12, 25)
        val dates = SubscriptionHelper.resolveRegionalHolidayDates(
            midnight(start, "Asia/Tokyo"), midnight(start.plusDays(2), "Asia/Tokyo"),
            "Asia/Tokyo", "Asia/Tokyo"
        )
        assertEquals(start, dates.start)
        // Two midnights apart in the same zone give two days.
        assertEquals(2, dates.dayCount)
    }

    @Test
    fun endNotAfterStartGivesOneDay() {
        val start = LocalDate.of(2026, 1, 1)
        val time = midnight(start, "Europe/Paris")
        val dates = SubscriptionHelper.resolveRegionalHolidayDates(time, time, "Europe/Paris", null)
        // An end equal to the start still yields one day, so the exclusive end is the next date.
        assertEquals(start.plusDays(1), dates.endExclusive)
    }

    @Test
    fun webcalFeedsAreNotRegionalHolidays() {
        assertFalse(SubscriptionHelper.isRegionalHolidaySubscription(EventIcsGroup.TYPE_WEBCAL, 0, "https://x", true))
        assertTrue(SubscriptionHelper.isRegionalHolidaySubscription(EventIcsGroup.TYPE_PROVINCE, 0, "fr_idf", false))
    }
}
