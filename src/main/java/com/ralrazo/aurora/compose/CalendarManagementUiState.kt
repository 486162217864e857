package com.ralrazo.aurora.compose

/**
 * selectedPage defaults to 0 and scrollRequest is null until a scroll is requested.
 */
data class CalendarManagementUiState(
    val selectedPage: Int = 0,
    val rows: List<Any> = emptyList(),
    val scrollRequest: PackingUtil? = null,
)
