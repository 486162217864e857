package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import kotlin.jvm.internal.Ref

/**
 * Each call keeps only the latest three values in the shared refs and computes their day index.
 * changedFlag tells the caller that at least one call happened.
 */
public class RepeatIterationListener(
    @JvmField public val yearRef: Ref.IntRef,
    @JvmField public val monthRef: Ref.IntRef,
    @JvmField public val dayRef: Ref.IntRef,
    @JvmField public val weekDayRef: Ref.IntRef,
    @JvmField public val startWeekDay: Int,
    @JvmField public val fromYear: Int,
    @JvmField public val fromMonth: Int,
    @JvmField public val fromDay: Int,
    @JvmField public val changedFlag: Ref.BooleanRef
) : (Int, Int, Int) -> Unit {
    public override fun invoke(
        year: Int,
        month: Int,
        day: Int
    ) {
        yearRef.element = year
        monthRef.element = month
        dayRef.element = day
        weekDayRef.element = CalendarMonthUtils.indexOfDay(
            startWeekDay,
            CalendarMonthUtils.dateTimeOf(
                yearRef.element,
                monthRef.element,
                day,
                fromYear,
                fromMonth,
                fromDay,
                true
            )
        )
        // Set last so the flag is only seen after the refs are filled.
        changedFlag.element = true
    }
}
