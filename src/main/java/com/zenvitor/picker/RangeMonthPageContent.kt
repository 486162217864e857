package com.zenvitor.picker

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

/**
 * Renders one month page of a range pager; page 0 shows firstMonth, page n shows the month n after
 * it.
 */
private class RangeMonthPageContent(
    val firstMonth: YearMonth,
    val weekStart: DayOfWeek,
    val locale: Locale,
    val activeDate: LocalDate,
    val startDate: LocalDate,
    val endDate: LocalDate?,
    val minDate: LocalDate?,
    val maxDate: LocalDate?,
    val dayContent: @Composable androidx.compose.foundation.layout.RowScope.(LocalDate) -> Unit,
    val state: PickerDateTimeRangeState,
    val onRangeChanged: (PickerDateTimeRange) -> Unit,
) : @Composable PagerScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        pagerScope: PagerScope,
        pageIndex: Int,
    ) {
        // Page index is an offset in months from firstMonth, so index 3 from January gives April.
        val pageMonth = firstMonth.addMonths(pageIndex)
        dispatchRangeMonthGrid(
            pageMonth = pageMonth,
            weekStart = weekStart,
            locale = locale,
            activeDate = activeDate,
            startDate = startDate,
            endDate = endDate,
            minDate = minDate,
            maxDate = maxDate,
            dayContent = dayContent,
            onDateSelected = { date ->
                onDateClicked(
                    state = state,
                    onRangeChanged = onRangeChanged,
                    date = date,
                )
            },
        )
    }

    companion object {
        /**
         * Every click goes through the shared state, which decides how the date changes the range.
         */
        private fun onDateClicked(
            state: PickerDateTimeRangeState,
            onRangeChanged: (PickerDateTimeRange) -> Unit,
            date: LocalDate,
        ) {
            // State is updated before the callback so onRangeChanged receives the range that
            // already includes this click.
            state.updateDate(
                date = date,
            )
            onRangeChanged(
                state.range,
            )
        }
    }
}
