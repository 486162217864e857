package com.ralrazo.aurora.database.event.sync

import java.time.LocalDate
import java.time.temporal.ChronoUnit

data class RegionalHolidayDates(
    val start: LocalDate,
    val endExclusive: LocalDate
) {

    /**
     * Counts days in the half-open range [start, endExclusive); for example, Jan 1 to Jan 4 gives
     * 3. Reversed dates give a negative count.
     */
    val dayCount: Int
        get() = ChronoUnit.DAYS.between(start, endExclusive).toInt()
}
