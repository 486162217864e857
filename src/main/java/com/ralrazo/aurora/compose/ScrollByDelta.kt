package com.ralrazo.aurora.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy

/**
 * Animates rather than jumps; the Int delta in pixels is widened to Float, and a negative value
 * scrolls back.
 */
internal suspend fun scrollByDelta(scroll: ScrollState, delta: Int) {
    scroll.animateScrollBy(delta.toFloat())
}
