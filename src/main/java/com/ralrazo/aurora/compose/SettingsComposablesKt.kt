package com.ralrazo.aurora.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.ui.topbar.BoxIcon
import shapes.iconClipShape
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.itemTextStyle
import app.theme.AppTypography.sectionTitleStyle

@Composable
fun SettingsItemWithCheck(modifier: Modifier, text: String, checked: Boolean, click: () -> Unit) {
    // Fixed 48dp height keeps every row the same size regardless of text length.
    Row(
        modifier = modifier.fillMaxWidth().height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(Modifier.width(4.dp))
        val iconRes = if (checked) R.drawable.radiobutton_select_style else R.drawable.radiobutton_normal_style
        // Checked uses the accent colour; unchecked fades the text colour to 30% alpha, so both
        // states follow the current theme.
        val tint = if (checked) {
            LocalAppColors.current.accentColor
        } else {
            LocalAppColors.current.textColor.copy(alpha = 0.3f)
        }
        // Only the icon is clickable, not the whole row, so tapping the label text does nothing;
        // the 48dp box keeps a full touch target around the 24dp glyph.
        BoxIcon(
            iconRes,
            48.dp,
            24.dp,
            Modifier.clip(iconClipShape).clickable { click() },
            tint = tint,
        )
        Spacer(Modifier.width(2.dp))
        // Label text uses 87% alpha of the theme text colour at 14sp.
        Text(
            text,
            color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
            style = itemTextStyle.copy(fontSize = 14.sp),
        )
    }
}

@Composable
fun SettingsSection(titleRes: Int, content: @Composable ColumnScope.() -> Unit) {
    // Heading is padded 16dp on three sides and 8dp below; content follows in its own column.
    Column(Modifier.padding()) {
        Text(
            stringResource(titleRes),
            Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
            LocalAppColors.current.accentColor,
            style = sectionTitleStyle,
        )
        Column {
            content()
        }
    }
}
