package com.ralrazo.aurora.compose

import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitVerticalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import java.util.Locale
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

@Composable
fun EventEditContent(host: EventEditComposeHost) {
    val state = host.uiState
    val colors = LocalAppColors.current
    val isFloating = state.isFloating
    val isNotFloating = !isFloating
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    val quickBg = Color(SkinHelper.getSkinColor(LocalContext.current, "quickBg"))
    val isFloatingQuick = state.isFloating && state.isQuickMode
    val isPortraitQuick = state.isQuickMode && !state.isFloating &&
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Tells the host when the user scrolls the floating editor's content
    val nestedScrollConnection = remember(host) {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Only user-driven scrolls that actually moved the content count; fling or
                // programmatic scrolls, and scrolls that hit a bound, are ignored.
                if (source == NestedScrollSource.UserInput && consumed.y != 0f) {
                    host.onContentScrolled()
                }
                // Returns zero so nothing is taken from the parent's share of the scroll; this
                // connection only observes.
                return Offset.Zero
            }
        }
    }
    // Floating mode pads for every system bar and cutout, because the card floats over the whole
    // window. The other modes pad only horizontal and top navigation insets, leaving the bottom to
    // the sheet or to imePadding.
    val insetsModifier = if (state.isFloating) {
        Modifier.windowInsetsPadding(WindowInsets.systemBars.union(WindowInsets.displayCutout))
    } else if (state.isQuickMode) {
        Modifier.windowInsetsPadding(
            WindowInsets.navigationBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
        )
    } else {
        // The full-screen editor is the only mode that also pads for the keyboard at this level.
        // Quick mode applies imePadding on the card itself so the sheet rises with the keyboard.
        Modifier.windowInsetsPadding(
            WindowInsets.navigationBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
        ).imePadding()
    }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(
                if (!state.isFloating && !state.isQuickMode) quickBg
                else Color.Black.copy(alpha = if (!isFloating) 0.7f else 0.26f)
            )
            .then(insetsModifier)
    ) {
        val availableHeight = maxHeight
        val titleMinHeight = if (isNotFloating) 72.dp else 56.dp
        // The title may grow to a third of the height, kept within [titleMinHeight, 150dp]. With
        // 600dp available that gives 150dp; with 180dp it gives 60dp, raised to 72dp when not
        // floating. coerceIn needs the min to be no larger than the max, which holds because both
        // mins are below 150dp.
        val titleMaxHeight = (availableHeight / 3).coerceIn(titleMinHeight, 150.dp)
        // Converted to pixels because the legacy TextView's maxHeight takes pixels.
        val titleMaxHeightPx = with(LocalDensity.current) { titleMaxHeight.roundToPx() }

        if (state.isFloating || state.isQuickMode) {
            // Full-size scrim behind the card; tapping outside the card dismisses in floating and
            // quick modes. It is drawn before the card so the card sits on top.
            Box(Modifier.matchParentSize().clickable(onClick = host::back))
        }

        val cardModifier = if (state.isFloating) {
            Modifier
                .align(if (state.isQuickMode && imeBottom == 0) Alignment.Center else Alignment.TopCenter)
                .padding(24.dp)
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .heightIn(max = (availableHeight - 48.dp).coerceAtLeast(1.dp))
        } else if (state.isQuickMode) {
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = availableHeight)
                .imePadding()
        } else {
            Modifier.fillMaxSize()
        }
        val cardShape = if (state.isFloating) {
            RoundedCornerShape(12.dp)
        } else if (state.isQuickMode) {
            RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
        } else {
            RoundedCornerShape(0.dp)
        }

        Column(
            cardModifier
                .clip(cardShape)
                .background(if (isNotFloating) quickBg else colors.dialogBackground)
                .then(if (state.isQuickMode && !state.isFloating) Modifier.navigationBarsPadding() else Modifier)
                .quickEditorSheetDrag(state.isQuickMode, host::expand)
                .clickable(enabled = false, onClick = {})
        ) {
            if (state.isQuickMode && !isFloatingQuick) {
                // This holds the running vertical drag total of the handle and is reset after each
                // drag. A negative total means a net upward drag.
                var dragOffset by remember { mutableFloatStateOf(0f) }
                // Drag handle of the bottom sheet
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(if (isPortraitQuick) 16.dp else 28.dp)
                        .pointerInput(host) {
                            detectVerticalDragGestures(
                                onDragEnd = {
                                    if (dragOffset < 0f) {
                                        host.expand()
                                    }
                                    dragOffset = 0f
                                }
                            ) { _, dragAmount ->
                                dragOffset += dragAmount
                            }
                        }
                        .clickable(onClick = host::expand),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        Modifier
                            .size(32.dp, if (isPortraitQuick) 2.dp else 3.dp)
                            .background(colors.textColor.copy(alpha = 0.2f), CircleShape)
                    )
                }
            }

            // Toolbar for the full-screen editor: not floating and not in a quick layout.
            if (!isFloatingQuick && !isPortraitQuick && isNotFloating) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(start = 4.dp, end = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier
                            .size(56.dp)
                            .clickable(onClick = host::back),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painterResource(R.drawable.svg_icon_close_round),
                            stringResource(R.string.general_cancel),
                            Modifier.size(24.dp),
                            tint = colors.textColor.copy(alpha = 0.8f)
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.general_save),
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(colors.primary)
                            .clickable(onClick = host::save)
                            .padding(horizontal = 16.dp, vertical = 5.dp),
                        color = Color.White,
                        style = AppTypography.appTextStyle.copy(platformStyle = PlatformTextStyle(true))
                    )
                }
            }

            // Toolbar for the non-quick floating editor; !isNotFloating means floating.
            if (!isFloatingQuick && !isPortraitQuick && !isNotFloating) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = host::back) {
                        Icon(
                            painterResource(R.drawable.svg_icon_close_round),
                            stringResource(R.string.general_cancel),
                            Modifier.size(24.dp),
                            tint = colors.textColor.copy(alpha = 0.8f)
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    Button(onClick = host::save) {
                        Text(stringResource(R.string.general_save))
                    }
                }
            }

            Column(
                Modifier
                    .weight(1f, !state.isQuickMode && !state.isFloating)
                    .then(if (state.isFloating) Modifier.nestedScroll(nestedScrollConnection) else Modifier)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = if (isNotFloating) 10.dp else 16.dp)
            ) {
                if (isNotFloating && !state.isQuickMode) {
                    Spacer(Modifier.height(12.dp))
                }
                if (isFloatingQuick) {
                    Spacer(Modifier.height(12.dp))
                }

                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(colors.cardBackground),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(
                        onClick = { host.onItemClick(R.id.cl_event_color) },
                        modifier = trackViewBounds(host, R.id.cl_event_color)
                            .then(if (isNotFloating) Modifier.size(39.dp, titleMinHeight) else Modifier)
                    ) {
                        Box(
                            Modifier
                                .size(if (isNotFloating) 18.dp else 16.dp)
                                .background(Color(state.eventColor), CircleShape)
                        )
                    }
                    Box(
                        Modifier
                            .width(1.dp)
                            .height(32.dp)
                            .background(colors.textColor.copy(alpha = 0.08f))
                    )
                    AndroidView(
                        factory = { host.titleView },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(titleMinHeight, titleMaxHeight),
                        update = { view ->
                            val input = view.findViewById<TextView>(R.id.event_edit_input) ?: return@AndroidView
                            input.textSize = 20f
                            val horizontalPadding =
                                ((if (isNotFloating) 6 else 8) * view.resources.displayMetrics.density).toInt()
                            input.setPadding(horizontalPadding, input.paddingTop, horizontalPadding, input.paddingBottom)
                            if (input.maxHeight != titleMaxHeightPx) {
                                input.maxHeight = titleMaxHeightPx
                            }
                        }
                    )
                    if (state.showTitleAccessory) {
                        AndroidView(
                            factory = { host.titleAccessoryView },
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .size(48.dp)
                        )
                    }
                }

                // The header is shown only after the host reports a positive measured height; its
                // pixel height is converted to dp here.
                if (state.headerHeight > 0) {
                    EditorLegacyView(
                        host.headerView,
                        Modifier
                            .fillMaxWidth()
                            .height(with(LocalDensity.current) { state.headerHeight.toDp() })
                    )
                }
                if (isNotFloating) {
                    Spacer(Modifier.height(22.dp))
                }
                EditorToggle(
                    R.drawable.event_edit_ic_all_day,
                    R.string.event_all_day,
                    state.isAllDay,
                    if (isNotFloating) Modifier.padding(horizontal = 6.dp) else Modifier,
                    onClick = { host.onSwitchClick(R.id.event_edit_time_allday) }
                )
                if (isNotFloating) {
                    Spacer(Modifier.height(10.dp))
                }

                // The full-screen layout wraps the date row in BoxWithConstraints; the floating
                // branch below lays it out without it, with tighter spacing.
                if (isNotFloating) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 6.dp)
                            .padding(top = 10.dp, bottom = 22.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painterResource(R.drawable.event_edit_ic_time),
                            null,
                            Modifier.size(24.dp),
                            tint = colors.textColor.copy(alpha = 0.7f)
                        )
                        BoxWithConstraints(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(
                                    Modifier
                                        .weight(1f)
                                        .padding(start = 8.dp)
                                ) {
                                    EditorDate(
                                        state.startDateText, state.startDateColor, host, R.id.event_edit_date_start,
                                        dense = true, isAllDay = state.isAllDay
                                    )
                                    if (!state.isAllDay) {
                                        EditorDate(
                                            state.startTimeText, state.startTimeColor, host,
                                            R.id.event_edit_time_start, dense = true, isTime = true
                                        )
                                    }
                                }
                                Icon(
                                    painterResource(R.drawable.event_edit_ic_date_center),
                                    null,
                                    Modifier.size(18.dp, 52.dp),
                                    tint = colors.textColor
                                )
                                Column(
                                    Modifier
                                        .weight(1f)
                                        .padding(start = 7.dp)
                                ) {
                                    EditorDate(
                                        state.endDateText, state.endDateColor, host, R.id.event_edit_date_end,
                                        dense = true, isAllDay = state.isAllDay
                                    )
                                    if (!state.isAllDay) {
                                        EditorDate(
                                            state.endTimeText, state.endTimeColor, host, R.id.event_edit_time_end,
                                            dense = true, isTime = true
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = if (isNotFloating) 6.dp else 0.dp)
                            .padding(
                                top = if (isNotFloating) 10.dp else 0.dp,
                                bottom = if (isNotFloating) 22.dp else 12.dp
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painterResource(R.drawable.event_edit_ic_time),
                            null,
                            Modifier.size(24.dp),
                            tint = colors.textColor.copy(alpha = if (isNotFloating) 0.7f else 0.5f)
                        )
                        Column(
                            Modifier
                                .weight(1f)
                                .padding(start = if (isNotFloating) 8.dp else 12.dp)
                        ) {
                            EditorDate(
                                state.startDateText, state.startDateColor, host, R.id.event_edit_date_start,
                                dense = true, isAllDay = state.isAllDay
                            )
                            if (!state.isAllDay) {
                                EditorDate(
                                    state.startTimeText, state.startTimeColor, host, R.id.event_edit_time_start,
                                    dense = true, isTime = true
                                )
                            }
                        }
                        Icon(
                            painterResource(R.drawable.event_edit_ic_date_center),
                            null,
                            Modifier.size(18.dp, 52.dp),
                            tint = colors.textColor
                        )
                        Column(
                            Modifier
                                .weight(1f)
                                .padding(start = if (isNotFloating) 7.dp else 12.dp)
                        ) {
                            EditorDate(
                                state.endDateText, state.endDateColor, host, R.id.event_edit_date_end,
                                dense = true, isAllDay = state.isAllDay
                            )
                            if (!state.isAllDay) {
                                EditorDate(
                                    state.endTimeText, state.endTimeColor, host, R.id.event_edit_time_end,
                                    dense = true, isTime = true
                                )
                            }
                        }
                    }
                }

                // Portrait quick mode hides this divider and instead adds a 10dp spacer below.
                if (!isPortraitQuick) {
                    Box(Modifier.padding(horizontal = if (isNotFloating) 6.dp else 0.dp)) {
                        EditorDivider()
                    }
                }

                if (isPortraitQuick) {
                    Spacer(Modifier.height(10.dp))
                } else if (isFloatingQuick) {
                    EditorToggle(
                        R.drawable.event_edit_ic_reminder,
                        R.string.general_reminder,
                        state.hasReminder,
                        onClick = host::toggleQuickReminder
                    )
                } else {
                    if (isNotFloating) {
                        Spacer(Modifier.height(4.dp))
                    }
                    EditorField(
                        host,
                        if (state.isQuickMode) R.id.event_edit_reminder_area2 else R.id.event_edit_reminder_area,
                        R.drawable.event_edit_ic_reminder,
                        R.string.general_reminder,
                        emphasized = state.hasReminder
                    )
                    val reminderView = host.reminderView
                    EditorLegacyView(
                        reminderView,
                        Modifier
                            .fillMaxWidth()
                            .then(
                                if (isNotFloating) {
                                    // Measures the view 10dp wider than the available width
                                    Modifier.layout { measurable, constraints ->
                                        val extraWidth = 10.dp.roundToPx()
                                        // Measures the reminder view with both width bounds raised
                                        // by 10dp but reports only the incoming maxWidth, so the
                                        // extra 10dp hangs past the right edge instead of pushing
                                        // siblings. With maxWidth 300px and 10dp = 27px, the view
                                        // is measured at up to 327px and laid out in a 300px slot.
                                        val placeable = measurable.measure(
                                            constraints.copy(
                                                minWidth = constraints.minWidth + extraWidth,
                                                maxWidth = constraints.maxWidth + extraWidth
                                            )
                                        )
                                        // The reported width stays at constraints.maxWidth so the
                                        // parent sees a normal full-width child; placing at (0, 0)
                                        // makes the overflow go only to the right.
                                        layout(constraints.maxWidth, placeable.height) {
                                            placeable.place(0, 0)
                                        }
                                    }
                                } else {
                                    Modifier
                                }
                            )
                            .padding(start = if (isNotFloating) 38.dp else 36.dp)
                    )
                    if (state.showReminderExtra) {
                        EditorLegacyView(
                            host.reminderExtraView,
                            Modifier
                                .fillMaxWidth()
                                .padding(start = if (isNotFloating) 38.dp else 36.dp)
                        )
                    }
                }

                if (!state.isQuickMode && isNotFloating) {
                    Spacer(Modifier.height(8.dp))
                }
                if (!state.isQuickMode) {
                    EditorToggle(
                        R.drawable.svg_small_icon_reminder_bg,
                        R.string.pro_full_screen_alarm,
                        state.isFullScreenAlarm,
                        if (isNotFloating) Modifier.padding(horizontal = 6.dp) else Modifier,
                        state.showProBadge,
                        colors.textColor.copy(alpha = 0.7f),
                        R.drawable.svg_small_icon_reminder_primary,
                        onClick = { host.onItemClick(R.id.event_edit_alarm_area) }
                    )
                }
                if (state.showRepeat && !isFloatingQuick && !isPortraitQuick) {
                    EditorField(
                        host,
                        if (state.isQuickMode) R.id.event_edit_repeat_area2 else R.id.event_edit_repeat_area,
                        R.drawable.event_edit_ic_repeat,
                        R.string.general_repeat,
                        subtitle = state.repeatText
                    )
                }
                if (!isFloatingQuick && !isPortraitQuick) {
                    EditorField(
                        host,
                        if (state.isQuickMode) R.id.event_edit_group_area2 else R.id.event_edit_group_area,
                        R.drawable.event_edit_ic_category,
                        R.string.general_calendar,
                        value = state.calendarName,
                        clickable = state.canChangeCalendar,
                        dotColor = state.calendarColor
                    )
                }

                if (isFloatingQuick) {
                    EditorDivider()
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            Modifier
                                .clickable(onClick = host::expand)
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(R.string.edit_expand_more_options),
                                modifier = Modifier
                                    .border(1.dp, colors.textColor.copy(alpha = 0.15f), CircleShape)
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                                color = colors.textColor.copy(alpha = 0.5f),
                                style = AppTypography.appTextStyle.copy(fontSize = 12.sp)
                            )
                            Icon(
                                painterResource(R.drawable.event_edit_ic_arrowend),
                                null,
                                Modifier
                                    .padding(start = 8.dp)
                                    .size(24.dp),
                                tint = colors.textColor.copy(alpha = 0.3f)
                            )
                        }
                        IconButton(
                            onClick = host::save,
                            modifier = Modifier.align(Alignment.CenterEnd)
                        ) {
                            Icon(
                                painterResource(R.drawable.icon_right),
                                stringResource(R.string.general_save),
                                Modifier
                                    .size(42.dp)
                                    .background(colors.primary, CircleShape)
                                    .padding(9.dp),
                                tint = Color.White
                            )
                        }
                    }
                } else if (state.isQuickMode && !isPortraitQuick) {
                    Button(
                        onClick = host::save,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.general_save))
                    }
                } else if (!state.isQuickMode) {
                    if (isNotFloating) {
                        Spacer(Modifier.height(18.dp))
                    }
                    Box(Modifier.padding(horizontal = if (isNotFloating) 6.dp else 0.dp)) {
                        EditorDivider()
                    }
                    if (isNotFloating) {
                        Spacer(Modifier.height(12.dp))
                    }
                    if (state.showAttendees) {
                        EditorField(
                            host,
                            R.id.event_edit_attendees_area,
                            R.drawable.event_edit_ic_attendees,
                            R.string.event_attendees
                        )
                        state.attendees.forEachIndexed { index, attendee ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 48.dp)
                                    .padding(start = 36.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    Modifier
                                        .size(24.dp)
                                        .background(colors.chipBackground, CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = attendee.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "",
                                        color = colors.textColor.copy(alpha = 0.5f),
                                        style = AppTypography.appTextStyle.copy(fontSize = 11.sp)
                                    )
                                }
                                Text(
                                    text = attendee,
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(start = 8.dp),
                                    color = colors.textColor.copy(alpha = 0.5f),
                                    style = AppTypography.appTextStyle.copy(fontSize = 14.sp)
                                )
                                // The list index is passed back, so the host must remove the entry
                                // at that position from the same list it exposes as attendees.
                                IconButton(onClick = { host.removeAttendee(index) }) {
                                    Icon(
                                        painterResource(R.drawable.svg_icon_close_round),
                                        null,
                                        Modifier.size(18.dp),
                                        tint = colors.textColor.copy(alpha = 0.5f)
                                    )
                                }
                            }
                        }
                        if (state.attendees.isNotEmpty()) {
                            Spacer(Modifier.height(8.dp))
                        }
                    }
                    EditorField(
                        host,
                        R.id.event_edit_location_area,
                        R.drawable.event_edit_ic_location,
                        R.string.event_location,
                        subtitle = state.locationText
                    )
                    EditorField(
                        host,
                        R.id.event_edit_desc_area,
                        R.drawable.event_edit_ic_desc,
                        R.string.event_description,
                        subtitle = state.descriptionText
                    )
                    if (state.canAddAttachment || state.hasAttachments) {
                        EditorField(
                            host,
                            R.id.event_edit_attachment_area,
                            R.drawable.event_edit_ic_attachment,
                            R.string.general_attachment,
                            clickable = state.canAddAttachment
                        )
                        if (state.hasAttachments) {
                            EditorLegacyView(
                                host.attachmentView,
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = if (isNotFloating) 38.dp else 36.dp)
                            )
                        }
                    }
                    EditorToggle(
                        R.drawable.event_edit_ic_countdown,
                        R.string.event_countdown,
                        state.isCountdown,
                        if (isNotFloating) Modifier.padding(horizontal = 6.dp) else Modifier,
                        state.showProBadge,
                        colors.textColor.copy(alpha = 0.7f),
                        onClick = { host.onSwitchClick(R.id.event_edit_switch_count_down) }
                    )
                    if (state.showCountdownReminder) {
                        EditorField(
                            host,
                            R.id.cd_reminder_area,
                            R.drawable.event_edit_ic_reminder,
                            R.string.countdown_reminder
                        )
                        EditorLegacyView(
                            host.countdownReminderView,
                            Modifier
                                .fillMaxWidth()
                                .padding(start = if (isNotFloating) 38.dp else 36.dp)
                        )
                        if (state.showCountdownExtra) {
                            EditorLegacyView(host.countdownExtraView, Modifier.fillMaxWidth())
                        }
                    }
                }

                if (!isFloatingQuick && !isPortraitQuick) {
                    Spacer(Modifier.height(16.dp))
                }
            }

            if (isPortraitQuick) {
                PortraitQuickFooter(host)
            }
        }
    }
}

@Composable
private fun PortraitQuickFooter(host: EventEditComposeHost) {
    val colors = LocalAppColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        EditorDivider()
        Box(
            Modifier
                .fillMaxWidth()
                .height(62.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                Modifier
                    .border(1.dp, colors.textColor.copy(alpha = 0.2f), CircleShape)
                    .height(42.dp)
                    .clickable(onClick = host::expand)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.edit_expand_more_options),
                    color = colors.textColor.copy(alpha = 0.5f),
                    style = AppTypography.appTextStyle.copy(fontSize = 12.sp)
                )
                Icon(
                    painterResource(R.drawable.event_edit_ic_arrowdown),
                    null,
                    Modifier
                        .padding(start = 8.dp)
                        .size(16.dp),
                    tint = colors.textColor.copy(alpha = 0.5f)
                )
            }
            IconButton(
                onClick = host::save,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(48.dp)
            ) {
                Icon(
                    painterResource(R.drawable.icon_right),
                    stringResource(R.string.general_save),
                    Modifier
                        .size(42.dp)
                        .background(colors.primary, CircleShape)
                        .padding(9.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Stores the element's bounds in the host's map under [id]; with [leftHalfOnly] the right edge
 * is taken at the horizontal center.
 */
fun trackViewBounds(host: EventEditComposeHost, id: Int, leftHalfOnly: Boolean = false): Modifier =
    Modifier.onGloballyPositioned {
        val bounds = it.boundsInWindow()
        val right = if (leftHalfOnly) bounds.center.x else bounds.right
        // The Rect is reused for each id and overwritten in place on every layout pass, so readers
        // of viewBounds always get the latest position. Float coordinates are truncated by toInt.
        host.viewBounds.getOrPut(id) { Rect() }
            .set(bounds.left.toInt(), bounds.top.toInt(), right.toInt(), bounds.bottom.toInt())
    }

// Calls onExpand when the sheet is dragged upwards
private fun Modifier.quickEditorSheetDrag(enabled: Boolean, onExpand: () -> Unit): Modifier {
    if (!enabled) {
        return this
    }
    // Keyed on enabled, which is always true here, so the gesture loop is started once and kept
    // across recompositions; onExpand is captured at that first start.
    return pointerInput(enabled) {
        awaitPointerEventScope {
            while (true) {
                // requireUnconsumed = false lets the sheet see touches that child clickables or
                // scrollables have already taken, so an upward drag anywhere on the card can
                // expand it.
                val down = awaitFirstDown(requireUnconsumed = false)
                var draggedUp = false
                // overSlop is negative when the pointer passes the touch slop moving up; only then
                // is the change consumed, so downward drags and taps are left to the content
                // below.
                awaitVerticalTouchSlopOrCancellation(down.id) { change, overSlop ->
                    if (overSlop < 0f) {
                        draggedUp = true
                        change.consume()
                    }
                }
                // Expansion fires once per gesture, after the slop is crossed, not on every move
                // event.
                if (draggedUp) {
                    onExpand()
                }
            }
        }
    }
}

@Composable
private fun EditorDate(
    text: String,
    color: Int,
    host: EventEditComposeHost,
    id: Int,
    dense: Boolean = false,
    isTime: Boolean = false,
    isAllDay: Boolean = false
) {
    Text(
        text = text,
        modifier = trackViewBounds(host, id)
            .fillMaxWidth()
            .clickable { host.onItemClick(id) }
            .padding(
                top = if (dense) (if (isTime) 4.dp else 3.dp) else 8.dp,
                bottom = if (dense) (if (isTime) 2.dp else 3.dp) else 8.dp
            ),
        color = Color(color),
        style = AppTypography.appTextStyle.copy(
            fontSize = if (!isTime && !isAllDay) {
                // Dense date text uses a fixed 12sp. Time and all-day text use 16sp.
                if (dense) 12.sp else PhoneTextMetrics.phoneTextSize(14.sp)
            } else {
                16.sp
            },
            platformStyle = PlatformTextStyle(dense)
        )
    )
}

@Composable
private fun EditorDivider() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(LocalAppColors.current.textColor.copy(alpha = 0.08f))
    )
}

@Composable
private fun EditorField(
    host: EventEditComposeHost,
    id: Int,
    icon: Int,
    title: Int,
    subtitle: String = "",
    value: String = "",
    clickable: Boolean = true,
    dotColor: Int? = null,
    emphasized: Boolean = false
) {
    val colors = LocalAppColors.current
    val compact = EventEditComposeHost.isCompactLayout(LocalConfiguration.current)
    // Compact fields get 14dp of bottom padding, or 6dp when emphasized, because the legacy
    // reminder view follows directly below. Non-compact fields get none.
    val bottomPadding = (if (compact && emphasized) 6 else if (compact) 14 else 0).dp
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = clickable) { host.onItemClick(id) }
            .padding(
                start = if (compact) 0.dp else 6.dp,
                top = if (compact) 14.dp else 0.dp,
                end = if (compact) 0.dp else 6.dp,
                bottom = bottomPadding
            ),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            painterResource(icon),
            null,
            Modifier
                .padding(top = if (compact) 0.dp else 12.dp)
                .size(24.dp),
            tint = colors.textColor.copy(alpha = if (compact) 0.5f else 0.7f)
        )
        Column(
            Modifier
                .weight(1f)
                .padding(start = if (compact) 12.dp else 8.dp)
        ) {
            Row(
                Modifier.heightIn(min = if (compact) 24.dp else 48.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(title),
                    modifier = Modifier
                        .weight(1f)
                        .then(if (compact) trackViewBounds(host, id, true) else Modifier),
                    color = colors.textColor.copy(alpha = 0.87f),
                    style = AppTypography.appTextStyle.copy(
                        fontSize = if (compact) PhoneTextMetrics.phoneTextSize(14.sp) else 16.sp,
                        platformStyle = PlatformTextStyle(!compact)
                    )
                )
                if (dotColor != null) {
                    Box(
                        Modifier
                            .padding(horizontal = 6.dp)
                            .size(if (compact) 8.dp else 10.dp)
                            .background(Color(dotColor), CircleShape)
                    )
                }
                // An explicit value always wins. If there is no value, a field that cannot be
                // clicked shows nothing. An empty subtitle shows "Add". Location and description
                // with text show "Edit". Every other case shows nothing.
                val valueText = if (value.isEmpty()) {
                    if (!clickable) {
                        ""
                    } else if (subtitle.isEmpty()) {
                        stringResource(R.string.general_add)
                    } else if (title == R.string.event_location || title == R.string.event_description) {
                        stringResource(R.string.general_edit)
                    } else {
                        ""
                    }
                } else {
                    value
                }
                Text(
                    text = valueText,
                    color = colors.textColor.copy(alpha = 0.5f),
                    style = AppTypography.appTextStyle.copy(
                        fontSize = if (compact) 12.sp else PhoneTextMetrics.phoneTextSize(14.sp),
                        platformStyle = PlatformTextStyle(!compact)
                    )
                )
                if (clickable) {
                    Icon(
                        painterResource(R.drawable.event_edit_ic_arrowend),
                        null,
                        Modifier
                            .padding(start = if (compact) 6.dp else 0.dp)
                            .size(24.dp)
                            .then(if (compact) Modifier else trackViewBounds(host, id)),
                        tint = colors.textColor.copy(alpha = 0.3f)
                    )
                }
            }
            // Whitespace-only subtitles are hidden, even though the valueText check above treats
            // them as non-empty.
            if (!subtitle.isBlank()) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(
                        top = if (compact) 4.dp else 0.dp,
                        bottom = if (compact) 0.dp else 5.dp
                    ),
                    color = colors.textColor.copy(alpha = 0.5f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 6,
                    style = AppTypography.appTextStyle.copy(
                        fontSize = if (compact) 13.sp else PhoneTextMetrics.phoneTextSize(14.sp),
                        platformStyle = PlatformTextStyle(!compact)
                    )
                )
            }
        }
    }
}

@Composable
private fun EditorLegacyView(view: View, modifier: Modifier) {
    AndroidView(factory = { view }, modifier = modifier)
}

@Composable
private fun EditorToggle(
    icon: Int,
    title: Int,
    checked: Boolean,
    modifier: Modifier = Modifier,
    showProBadge: Boolean = false,
    iconTint: Color? = null,
    overlayIcon: Int? = null,
    onClick: () -> Unit
) {
    val colors = LocalAppColors.current
    val compact = EventEditComposeHost.isCompactLayout(LocalConfiguration.current)
    Row(
        modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = { onClick() })
            .heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(24.dp)) {
            Icon(
                painterResource(icon),
                null,
                Modifier.matchParentSize(),
                tint = iconTint ?: colors.textColor.copy(alpha = if (!compact) 0.7f else 0.5f)
            )
            if (overlayIcon != null) {
                Icon(painterResource(overlayIcon), null, Modifier.matchParentSize(), tint = colors.primary)
            }
        }
        Row(
            Modifier
                .weight(1f)
                .padding(start = if (!compact) 8.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(title),
                modifier = Modifier.weight(1f, false),
                color = colors.textColor.copy(alpha = 0.87f),
                style = AppTypography.appTextStyle.copy(
                    fontSize = if (!compact) 16.sp else PhoneTextMetrics.phoneTextSize(14.sp),
                    platformStyle = PlatformTextStyle(!compact)
                )
            )
            if (showProBadge) {
                Image(
                    painterResource(R.drawable.pro_new),
                    null,
                    Modifier.padding(start = 2.dp),
                    colorFilter = ColorFilter.tint(
                        Color(SkinHelper.getSkinColor(LocalContext.current, "text-30-50"))
                    )
                )
            }
        }
        // The switch calls onClick only when its reported value differs from the current one. A
        // repeated callback with the same value therefore does not toggle twice.
        AppSwitch(checked, true, { newChecked ->
            if (newChecked != checked) {
                onClick()
            }
        })
    }
}
