package com.ralrazo.aurora.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors

// Check icon of the save button.
internal class SaveIconContent(
    private val colors: AppColors,
) {
    /**
     * Size is applied before padding, so the 42dp box holds a 24dp glyph inside 9dp padding.
     */
    @Composable
    operator fun invoke() {
        // The save string serves as content description, since this icon has no visible text.
        Icon(
            painter = painterResource(
                calendar.agenda.calendarplanner.agendaplanner.R.drawable.icon_right,
            ),
            contentDescription = stringResource(
                calendar.agenda.calendarplanner.agendaplanner.R.string.general_save,
            ),
            modifier = Modifier
                .size(42.dp)
                .background(
                    colors.accentColor(),
                    o.h_2.h(),
                )
                .padding(9.dp),
            tint = Color.f(),
        )
    }
}
