package com.ralrazo.aurora.compose

import androidx.compose.ui.text.style.TextDecoration

/**
 * Label, click handler and style default to null when not given.
 */
class ActionItem(
    val titleRes: Int,
    val label: String? = null,
    val onClick: ((Any?) -> Unit)? = null,
    val style: TextDecoration? = null
) : ComposeMarker
