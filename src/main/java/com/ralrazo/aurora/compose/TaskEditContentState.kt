package com.ralrazo.aurora.compose

/**
 * Flags and preformatted strings only; the show* flags are separate from hasDate, allDay and
 * hasReminder, so visibility is set independently of the values.
 */
data class TaskEditContentState(
    val quick: Boolean = false,
    val tabletLandscape: Boolean = false,
    val hasDate: Boolean = false,
    val allDay: Boolean = false,
    val showAllDay: Boolean = false,
    val showReminder: Boolean = false,
    val showRepeat: Boolean = false,
    val date: String = "",
    val time: String = "",
    val repeat: String = "",
    val group: String = "",
    val groupColor: Int = 0,
    val hasReminder: Boolean = false,
    val alarm: Boolean = false,
    val notificationMissing: Boolean = false,
    val hasAttachments: Boolean = false,
    val pro: Boolean = false,
)
