package com.ralrazo.aurora.compose

/**
 * Holds a subtask's index alongside its title and completion state.
 */
data class DetailSubtask(
    val index: Int,
    val title: String,
    val complete: Boolean
)
