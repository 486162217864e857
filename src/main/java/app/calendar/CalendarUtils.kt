package app.calendar

import com.ralrazo.aurora.recognition.language.RepeatUnit
import java.time.DateTimeException
import java.time.LocalDate
import java.time.LocalTime

object CalendarUtils {

    val weekdays = RepeatValue(RepeatUnit.WEEK, weekdays = setOf(1, 2, 3, 4, 5))
    val weekend = RepeatValue(RepeatUnit.WEEK, weekdays = setOf(6, 7))

    // Longest words first, so the regex alternation prefers the longest match.
    fun joinLongestFirst(words: Collection<String>): String =
        words.sortedByDescending { it.length }
            .joinToString("|") { escape(it) }

    fun escape(text: String): CharSequence =
        Regex.escape(text)

    /**
     * Null when the group did not match, since Kotlin yields "" for it, or is not a number.
     */
    fun groupInt(result: MatchResult, i: Int): Int? =
        result.groupValues[i].toIntOrNull()

    fun groupString(result: MatchResult, i: Int): String =
        result.groupValues[i]

    /**
     * With a period the hour must be 1 to 12, and mod 12 makes 12 become 0: "12" am gives 0:00,
     * "12" pm gives 12:00, "7" pm gives 19:00.
     */
    fun parseTime(hour: String, minute: String = "0", period: String = ""): TimeValue? {
        val h = hour.toIntOrNull() ?: return null
        val m = minute.toIntOrNull() ?: return null
        if (m !in 0..<60) return null
        val finalHour = if (period.isNotEmpty()) {
            if (h !in 1..12) return null
            h.mod(12) + if (period.lowercase() in listOf("pm", "p", "\u5348\u5f8c")) 12 else 0
        } else {
            if (h !in 0..23) return null
            h
        }

        return TimeValue(LocalTime.of(finalHour, m))
    }

    /**
     * Years outside 1901 to 2050 and impossible dates like February 30 give null instead of
     * throwing.
     */
    fun createDate(year: Int, month: Int, day: Int): LocalDate? {
        if (year !in 1901..<2051) return null
        return try {
            LocalDate.of(year, month, day)
        } catch (e: DateTimeException) {
            null
        }
    }

}
