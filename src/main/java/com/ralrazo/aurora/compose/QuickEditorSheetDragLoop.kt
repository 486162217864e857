package com.ralrazo.aurora.compose

import androidx.compose.foundation.gestures.TapGestureDetectorKt
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.b_2
import androidx.compose.ui.input.pointer.v_2
import androidx.compose.ui.input.pointer.w_2
import q0.h_2
import z.g_2

// Follows the first pointer; an upward drag beyond 32dp that is then released calls onExpand.
internal suspend fun b_2.quickEditorSheetDragLoop(
    onExpand: () -> Unit
) {
    // Waits for the first down; only this pointer's id is tracked until it lifts.
    var trackedChange: w_2 = TapGestureDetectorKt.d(this, false, PointerEventPass.Initial)
    var upDrag = 0f
    var expanded = false
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.c().firstOrNull { candidate ->
            v_2.d(candidate.f(), trackedChange.f())
        }
        // A missing or released tracked pointer ends the gesture; expand only if dragging started
        // and the total upward movement passed 32dp.
        if (change == null || !change.i()) {
            if (change != null && expanded && upDrag < -J1(h_2.h(32f))) {
                onExpand()
            }
            // Reset and wait for the next down so each gesture is measured on its own.
            trackedChange = TapGestureDetectorKt.d(this, false, PointerEventPass.Initial)
            upDrag = 0f
            expanded = false
            continue
        }
        // Accumulates vertical movement; negative values mean the pointer moved up.
        upDrag += g_2.n(change.h()) - g_2.n(change.k())
        // Until upward movement passes the touch slop, events are left unconsumed so taps and
        // scrolls still work.
        if (!expanded && upDrag >= -viewConfiguration.c()) {
            continue
        }
        expanded = true
        // Once dragging, changes are consumed so children do not also handle the drag.
        change.a()
    }
}
