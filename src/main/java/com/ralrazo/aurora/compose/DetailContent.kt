/*
 * Builds the detail screen from a DetailUiState and callbacks alone, keeping no state of its own.
 * At the top is a bar of text buttons that hand each tap to its callback, with a scrolling body
 * below it. Every optional line goes through DetailRow, which emits nothing for blank text, so a
 * field is hidden by leaving it empty. The description is the TextView the caller passes in, shown
 * through AndroidView, and all text takes the ambient content colour.
 */
package com.ralrazo.aurora.compose

import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Body of the event detail screen: title with the event colour, the time range, then one row per
 * field the event has (location, calendar, reminders, repeat, attendees, attachments: a tap opens
 * the pictures) and the description in
 * the legacy TextView, which keeps its links. Empty fields get no row.
 */
@Composable
fun DetailContent(
    state: DetailUiState,
    descriptionView: TextView,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    onAttachments: () -> Unit = {},
) {
    // The skin's colours reach this screen through the theme the activity sets (CalendarTheme).
    val textColor = LocalContentColor.current
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // SpaceBetween puts Close at the start and the action group at the end.
        Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.general_close), color = textColor) }
            Row {
                TextButton(onClick = onShare) { Text(stringResource(R.string.general_share), color = textColor) }
                TextButton(onClick = onDelete) { Text(stringResource(R.string.general_delete), color = textColor) }
                // Birthdays come from contacts and are changed there, not in the event editor.
                if (!state.birthday) {
                    TextButton(onClick = onEdit) { Text(stringResource(R.string.general_edit), color = textColor) }
                }
            }
        }
        // weight(1f) gives the body the height left under the bar, and the padding sits inside the
        // scroll, so it scrolls with the rows.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 12 dp circle in the event colour before the title.
                Box(Modifier.size(12.dp).background(Color(state.color), CircleShape))
                Text(
                    state.title,
                    modifier = Modifier.padding(start = 12.dp),
                    color = textColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            // Example: start "Mon 9:00" and end "10:00" give two lines; an empty end leaves the
            // start alone.
            DetailRow(if (state.end.isEmpty()) state.start else "${state.start}\n${state.end}")
            if (state.countdown) DetailRow(stringResource(R.string.event_countdown))
            DetailRow(state.location)
            DetailRow(state.group)
            // One row per reminder text; blank ones are dropped by DetailRow.
            state.reminders.forEach { DetailRow(it) }
            if (state.notificationMissing) DetailRow(stringResource(R.string.phrase_notification_miss))
            DetailRow(state.repeat)
            state.attendees.forEach { DetailRow(it) }
            // The only row that reacts to a tap.
            if (state.hasAttachments) DetailRow(stringResource(R.string.general_attachment), onAttachments)
            if (state.hasDescription) {
                // factory hands over the given view instead of creating one; update sets the text
                // colour again whenever it runs, so a new content colour reaches the TextView.
                AndroidView(
                    factory = { descriptionView },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    update = { it.setTextColor(textColor.toArgb()) }
                )
            }
        }
    }
}

@Composable
private fun DetailRow(text: String, onClick: (() -> Unit)? = null) {
    // isBlank covers whitespace-only text too, so a location of "  " gets no row.
    if (text.isBlank()) return
    // clickable is added only with a callback and comes before the padding, so the padded area is
    // part of the tap target.
    Text(
        text,
        modifier = Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 10.dp),
        color = LocalContentColor.current,
        fontSize = 15.sp
    )
}
