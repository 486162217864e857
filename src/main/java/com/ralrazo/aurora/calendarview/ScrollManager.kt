package com.ralrazo.aurora.calendarview

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import com.ralrazo.aurora.firebase.DataReportUtils
import kotlin.math.abs

/**
 * Drives the vertical week scrolling of the month page: tracks a drag, turns its release into a
 * fling or a snap, and loads more weeks when the visible area reaches either end of the week list.
 */
class ScrollManager(
    private val context: Context,
    private val calendarPage: CalendarPageMonthVertical,
    private val containerView: View
) {

    private val scroller = OverScroller(context)
    private val viewConfiguration = ViewConfiguration.get(context)
    private val minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
    private val maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity

    // 触摸状态
    var downY = 0f
    private var lastY = 0f
    private var dragDistance = 0f
    private var lastScrollTime = 0L
    private var flingStartTime = 0L
    private var scrollDirection = 0
    private var dragging = false
    private var flinging = false
    private var snapPending = false
    private var startPosition = 0
    private var scrollOffset = 0f
    private var edgeVelocity = 0f
    private var velocityTracker: VelocityTracker? = null
    var delegate: CalendarViewDelegate? = null

    // 吸附参数
    private val snapLowerRatio = 0.33333334f
    private val snapUpperRatio = 0.6666667f

    /**
     * Called once per frame; a true result means the scroller is still animating and the caller
     * should keep requesting frames.
     */
    fun computeScroll(): Boolean {
        if (scroller.computeScrollOffset()) {
            // scrollOffset here holds the height of weeks appended since the fling began, so the
            // scroller's position is shifted by it; the page offset is never allowed below zero.
            val targetY = scroller.currY - scrollOffset
            calendarPage.scrollOffset = targetY.coerceAtLeast(0f)
            this.delegate?.let { handleEdgeScroll(it) }
            return true
        } else if (scroller.isFinished) {
            // The first idle frame after a fling or snap only clears the flag, so a snap that just
            // finished is not immediately snapped again.
            if (flinging) {
                flinging = false
            } else if (!dragging) {
                val h = calendarPage.weekHeight
                val offsetInWeek = calendarPage.scrollOffset % h
                // A snap is skipped when the offset is within one pixel of a week boundary. With a
                // week height of 120, an offset of 240.5 stays put and 250 snaps. A non-positive
                // height still calls snapToPage, which returns without moving.
                if (!(h > 0f) || (offsetInWeek >= 1f && h - offsetInWeek >= 1f)) {
                    snapToPage()
                }
            }
            return false
        }
        return false
    }

    /**
     * The week index taken here is compared at drag end to report how many weeks the gesture
     * moved.
     */
    fun startDrag(y: Float) {
        flingStartTime = System.currentTimeMillis()
        downY = y
        lastY = y
        dragDistance = 0f
        dragging = true
        startPosition = (calendarPage.scrollOffset / calendarPage.weekHeight).toInt()
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        // Reuses the existing tracker after clearing it, and obtains a new one only when onDragEnd
        // has recycled the previous one.
        velocityTracker?.clear() ?: run {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Returns the movement since the last event, positive when the finger moves up. The caller
     * applies it to the offset; this method only records the direction and checks the edges.
     */
    fun onDragMove(event: MotionEvent, y: Float, delegate: CalendarViewDelegate): Float {
        velocityTracker?.addMovement(event)
        val shift = lastY - y
        lastY = y
        dragDistance += shift
        if (shift != 0f) {
            scrollDirection = if (shift > 0f) 1 else -1
        }
        handleEdgeScroll(delegate)
        return shift
    }

    fun onDragEnd() {
        lastScrollTime = System.currentTimeMillis()
        DataReportUtils.logEvent("monthview_show_scroll_ver")
        velocityTracker?.computeCurrentVelocity(1000)
        val yVel = velocityTracker?.yVelocity ?: 0f
        // Velocity is in pixels per second because of the 1000 passed above. The scroller's y
        // grows as content moves up, so the finger velocity is negated before the fling.
        if (abs(yVel) > minFlingVelocity) {
            DataReportUtils.logEvent("monthview_show_scroll_ver_fast")
            val clampedY = yVel.coerceIn(-maxFlingVelocity.toFloat(), maxFlingVelocity.toFloat())
            val startY = calendarPage.scrollOffset.toInt()
            val visibleH = calendarPage.viewHeight - calendarPage.calendarDrawer.params.headerSize - calendarPage.calendarDrawer.params.headerTopPadding
            val contentH = calendarPage.weeks.size * calendarPage.weekHeight
            // The fling stops where the last week touches the bottom of the visible area; content
            // shorter than the view gives a limit of zero.
            val maxY = kotlin.math.ceil(contentH - visibleH).toInt()
            edgeVelocity = 0f
            scrollOffset = 0f
            scroller.fling(0, startY, 0, -clampedY.toInt(), 0, 0, 0, maxY.coerceAtLeast(0))
            val h = calendarPage.weekHeight
            if (h > 0f) {
                // finalY is the predicted stop, so the reported week count refers to where the
                // fling will land, not where it starts.
                val targetPos = (scroller.finalY / h).toInt()
                val posDiff = abs(targetPos - startPosition)
                if (posDiff >= 5) {
                    DataReportUtils.logEvent("monthview_show_scroll_ver_fast_m")
                } else if (posDiff >= 1) {
                    DataReportUtils.logEvent("monthview_show_scroll_ver_fast_w")
                }
            }
            dragging = false
            containerView.postInvalidateOnAnimation()
        } else {
            val resultPos = (calendarPage.scrollOffset / calendarPage.weekHeight).toInt()
            DataReportUtils.logEventWithDetail(
                "monthview_show_scroll_ver_slow",
                "detail",
                abs(resultPos - startPosition).toString()
            )
            dragging = false
            snapToPage()
        }
        // The tracker is recycled on both paths, and the next startDrag obtains a fresh one.
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun invalidateAfterSettle() {
        containerView.postInvalidateOnAnimation()
    }

    private fun clearSnapPending() {
        snapPending = false
    }

    /**
     * Runs when prepended weeks have settled. A fling that was cut short at the top is resumed
     * with its saved velocity, but only when no drag or fling is active.
     */
    private fun onEdgeSettled() {
        containerView.postInvalidateOnAnimation()
        if (!this.dragging && !this.flinging && edgeVelocity < 0f) {
            flingBack(edgeVelocity)
            this.edgeVelocity = 0f
        }
    }

    /**
     * Extends the week list when the visible area touches the top or bottom during a drag or
     * while the scroller is running.
     * snapPending blocks re-entry until the delayed reset runs, which is 500 ms after any
     * extension.
     */
    fun handleEdgeScroll(delegate: CalendarViewDelegate) {
        if (snapPending) return
        val h = calendarPage.weekHeight
        if (h <= 0f) return
        val currentY = calendarPage.scrollOffset
        val maxContent = calendarPage.scrollOffset + (calendarPage.viewHeight - calendarPage.calendarDrawer.params.headerSize - calendarPage.calendarDrawer.params.headerTopPadding)
        val totalH = calendarPage.weeks.size * h
        // A snap (flinging set by snapToPage) is not a fling: weeks prepended under it would be
        // undone by its next frame, which sets the offset from the scroller alone.
        val moving = dragging || (!scroller.isFinished && !flinging)
        val isTop = moving && currentY <= 0f && calendarPage.isAfterEnd(delegate)
        val isBottom = moving && maxContent >= totalH && calendarPage.isBeforeStart(delegate)
        if (!isTop && !isBottom) return
        snapPending = true
        try {
            if (isTop) {
                if (!scroller.isFinished && !dragging && !flinging) {
                    // The stored velocity is negated from the scroller's current velocity, and
                    // only a negative stored value is replayed later by onEdgeSettled.
                    edgeVelocity = -scroller.currVelocity
                    scroller.forceFinished(true)
                }
                val added = calendarPage.prependWeeks(6, delegate) { onEdgeSettled() }
                if (added > 0) {
                    // Weeks inserted above push the existing content down, so both the current and
                    // the target offsets are shifted by the same amount to keep the same week on
                    // screen.
                    calendarPage.scrollOffset += added.toFloat()
                    calendarPage.targetOffset += added.toFloat()
                    scrollOffset = 0f
                }
                if (!dragging && !flinging && scroller.isFinished && edgeVelocity == 0f) {
                    snapToPage()
                }
            }
            if (isBottom) {
                val added = calendarPage.appendWeeks(6, delegate) { invalidateAfterSettle() }
                if (added > 0f) {
                    // Appending does not move what is on screen; the amount is accumulated so
                    // computeScroll can shift the running scroller's position by it.
                    scrollOffset += added
                }
            }
        } finally {
            val delay = if (isTop || isBottom) 500L else 32L
            containerView.postDelayed({ clearSnapPending() }, delay)
        }
    }

    fun stopScroll() {
        scroller.abortAnimation()
        scrollOffset = 0f
        dragging = false
        flinging = false
    }

    fun flingBack(velocityY: Float) {
        val h = calendarPage.viewHeight - calendarPage.calendarDrawer.params.headerSize - calendarPage.calendarDrawer.params.headerTopPadding
        val startY = calendarPage.scrollOffset.toInt()
        val maxY = (calendarPage.weeks.size * calendarPage.weekHeight - h).toInt().coerceAtLeast(0)
        scrollOffset = 0f
        scroller.fling(0, startY, 0, velocityY.toInt(), 0, 0, 0, maxY)
        containerView.postInvalidateOnAnimation()
    }

    fun smoothScrollToPage(weekIndex: Int, duration: Int) {
        if (calendarPage.weeks.isEmpty()) return
        // The upper bound is the week count minus weekStartDay, floored at zero; week indices
        // outside it are clamped.
        val total = (calendarPage.weeks.size - calendarPage.getWeekStartDay()).coerceAtLeast(0)
        val safe = weekIndex.coerceIn(0, total)
        val h = calendarPage.weekHeight
        if (h <= 0f) return
        val currentY = calendarPage.scrollOffset.toInt()
        val dy = (safe * h).toInt() - currentY
        if (dy != 0) {
            scrollOffset = 0f
            scroller.startScroll(0, currentY, 0, dy, duration)
            containerView.postInvalidateOnAnimation()
        }
    }

    /**
     * Rounds the current offset to a week row. Within the first third of a row it goes back,
     * beyond two thirds it goes forward, and in between it follows the last drag direction. With a
     * height of 90 and an offset of 140, frac is 1.56, so the target is row 2 when the last drag
     * moved up and row 1 otherwise.
     */
    fun snapToPage() {
        val h = calendarPage.weekHeight
        if (h <= 0f || calendarPage.weeks.isEmpty()) return
        val frac = calendarPage.scrollOffset / h
        var target = frac.toInt().coerceIn(0, calendarPage.weeks.size - 1)
        val remainder = frac - target
        when {
            remainder <= snapLowerRatio -> {}
            remainder >= snapUpperRatio -> {
                target = (target + 1).coerceAtMost(calendarPage.weeks.size - 1)
            }
            scrollDirection > 0 -> {
                target = (target + 1).coerceAtMost(calendarPage.weeks.size - 1)
            }
        }
        // Marked as a fling so the idle frame after this animation clears the flag instead of
        // snapping again.
        flinging = true
        smoothScrollToPage(target, 200)
    }
}
