package com.ralrazo.aurora.recognition.language

/**
 * Unit of a repeat interval, from day up to year.
 */
enum class RepeatUnit {
    DAY,
    WEEK,
    MONTH,
    YEAR
}
