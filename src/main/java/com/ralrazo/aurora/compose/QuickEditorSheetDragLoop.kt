package com.ralrazo.aurora.compose

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.dp

// Follows the first pointer; an upward drag beyond 32dp that is then released calls onExpand.
internal suspend fun AwaitPointerEventScope.quickEditorSheetDragLoop(
    onExpand: () -> Unit
) {
    // Waits for the first down; only this pointer's id is tracked until it lifts.
    var trackedChange: PointerInputChange = awaitFirstDown(false, PointerEventPass.Initial)
    var upDrag = 0f
    var expanded = false
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.changes.firstOrNull { candidate ->
            candidate.id == trackedChange.id
        }
        // A missing or released tracked pointer ends the gesture; expand only if dragging started
        // and the total upward movement passed 32dp.
        if (change == null || !change.pressed) {
            if (change != null && expanded && upDrag < -32.dp.toPx()) {
                onExpand()
            }
            // Reset and wait for the next down so each gesture is measured on its own.
            trackedChange = awaitFirstDown(false, PointerEventPass.Initial)
            upDrag = 0f
            expanded = false
            continue
        }
        // Accumulates vertical movement; negative values mean the pointer moved up.
        upDrag += change.position.y - change.previousPosition.y
        // Until upward movement passes the touch slop, events are left unconsumed so taps and
        // scrolls still work.
        if (!expanded && upDrag >= -viewConfiguration.touchSlop) {
            continue
        }
        expanded = true
        // Once dragging, changes are consumed so children do not also handle the drag.
        change.consume()
    }
}
