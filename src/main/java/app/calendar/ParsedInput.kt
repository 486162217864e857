package app.calendar

import java.time.LocalTime

data class ParsedInput(
    val startDate: RecognizedField? = null,
    val startTime: RecognizedField? = null,
    val endDate: RecognizedField? = null,
    val endTime: RecognizedField? = null,
    val repeat: RecognizedField? = null,
    val range: TextRange? = null,
    val endDayOffset: Int? = null,
) {
    // Drops the times when start and end time are the same.
    fun withoutRedundantEnd(isAllDay: Boolean): ParsedInput {
        // This also clears the range and endDayOffset, so no end from the dropped times is left.
        if (!isAllDay && startDate != null && endDate != null &&
            startTime != null && startTime.value == endTime?.value
        ) {
            return copy(startTime = null, endTime = null, range = null, endDayOffset = null)
        }
        return this
    }

    // 1 when the end time lies before the start time, i.e. on the following day.
    fun computeEndDayOffset(isAllDay: Boolean): Int? {
        if (!isAllDay && startDate != null && endDate != null) {
            // A value that is not a LocalTime throws here. For example, start 22:00 and end 01:00
            // give 1.
            val st = startTime?.value as LocalTime? ?: return null
            val et = endTime?.value as LocalTime? ?: return null
            return if (et < st) 1 else 0
        }
        return endDayOffset
    }
}
