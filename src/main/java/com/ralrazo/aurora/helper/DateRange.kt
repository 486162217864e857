package com.ralrazo.aurora.helper

import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

internal class DateRange(
    val start: ZonedDateTime,
    private val end: ZonedDateTime,
    private val allDay: Boolean
) {

    /**
     * The number of days this event spans. 0 indicates the event is on the same day, 1 indicates
     * the event ends on the following day (if we ignore the
     * time), 2 indicates 2 days between the start and end days.
     */
    private val days : Long = ChronoUnit.DAYS.between(start.toLocalDate(), end.toLocalDate())

    /**
     * True if the range covers multiple days
     */
    val isMultiDay: Boolean
        get() = if (allDay) days > 1L else days != 0L

    /**
     * Moves the whole start and end by the day gap between the start date and date, keeping their
     * times and duration; the result is in epoch millis.
     */
    fun timeRangeOn(date: LocalDate): Pair<Long, Long> {
        val startDate = start.toLocalDate()
        val dayOffset = ChronoUnit.DAYS.between(startDate, date)
        val startZoned = start.plusDays(dayOffset)
        val endZoned = end.plusDays(dayOffset)
        // Throws IllegalArgumentException if end is before start after shifting.
        require(!endZoned.toInstant().isBefore(startZoned.toInstant()))
        val startMillis = startZoned.toInstant().toEpochMilli()
        val endMillis = endZoned.toInstant().toEpochMilli()
        return Pair(startMillis, endMillis)
    }
}
