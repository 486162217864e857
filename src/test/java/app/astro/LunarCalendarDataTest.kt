package app.astro

import org.junit.Assert.assertEquals
import org.junit.Test

class LunarCalendarDataTest {

    @Test
    fun lunarYearRowsFollowTheChineseCalendar() {
        // The lunar year 2024 begins on 10 February, day 40 of the year counted from 0.
        assertEquals(40, LunarCalendarData.newYearOffsets()[2024 - LunarCalendarData.minYear()])
        // 2023 has a leap second month of 29 days, so its row holds 13 months.
        assertEquals(2, LunarCalendarData.leapMonth(2023))
        assertEquals(29, LunarCalendarData.monthDays(2023, 2, true))
        assertEquals(13, LunarCalendarData.monthDays()[2023 - LunarCalendarData.minYear()].size)
        assertEquals(0, LunarCalendarData.leapMonth(2024))
    }

    @Test
    fun solarTermsFallOnTheirDays() {
        val terms = SeasonalDates.forYear(2024)
        assertEquals("20240204立春", terms[0])
        assertEquals("20240404清明", terms[4])
        assertEquals("20240621夏至", terms[9])
        assertEquals("20241221冬至", terms[21])
    }

    @Test
    fun rokuyoFollowsTheLunarDate() {
        // 10 February 2024 is lunar 1/1: (1 + 1) mod 6 gives 先勝.
        assertEquals("先勝", RokuyoCalendar.getRokuyo(2024, 2, 10))
        assertEquals("友引", RokuyoCalendar.getRokuyo(2024, 2, 11))
    }
}
