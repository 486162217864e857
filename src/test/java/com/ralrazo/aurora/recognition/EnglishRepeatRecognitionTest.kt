/*
 * Checks the repeat rules recognizeRepeat finds in typed titles by applying each returned match to
 * a fresh EventRepeat and reading repeatType, intervalCount and repeatWeeklyString; the expected
 * numbers pair 2 with weekly and 3 with monthly. One test builds a MatchModelCombRepeat by hand to
 * check that its listener is handed the same EventRepeat it fills.
 */
package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.database.event.model.EventRepeat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The English smart input (recognition.EventRepository, which Recognition runs): a repeat phrase
 * in the typed title becomes the event's repeat rule.
 */
class EnglishRepeatRecognitionTest {

    /**
     * JUnit builds a new instance for each test, so this warm-up call runs before every test and
     * its result is dropped.
     */
    private val repository = EventRepository(1).apply {
        // RecognitionSafety gives up after 100 ms; a cold JVM loads the classes on the first run.
        recognizeRepeat("daily")
    }

    @Test
    fun everyTwoWeeksGivesWeeklyRepeatWithIntervalTwo() {
        val comb = repository.recognizeRepeat("Team sync every 2 weeks")
        assertNotNull(comb)
        val repeat = EventRepeat()
        comb!!.applyRepeat(repeat)
        assertEquals(2, repeat.repeatType)
        assertEquals(2, repeat.intervalCount)
    }

    @Test
    fun monthlyWordGivesMonthlyRepeat() {
        val repeat = EventRepeat()
        repository.recognizeRepeat("Pay rent monthly")!!.applyRepeat(repeat)
        assertEquals(3, repeat.repeatType)
        assertEquals(1, repeat.intervalCount)
    }

    @Test
    fun everySatGivesWeeklyRepeatOnSaturday() {
        val repeat = EventRepeat()
        repository.recognizeRepeat("Yoga every sat")!!.applyRepeat(repeat)
        assertEquals(2, repeat.repeatType)
        assertEquals("6", repeat.repeatWeeklyString)
    }

    @Test
    fun aRepeatModelsListenerIsToldTheRepeatItApplied() {
        var told: EventRepeat? = null
        val comb = MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatlyWord,
            arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.RepeatType, listOf(Pair("weekly", 2))))
        ) { told = it }
        // The match from index 0 covers all six characters of "weekly".
        assertEquals(6, comb.match("weekly", 0))
        val repeat = EventRepeat()
        comb.applyRepeat(repeat)
        // assertSame demands the very object passed to applyRepeat, not an equal copy.
        assertSame(repeat, told)
    }

    @Test
    fun titleWithoutRepeatPhraseGivesNoRepeat() {
        // A title with no repeat phrase yields null rather than an empty rule.
        assertNull(repository.recognizeRepeat("Lunch with Anna"))
    }
}
