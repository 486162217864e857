package com.ralrazo.aurora.calendarview

import android.graphics.RectF

abstract class CalendarRectSort {
    class CalendarRect(
        left: Float = 0f,
        top: Float = 0f,
        right: Float = 0f,
        bottom: Float = 0f,
    ) :
        RectF(left, top, right, bottom) {
        var canAdjust: Boolean = true
        var tempInt: Int = 1
        var lefts: ArrayList<Float> = arrayListOf()

        var preRectList: ArrayList<CalendarRect> =
            arrayListOf() //在这个节点前面的节点，不含自身
        var nextRectList: ArrayList<CalendarRect> =
            arrayListOf() //在这个节点后面的节点，不含自身
        var shuffleList: ArrayList<CalendarRect> = arrayListOf() //参与排序的所有节点


        /**
         * A value of -1f means "use this rect's own left or right", so -1f cannot be passed as a
         * real override coordinate. Vertical overlap is required as well.
         */
        fun isOverlap(
            itemJ: CalendarRect,
            startX: Float = -1f,
            endX: Float = -1f,
        ): Boolean {
            return isOverlapV(itemJ) && IntervalChecker.overlaps(
                if (startX == -1f) this.left else startX,
                if (endX == -1f) this.right else endX,
                itemJ.left, itemJ.right
            )
        }

        fun isOverlapH(itemJ: CalendarRect): Boolean {
            return IntervalChecker.overlaps(this.left, this.right, itemJ.left, itemJ.right)
        }

        fun isOverlapV(itemJ: CalendarRect): Boolean {
            return IntervalChecker.overlaps(this.top, this.bottom, itemJ.top, itemJ.bottom)
        }

        fun addPre(preRect: CalendarRect) {
            // A rect is skipped if it is this rect or already in either list. This keeps both
            // lists free of duplicates and disjoint. RectF equality compares coordinates, so an
            // equal-coordinate rect also counts.
            if (preRect != this && !preRectList.contains(preRect) && !nextRectList.contains(
                    preRect
                )
            ) {
                preRectList.add(
                    preRect
                )
            }
        }

        fun addNext(nextRect: CalendarRect) {
            if (nextRect != this && !preRectList.contains(nextRect) && !nextRectList.contains(
                    nextRect
                )
            ) {
                nextRectList.add(
                    nextRect
                )
            }
        }

        override fun toString(): String {
            return "(index=" + shuffleList.indexOf(this) + ",left=" + left + ",right=" + right + ",top=" + top + ",bottom=" + bottom + ")"
        }
    }

    companion object IntervalChecker {
        /**
         * A reversed interval on either side throws. The ends are exclusive, so [0,10] and [10,20]
         * do not overlap, while [0,10] and [9,20] do.
         */
        fun overlaps(startTime1: Float, endTime1: Float, startTime2: Float, endTime2: Float): Boolean {
            if (startTime2 > endTime2) throw RuntimeException("startTime_ > endTime_")
            if (startTime1 > endTime1) throw RuntimeException("startTime_ > endTime_")
            return if (startTime1 < endTime2) endTime1 > startTime2
            else startTime2 < endTime1 && endTime2 > startTime1
        }
    }
}
