package com.zenvitor.picker

import androidx.compose.ui.text.TextStyle

/**
 * Text styles for each picker element; holds no defaults.
 */
data class PickerTypography(
    val title: TextStyle,
    val monthHeader: TextStyle,
    val wheelSelected: TextStyle,
    val wheelAdjacent: TextStyle,
    val weekday: TextStyle,
    val day: TextStyle,
    val field: TextStyle,
    val button: TextStyle
)
