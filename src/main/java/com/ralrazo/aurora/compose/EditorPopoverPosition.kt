package com.ralrazo.aurora.compose

import androidx.compose.ui.unit.IntOffset

/**
 * Places the editor popover; pointerOnLeft tells which side the pointer sits on, and pointerY
 * gives its vertical position.
 */
data class EditorPopoverPosition(
    val offset: IntOffset,
    val pointerOnLeft: Boolean,
    val pointerY: Int,
)
