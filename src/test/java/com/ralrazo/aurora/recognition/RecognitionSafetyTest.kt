package com.ralrazo.aurora.recognition

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RecognitionSafetyTest {

    @Test
    fun runawayRecognitionStopsAtItsBudgetAndLongTextIsRefused() {
        val endless = RecognitionSafety.runGuarded("every day at 9") {
            val text = RecognitionSafety.guard("every day at 9")
            var i = 0
            while (true) i += text.length
        }
        assertNull(endless)
        assertNull(RecognitionSafety.runGuarded("x".repeat(1001)) { "never" })
        // the budget is cleared after a run, so the next one starts afresh
        assertEquals("ok", RecognitionSafety.runGuarded("tomorrow") { "ok" })
    }
}
