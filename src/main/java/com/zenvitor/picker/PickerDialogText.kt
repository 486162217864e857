package com.zenvitor.picker

/**
 * Title and button labels of a picker dialog.
 */
data class PickerDialogText(
    val title: String,
    val dismissLabel: String,
    val confirmLabel: String,
)
