package app.calendar

import com.ralrazo.aurora.recognition.language.DateOrder
import com.ralrazo.aurora.recognition.language.RepeatUnit
import com.ralrazo.aurora.recognition.removeRanges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

class GermanDateRecognizerTest {

    private val today = LocalDate.of(2026, 12, 14)
    private val context = ParseContext(today, today, DateOrder.DAY_MONTH_YEAR, DayOfWeek.MONDAY)
    private val parser = DateRecognizer(GermanDateRecognizer()).apply {
        // RecognitionSafety gives up after 100 ms; the first run in a cold JVM loads the regex
        // classes, so it is done once before the runs that are checked.
        recognize("morgen um 9 Uhr", context)
    }

    private fun title(text: String, parsed: ParsedInput): String =
        removeRanges(text, listOfNotNull(parsed.startDate?.range, parsed.startTime?.range, parsed.repeat?.range)).trim()

    @Test
    fun tomorrowAtThreeGivesDateTimeAndLeavesTitle() {
        val text = "Mittagessen mit Anna morgen um 15 Uhr"
        val parsed = parser.recognize(text, context)

        assertEquals(LocalDate.of(2026, 12, 15), parsed.startDate?.value)
        assertEquals(LocalTime.of(15, 0), parsed.startTime?.value)
        assertNull(parsed.repeat)
        assertEquals("Mittagessen mit Anna", title(text, parsed))
    }

    @Test
    fun everyMondayIsAWeeklyRepeatOnMonday() {
        val text = "Yoga jeden Montag um 18:30"
        val parsed = parser.recognize(text, context)

        assertEquals(RepeatValue(RepeatUnit.WEEK, weekdays = setOf(1)), parsed.repeat?.value)
        assertEquals(LocalTime.of(18, 30), parsed.startTime?.value)
        // The weekday belongs to the repetition, so no single date is picked out of it.
        assertNull(parsed.startDate)
        assertEquals("Yoga", title(text, parsed))
    }

    @Test
    fun timeRangeAcrossMidnightEndsNextDay() {
        val parsed = parser.recognize("Party von 22:00 bis 2:00", context)

        assertEquals(LocalTime.of(22, 0), parsed.startTime?.value)
        assertEquals(LocalTime.of(2, 0), parsed.endTime?.value)
        assertEquals(1, parsed.endDayOffset)
    }
}
