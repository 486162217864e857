package com.ralrazo.aurora.compose

/**
 * Plain UI state for the event edit screen; each default is what a blank form shows, with empty
 * strings and zero colors meaning nothing set yet.
 */
data class EventEditContentState(
    val quick: Boolean = false,
    val tabletLandscape: Boolean = false,
    val allDay: Boolean = false,
    val alarm: Boolean = false,
    val hasReminder: Boolean = false,
    val hasRepeat: Boolean = false,
    val countdown: Boolean = false,
    val color: Int = 0,
    val groupColor: Int = 0,
    val group: String = "",
    val canChangeGroup: Boolean = true,
    val startDate: String = "",
    val endDate: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val startDateColor: Int = 0,
    val endDateColor: Int = 0,
    val startTimeColor: Int = 0,
    val endTimeColor: Int = 0,
    val repeat: String = "",
    val showRepeat: Boolean = true,
    val location: String = "",
    val showAttendees: Boolean = false,
    val attendees: List<Any> = emptyList(),
    val description: String = "",
    val canAddAttachment: Boolean = true,
    val hasAttachments: Boolean = false,
    val showCountdownReminder: Boolean = false,
    val notificationMissing: Boolean = false,
    val countdownNotificationMissing: Boolean = false,
    val historyHeight: Int = 0,
    val showVoice: Boolean = false,
    val showPro: Boolean = false
)
