package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.CalendarMonthUtils
import kotlin.jvm.internal.Ref

/**
 * Each call keeps only the latest three values in the shared refs and computes their day index.
 * changedFlag tells the caller that at least one call happened.
 */
public class RepeatIterationListener(
    @JvmField public val firstRef: Ref.IntRef,
    @JvmField public val secondRef: Ref.IntRef,
    @JvmField public val thirdRef: Ref.IntRef,
    @JvmField public val resultRef: Ref.IntRef,
    @JvmField public val kind: Int,
    @JvmField public val limit: Int,
    @JvmField public val step: Int,
    @JvmField public val offset: Int,
    @JvmField public val changedFlag: Ref.BooleanRef
) : (Int, Int, Int) -> Unit {
    public override fun invoke(
        param1: Int,
        param2: Int,
        param3: Int
    ) {
        firstRef.element = param1
        secondRef.element = param2
        thirdRef.element = param3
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
        // Set last so the flag is only seen after the refs are filled.
        changedFlag.element = true
    }
}
