package com.ralrazo.aurora.compose

/**
 * The defaults give an empty month list, with sync off and no permission prompt.
 */
data class BirthdayListState(
    val months: List<CalendarPageConfig> = emptyList(),
    val syncEnabled: Boolean = false,
    val permissionMissing: Boolean = false
)
