package com.ralrazo.aurora.recognition.language

/**
 * Order of day, month and year in a numeric date; every language lists all three.
 */
enum class DateOrder {
    DAY_MONTH_YEAR,
    MONTH_DAY_YEAR,
    YEAR_MONTH_DAY
}
