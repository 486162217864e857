package app.calendar

/**
 * The value is untyped, and callers cast it, for example to LocalTime.
 */
data class RecognizedField(
    val value: Any?,
    val range: TextRange,
)
