package com.zenvitor.picker

import androidx.compose.ui.graphics.Color

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.Year
import java.time.YearMonth
import java.time.temporal.ChronoUnit

internal fun LocalTime.snapToMinuteStep(step: PickerMinuteStep): LocalTime {
    // Integer division rounds down, so 07:44 with a 15-minute step becomes 07:30, never the next
    // slot.
    val snappedMinute = (minute / step.minutes) * step.minutes
    return withMinute(snappedMinute).withSecond(0).withNano(0)
}

internal fun buildCalendarGrid(
    month: YearMonth,
    firstDayOfWeek: DayOfWeek
): List<MonthCell> {
    val firstDayInMonth = month.atDay(1)
    // mod keeps the count in 0..6 even when the first weekday value is larger, e.g. Monday start
    // with Sunday first gives 6.
    val leadingDays = (firstDayInMonth.dayOfWeek.value - firstDayOfWeek.value).mod(7)
    val start = firstDayInMonth.minusDays(leadingDays.toLong())

    // Always 42 cells, six weeks, so every month fills a grid of the same height.
    return (0 until 42).map { index ->
        val date = start.plusDays(index.toLong())
        MonthCell(date = date, inDisplayedMonth = YearMonth.from(date) == month)
    }
}

internal fun requireValidDateRange(minDate: LocalDate, maxDate: LocalDate) {
    require(!minDate.isAfter(maxDate)) {
        "Invalid date range: minDate=$minDate, maxDate=$maxDate"
    }
}

internal fun LocalDate.clampDate(minDate: LocalDate, maxDate: LocalDate): LocalDate {
    // Throws before comparing when minDate is after maxDate.
    requireValidDateRange(minDate, maxDate)
    return when {
        isBefore(minDate) -> minDate
        isAfter(maxDate) -> maxDate
        else -> this
    }
}

internal fun clampedDateOf(
    year: Int,
    month: Int,
    day: Int
): LocalDate {
    val yearMonth = YearMonth.of(year, month)
    // Day is forced into the month, so 31 February becomes 28 or 29; invalid year or month still
    // throw.
    return yearMonth.atDay(day.coerceIn(1, yearMonth.lengthOfMonth()))
}

internal fun monthsBetween(start: YearMonth, month: YearMonth): Int {
    // Counts whole months and is negative when month precedes start.
    return ChronoUnit.MONTHS.between(start, month).toInt()
}

internal fun addMonths(start: YearMonth, months: Int): YearMonth {
    return start.plusMonths(months.toLong())
}

internal fun DayOfWeek.isWeekend(): Boolean {
    return this == DayOfWeek.SATURDAY || this == DayOfWeek.SUNDAY
}

internal fun PickerColors.weekendColor(defaultColor: Color): Color {
    // An unspecified weekend color falls back to defaultColor.
    return weekend.takeUnless { it == Color.Unspecified } ?: defaultColor
}

internal fun toLocalTime(hour: Int, minute: Int, meridiem: Meridiem): LocalTime {
    require(hour in 1..12) { "Hour must be between 1 and 12: $hour" }
    require(minute in 0..59) { "Minute must be between 0 and 59: $minute" }

    // Hour 12 maps to 0 first, so 12 AM is 00 and 12 PM is 12.
    val normalizedHour = hour % 12 + if (meridiem == Meridiem.PM) 12 else 0
    return LocalTime.of(normalizedHour, minute)
}

/**
 * Throws when minYear is after maxYear; otherwise returns the nearest bound.
 */
internal fun Year.clampYear(minYear: Year, maxYear: Year): Year {
    require(!minYear.isAfter(maxYear)) {
        "Invalid year range: minYear=$minYear, maxYear=$maxYear"
    }

    return when {
        isBefore(minYear) -> minYear
        isAfter(maxYear) -> maxYear
        else -> this
    }
}

/**
 * Throws when minMonth is after maxMonth; otherwise returns the nearest bound.
 */
internal fun YearMonth.clampMonth(minMonth: YearMonth, maxMonth: YearMonth): YearMonth {
    require(!minMonth.isAfter(maxMonth)) {
        "Invalid month range: minMonth=$minMonth, maxMonth=$maxMonth"
    }

    return when {
        isBefore(minMonth) -> minMonth
        isAfter(maxMonth) -> maxMonth
        else -> this
    }
}
