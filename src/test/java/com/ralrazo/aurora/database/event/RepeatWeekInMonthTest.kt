package com.ralrazo.aurora.database.event

import com.ralrazo.aurora.database.event.model.EventRepeat
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

/**
 * J6 repeat rules: a monthly repeat on an ordinal weekday ("second Tuesday", "last Friday") finds
 * its next occurrence in the following month.
 */
@RunWith(RobolectricTestRunner::class)
class RepeatWeekInMonthTest {

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    private fun millis(year: Int, month: Int, day: Int, hour: Int = 0): Long =
        Calendar.getInstance().apply {
            clear()
            set(year, month - 1, day, hour, 0)
        }.timeInMillis

    /** Monthly, on the n-th weekday given as "order,weekday" (weekday 1 Monday .. 7 Sunday). */
    private fun monthlyOn(weekInMonth: String) = EventRepeat().apply {
        repeatType = EventRepeat.TYPE_MONTHLY
        intervalCount = 1
        repeatMonthType = EventRepeat.TYPE_MONTH_WEEK
        this.weekInMonth = weekInMonth
    }

    private fun nextAfter(repeat: EventRepeat, start: Long, min: Long): Long? =
        RepeatEngine.getNextRepeatTime(repeat, start, min, Calendar.getInstance())

    @Test
    fun secondTuesdayMovesToTheSecondTuesdayOfNextMonth() {
        // 13 January 2026 is the second Tuesday; in February the second Tuesday is the 10th.
        val next = nextAfter(monthlyOn("2,2"), millis(2026, 1, 13, 10), millis(2026, 1, 14))
        assertEquals(millis(2026, 2, 10, 10), next)
    }

    @Test
    fun lastFridayCountsFromTheMonthEnd() {
        // 27 February 2026 is the last Friday; in March it is the 27th as well.
        val next = nextAfter(monthlyOn("-1,5"), millis(2026, 2, 27, 10), millis(2026, 2, 28))
        assertEquals(millis(2026, 3, 27, 10), next)
    }
}
