package com.zenvitor.picker

import androidx.compose.ui.graphics.Shape

/**
 * Shapes for the dialog, the active field and both range ends.
 */
data class PickerShapes(
    val dialog: Shape,
    val activeField: Shape,
    val rangeStart: Shape,
    val rangeEnd: Shape
)
