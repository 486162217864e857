package com.zenvitor.picker

import androidx.compose.foundation.pager.PagerState
import java.time.LocalDate
import java.time.YearMonth

private suspend fun scrollToActiveMonth(
    pagerState: PagerState,
    firstMonth: YearMonth,
    activeDate: LocalDate,
    state: PickerDateTimeRangeState,
) {
    val targetMonth = YearMonth.from(
        activeDate,
    )
    // Inverse of the page mapping: the month distance from firstMonth is the page index holding
    // activeDate.
    val targetPage = monthsBetween(
        firstMonth,
        targetMonth,
    )
    pagerState.scrollToPage(
        page = targetPage,
        pageOffsetFraction = 0f,
    )
    // Switched to calendar mode after the jump so the grid appears already on the active month.
    state.selectDateDisplayMode(
        mode = PickerDateDisplayMode.CALENDAR,
    )
}
