package com.ralrazo.aurora.compose

/**
 * Plain state holder; empty is a separate flag and is not derived from rows.
 */
data class DayListUiState(
    val rows: List<AgendaItem> = emptyList(),
    val empty: Boolean = true,
    val selecting: Boolean = false,
    val showGuide: Boolean = false,
)
