package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import app.calendar.date.CalendarDates
import kotlin.jvm.internal.Ref

public class RepeatInstanceListener(
    @JvmField public val firstRef: Ref.IntRef,
    @JvmField public val secondRef: Ref.IntRef,
    @JvmField public val thirdRef: Ref.IntRef,
    @JvmField public val resultRef: Ref.IntRef,
    @JvmField public val kind: Int,
    @JvmField public val limit: Int,
    @JvmField public val step: Int,
    @JvmField public val offset: Int,
    @JvmField public val valueRef: Ref.ObjectRef<Int?>
) : (Int, Int, Int) -> Unit {
    public override fun invoke(
        param1: Int,
        param2: Int,
        param3: Int
    ) {
        firstRef.element = param1
        secondRef.element = param2
        thirdRef.element = param3
        // dateTimeOf gets param3 directly, which equals thirdRef after the line above.
        resultRef.element = CalendarMonthUtils.indexOfDay(
            kind,
            CalendarMonthUtils.dateTimeOf(
                firstRef.element,
                secondRef.element,
                param3,
                limit,
                step,
                offset,
                true
            )
        )
        // create receives the second value plus one, so 0 is passed as 1. valueRef always holds
        // the latest instance.
        valueRef.element = CalendarDates.encodeDate(
            firstRef.element,
            secondRef.element + 1,
            thirdRef.element
        )
    }
}
