package holiday.region

import app.holidays.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HolidayRegionFactoryTest {

    private fun codes(region: String, year: Int): Map<String, Int> =
        HolidayRegionFactory.resolveRegion(region)!!.loadItems(region, year)
            .map { it as Item }.associate { it.idLabel to it.code }

    @Test
    fun germanMovableFeastsFollowEaster() {
        // Easter Sunday 2025 is 20 April.
        val de = codes("DE_BY", 2025)
        assertEquals(20250418, de["good_friday"])
        assertEquals(20250421, de["easter_monday"])
        assertEquals(20250529, de["ascension_day"])
        assertEquals(20250609, de["whit_monday"])
    }

    @Test
    fun germanNationalDayIsThirdOfOctober() {
        // Tag der Deutschen Einheit, not Austria's 26 October.
        assertEquals(20251003, codes("DE_BY", 2025)["national_holiday"])
    }

    @Test
    fun germanyHasNoImmaculateConceptionHoliday() {
        // 8 December is a public holiday in Austria, in no German state.
        assertNull(codes("DE_BY", 2025)["immaculate_conception"])
        assertEquals(20251208, codes("AT_1", 2025)["immaculate_conception"])
    }

    @Test
    fun hongKongDayAfterEasterMondayOnlyWhenChingMingClashes() {
        // 2025: Easter Monday 21 April, Ching Ming 4 April, so no substitute day.
        assertNull(codes("HK", 2025)["easter_monday_following"])
        // 2026: Ching Ming falls on Easter Sunday, 5 April.
        assertEquals(20260407, codes("HK", 2026)["easter_monday_following"])
    }

    @Test
    fun usHolidaysMoveToWeekdays() {
        val us = codes("US", 2026)
        // 4 July 2026 is a Saturday: observed on Friday 3 July.
        assertEquals(20260703, us["independence_day"])
        assertEquals(20260525, us["memorial_day"])
        assertEquals(20261126, us["thanksgiving"])
    }

    @Test
    fun nzAnniversaryShiftsByWeekday() {
        // Wellington Anniversary: the Monday nearest 22 January (2025-01-22 is a Wednesday).
        assertEquals(20250120, codes("NZ_WGN", 2025)["wellington_anniversary_day"])
    }

    @Test
    fun unknownRegionHasNoProvider() {
        assertNull(HolidayRegionFactory.resolveRegion("XX"))
    }
}
