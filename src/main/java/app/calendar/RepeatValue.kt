package app.calendar

import com.ralrazo.aurora.recognition.language.RepeatUnit

/**
 * interval defaults to 1 and weekdays to empty; neither is validated.
 */
data class RepeatValue(
    val unit: RepeatUnit,
    val interval: Int = 1,
    val weekdays: Set<Int> = setOf(),
)
