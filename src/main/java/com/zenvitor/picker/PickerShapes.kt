package com.zenvitor.picker

import androidx.compose.ui.graphics.p3_2

/**
 * Shapes for the dialog, the active field and both range ends.
 */
data class PickerShapes(
    val dialog: p3_2,
    val activeField: p3_2,
    val rangeStart: p3_2,
    val rangeEnd: p3_2
)
