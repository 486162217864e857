/*
 * Renders the task editor from host.uiState, read on each composition. Every row tap goes to the
 * host by view id through performClickById, while the done row calls clickDoneAction. The effect
 * keyed on host sets an anchor listener that schedules an update and returns
 * TaskEditHostDisposable(host) as its disposal. The input group, reminder, missed-notification and
 * attachment views are the host's own views embedded through AndroidView.
 */
package com.ralrazo.aurora.compose

import android.view.View
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.unit.dp

/**
 * The task editor: the host's input views (title, description, subtasks) on top, then the rows
 * for date, time, repeat and group, the reminder and attachment lists, and the done action. Rows
 * forward their clicks to the hidden views of the old layout through the host.
 */
@Composable
fun TaskEditContent(host: TaskEditComposeHost) {
    val state = host.uiState
    // Keyed on host: a different host disposes the old effect and registers its listener again.
    DisposableEffect(host) {
        host.setAnchorListener { host.scheduleUpdate() }
        TaskEditHostDisposable(host)
    }
    // pointerInput is keyed on state.quick, so the gesture block restarts when quick mode changes;
    // outside quick mode it does nothing.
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
            // An empty date falls back to the without-date text.
            Text(
                text = state.date.ifEmpty { stringResource(R.string.task_without_date) },
                modifier = Modifier.clickable { host.performClickById(R.id.task_edit_date) }.padding(end = 16.dp)
            )
            // Time shows only for a dated task that is not all-day: an all-day task with a date
            // shows just the date.
            if (state.hasDate && !state.allDay) {
                Text(text = state.time, modifier = Modifier.clickable { host.performClickById(R.id.task_edit_time) })
            }
        }
        if (state.showRepeat) {
            Text(
                text = state.repeat,
                modifier = Modifier.clickable { host.performClickById(R.id.task_edit_repeat) }.padding(vertical = 8.dp)
            )
        }
        Text(text = state.group, color = Color(state.groupColor), modifier = Modifier.padding(vertical = 8.dp))
        if (state.showReminder) {
            // The factory sets the view VISIBLE as it is handed over, so it shows whatever
            // visibility it had before; the missed-notification view below is embedded as it is.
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
