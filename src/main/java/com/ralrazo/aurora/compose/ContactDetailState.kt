package com.ralrazo.aurora.compose

/**
 * Every field has a default, so an empty state can be built before data loads; color 0 and empty
 * strings mean unset.
 */
data class ContactDetailState(
    val name: String = "",
    val date: String = "",
    val type: String = "",
    val age: String = "",
    val color: Int = 0,
    val reminders: List<String> = emptyList(),
    val alarm: Boolean = false,
    val hasDescription: Boolean = false,
    val countdown: Boolean = false,
)
