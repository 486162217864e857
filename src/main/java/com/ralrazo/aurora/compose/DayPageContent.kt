package com.ralrazo.aurora.compose

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrazo.aurora.calendarview.Calendar

import com.ralrazo.aurora.utils.DateFormatUtils

import app.astro.AlternateCalendarFormatter

import app.calendar.date.CalendarPool

import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

@Composable
fun DayPageContent(
    state: DayListUiState,
    dateMillis: Long,
    iconRes: Int?,
    showHeader: Boolean,
    position: Int,
    showCheck: Boolean,
    onItemClick: (String) -> Unit,
    onCheckClick: (String) -> Unit,
    onLongClick: (String, View) -> Unit,
    onCreate: () -> Unit,
    onDismissGuide: () -> Unit,
) {
    val context = LocalContext.current
    // Only the first moon row is shown in the header; any further moon rows are dropped from the
    // list with it.
    val moonItem = state.rows.filterIsInstance<AgendaItem.MoonItem>().firstOrNull()
    // With the header shown, the moon row moves out of the list into the header
    val listState = if (showHeader) {
        // Only the list copy drops the moon row; moonItem was taken from the full rows first, so
        // the header still gets it.
        state.copy(rows = state.rows.filter { it !is AgendaItem.MoonItem })
    } else {
        state
    }
    Column(modifier = Modifier.fillMaxSize()) {
        if (showHeader) {
            DayPageHeader(
                title = DateFormatUtils.formatRelativeDateFull(context, dateMillis),
                subtitle = formatDate(dateMillis),
                moon = moonItem,
                iconRes = iconRes,
                showCheck = state.selecting,
            )
        }
        // Weight gives the list all height left under the header, so the list scrolls inside it
        // instead of pushing the header away.
        Box(modifier = Modifier.fillMaxWidth().weight(1f, fill = true)) {
            DayListContent(
                state = listState,
                timeWidthPx = position,
                selecting = showCheck,
                onItemClick = onItemClick,
                onCheckClick = onCheckClick,
                onLongClick = onLongClick,
                onCreate = onCreate,
                onDismissGuide = onDismissGuide,
            )
        }
    }
}

@Composable
fun DayPageHeader(
    title: String,
    subtitle: String?,
    moon: AgendaItem.MoonItem?,
    iconRes: Int?,
    showCheck: Boolean,
) {
    val appColors = LocalAppColors.current
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(start = 16.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    color = appColors.content.copy(alpha = 0.87f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.titleMedium.copy(fontSize = 16.sp),
                )
                if (!subtitle.isNullOrBlank()) {
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = subtitle,
                        modifier = Modifier.weight(1f, fill = false),
                        color = appColors.content.copy(alpha = 0.5f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTypography.bodySmall.copy(fontSize = 12.sp),
                    )
                }
                // The icon is hidden while selecting, so the header does not show it beside
                // selection checks.
                if (!showCheck && iconRes != null) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                    )
                }
            }
        }
        // Without a moon row the header is just the title row with its 56dp minimum height.
        if (moon != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(moon.image),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                Text(
                    text = moon.text,
                    modifier = Modifier.padding(start = 8.dp),
                    color = appColors.content.copy(alpha = 0.5f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.bodySmall.copy(fontSize = 12.sp),
                )
            }
        }
    }
}

// Date in the alternate calendar, or null when none is enabled
fun formatDate(millis: Long): String? {
    val formatter = AlternateCalendarFormatter
    // A calendar type of zero or below means no alternate calendar is enabled, so no subtitle is
    // shown; DayPageHeader hides a null or blank subtitle.
    if (formatter.getCalendarType() <= 0) return null
    // The pooled calendar is returned by use when the block ends, including when formatting
    // throws, so it must not escape this lambda.
    return CalendarPool.borrow().use { pooled ->
        val calendarAndroid = pooled.getCalendar().apply { timeInMillis = millis }
        formatter.formatCalendarFull(
            Calendar(calendarAndroid),
            false,
            true,
            true,
            false,
        )
    }
}
