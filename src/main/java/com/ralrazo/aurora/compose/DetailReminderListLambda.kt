package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import calendar.agenda.calendarplanner.agendaplanner.R

class DetailReminderListLambda(
    private val state: DetailUiState,
) {

    /**
     * Lists every reminder line, then adds the full-screen alarm label when the alarm flag is set.
     */
    @Composable
    fun DetailField() {
        val items = state.reminders
        for (element in items) {
            Box(Modifier.heightIn(min = 32.dp), contentAlignment = Alignment.CenterStart) {
                showValue(element)
            }
        }
        if (state.alarm) {
            showValue(stringResource(R.string.pro_full_screen_alarm))
        }
    }
}
