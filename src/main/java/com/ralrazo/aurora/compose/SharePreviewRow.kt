package com.ralrazo.aurora.compose

/**
 * hiddenTitleColor defaults to the color passed in the same call, not to 0.
 */
data class SharePreviewRow(
    val title: String,
    val time: String = "",
    val color: Int = 0,
    val description: String = "",
    val location: String = "",
    val birthday: Boolean = false,
    val task: Boolean = false,
    val completed: Boolean = false,
    val header: Boolean = false,
    val hiddenTitleColor: Int = color,
)
