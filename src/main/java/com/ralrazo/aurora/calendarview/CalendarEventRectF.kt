package com.ralrazo.aurora.calendarview

import android.graphics.RectF
import app.calendar.model.EventInfo

class CalendarEventRectF : RectF() {

    companion object {
        /**
         * Throws if either range is reversed. Ranges that only touch do not overlap: 0..10 and
         * 10..20 gives false because 10 > 10 fails.
         */
        fun isRangeOverlap(startTime1: Float, endTime1: Float, startTime2: Float, endTime2: Float): Boolean {
            if (startTime2 > endTime2) {
                throw RuntimeException("startTime_ > endTime_")
            }
            if (startTime1 > endTime1) {
                throw RuntimeException("startTime_ > endTime_")
            }
            if (startTime1 < endTime2) {
                return endTime1 > startTime2
            } else if (startTime2 < endTime1 && endTime2 > startTime1) {
                return true
            }
            return false
        }
    }

    var evenInfo: EventInfo? = null
    var tempInt = 1
    var preRectList = ArrayList<CalendarEventRectF>()
    var nextRectList = ArrayList<CalendarEventRectF>()
    var lefts = ArrayList<Float>()
    var canAdjust = true

    fun addNext(nextRect: CalendarEventRectF) {
        // RectF equality compares coordinates. A rect at this rect's position, or one equal to a
        // listed rect, is not added.
        if (nextRect != this && !nextRectList.contains(nextRect)) {
            nextRectList.add(nextRect)
        }
    }

    fun addPre(preRect: CalendarEventRectF) {
        if (preRect != this && !preRectList.contains(preRect)) {
            preRectList.add(preRect)
        }
    }

    /**
     * -1 for [l] or [r] means this rect's own left or right
     */
    fun isOverlap(
        itemJ: CalendarEventRectF,
        l: Float = -1f,
        r: Float = -1f
    ): Boolean {
        // Both the vertical and the horizontal ranges must overlap. -1 cannot be passed as a real
        // left or right edge.
        return (isOverlapV(itemJ) && isRangeOverlap(
            if (l == -1f) left else l,
            if (r == -1f) right else r,
            itemJ.left,
            itemJ.right
        ))
    }

    fun isOverlapH(itemJ: CalendarRectSort.CalendarRect): Boolean {
        return CalendarRectSort.overlaps(left, right, itemJ.left, itemJ.right)
    }

    fun isOverlapV(itemJ: CalendarEventRectF): Boolean {
        return isRangeOverlap(top, bottom, itemJ.top, itemJ.bottom)
    }
}
