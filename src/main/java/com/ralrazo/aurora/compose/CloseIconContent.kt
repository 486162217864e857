package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors

// Close icon of the cancel button.
internal class CloseIconContent(
    private val colors: AppColors,
) {
    /**
     * The cancel string doubles as the content description, giving screen readers a label for this
     * icon.
     */
    @Composable
    operator fun invoke() {
        // Tint is the theme text color at 70% alpha, so it reads dimmer than body text.
        Icon(
            painter = painterResource(
                calendar.agenda.calendarplanner.agendaplanner.R.drawable.svg_icon_close_round,
            ),
            contentDescription = stringResource(
                calendar.agenda.calendarplanner.agendaplanner.R.string.general_cancel,
            ),
            modifier = Modifier.size(24.dp),
            tint = colors.textColor().copy(alpha = 0.7f),
        )
    }
}
