package com.zenvitor.picker

import calendar.agenda.calendarplanner.agendaplanner.R
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale
import kotlinx.coroutines.launch

/** Compose general date dialog content controlled by an external visible flag. */
@Composable
fun GeneralDatePickerDialog(
    visible: Boolean,
    initialDate: LocalDate,
    onConfirm: (LocalDate) -> Unit,
    onDismissRequest: () -> Unit,
    title: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    minDate: LocalDate = LocalDate.of(1900, 1, 1),
    maxDate: LocalDate = LocalDate.of(2100, 12, 31),
    locale: Locale = Locale.getDefault(),
    firstDayOfWeek: DayOfWeek = WeekFields.of(locale).firstDayOfWeek,
    theme: PickerTheme = PickerTheme.SYSTEM,
    style: PickerStyle = PickerDefaults.style(theme),
    wheelMode: Boolean = true,
    isDirty: Boolean = true,
    dayContent: (@Composable BoxScope.(LocalDate) -> Unit)? = null,
    previousMonthContentDescription: String? = null,
    nextMonthContentDescription: String? = null,
    onDisplayedMonthChange: ((LocalDate) -> Unit)? = null,
) {
    // Texts passed as null fall back to the module's string resources.
    val previousDescription =
        previousMonthContentDescription ?: stringResource(R.string.module_picker_previous_month)
    val nextDescription = nextMonthContentDescription ?: stringResource(R.string.module_picker_next_month)
    val resolvedTitle = title ?: stringResource(R.string.module_picker_date_title)
    val resolvedCancel = cancelText ?: stringResource(R.string.module_picker_action_cancel)
    val resolvedConfirm = confirmText ?: stringResource(R.string.module_picker_action_confirm)
    ComposeDatePickerDialog(
        visible = visible,
        initialDate = initialDate,
        text = PickerDialogText(title = resolvedTitle, dismissLabel = resolvedCancel, confirmLabel = resolvedConfirm),
        minDate = minDate,
        maxDate = maxDate,
        locale = locale,
        firstDayOfWeek = firstDayOfWeek,
        dayContent = dayContent,
        previousMonthContentDescription = previousDescription,
        nextMonthContentDescription = nextDescription,
        onDisplayedMonthChange = onDisplayedMonthChange,
        theme = theme,
        style = style,
        wheelMode = wheelMode,
        isDirty = isDirty,
        onConfirm = onConfirm,
        onDismissRequest = onDismissRequest,
    )
}

@Composable
internal fun ComposeDatePickerDialog(
    visible: Boolean,
    initialDate: LocalDate,
    text: PickerDialogText,
    minDate: LocalDate = LocalDate.of(1900, 1, 1),
    maxDate: LocalDate = LocalDate.of(2100, 12, 31),
    locale: Locale = Locale.getDefault(),
    firstDayOfWeek: DayOfWeek = WeekFields.of(locale).firstDayOfWeek,
    dayContent: (@Composable BoxScope.(LocalDate) -> Unit)? = null,
    previousMonthContentDescription: String,
    nextMonthContentDescription: String,
    onDisplayedMonthChange: ((LocalDate) -> Unit)? = null,
    theme: PickerTheme = PickerTheme.SYSTEM,
    style: PickerStyle = PickerDefaults.style(theme),
    wheelMode: Boolean = true,
    isDirty: Boolean = true,
    onConfirm: (LocalDate) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // The range is checked before any clamping uses it.
    requireValidDateRange(minDate, maxDate)
    val clampedInitialDate = initialDate.clampDate(minDate, maxDate)
    // Once a dialog owns a visible day, every internal display mode keeps that as its draft value.
    var draftDate by remember { mutableStateOf(clampedInitialDate) }
    var wasVisible by remember { mutableStateOf(false) }
    var displayMode by remember { mutableStateOf(PickerDateDisplayMode.CALENDAR) }
    // The draft can fall outside a newly narrowed range until the effect runs. Clamping here keeps
    // the content from ever receiving an out-of-range day.
    val validDraft = draftDate.clampDate(minDate, maxDate)

    // Only the step from hidden to visible resets the draft to the clamped initial date and the
    // mode to the calendar. While the dialog stays open, a new initialDate keeps the user's draft,
    // and a new range only re-clamps it.
    LaunchedEffect(visible, initialDate, minDate, maxDate) {
        if (visible) {
            draftDate = if (!wasVisible) {
                clampedInitialDate
            } else {
                validDraft
            }
            // Reopening should return to the standard calendar rather than the previous wheel view.
            if (!wasVisible) displayMode = PickerDateDisplayMode.CALENDAR
        }
        // This is also reset to false on hide, so the next opening counts as a fresh open.
        wasVisible = visible
    }

    // The confirm lambda clamps draftDate again because the stored draft may still be unclamped
    // when the button is pressed.
    PickerDialogContainer(
        visible = visible,
        text = text,
        style = style,
        dismissOnBackPress = wheelMode,
        dismissOnClickOutside = isDirty,
        onConfirm = { onConfirm(draftDate.clampDate(minDate, maxDate)) },
        onDismissRequest = onDismissRequest,
    ) {
        DatePickerContent(
            selectedDate = validDraft,
            onDateChange = { draftDate = it },
            displayMode = displayMode,
            onDisplayModeChange = { displayMode = it },
            minDate = minDate,
            maxDate = maxDate,
            locale = locale,
            firstDayOfWeek = firstDayOfWeek,
            dayContent = dayContent,
            previousMonthContentDescription = previousMonthContentDescription,
            nextMonthContentDescription = nextMonthContentDescription,
        )
    }
}

/** Calendar pager or date wheels of the date dialog, switched by [displayMode]. */
@Composable
internal fun DatePickerContent(
    selectedDate: LocalDate,
    onDateChange: (LocalDate) -> Unit,
    displayMode: PickerDateDisplayMode,
    onDisplayModeChange: (PickerDateDisplayMode) -> Unit,
    modifier: Modifier = Modifier,
    minDate: LocalDate = LocalDate.of(1900, 1, 1),
    maxDate: LocalDate = LocalDate.of(2100, 12, 31),
    locale: Locale = Locale.getDefault(),
    firstDayOfWeek: DayOfWeek = WeekFields.of(locale).firstDayOfWeek,
    dayContent: (@Composable BoxScope.(LocalDate) -> Unit)? = null,
    previousMonthContentDescription: String,
    nextMonthContentDescription: String,
) {
    requireValidDateRange(minDate, maxDate)
    val style = LocalPickerStyle.current
    val colors = style.colors
    val validDate = selectedDate.clampDate(minDate, maxDate)
    val firstMonth = YearMonth.from(minDate)
    val lastMonth = YearMonth.from(maxDate)
    // The index of the final page is the month offset of maxDate's month, and pageCount is one
    // more than that.
    val lastPage = monthsBetween(firstMonth, lastMonth)
    val pageCount = lastPage + 1
    // This is used only as the pager's starting page; later moves go through the effect below.
    val selectedPage = monthsBetween(firstMonth, YearMonth.from(validDate))

    // One page per month from minDate to maxDate; a new range starts a new pager.
    val pagerState = key(minDate, maxDate) {
        rememberPagerState(initialPage = selectedPage) { pageCount }
    }
    val coroutineScope = rememberCoroutineScope()
    // The pattern gives the full month name and the year, for example "March 2024" in an English
    // locale.
    val monthFormatter = remember(locale) { DateTimeFormatter.ofPattern("MMMM uuuu", locale) }
    val density = LocalDensity.current
    // The incoming content slides in from 8dp to the right and the outgoing content moves 5dp to
    // the left. Both offsets are converted to pixels once per density.
    val slideInOffset = remember(density) { with(density) { 8.dp.roundToPx() } }
    val slideOutOffset = remember(density) { -with(density) { 5.dp.roundToPx() } }
    val wheelMode = displayMode == PickerDateDisplayMode.WHEELS
    // In wheel mode the pager keeps whatever page it last showed, so the header follows the
    // selected date instead.
    val headerMonth = if (wheelMode) YearMonth.from(validDate) else addMonths(firstMonth, pagerState.currentPage)

    // Externally changing the selected date moves the pager unless the user is scrolling it.
    LaunchedEffect(validDate, displayMode, pagerState) {
        if (!wheelMode) {
            val targetPage = monthsBetween(firstMonth, YearMonth.from(validDate))
            if (targetPage != pagerState.currentPage && !pagerState.isScrollInProgress) {
                pagerState.scrollToPage(targetPage)
            }
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        DatePickerMonthHeader(
            month = headerMonth,
            monthFormatter = monthFormatter,
            isWheelMode = wheelMode,
            canGoPrevious = !wheelMode && pagerState.currentPage > 0,
            canGoNext = !wheelMode && pagerState.currentPage < lastPage,
            onToggleMode = {
                if (wheelMode) {
                    // The pager scrolls to the selected month before the mode flips, so the
                    // calendar appears already on that month rather than on the page left before
                    // the wheels were shown.
                    coroutineScope.launch {
                        pagerState.scrollToPage(
                            monthsBetween(firstMonth, YearMonth.from(validDate)),
                        )
                        onDisplayModeChange(PickerDateDisplayMode.CALENDAR)
                    }
                } else {
                    onDisplayModeChange(PickerDateDisplayMode.WHEELS)
                }
            },
            onPrevious = {
                coroutineScope.launch {
                    // This can never go below page 0 because the button is disabled there; the
                    // same holds for the next button at lastPage.
                    pagerState.animateScrollToPage(
                        pagerState.currentPage - 1,
                        animationSpec = tween(style.motion.pageDurationMillis),
                    )
                }
            },
            onNext = {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(
                        pagerState.currentPage + 1,
                        animationSpec = tween(style.motion.pageDurationMillis),
                    )
                }
            },
            previousContentDescription = previousMonthContentDescription,
            nextContentDescription = nextMonthContentDescription,
        )
        // This blank row matches the week header's height, so switching modes does not shift the
        // content below.
        if (wheelMode) {
            Box(modifier = Modifier.height(style.dimensions.weekHeaderHeight))
        } else {
            DatePickerWeekHeader(firstDayOfWeek = firstDayOfWeek, locale = locale, palette = colors)
        }

        // The fixed height keeps the mode transition from resizing the dialog.
        Box(modifier = Modifier.fillMaxWidth().height(style.dimensions.dateBodyHeight)) {
            AnimatedContent(
                targetState = wheelMode,
                transitionSpec = {
                    (
                        fadeIn(tween(style.motion.pageDurationMillis)) +
                            slideInHorizontally(tween(style.motion.pageDurationMillis)) { slideInOffset }
                        ) togetherWith (
                        fadeOut(tween(style.motion.pageDurationMillis)) +
                            slideOutHorizontally(tween(style.motion.pageDurationMillis)) { slideOutOffset }
                        )
                },
                label = "datePickerMode",
            ) { showWheels ->
                val isCurrent = showWheels == wheelMode
                // During the transition both contents are composed. The current one is raised
                // above the outgoing one, and the outgoing one has its semantics cleared so
                // accessibility and tests see only one tree.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .zIndex(if (isCurrent) 1f else 0f)
                        .then(if (isCurrent) Modifier else Modifier.clearAndSetSemantics { }),
                ) {
                    if (showWheels) {
                        DateWheelContent(
                            date = validDate,
                            minDate = minDate,
                            maxDate = maxDate,
                            locale = locale,
                            onDateChanged = onDateChange,
                        )
                    } else {
                        // A fling moves at most one month, however fast it is.
                        val flingBehavior = PagerDefaults.flingBehavior(
                            state = pagerState,
                            pagerSnapDistance = PagerSnapDistance.atMost(1),
                        )
                        // Only the settled page shows the selection, so neighbouring months
                        // peeking in during a swipe stay unhighlighted.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxSize().testTag("date_picker_pager"),
                            flingBehavior = flingBehavior,
                        ) { page ->
                            DatePickerMonthGrid(
                                month = addMonths(firstMonth, page),
                                firstDayOfWeek = firstDayOfWeek,
                                locale = locale,
                                date = validDate,
                                selectable = page == pagerState.currentPage,
                                minDate = minDate,
                                maxDate = maxDate,
                                palette = colors,
                                dayContent = dayContent,
                                onDateChange = onDateChange,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Month title between previous/next buttons; tapping the title toggles the display mode. */
@Composable
internal fun DatePickerMonthHeader(
    month: YearMonth,
    monthFormatter: DateTimeFormatter,
    isWheelMode: Boolean,
    canGoPrevious: Boolean,
    canGoNext: Boolean,
    onToggleMode: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    previousContentDescription: String? = null,
    nextContentDescription: String? = null,
) {
    val style = LocalPickerStyle.current
    val previousDescription = previousContentDescription ?: stringResource(R.string.module_picker_previous_month)
    val nextDescription = nextContentDescription ?: stringResource(R.string.module_picker_next_month)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button's content is a bare glyph, so the content description supplies its spoken
        // label.
        IconButton(
            onClick = onPrevious,
            modifier = Modifier
                .testTag("date_picker_previous_month")
                .semantics { contentDescription = previousDescription },
            enabled = canGoPrevious,
        ) {
            Text("<", style = style.typography.monthHeader)
        }

        Text(
            text = month.atDay(1).format(monthFormatter),
            modifier = Modifier
                .weight(1f)
                .heightIn(min = style.dimensions.weekHeaderHeight * 2)
                .wrapContentHeight(Alignment.CenterVertically)
                .testTag("date_mode_toggle")
                .semantics { selected = isWheelMode }
                .clickable(role = Role.Button, onClick = onToggleMode),
            textAlign = TextAlign.Center,
            style = style.typography.monthHeader,
        )

        IconButton(
            onClick = onNext,
            modifier = Modifier
                .testTag("date_picker_next_month")
                .semantics { contentDescription = nextDescription },
            enabled = canGoNext,
        ) {
            Text(">", style = style.typography.monthHeader)
        }
    }
}

@Composable
internal fun DatePickerWeekHeader(
    firstDayOfWeek: DayOfWeek,
    locale: Locale,
    palette: PickerColors,
) {
    val style = LocalPickerStyle.current
    Row(
        modifier = Modifier.fillMaxWidth().height(style.dimensions.weekHeaderHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // DayOfWeek.plus wraps around the week. For example, with SUNDAY first the labels run
        // Sunday through Saturday.
        repeat(7) { offset ->
            val day = firstDayOfWeek.plus(offset.toLong())
            val label = day.getDisplayName(TextStyle.SHORT_STANDALONE, locale)
            val color = if (day.isWeekend()) {
                palette.weekendColor(palette.secondaryText)
            } else {
                palette.secondaryText
            }
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = color,
                textAlign = TextAlign.Center,
                style = style.typography.weekday,
            )
        }
    }
}

@Composable
internal fun DateWheelContent(
    date: LocalDate,
    minDate: LocalDate,
    maxDate: LocalDate,
    locale: Locale,
    onDateChanged: (LocalDate) -> Unit,
) {
    val months = remember { (1..12).toList() }
    // The day list follows the length of the selected month.
    val daysInSelectedMonth = remember(date.year, date.monthValue) {
        (1..YearMonth.from(date).lengthOfMonth()).toList()
    }
    // The default range of 1900 to 2100 gives 201 entries.
    val years = remember(minDate.year, maxDate.year) { (minDate.year..maxDate.year).toList() }
    // Only the short month name is shown; the year passed in while formatting does not affect it.
    val monthFormatter = remember(locale) { DateTimeFormatter.ofPattern("MMM", locale) }
    // Counts selections clamped back onto the current date; the wheels are remounted so they snap back.
    var adjustedSelectionCount by remember { mutableIntStateOf(0) }

    // Example: maxDate 2024-03-15 with date 2024-03-15. Spinning the month wheel to April gives
    // 2024-04-15, which clamps back to 2024-03-15, so the count goes up. If the clamp yields a
    // different date, that new date alone redraws the wheels.
    val onDateCommitted: (LocalDate) -> Unit = { candidate ->
        val adjustedDate = candidate.clampDate(minDate, maxDate)
        if (candidate != date && adjustedDate == date) adjustedSelectionCount += 1
        onDateChanged(adjustedDate)
    }

    // Bumping adjustedSelectionCount changes this key, which remounts all three wheels. When a
    // clamped pick lands back on the current date, the date state does not change, so without a
    // remount the wheel would stay on the rejected item instead of snapping back.
    key(adjustedSelectionCount) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SnapWheel(
                items = months,
                selectedItem = date.monthValue,
                looping = true,
                { month -> YearMonth.of(date.year, month).atDay(1).format(monthFormatter) },
                onItemSelected = { month ->
                    onDateCommitted(clampedDateOf(year = date.year, month = month, day = date.dayOfMonth))
                },
                modifier = Modifier
                    .weight(1f)
                    .testTag("month_wheel"),
            )
            // A change in month length gives a fresh day wheel instead of reusing one built for a
            // different item count.
            key(daysInSelectedMonth.size) {
                SnapWheel(
                    items = daysInSelectedMonth,
                    selectedItem = date.dayOfMonth,
                    looping = true,
                    Int::toString,
                    onItemSelected = { day -> onDateCommitted(date.withDayOfMonth(day)) },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("day_wheel"),
                )
            }
            // Years run linearly from minDate's year to maxDate's year, so this wheel does not
            // loop.
            SnapWheel(
                items = years,
                selectedItem = date.year,
                looping = false,
                Int::toString,
                onItemSelected = { year ->
                    val targetMonth = YearMonth.of(year, date.monthValue)
                    // A day missing from the target year's month falls back to the first day of that month.
                    val targetDate =
                        if (date.dayOfMonth <= targetMonth.lengthOfMonth()) {
                            targetMonth.atDay(date.dayOfMonth)
                        } else {
                            // Example: 2024-02-29 with 2023 chosen becomes 2023-02-01.
                            targetMonth.atDay(1)
                        }
                    onDateCommitted(targetDate)
                },
                modifier = Modifier
                    .weight(1f)
                    .testTag("year_wheel"),
            )
        }
    }
}

@Composable
private fun DatePickerMonthGrid(
    month: YearMonth,
    firstDayOfWeek: DayOfWeek,
    locale: Locale,
    date: LocalDate,
    selectable: Boolean,
    minDate: LocalDate,
    maxDate: LocalDate,
    palette: PickerColors,
    dayContent: (@Composable BoxScope.(LocalDate) -> Unit)?,
    onDateChange: (LocalDate) -> Unit,
) {
    val style = LocalPickerStyle.current
    // The full localized date is each day's content description.
    val localized = remember(locale) { DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale) }
    Column(modifier = Modifier.fillMaxWidth()) {
        // Each group of seven cells is one week row.
        buildCalendarGrid(month = month, firstDayOfWeek = firstDayOfWeek).chunked(7).forEach { week ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                week.forEach { cell ->
                    val enabled = !cell.date.isBefore(minDate) && !cell.date.isAfter(maxDate)
                    // Cells from adjacent months are never marked selected, so a date appearing as
                    // a filler cell of one month is highlighted only in its own month.
                    val selected = selectable && cell.inDisplayedMonth && cell.date == date
                    // Days outside the displayed month are dimmed to 45% opacity.
                    val cellAlpha = if (cell.inDisplayedMonth) 1f else 0.45f
                    val dayModifier = Modifier
                        .weight(1f)
                        .heightIn(min = style.dimensions.dateCellHeight)
                        .alpha(cellAlpha)
                        .semantics {
                            contentDescription = cell.date.format(localized)
                            this.selected = selected
                        }
                        .testTag(dayTestTag(cell.date))
                        .clickable(enabled = enabled, role = Role.Button) { onDateChange(cell.date) }
                    Box(modifier = dayModifier, contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier
                                .size(style.dimensions.dateCircleSize)
                                .clip(CircleShape)
                                .background(if (selected) palette.selected else Color.Transparent, CircleShape)
                                .then(if (selected) Modifier.testTag("date_picker_selection_circle") else Modifier),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = cell.date.dayOfMonth.toString(),
                                color = when {
                                    // The selection colours take precedence over every other day
                                    // colour.
                                    selected -> palette.onSelected
                                    cell.date.dayOfWeek.isWeekend() -> palette.weekendColor(palette.primaryText)
                                    enabled -> palette.primaryText
                                    else -> palette.inactiveText
                                },
                                style = style.typography.day,
                            )
                            // Custom day content is drawn inside the selection circle, after the
                            // day number.
                            if (dayContent != null) {
                                dayContent(this, cell.date)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Test tag of a calendar day cell. */
internal fun dayTestTag(date: LocalDate): String = "date_picker_day_$date"
