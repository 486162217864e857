package com.ralrazo.aurora.compose

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.dp

// Takes over the gesture once it moves upward past the touch slop; releasing
// after at least 32dp of upward drag expands the sheet.
internal suspend fun AwaitPointerEventScope.quickTaskSheetDragLoop(
    onExpand: () -> Unit,
) {
    var down = awaitFirstDown(
        requireUnconsumed = false,
        pass = PointerEventPass.Initial,
    )
    var totalDrag = 0f
    var expansionUsed = false
    while (true) {
        // Initial pass sees the event before child composables, so consuming here keeps children
        // from also reacting to the upward drag.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.changes.firstOrNull { it.id == down.id }
        if (change == null || !change.pressed) {
            // Expand only on a real release of the tracked pointer after the slop was crossed;
            // e.g. a 40dp upward drag gives totalDrag near -40dp and expands, while a cancelled or
            // lost pointer never does.
            if (change != null && expansionUsed && totalDrag < -32.dp.toPx()) {
                onExpand()
            }
            // Each gesture starts fresh, so state from the previous touch cannot carry over.
            down = awaitFirstDown(
                requireUnconsumed = false,
                pass = PointerEventPass.Initial,
            )
            totalDrag = 0f
            expansionUsed = false
            continue
        }

        // Positive y is downward, so upward drag makes totalDrag negative.
        val dragDelta = change.position.y - change.previousPosition.y
        totalDrag += dragDelta
        val upwardDrag = -totalDrag
        // Once taken over, every later move is consumed even if the finger drifts back down.
        if (expansionUsed || upwardDrag > viewConfiguration.touchSlop) {
            expansionUsed = true
            change.consume()
        }
    }
}
