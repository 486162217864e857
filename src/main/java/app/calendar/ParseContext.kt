package app.calendar

import com.ralrazo.aurora.recognition.language.DateOrder
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Immutable inputs that each parse is resolved against; copy() changes one.
 */
data class ParseContext(
    val today: LocalDate,
    val eventDate: LocalDate,
    val dateOrder: DateOrder,
    val weekStart: DayOfWeek,
)
