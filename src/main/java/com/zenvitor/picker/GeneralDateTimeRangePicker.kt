package com.zenvitor.picker

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.WeekFields
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Date/time range picker: a row of start/end field labels above a date or time panel,
 * chosen by the currently selected field.
 */
@Composable
internal fun GeneralDateTimeRangePicker(
    state: PickerDateTimeRangeState,
    onValueChange: (PickerDateTimeRange) -> Unit,
    modifier: Modifier = Modifier,
    minDate: LocalDate = LocalDate.of(1900, 1, 1),
    maxDate: LocalDate = LocalDate.of(2100, 12, 31),
    allDay: Boolean = true,
    minuteStep: PickerMinuteStep = PickerMinuteStep.FIVE,
    locale: Locale = Locale.getDefault(),
    firstDayOfWeek: DayOfWeek = WeekFields.of(locale).firstDayOfWeek,
    style: PickerStyle = PickerDefaults.style(),
    content: (@Composable BoxScope.(date: LocalDate) -> Unit)? = null,
) {
    CompositionLocalProvider(LocalPickerStyle provides style) {
        DateTimeRangePickerContent(
            state = state,
            onValueChange = onValueChange,
            modifier = modifier,
            minDate = minDate,
            maxDate = maxDate,
            allDay = allDay,
            minuteStep = minuteStep,
            locale = locale,
            firstDayOfWeek = firstDayOfWeek,
            content = content,
        )
    }
}

/** Field row plus the date or time panel for the selected field. */
@Composable
internal fun DateTimeRangePickerContent(
    state: PickerDateTimeRangeState,
    onValueChange: (PickerDateTimeRange) -> Unit,
    modifier: Modifier,
    minDate: LocalDate,
    maxDate: LocalDate,
    allDay: Boolean,
    minuteStep: PickerMinuteStep,
    locale: Locale,
    firstDayOfWeek: DayOfWeek,
    content: (@Composable BoxScope.(date: LocalDate) -> Unit)?,
) {
    // This fails fast on an invalid min/max window before any page arithmetic depends on it.
    requireValidDateRange(minDate, maxDate)
    val panel = when (state.field) {
        PickerDateTimeField.START_DATE,
        PickerDateTimeField.END_DATE,
        -> PickerPanel.DATE
        PickerDateTimeField.START_TIME,
        PickerDateTimeField.END_TIME,
        -> PickerPanel.TIME
        // With no field selected, no panel is shown. The Column's animateContentSize animates the
        // collapse.
        null -> PickerPanel.NONE
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize(
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioNoBouncy,
                    stiffness = Spring.StiffnessMediumLow,
                ),
            ),
    ) {
        DateTimeFieldRow(state = state, locale = locale)
        AnimatedContent(
            targetState = panel,
            transitionSpec = { createPanelTransition() },
            label = "dateTimePickerPanel",
        ) { targetPanel ->
            when (targetPanel) {
                PickerPanel.DATE -> RangeDatePickerContent(
                    state = state,
                    minDate = minDate,
                    maxDate = maxDate,
                    locale = locale,
                    firstDayOfWeek = firstDayOfWeek,
                    content = content,
                    onValueChange = onValueChange,
                )

                PickerPanel.TIME -> {
                    // The time wheel edits the end time only when END_TIME is selected; any other
                    // time field edits the start time.
                    val rawTime = if (state.field == PickerDateTimeField.END_TIME) {
                        state.range.end.toLocalTime()
                    } else {
                        state.range.start.toLocalTime()
                    }
                    // The stored time may not lie on the minute step, so it is snapped before
                    // seeding the wheels. Picked values are snapped again before they are written
                    // back.
                    val initialTime = rawTime.snapToMinuteStep(minuteStep)
                    TimeWheelContent(
                        initialTime = initialTime,
                        settings = TimePickerSettings(is24Hour = allDay, minuteStep = minuteStep),
                        locale = locale,
                        onTimeChanged = { picked ->
                            state.updateTime(picked.snapToMinuteStep(minuteStep))
                            onValueChange(state.range)
                        },
                    )
                }

                PickerPanel.NONE -> Unit
            }
        }
    }
}

/** Fade plus a short horizontal slide between date and time panels. */
private fun createPanelTransition(): ContentTransform =
    fadeIn() + slideInHorizontally { width -> width / 12 } togetherWith
        fadeOut() + slideOutHorizontally { width -> -width / 16 }

/** Start and end endpoints; tapping a label selects that field. */
@Composable
private fun DateTimeFieldRow(
    state: PickerDateTimeRangeState,
    locale: Locale,
) {
    // The date label is two lines: weekday and day on the first line, the year on the second.
    val dateFormatter = remember(locale) { DateTimeFormatter.ofPattern("EEE, MMM d\nuuuu", locale) }
    val timeFormatter = remember(locale) {
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DateTimeEndpoint(
            date = state.range.start.toLocalDate().format(dateFormatter),
            time = state.range.start.toLocalTime().format(timeFormatter),
            dateSelected = state.field == PickerDateTimeField.START_DATE,
            timeSelected = state.field == PickerDateTimeField.START_TIME,
            showTime = !state.range.allDay,
            onDateClick = { state.selectField(PickerDateTimeField.START_DATE) },
            onTimeClick = { state.selectField(PickerDateTimeField.START_TIME) },
            modifier = Modifier.weight(1f),
        )
        Text(
            text = "→",
            color = LocalPickerStyle.current.colors.secondaryText,
            modifier = Modifier.width(LocalPickerStyle.current.dimensions.rangeArrowWidth),
            textAlign = TextAlign.Center,
        )
        DateTimeEndpoint(
            date = state.range.end.toLocalDate().format(dateFormatter),
            time = state.range.end.toLocalTime().format(timeFormatter),
            dateSelected = state.field == PickerDateTimeField.END_DATE,
            timeSelected = state.field == PickerDateTimeField.END_TIME,
            showTime = !state.range.allDay,
            onDateClick = { state.selectField(PickerDateTimeField.END_DATE) },
            onTimeClick = { state.selectField(PickerDateTimeField.END_TIME) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun DateTimeEndpoint(
    date: String,
    time: String,
    dateSelected: Boolean,
    timeSelected: Boolean,
    showTime: Boolean,
    onDateClick: () -> Unit,
    onTimeClick: () -> Unit,
    modifier: Modifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        PickerFieldLabel(text = date, selected = dateSelected, onClick = onDateClick)
        if (showTime) {
            PickerFieldLabel(text = time, selected = timeSelected, onClick = onTimeClick)
        }
    }
}

@Composable
private fun PickerFieldLabel(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val style = LocalPickerStyle.current
    val background by animateColorAsState(
        targetValue = if (selected) style.colors.activeField else Color.Transparent,
        animationSpec = tween(durationMillis = style.motion.modeDurationMillis),
        label = "pickerFieldBackground",
    )
    Text(
        text = text,
        color = style.colors.primaryText,
        style = style.typography.field,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .clip(style.shapes.activeField)
            .background(background)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(
                horizontal = style.dimensions.fieldHorizontalPadding,
                vertical = style.dimensions.fieldVerticalPadding,
            ),
    )
}

/**
 * Date panel for the active side of the range: a month pager with range highlighting,
 * or date wheels when the display mode is [PickerDateDisplayMode.WHEELS].
 */
@Composable
private fun RangeDatePickerContent(
    state: PickerDateTimeRangeState,
    minDate: LocalDate,
    maxDate: LocalDate,
    locale: Locale,
    firstDayOfWeek: DayOfWeek,
    content: (@Composable BoxScope.(date: LocalDate) -> Unit)?,
    onValueChange: (PickerDateTimeRange) -> Unit,
) {
    val style = LocalPickerStyle.current
    val colors = style.colors
    val startDate = state.range.start.toLocalDate()
    val endDate = state.range.end.toLocalDate()
    // The date is clamped so that an endpoint outside minDate to maxDate still maps to a valid
    // pager page and a valid wheel value.
    val activeDate = (
        if (state.field == PickerDateTimeField.END_DATE) {
            endDate
        } else {
            startDate
        }
    ).clampDate(minDate, maxDate)
    val firstMonth = YearMonth.from(minDate)
    val lastMonth = YearMonth.from(maxDate)
    // The page index is months since the month of minDate, so the last page is maxDate's month.
    // For example, January 1900 to December 2100 gives 2412 pages, numbered 0 to 2411.
    val lastPage = monthsBetween(firstMonth, lastMonth)
    val pageCount = lastPage + 1
    val initialPage = monthsBetween(firstMonth, YearMonth.from(activeDate))
    // A changed date window starts a fresh pager.
    val pagerState = key(minDate, maxDate) {
        rememberPagerState(initialPage = initialPage) { pageCount }
    }
    val scope = rememberCoroutineScope()
    val wheelMode = state.dateDisplayMode == PickerDateDisplayMode.WHEELS
    // In wheel mode the pager is not shown, so the header follows the active date instead of the
    // pager's page.
    val displayedMonth = if (wheelMode) {
        YearMonth.from(activeDate)
    } else {
        addMonths(firstMonth, pagerState.currentPage)
    }
    val monthFormatter = remember(locale) { DateTimeFormatter.ofPattern("MMMM uuuu", locale) }
    // Keeps the pager on the active date's month unless the user is scrolling.
    LaunchedEffect(activeDate, wheelMode, pagerState) {
        // A scroll in progress is not interrupted. The effect reruns only when activeDate, the
        // mode or the pager changes, so a user swiping to another month is not pulled back until
        // the date changes.
        if (!wheelMode && !pagerState.isScrollInProgress) {
            val targetPage = monthsBetween(
                firstMonth,
                YearMonth.from(activeDate),
            )
            if (targetPage != pagerState.currentPage) {
                pagerState.scrollToPage(targetPage)
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        DatePickerMonthHeader(
            displayedMonth,
            monthFormatter,
            wheelMode,
            !wheelMode && pagerState.currentPage > 0,
            !wheelMode && pagerState.currentPage < lastPage,
            {
                // When leaving wheel mode, the pager is moved to the active month before the mode
                // switches. This way the calendar appears on the right page rather than the one it
                // showed before the wheels.
                if (wheelMode) {
                    scope.launch {
                        pagerState.scrollToPage(
                            monthsBetween(
                                firstMonth,
                                YearMonth.from(activeDate),
                            ),
                        )
                        state.selectDateDisplayMode(PickerDateDisplayMode.CALENDAR)
                    }
                } else {
                    state.selectDateDisplayMode(PickerDateDisplayMode.WHEELS)
                }
            },
            {
                scope.launch {
                    pagerState.animateScrollToPage(
                        pagerState.currentPage - 1,
                        animationSpec = tween(durationMillis = style.motion.pageDurationMillis),
                    )
                }
            },
            {
                scope.launch {
                    pagerState.animateScrollToPage(
                        pagerState.currentPage + 1,
                        animationSpec = tween(durationMillis = style.motion.pageDurationMillis),
                    )
                }
            },
        )
        if (wheelMode) {
            // This spacer matches the weekday header's height, so switching modes does not shift
            // the panel below.
            Box(modifier = Modifier.height(style.dimensions.weekHeaderHeight))
        } else {
            DatePickerWeekHeader(firstDayOfWeek, locale, colors)
        }
        // A fixed height keeps the calendar and wheels the same size during the cross-fade.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(style.dimensions.dateBodyHeight),
        ) {
            AnimatedContent(
                targetState = wheelMode,
                transitionSpec = { rangeModeTransform() },
                label = "rangeDateMode",
            ) { showWheels ->
                if (showWheels) {
                    DateWheelContent(activeDate, minDate, maxDate, locale) { picked ->
                        state.updateDate(picked)
                        onValueChange(state.range)
                    }
                } else {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("date_range_picker_pager"),
                        flingBehavior = PagerDefaults.flingBehavior(
                            state = pagerState,
                            pagerSnapDistance = PagerSnapDistance.atMost(1),
                        ),
                    ) { page ->
                        RangeMonthGrid(
                            month = addMonths(firstMonth, page),
                            firstDayOfWeek = firstDayOfWeek,
                            locale = locale,
                            rangeStart = startDate,
                            rangeEnd = endDate,
                            selectedDate = activeDate,
                            minDate = minDate,
                            maxDate = maxDate,
                            dayContent = content,
                            onDateClick = { date ->
                                state.updateDate(date)
                                onValueChange(state.range)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** Cross-fade between calendar and wheel modes. */
private fun rangeModeTransform(): ContentTransform = fadeIn() togetherWith fadeOut()

/**
 * One month of day cells, week by week, with a bar behind the days of the selected range.
 */
@Composable
private fun RangeMonthGrid(
    month: YearMonth,
    firstDayOfWeek: DayOfWeek,
    locale: Locale,
    rangeStart: LocalDate,
    rangeEnd: LocalDate,
    selectedDate: LocalDate,
    minDate: LocalDate,
    maxDate: LocalDate,
    dayContent: (@Composable BoxScope.(date: LocalDate) -> Unit)?,
    onDateClick: (LocalDate) -> Unit,
) {
    val style = LocalPickerStyle.current
    val dateFormatter = remember(locale) {
        DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale)
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        // Lays out whole weeks. This assumes buildCalendarGrid returns a multiple of 7 cells
        // starting on firstDayOfWeek; otherwise chunks would split weeks mid-row and the range bar
        // offsets would be wrong.
        buildCalendarGrid(month, firstDayOfWeek).chunked(7).forEach { week ->
            // Cells of this week that lie inside the selected range.
            val rangeIndices = week.indices.filter { index ->
                val date = week[index].date
                !date.isBefore(rangeStart) && !date.isAfter(rangeEnd)
            }
            // The bar is drawn first so the day cells in the Row paint on top of it. It spans from
            // the first to the last in-range cell of this week, so a range crossing weeks gets one
            // bar per week row.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                // Seven equal columns. The bar offset and width are multiples of this value so
                // they line up with the weight(1f) cells below. For example, with 350dp of width
                // each cell is 50dp; in-range indices 2 to 4 give an offset of 100dp and a width
                // of 150dp.
                val cellWidth = maxWidth / 7f
                if (rangeIndices.isNotEmpty()) {
                    // The rounded ends apply only where the range really begins or ends in this
                    // row. A week that is fully inside a longer range gets a square bar, so
                    // consecutive rows read as one continuous band. For example, a range from the
                    // 5th to the 20th gives a rounded start in the 5th's row, square bars in the
                    // middle rows and a rounded end in the 20th's row.
                    val startsRange = week[rangeIndices.first()].date == rangeStart
                    val endsRange = week[rangeIndices.last()].date == rangeEnd
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .offset(x = cellWidth * rangeIndices.first())
                            .width(cellWidth * (rangeIndices.last() - rangeIndices.first() + 1))
                            .height(style.dimensions.rangeBarHeight)
                            .clip(
                                when {
                                    // A range that starts and ends in the same row is rounded at
                                    // both ends, RoundedCornerShape(50) being a pill shape.
                                    startsRange && endsRange -> RoundedCornerShape(50)
                                    startsRange -> style.shapes.rangeStart
                                    endsRange -> style.shapes.rangeEnd
                                    else -> RoundedCornerShape(0.dp)
                                },
                            )
                            .background(style.colors.range),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    week.forEach { cell ->
                        val enabled = !cell.date.isBefore(minDate) && !cell.date.isAfter(maxDate)
                        val inRange = !cell.date.isBefore(rangeStart) && !cell.date.isAfter(rangeEnd)
                        // Only a range that is a single day gets the filled circle. Multi-day
                        // ranges rely on the bar alone.
                        val singleDay = cell.date == rangeStart && cell.date == rangeEnd
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = style.dimensions.dateCellHeight)
                                .alpha(if (cell.inDisplayedMonth) 1f else 0.42f)
                                .semantics {
                                    contentDescription = cell.date.format(dateFormatter)
                                    selected = cell.date == selectedDate
                                }
                                .clickable(enabled = enabled, role = Role.Button) {
                                    onDateClick(cell.date)
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(style.dimensions.dateCircleSize)
                                    .clip(CircleShape)
                                    .background(if (singleDay) style.colors.selected else Color.Transparent),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = cell.date.dayOfMonth.toString(),
                                    color = when {
                                        // Range membership overrides the weekend and disabled
                                        // colors, so an out-of-bounds day inside the range still
                                        // uses the range text color.
                                        inRange -> style.colors.primaryText
                                        cell.date.dayOfWeek.isWeekend() -> style.colors.weekendColor(style.colors.primaryText)
                                        enabled -> style.colors.primaryText
                                        else -> style.colors.inactiveText
                                    },
                                    style = style.typography.day,
                                )
                                dayContent?.invoke(this, cell.date)
                            }
                        }
                    }
                }
            }
        }
    }
}
