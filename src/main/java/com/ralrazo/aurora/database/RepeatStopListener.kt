package com.ralrazo.aurora.database

import kotlin.jvm.internal.Ref

public class RepeatStopListener(
    @JvmField public val flag: Ref.BooleanRef
) : () -> Unit {
    /**
     * Clearing the shared flag lets the caller see the stop.
     */
    public override fun invoke() {
        flag.element = false
    }
}
