package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import app.calendar.date.CalendarDates
import kotlin.jvm.internal.Ref

public class RepeatInstanceListener(
    @JvmField public val yearRef: Ref.IntRef,
    @JvmField public val monthRef: Ref.IntRef,
    @JvmField public val dayRef: Ref.IntRef,
    @JvmField public val weekDayRef: Ref.IntRef,
    @JvmField public val startWeekDay: Int,
    @JvmField public val fromYear: Int,
    @JvmField public val fromMonth: Int,
    @JvmField public val fromDay: Int,
    @JvmField public val valueRef: Ref.ObjectRef<Int?>
) : (Int, Int, Int) -> Unit {
    public override fun invoke(
        year: Int,
        month: Int,
        day: Int
    ) {
        yearRef.element = year
        monthRef.element = month
        dayRef.element = day
        // dateTimeOf gets day directly, which equals dayRef after the line above.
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
        // encodeDate takes a 1-based month, so month 0 is passed as 1. valueRef always holds
        // the latest instance.
        valueRef.element = CalendarDates.encodeDate(
            yearRef.element,
            monthRef.element + 1,
            dayRef.element
        )
    }
}
