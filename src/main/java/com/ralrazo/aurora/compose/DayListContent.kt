package com.ralrazo.aurora.compose

import android.content.Context
import android.view.View

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.appFontFamily
import app.theme.AppTypography.timeTextStyle
import app.theme.AppTypography.baseTextStyle
import app.theme.AppTypography.adjustFontSize

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.getEventColorHex
import com.ralrazo.aurora.viewmodel.DaySelectionViewModel

import app.calendar.model.EventInfo
import app.calendar.date.CalendarDates.formatDateWithPattern
import app.calendar.date.CalendarDates.getDayStartMillis

import intent.ColorUtils

@Composable
fun DayListContent(
    state: DayListUiState,
    timeWidthPx: Int,
    selecting: Boolean,
    onItemClick: (String) -> Unit,
    onCheckClick: (String) -> Unit,
    onLongClick: (String, View) -> Unit,
    onCreate: () -> Unit,
    onDismissGuide: () -> Unit,
) {
    val appColors = LocalAppColors.current
    val listState = rememberLazyListState()

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
        ) {
            val rows = state.rows
            // Each row's key must be unique across the whole list, because LazyColumn rejects
            // duplicate keys. The contentType values let rows of the same kind reuse each other's
            // composition.
            items(
                rows,
                key = { it.key },
                contentType = {
                    when (it) {
                        is AgendaItem.MoonItem -> "moon"
                        is AgendaItem.TaskHeaderItem -> "header"
                        is AgendaItem.EventEntry -> "entry"
                    }
                },
            ) { item ->
                when (item) {
                    is AgendaItem.MoonItem -> {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(start = 16.dp, top = 8.dp, end = 12.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(
                                painter = painterResource(item.image),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                            )
                            Text(
                                text = item.text,
                                modifier = Modifier.padding(start = 8.dp),
                                color = appColors.textColor().copy(alpha = 0.87f),
                                style = baseTextStyle().copy(
                                    fontSize = 12.sp,
                                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                                ),
                            )
                        }
                    }
                    is AgendaItem.TaskHeaderItem -> {
                        Column {
                            // The thin divider above the task header appears only when event rows
                            // come before it.
                            if (item.hasEvents) {
                                Box(
                                    modifier = Modifier.padding(horizontal = 24.dp)
                                        .padding(top = 8.dp).fillMaxWidth().height(1.dp)
                                        .background(appColors.textColor().copy(alpha = 0.1f)),
                                )
                            }
                            Text(
                                text = stringResource(R.string.general_tasks),
                                modifier = Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
                                color = appColors.textColor().copy(alpha = 0.3f),
                                style = baseTextStyle().copy(
                                    fontSize = adjustFontSize(14.sp),
                                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                                ),
                            )
                        }
                    }
                    is AgendaItem.EventEntry -> DayEntry(
                        entry = item,
                        selecting = state.selecting,
                        timeWidthPx = timeWidthPx,
                        onItemClick = onItemClick,
                        onCheckClick = onCheckClick,
                        onLongClick = onLongClick,
                    )
                }
            }
        }
        // The empty view is drawn on top of the list, not inside it. Its bias of -0.2 places it a
        // little above the vertical centre.
        if (state.empty) {
            DayEmpty(
                selecting = selecting,
                onClick = onCreate,
                modifier = Modifier.align(BiasAlignment(0f, -0.2f)),
            )
        }

        if (state.showGuide) {
            Box(
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(start = 36.dp, end = 36.dp, bottom = 80.dp),
            ) {
                // The background colour of the guide card depends on selecting.
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                        .background(Color(if (selecting) 0xFFCCECFF else 0xFF494949)),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = stringResource(R.string.phrase_more_options),
                        modifier = Modifier.weight(1f).padding(start = 16.dp, top = 24.dp, bottom = 12.dp),
                        color = appColors.textColor().copy(alpha = 0.87f),
                        style = baseTextStyle().copy(
                            fontSize = adjustFontSize(14.sp),
                            fontFamily = appFontFamily,
                            lineHeight = 21.sp,
                            platformStyle = PlatformTextStyle(includeFontPadding = true),
                        ),
                    )
                    Icon(
                        painter = painterResource(R.drawable.ic_stay_close),
                        contentDescription = stringResource(R.string.general_close),
                        modifier = Modifier.size(36.dp).clickable(onClick = onDismissGuide).padding(6.dp),
                        tint = appColors.textColor().copy(alpha = 0.87f),
                    )
                }
                // The negative y offset lifts the bulb so it overlaps the card's top edge. Because
                // the Box aligns it to TopStart, it sits at the card's upper-left corner.
                Image(
                    painter = painterResource(R.drawable.ic_bulb),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.TopStart).offset(x = 9.dp, y = (-16).dp).size(32.dp),
                )
            }
        }
    }
}

fun EventInfo.toDayEntry(
    context: Context,
    selecting: Boolean,
): AgendaItem.EventEntry {
    val descIcon = R.drawable.event_item_ic_desc
    val tFmt = DateFormatUtils.buildDatePattern(
        showMonth = true,
        showDay = true,
        abbreviateMonth = true,
        appendPattern = true,
    )
    return when (val data = eventData) {
        is EventBean -> {
            var time = context.getString(R.string.event_all_day)
            var allDay = data.allDay
            if (!data.allDay) {
                // The length check comes before any dayIndex check, so an event of one day or less
                // always shows its start time, whichever day it falls on. dayIndex and span only
                // matter for events covering more than one day.
                if (data.durationDays() <= 1) {
                    time = DateFormatUtils.formatTime(data.startTime.time)
                } else if (dayIndex == 0) {
                    // On the first day of a multi-day event, the day counts as all-day only when
                    // the event starts exactly at midnight. Otherwise the start time is shown.
                    // Example: a start of 00:00 gives all-day, and a start of 09:30 shows "09:30".
                    allDay = getDayStartMillis(data.startTime.time) == data.startTime.time
                    if (!allDay) time = DateFormatUtils.formatTime(data.startTime.time)
                } else if (dayIndex == span - 1) {
                    // On the last day, the day counts as all-day only when the event ends exactly
                    // at midnight. Otherwise the start is formatted with the month, day, hour and
                    // minute pattern, not just the time.
                    allDay = getDayStartMillis(data.endTime.time) == data.endTime.time
                    if (!allDay) time = formatDateWithPattern(data.startTime.time, tFmt)
                } else {
                    // Days strictly between the first and last day are shown as all-day.
                    allDay = true
                }
            }

            val icons = buildList {
                if (data.attachmentsNotEmpty) add(R.drawable.event_item_ic_attachment)
                if (!data.descriptionSpan.isNullOrEmpty()) add(descIcon)
                if (data.location.isNotEmpty()) add(R.drawable.event_item_ic_location)
            }

            AgendaItem.EventEntry(
                key = DaySelectionViewModel.keyOf(this),
                title = data.title,
                start = time,
                time = if (allDay) "" else CalendarTextFormatter.formatEventTimeLabel(this, context, tFmt).toString(),
                description = data.location.ifEmpty { data.descriptionSpan?.toString() ?: "" },
                contactType = data.eventContact?.getTypeLabel(context)?.toString().orEmpty(),
                color = android.graphics.Color.parseColor(
                    data.getEventColorHex(
                        SkinHelper.getCurrentSkinEntry(context).light && SharedPrefUtils.getThemeMode() == 0,
                    )
                ),
                birthday = data.isBirthday,
                icons = icons,
                task = false,
                completed = false,
                selected = selecting,
            )
        }

        is TaskBean -> {
            val color = EventReminderHelper.getTaskColorInt(data)
                .let { if (data.isEventDone()) ColorUtils.applyAlpha(it, 50) else android.graphics.Color.parseColor(data.colorHex ?: EventReminderHelper.getTaskGroupId(data)) }
            AgendaItem.EventEntry(
                key = DaySelectionViewModel.keyOf(this),
                title = data.title,
                start = data.dueDateTime?.let { due ->
                    if (data.allDay) context.getString(R.string.event_all_day)
                    else DateFormatUtils.formatTime(due)
                } ?: context.getString(R.string.no_date),
                time = "",
                description = data.description,
                contactType = "",
                color = color,
                birthday = false,
                icons = buildList {
                    if (data.description.isNotEmpty()) add(descIcon)
                    if (data.subTaskList.isNotEmpty()) add(R.drawable.task_item_ic_subtask)
                },
                task = true,
                completed = data.isEventDone(),
                selected = selecting,
            )
        }

        else -> error("Unsupported day list item: ${eventData.javaClass.simpleName}")
    }
}

@Composable
private fun DayEmpty(selecting: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val appColors = LocalAppColors.current
    val day_empty_image_size: Dp = 144.dp
    val day_empty_create_height: Dp = 48.dp
    val day_empty_create_width: Dp = 130.dp
    val day_empty_create_radius: Dp = 24.dp
    val day_list_empty_text_size: TextUnit = 16.sp
    // The whole column is clickable, as well as the create button inside it. Both call onClick.
    Column(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier.size(day_empty_image_size),
            contentAlignment = Alignment.TopStart,
        ) {
            // The two images are stacked at the same size. The primary image is tinted with the
            // card colour at 40% alpha, and the background image is tinted by selecting.
            Image(
                painter = painterResource(R.drawable.empty_event_day_primary_color),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(appColors.cardColor().copy(alpha = 0.4f)),
            )
            Image(
                painter = painterResource(R.drawable.empty_event_day_bg_color),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(
                    if (selecting) { Color.Black } else { Color(0xFF444444) },
                ),
            )
        }
        Text(
            text = stringResource(R.string.event_empty_daylist),
            color = appColors.textColor().copy(alpha = 0.6f),
            style = baseTextStyle().copy(
                fontSize = day_list_empty_text_size,
                lineHeight = 23.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = true),
            ),
            textAlign = TextAlign.Center,
            maxLines = 3,
        )
        // clip comes before background and clickable, so both the fill and the ripple follow the
        // rounded shape. widthIn sets only a minimum width, so longer labels can widen the button.
        Row(
            modifier = Modifier.padding(top = 24.dp)
                .height(day_empty_create_height).widthIn(min = day_empty_create_width)
                .clip(RoundedCornerShape(day_empty_create_radius))
                .background(appColors.cardColor())
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.svg_icon_top_add),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
            Text(
                text = stringResource(R.string.general_create),
                color = Color.White,
                style = baseTextStyle().copy(
                    fontSize = 18.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                ),
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DayEntry(
    entry: AgendaItem.EventEntry,
    selecting: Boolean,
    timeWidthPx: Int,
    onItemClick: (String) -> Unit,
    onCheckClick: (String) -> Unit,
    onLongClick: (String, View) -> Unit,
) {
    val appColors = LocalAppColors.current
    val day_list_item_height: Dp = 64.dp
    val day_list_dot_width: Dp = 2.dp

    val titleTextColor = appColors.textColor().copy(alpha = if (entry.completed) 0.3f else 0.87f)
    val detailTextColor = appColors.textColor().copy(alpha = 0.5f)
    val fontScale = SharedPrefUtils.getFontScale()
    val fontWeight = if (SharedPrefUtils.isFontWeightBold()) { FontWeight.Bold } else { FontWeight.Medium }
    // timeWidthPx is converted to dp so the time column has the same width in every row. This
    // keeps the colour bars lined up.
    val timeWidth = with(LocalDensity.current) { timeWidthPx.toDp() }
    // longClickHolder stays null until the AndroidView factory runs. Until then, a long click does
    // nothing.
    val longClickHolder = remember { mutableStateOf<View?>(null) }

    Box(
        modifier = Modifier.fillMaxWidth()
            .combinedClickable(
                onLongClick = if (selecting) null else { { longClickHolder.value?.let { onLongClick(entry.key, it) } } },
                onClick = { onItemClick(entry.key) },
            )
            .semantics {
                // The selected state is exposed to accessibility only in selecting mode.
                if (selecting) { selected = entry.selected }
            },
    ) {
        // Invisible view filling the item, handed to the long-click callback as its anchor.
        AndroidView(
            factory = { context ->
                View(context).also { longClickHolder.value = it }
            },
            modifier = Modifier.matchParentSize(),
            update = { view ->
                view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            },
        )

        // IntrinsicSize.Min gives the row a definite height from its content. Without it, the
        // colour bar's fillMaxHeight would have no bound. Rows are at least 64dp tall.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = day_list_item_height)
                .padding(vertical = 12.dp).height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = entry.start,
                modifier = Modifier.padding(start = 16.dp).width(timeWidth),
                color = titleTextColor,
                style = timeTextStyle.copy(
                    fontSize = 12.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                ),
            )
            Box(
                modifier = Modifier.width(day_list_dot_width).fillMaxHeight()
                    .background(Color(entry.color)),
            )
            Column(
                modifier = Modifier.weight(1f).padding(start = 10.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier,
                ) {
                    if (entry.birthday) {
                        Image(
                            painter = painterResource(R.drawable.ic_middle_birthday),
                            modifier = Modifier.padding(end = 4.dp).size(18.dp),
                            colorFilter = ColorFilter.tint(titleTextColor),
                            contentDescription = null,
                        )
                    }
                    // The title size follows the stored font scale. Example: a scale of 1.2 gives
                    // 16.8sp.
                    Text(
                        text = entry.title,
                        style = baseTextStyle().copy(
                            fontSize = (14 * fontScale).sp,
                            fontWeight = fontWeight,
                            platformStyle = PlatformTextStyle(includeFontPadding = true),
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        textDecoration = if (entry.completed) {
                            TextDecoration.LineThrough
                        } else {
                            null
                        },
                        modifier = Modifier.padding(vertical = 5.dp),
                        color = titleTextColor,
                    )
                }

                // The detail row is composed only when at least one of its parts has content. This
                // keeps the title-only rows free of an empty 3dp gap.
                if (entry.contactType.isNotBlank() || entry.time.isNotBlank() || entry.icons.isNotEmpty()
                    || entry.description.isNotBlank()
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                        modifier = Modifier.padding(top = 3.dp),
                    ) {
                        if (entry.contactType.isNotBlank()) {
                            Text(
                                text = entry.contactType,
                                color = appColors.textColor().copy(alpha = 0.3f),
                                style = baseTextStyle().copy(
                                    fontSize = 12.sp,
                                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                                ),
                            )

                            // The divider after the contact type appears only when a time or icons
                            // follow it. A description alone gets no divider.
                            if (entry.time.isNotBlank() || entry.icons.isNotEmpty()) Box(
                                modifier = Modifier.padding(horizontal = 6.dp)
                                    .width(1.dp).height(10.dp)
                                    .background(appColors.textColor().copy(alpha = 0.2f)),
                            )
                        }

                        if (entry.time.isNotBlank()) {
                            Text(
                                text = entry.time,
                                color = detailTextColor,
                                style = baseTextStyle().copy(
                                    fontSize = 12.sp,
                                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                                ),
                                modifier = Modifier.padding(end = 5.dp),
                            )
                        }

                        entry.icons.forEach { res ->
                            Icon(
                                painter = painterResource(res),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = detailTextColor,
                            )
                        }

                        if (entry.description.isNotBlank()) {
                            Text(
                                text = entry.description,
                                color = detailTextColor,
                                style = baseTextStyle().copy(
                                    fontSize = (12f * fontScale).sp,
                                    fontWeight = fontWeight,
                                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                                ),
                                modifier = Modifier.padding(start = 5.dp),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }

            // One control serves two roles. While selecting, it shows and toggles selection for
            // any row. Otherwise it appears only for tasks and reflects completion. Both roles
            // report through onCheckClick.
            if (selecting || entry.task) {
                val checked = if (selecting) entry.selected else entry.completed
                val checkLabel = stringResource(if (selecting) R.string.general_select else R.string.general_complete)
                // The 48dp box gives a larger touch target than the 28dp icon. The icon's
                // contentDescription is null because the box carries the label and the title.
                Box(
                    modifier = Modifier.padding(end = 10.dp)
                        .size(48.dp).clip(RoundedCornerShape(24.dp))
                        .toggleable(
                            value = checked,
                            role = Role.Checkbox,
                            onValueChange = { onCheckClick(entry.key) },
                        )
                        .semantics { contentDescription = "$checkLabel: ${entry.title}" },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(
                            if (checked) { R.drawable.checkbox_select_style } else { R.drawable.checkbox_normal_style }
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = appColors.textColor().copy(alpha = 0.3f),
                    )
                }
            }
        }
    }
}
