package app.astro

import org.junit.Assert.assertEquals
import org.junit.Test

class ChineseLunarHelperTest {

    private val helper = ChineseLunarHelper(false)

    @Test
    fun lunarDayIsShownForAGregorianDay() {
        // 10 February 2024 is the first day of the first lunar month: the festival wins.
        assertEquals("春节", helper.getDisplayText(2024, 2, 10, false))
        assertEquals("初二", helper.getDisplayText(2024, 2, 11, false))
        // 22 March 2023 begins the leap second month.
        assertEquals("闰二月", helper.getDisplayText(2023, 3, 22, false))
        // 18 January 2024 is still in the twelfth month of the previous lunar year (腊八).
        assertEquals("腊八节", helper.getDisplayText(2024, 1, 18, false))
    }

    @Test
    fun solarTermComesFirstWhenShown() {
        assertEquals("立春", helper.getDisplayText(2024, 2, 4, true))
        assertEquals("廿五", helper.getDisplayText(2024, 2, 4, false))
    }
}
