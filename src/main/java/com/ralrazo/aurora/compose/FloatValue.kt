package com.ralrazo.aurora.compose

import androidx.compose.ui.unit.Dp

/**
 * Wraps a Dp so it can be passed where a ComposeMarker is expected.
 */
class FloatValue(val value: Dp) : ComposeMarker
