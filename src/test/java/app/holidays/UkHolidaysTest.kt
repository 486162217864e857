/*
 * Checks the England and Scotland holiday lists for 2026 by loading each region's items and
 * mapping every item's label to its code, an eight-digit year-month-day number such as 20260403.
 */
package app.holidays

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UkHolidaysTest {

    /**
     * Every loaded item is cast to Item. If two items share a label, associate keeps the last
     * one's code.
     */
    private fun codes(region: String, year: Int): Map<String, Int> =
        UkHolidays().loadItems(region, year).map { it as Item }.associate { it.idLabel to it.code }

    @Test
    fun bankHolidaysLandOnTheirDays() {
        // Easter Sunday 2026 is 5 April.
        val england = codes("GB_ENG", 2026)
        assertEquals(20260403, england["good_friday"])
        assertEquals(20260406, england["easter_monday"])
        assertEquals(20260504, england["early_may_bank_holiday"])
        assertEquals(20260525, england["spring_bank_holiday"])
        assertEquals(20260831, england["summer_bank_holiday"])
        // Boxing Day 2026 is a Saturday and moves to Monday 28 December.
        assertEquals(20261228, england["boxing_day"])
    }

    @Test
    fun scotlandHasItsOwnDays() {
        val scotland = codes("GB_SCT", 2026)
        // A missing label reads as null, so this asserts that Scotland has no Easter Monday entry
        // at all.
        assertNull(scotland["easter_monday"])
        // In Scotland the summer holiday falls on 3 August 2026, four weeks before England's on 31
        // August.
        assertEquals(20260803, scotland["summer_bank_holiday"])
        // St Andrew's Day 2026 is a Monday.
        assertEquals(20261130, scotland["st_andrews_day"])
    }
}
