package com.ralrazo.aurora.compose

import q0.n_2

/**
 * Places the editor popover; pointerOnLeft tells which side the pointer sits on, and pointerY
 * gives its vertical position.
 */
data class EditorPopoverPosition(
    val offset: n_2,
    val pointerOnLeft: Boolean,
    val pointerY: Int,
)
