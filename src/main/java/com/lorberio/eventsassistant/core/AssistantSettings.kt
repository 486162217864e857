package com.lorberio.eventsassistant.core

/**
 * How the events assistant shows the analytics events: how many at once, how long each stays
 * (ms), after how long the list clears itself (ms), and whether the floating view follows hover.
 */
data class AssistantSettings(
    val maxDisplayCount: Int,
    val displayDuration: Long,
    val autoClearDelay: Long,
    val enableHover: Boolean,
)
