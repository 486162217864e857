package com.ralrazo.aurora.database.event

/**
 * Ascending comparator on ints. Subtraction can overflow for operands far apart, e.g.
 * Int.MIN_VALUE minus 1.
 */
internal object EventRepeatComputeCalRepeatNextTriggerTimeInner1 : Function2<Int, Int, Int> {
    override fun invoke(
        o1: Int,
        o2: Int
    ): Int {
        return o1 - o2;
    }
}
