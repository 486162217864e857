package com.zenvitor.picker

import androidx.compose.ui.graphics.Color

/**
 * Color set for the picker; every slot must be supplied, with no defaults.
 */
data class PickerColors(
    val surface: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val inactiveText: Color,
    val divider: Color,
    val selected: Color,
    val onSelected: Color,
    val activeField: Color,
    val range: Color,
    val scrim: Color,
    val focus: Color,
    val weekend: Color
)
