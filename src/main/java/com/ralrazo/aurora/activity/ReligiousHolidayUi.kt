package com.ralrazo.aurora.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.compose.PhoneTextMetrics
import com.ralrazo.aurora.model.GoogleHolidayItem
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Builds one row of the religious holiday list: the name, a check mark or blank slot, and a
 * divider under it.
 */
internal object ReligiousHolidayUi {

    @Composable
    fun ReligiousHolidayItem(
        item: GoogleHolidayItem,
        onClick: () -> Unit,
    ) {
        // Context is read from the composition so the title resource can be resolved in the
        // current locale and configuration.
        val context = LocalContext.current
        val colors = LocalAppColors.current
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Fills the width with a minimum height of 48 dp, so the whole row is the touch target
            // for onClick.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A nonzero titleResId wins; zero or a null string falls back to item.title, so
                // holidays without a bundled string still show a name.
                val titleRes = item.titleResId
                var name = if (titleRes != 0) context.getString(titleRes) else null
                if (name == null) {
                    name = item.title
                }
                val textStyle = PhoneTextMetrics.phoneTextStyleRegular()
                val textSize = PhoneTextMetrics.phoneTextSize(14.sp)
                // Weight 1 lets the name take the remaining width, and one line with ellipsis keeps
                // long names from pushing the icon off the row.
                Text(
                    text = name,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyle.copy(
                        color = colors.contentColor.copy(alpha = 0.87f),
                        fontSize = textSize,
                        platformStyle = PlatformTextStyle(includeFontPadding = true),
                    ),
                )
                // Both branches reserve 24 dp at the end, so names line up whether or not the item is
                // selected; the distinct group keys keep their slots apart.
                if (item.showDone) {
                    Image(
                        painter = painterResource(R.drawable.setting_ic_timezone_select),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(colors.accentColor()),
                    )
                } else {
                    Spacer(modifier = Modifier.size(24.dp))
                }
            }
            // Closes the row before the divider, so the divider spans the column rather than
            // sitting inside the row.
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp, end = 5.dp),
                color = colors.contentColor.copy(alpha = 0.05f),
            )
        }
    }
}

/** The row as the religious holiday screen places it in its list. */
@Composable
internal fun ReligiousHolidayItemDirect(item: GoogleHolidayItem, onItemClick: () -> Unit) =
    ReligiousHolidayUi.ReligiousHolidayItem(item, onItemClick)
