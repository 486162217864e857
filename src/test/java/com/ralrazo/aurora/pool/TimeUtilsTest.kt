package com.ralrazo.aurora.pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/**
 * Day keys name one calendar day, and a skin's expiry time only counts once it has passed.
 */
class TimeUtilsTest {

    @Test
    fun dayKeyIgnoresTheTimeOfDayAndExpiryNeedsAReadableTime() {
        val morning = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 14, 0, 5) }.timeInMillis
        val evening = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 14, 23, 55) }.timeInMillis
        assertEquals(20261214L, TimeUtils.getDayKey(morning))
        assertTrue(TimeUtils.isSameDay(morning, evening))

        assertTrue(TimeUtils.isTimeInvalidate("2001-01-31 23:59"))
        assertTrue(TimeUtils.isTimeInvalidate("978307200000"))
        assertFalse(TimeUtils.isTimeInvalidate("2999-01-01"))
        // Empty or unreadable times never expire.
        assertFalse(TimeUtils.isTimeInvalidate(""))
        assertFalse(TimeUtils.isTimeInvalidate("soon"))
    }
}
