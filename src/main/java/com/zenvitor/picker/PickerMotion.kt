package com.zenvitor.picker

import androidx.compose.ui.unit.Dp

/**
 * Animation timings in milliseconds plus the dialog offset while hidden.
 */
data class PickerMotion(
    val dialogDurationMillis: Int,
    val dialogHiddenOffset: Dp,
    val modeDurationMillis: Int,
    val pageDurationMillis: Int,
    val snapDurationMillis: Int
)
