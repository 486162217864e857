package com.ralrazo.aurora.compose

/**
 * Immutable screen state for the detail view; every field has a default, so an empty instance can
 * be built before any event data is loaded.
 */
data class DetailUiState(
    val title: String = "",
    val color: Int = 0,
    val birthday: Boolean = false,
    val task: Boolean = false,
    val completed: Boolean = false,
    val fullContent: Boolean = false,
    val start: String = "",
    val end: String = "",
    val location: String = "",
    val hasDescription: Boolean = false,
    val hasAttachments: Boolean = false,
    val group: String = "",
    val reminders: List<String> = emptyList(),
    val alarm: Boolean = false,
    val notificationMissing: Boolean = false,
    val repeat: String = "",
    val countdown: Boolean = false,
    val attendees: List<String> = emptyList(),
    val subtasks: List<DetailSubtask> = emptyList(),
)
