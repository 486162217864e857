package com.ralrazo.aurora.calendarview

import numbers.NumberUtils
import kotlin.math.abs
import kotlin.math.floor

object PageScrollHelper {

    /**
     * 根据拖动偏移，在相邻两段的有事件标记之间插值，返回 0~1 之间的值。
     */
    fun getScrollOffset(scrollX: Float, pageWidth: Float, allDayByCachedDay: List<Boolean>): Float {
        // Needs at least 9 flags, because the indices read below reach up to rowIdx + 4 + 3 with
        // rowIdx limited to -3..3.
        if (pageWidth <= 0f || allDayByCachedDay.size < 9) return 0f
        // Clamped to ±3 pages. For example, scrollX = -150 with pageWidth = 100 gives frac 1.5 and
        // rowIdx 1.
        val frac = (-scrollX / pageWidth).coerceIn(-3f, 3f)
        val rowIdx = floor(frac).toInt()
        val has0 = hasEventWithin(allDayByCachedDay, rowIdx + 3)
        val has1 = hasEventWithin(allDayByCachedDay, rowIdx + 4)
        // Linear blend between the flags of two neighbouring windows. In the example above, has0 =
        // 0 and has1 = 1 give 0.5.
        return has0 + (has1 - has0) * (frac - rowIdx)
    }

    /** 判断区间 [startA, endA] 是否完全包含在 [startB, endB] 内 */
    fun overlaps(startA: Int, endA: Int, startB: Int, endB: Int): Boolean =
        startA >= startB && endA <= endB

    /**
     * 根据当前偏移量和速度，返回目标页步进值
     */
    fun getPageDelta(scrollX: Float, pageWidth: Float, velocityX: Float): Int {
        if (pageWidth <= 0f) return 0
        val absVelocity = abs(velocityX)
        return when {
            // A fling faster than 600 jumps the full 3 pages. The page moves opposite to the sign
            // of the velocity.
            absVelocity > 600f -> {
                if (velocityX < 0f) 3 else -3
            }
            else -> {
                val raw = NumberUtils.toPageCount(abs(scrollX) / pageWidth).coerceIn(0, 3)
                if (scrollX < 0f) raw else -raw
            }
        }
    }

    /** 归位后的最终偏移量 */
    fun getClampedOffset(calcOffset: Int, side: Int, pageWidth: Int): Int {
        // Adds the amount by which side exceeds pageWidth, and nothing when side is no larger than
        // pageWidth, then negates the whole result. For example, calcOffset 10, side 120 and
        // pageWidth 100 give -10 - 20 = -30.
        return -calcOffset - (side - pageWidth).coerceAtLeast(0)
    }

    /** 从 startIdx 起的 3 个标记中有任一为 true 时返回 1，否则返回 0 */
    fun hasEventWithin(allDayByCachedDay: List<Boolean>, startIdx: Int): Float {
        val endIdx = startIdx + 3
        // Returns 0 when any part of the 3-item window falls outside the list, instead of throwing
        // on subList.
        if (startIdx < 0 || startIdx >= allDayByCachedDay.size || endIdx > allDayByCachedDay.size)
            return 0f
        return if (allDayByCachedDay.subList(startIdx, endIdx).any { it }) 1f else 0f
    }
}
