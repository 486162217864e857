package com.ralrazo.aurora.guide

/**
 * Each guide hides itself after autoDismissMs; all three use 8,000 ms.
 */
enum class CalendarGestureGuide(val autoDismissMs: Long) {
    MONTH_CREATE(8_000L),
    DAY_DRAG(8_000L),
    WEEK_DRAG(8_000L)
}
