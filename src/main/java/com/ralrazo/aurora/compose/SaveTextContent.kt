package com.ralrazo.aurora.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import app.theme.AppColors

// Text label of the save button.
internal class SaveTextContent(
    private val colors: AppColors,
) {
    /**
     * rowScope is accepted but unused; the label draws inside its caller's row.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Background comes before padding, so the accent fill covers the 18dp by 6dp padding too.
        Text(
            text = stringResource(
                calendar.agenda.calendarplanner.agendaplanner.R.string.general_save,
            ),
            modifier = Modifier
                .background(
                    colors.accentColor(),
                    CircleShape,
                )
                .padding(18.dp, 6.dp),
            color = Color.White,
            style = PhoneTextMetrics.phoneTextStyleRegular().copy(
                platformStyle = PlatformTextStyle(includeFontPadding = true),
            ),
        )
    }
}
