package com.ralrazo.aurora.calendarview

/**
 * Result of releasing a horizontal drag: the scroll offset to animate to and how many pages to
 * move.
 */
internal data class HorizontalReleaseDecision(
    val targetOffsetPx: Int,
    val pageShift: Int,
    val commitAfterAnimation: Boolean = false
)
