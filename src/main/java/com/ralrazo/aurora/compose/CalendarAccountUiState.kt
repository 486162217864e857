package com.ralrazo.aurora.compose

/**
 * All fields default, so an empty state can be built with no arguments.
 */
data class CalendarAccountUiState(
    val title: String = "",
    val description: String = "",
    val iconResId: Int = 0,
    val actionText: String = "",
    val showMore: Boolean = false,
    val rows: List<Any> = emptyList()
)
