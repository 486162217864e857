package com.zenvitor.picker

import q0.h_2

/**
 * Animation timings in milliseconds plus the dialog offset while hidden.
 */
data class PickerMotion(
    val dialogDurationMillis: Int,
    val dialogHiddenOffset: h_2,
    val modeDurationMillis: Int,
    val pageDurationMillis: Int,
    val snapDurationMillis: Int
)
