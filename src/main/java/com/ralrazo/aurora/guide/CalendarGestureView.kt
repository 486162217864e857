package com.ralrazo.aurora.guide

/**
 * View kinds; the first three match the names of the gesture guides.
 */
enum class CalendarGestureView {
    MONTH,
    DAY,
    STANDARD_WEEK,
    OTHER
}
