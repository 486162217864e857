package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors

// "More options" label with a down arrow.
internal class ExpandOptionsContent(
    private val colors: AppColors,
) {
    /**
     * Both children go into the caller's row, text first and then the arrow.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Text and arrow share 50% alpha so they read as one muted control.
        Text(
            text = stringResource(
                calendar.agenda.calendarplanner.agendaplanner.R.string.edit_expand_more_options,
            ),
            color = colors.textColor().copy(alpha = 0.5f),
            style = PhoneTextMetrics.phoneTextStyleRegular().copy(
                fontSize = 12.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = true),
            ),
        )

        // The arrow is decorative, so it has a null description; the text beside it labels the
        // control.
        Icon(
            painter = painterResource(
                calendar.agenda.calendarplanner.agendaplanner.R.drawable.event_edit_ic_arrowdown,
            ),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp)
                .size(16.dp),
            tint = colors.textColor().copy(alpha = 0.5f),
        )
    }
}
