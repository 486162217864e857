package com.ralrazo.aurora.compose

import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.helper.TaskEditComposeHost
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.dp

// Takes over the gesture once it moves upward past the touch slop; releasing
// after at least 32dp of upward drag expands the sheet.
private suspend fun AwaitPointerEventScope.quickTaskSheetDragLoop(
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

/**
 * The task editor: the host's input views (title, description, subtasks) on top, then the rows
 * for date, time, repeat and group, the reminder and attachment lists, and the done action. Rows
 * forward their clicks to the hidden views of the old layout through the host.
 */
@Composable
fun TaskEditContent(host: TaskEditComposeHost) {
    val state = host.uiState
    DisposableEffect(host) {
        host.setAnchorListener { host.scheduleUpdate() }
        TaskEditHostDisposable(host)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(state.quick) {
                // In quick mode an upward drag opens the full editor.
                if (state.quick) awaitPointerEventScope { quickTaskSheetDragLoop { host.performClickById(R.id.task_edit_expand) } }
            }
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        AndroidView(factory = { host.inputGroup }, modifier = Modifier.fillMaxWidth())
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Text(
                text = state.date.ifEmpty { stringResource(R.string.task_without_date) },
                modifier = Modifier.clickable { host.performClickById(R.id.task_edit_date) }.padding(end = 16.dp)
            )
            if (state.hasDate && !state.allDay) {
                Text(text = state.time, modifier = Modifier.clickable { host.performClickById(R.id.task_edit_time) })
            }
        }
        if (state.showRepeat) {
            Text(text = state.repeat, modifier = Modifier.padding(vertical = 8.dp))
        }
        Text(text = state.group, color = Color(state.groupColor), modifier = Modifier.padding(vertical = 8.dp))
        if (state.showReminder) {
            AndroidView(factory = { host.reminderView.also { it.visibility = View.VISIBLE } })
        }
        if (state.notificationMissing) {
            AndroidView(factory = { host.missedNotificationView })
        }
        if (state.hasAttachments) {
            AndroidView(factory = { host.attachmentView.also { it.visibility = View.VISIBLE } })
        }
        Text(
            text = stringResource(R.string.general_done),
            modifier = Modifier.clickable { host.clickDoneAction() }.padding(vertical = 12.dp)
        )
    }
}
