package app.calendar

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters

data class DateValue(
    val day: Int = 0,
    val month: Int? = null,
    val year: Int? = null,
    val daysLater: Int? = null,
    val weekday: Int? = null,
    val thisWeek: Boolean = false,
    val monthOffset: Int? = null,
    val yearOffset: Int? = null,
    val strictlyFuture: Boolean = false
) : ParseResult {
    fun resolveDate(context: ParseContext, fallbackYear: Int? = null): LocalDate? {
        val today = context.today
        // Only years 1901..2050 are supported
        if (today.year !in 1901..2050) return null
        // Both today and the reference date must fall in the supported range.
        if (context.eventDate.year !in 1901..2050) return null
        val resolved = when {
            daysLater != null -> today.plusDays(daysLater.toLong())
            // Next occurrence strictly after today, so a weekday equal to today moves a full week
            // ahead.
            weekday != null && !thisWeek -> today.with(TemporalAdjusters.next(DayOfWeek.of(weekday)))
            weekday != null -> {
                val weekStart = today.with(TemporalAdjusters.previousOrSame(context.weekStart))
                // Offset from week start to the weekday, wrapped into 0..6, so the result stays
                // within the current week even if already past.
                weekStart.plusDays(((weekday - context.weekStart.value + 7) % 7).toLong())
            }
            // Checked only after the relative forms, which ignore day entirely.
            day !in 1..31 -> null
            monthOffset != null -> {
                val shifted = today.plusMonths(monthOffset.toLong())
                CalendarUtils.createDate(shifted.year, shifted.monthValue, day)
            }
            yearOffset != null -> {
                val targetYear = today.year + yearOffset
                // A year offset without a month cannot resolve.
                month ?: return null
                CalendarUtils.createDate(targetYear, month, day)
            }
            year != null || fallbackYear != null -> {
                val targetYear = year ?: fallbackYear ?: return null
                month?.let { CalendarUtils.createDate(targetYear, it, day) }
            }
            // Next matching date, searching year by year
            month != null -> (today.year..2050)
                .asSequence()
                .mapNotNull { dateInYear(it) }
                .firstOrNull { if (strictlyFuture) it > today else it >= today }
            // Next matching date, searching month by month
            else -> (0..12)
                .asSequence()
                .map { YearMonth.from(today).plusMonths(it.toLong()) }
                .mapNotNull { dateInMonth(it) }
                .firstOrNull { if (strictlyFuture) it > today else it >= today }
        }
        // Relative shifts can leave the supported range, so the result is checked again.
        return resolved?.takeIf { it.year in 1901..2050 }
    }

    private fun dateInYear(targetYear: Int): LocalDate? =
        month?.let { CalendarUtils.createDate(targetYear, it, day) }

    private fun dateInMonth(targetMonth: YearMonth): LocalDate? =
        CalendarUtils.createDate(targetMonth.year, targetMonth.monthValue, day)
}
