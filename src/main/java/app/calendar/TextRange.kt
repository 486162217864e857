package app.calendar

import com.ralrazo.aurora.recognition.RecognitionSafety

data class TextRange(val start: Int, val end: Int) {
    fun overlaps(other: TextRange): Boolean {
        RecognitionSafety.tickBudget()
        // Half-open ranges: touching ends such as 0..3 and 3..5 do not overlap.
        return start < other.end && other.start < end
    }
}
