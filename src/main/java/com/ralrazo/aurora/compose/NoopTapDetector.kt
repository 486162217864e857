package com.ralrazo.aurora.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Named handler so the tap callback is a stable function reference.
 */
private fun onNoopTap(offset: Offset) = Unit

// Takes taps without acting on them.
internal suspend fun PointerInputScope.detectNoopTap() {
    // Consumes taps here so they never reach whatever sits beneath this element.
    detectTapGestures(onTap = ::onNoopTap)
}
