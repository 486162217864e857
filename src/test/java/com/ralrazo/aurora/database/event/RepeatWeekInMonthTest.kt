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
 * Repeat rules: a monthly repeat on an ordinal weekday ("second Tuesday", "last Friday") finds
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

    /** Yearly on the lunar date of the start, alternateCalendarType 1 Chinese, 6 Korean. */
    private fun lunarYearly(alternateCalendarType: Int) = EventRepeat().apply {
        repeatType = EventRepeat.TYPE_YEARLY
        intervalCount = 1
        this.alternateCalendarType = alternateCalendarType
    }

    @Test
    fun koreanLunarYearlyRepeatLandsOnTheLunarDateNextYear() {
        // Seollal (lunar 1/1) was 10 February 2024 and is 29 January 2025.
        val next = nextAfter(lunarYearly(6), millis(2024, 2, 10, 10), millis(2024, 2, 11))
        assertEquals(millis(2025, 1, 29, 10), next)
    }

    @Test
    fun chineseLunarYearlyRepeatFromLongAgoFindsTheNextOneAfterMin() {
        // Chinese New Year was 28 January 1960; more than fifty lunar years later it is 17 February 2026.
        val next = nextAfter(lunarYearly(1), millis(1960, 1, 28, 10), millis(2026, 1, 1))
        assertEquals(millis(2026, 2, 17, 10), next)
    }

    @Test
    fun aMatchLaterInTheMonthOfTheLowerBoundIsNotSkipped() {
        // The first Friday: 2 January 2026; from 3 February on, the next is 6 February, not March.
        val next = nextAfter(monthlyOn("1,5"), millis(2026, 1, 2, 10), millis(2026, 2, 3))
        assertEquals(millis(2026, 2, 6, 10), next)
    }

    @Test
    fun aMatchBeforeTheLowerBoundIsNotReturned() {
        // The first Friday of February 2026 is the 6th, before the bound of the 8th: March 6th.
        val next = nextAfter(monthlyOn("1,5"), millis(2026, 1, 10, 10), millis(2026, 2, 8))
        assertEquals(millis(2026, 3, 6, 10), next)
    }

    @Test
    fun everyOtherMonthGoesOnToTheNextMonthOfTheSeries() {
        // Every other month on the first Monday from 2 February 2026: April's (the 6th) is before
        // the bound of the 7th, so the next is 1 June.
        val next = nextAfter(monthlyOn("1,1").apply { intervalCount = 2 }, millis(2026, 2, 2, 10), millis(2026, 4, 7))
        assertEquals(millis(2026, 6, 1, 10), next)
    }

    @Test
    fun aYearlyRuleOnItsOwnMonthAndDayFallsOnThatDate() {
        // Yearly on 18 November, starting 5 January 2024: the next is 18 November 2024.
        val repeat = EventRepeat().apply {
            repeatType = EventRepeat.TYPE_YEARLY
            intervalCount = 1
            repeatYearType = EventRepeat.TYPE_YEARLY_MONTH_DAY
            yearMonth = 11
            yearMonthDayIndex = 18
        }
        assertEquals(millis(2024, 11, 18, 10), nextAfter(repeat, millis(2024, 1, 5, 10), millis(2024, 1, 6)))
        assertEquals(millis(2025, 11, 18, 10), nextAfter(repeat, millis(2024, 11, 18, 10), millis(2024, 11, 19)))
    }

    @Test
    fun aYearlyOrdinalWeekdayIsExportedWithItsWeekday() {
        // Yearly on the fourth Thursday of November.
        val repeat = EventRepeat().apply {
            repeatType = EventRepeat.TYPE_YEARLY
            intervalCount = 1
            repeatYearType = EventRepeat.TYPE_YEARLY_MONTH_WEEK
            yearMonth = 11
            yearWeekInMonth = "4,4"
        }
        assertEquals("FREQ=YEARLY;BYMONTH=11;BYDAY=+4TH;INTERVAL=1;WKST=SU", RepeatEngine.repeatToRRule(repeat))
    }
}
