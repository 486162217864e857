package com.zenvitor.picker

import java.time.LocalDate

/**
 * Set inDisplayedMonth to false for leading or trailing days from adjacent months.
 */
internal data class MonthCell(
    val date: LocalDate,
    val inDisplayedMonth: Boolean
)
