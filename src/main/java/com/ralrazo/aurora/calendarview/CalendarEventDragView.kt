package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.TaskDialogHelper
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.calendar.model.EventInfo
import intent.DelayedRunner
import kotlin.math.abs
import kotlin.math.floor

class CalendarEventDragView(
    private val context: Context,
    private val drawView: View,
    private val minuterTimer: TimeTicker,
    private val calendarDrawer: CalendarEventDrawer
) : CalendarViewBase(), ValueCurve,
    EventEditHelper.EventEditCallback,
    TaskDialogHelper.TaskUpdateCallback {

    inner class IndexCallback : CalendarEventDrawer.IndexCallback {
        override fun getEventRect(index: Int, eventInfo: EventInfo): EventDrawState {
            // One state object is kept per index and reused on every draw, so the maps only grow
            // to the number of distinct indices until clearCaches runs.
            val keyRect = columnKeyMap.getOrPut(index) { EventDrawState() }
            keyInfoMap[keyRect] = eventInfo
            return keyRect
        }

        override fun getDrawRect(column: Int, key: Any?): RectF {
            val keyRect = columnKeyMap.getOrPut(column) { EventDrawState() }
            // A null key falls back to the delegate's selected date time, so the rectangle still
            // maps to a value for hit testing.
            keyInfoMap[keyRect] = key ?: delegate?.selectedDateTime
            return keyRect.rectF
        }
    }

    private var downLong = false
    private var hasSelect: EventDrawState? = null
    private var selectInfo: EventInfo? = null
    private var downSelect = false
    val columnDrawers: MutableList<DayEventLayer> = ArrayList(maxColumns)
    private val indexCallback = IndexCallback()

    val startDate = Calendar()
    val endDate = Calendar()
    var highlightRect: RectF? = null

    val cellRects: MutableList<RectF> = MutableList(maxColumns * calendarDrawer.params.slotTotal) { RectF() }

    private val columnKeyMap = HashMap<Int, EventDrawState>()
    val keyInfoMap = HashMap<EventDrawState, Any?>()

    private val selectBounds = RectF()

    /**
     * Returns true and clears the selection only when a long press already set downSelect, so a
     * second long press ends the drag instead of starting another.
     */
    private fun sameSelect(): Boolean {
        if (downSelect) {
            hasSelect = null
            selectInfo = null
            scrollX = 0
            scrollY = 0
            downSelect = false
            return true
        }
        return false
    }

    init {
        for (i in 0 until maxColumns) {
            columnDrawers.add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        }
    }

    // Moves forward by offset days from the given date, rolling over into following months.
    private fun moveDate(year: Int, month: Int, count: Int, offset: Int): Triple<Int, Int, Int> {
        var y = year
        var m = month
        var off = offset
        val maxDays = CalendarMonthUtils.getMonthDays(y, m)
        // Days still to move after using up the rest of this month. Example: 30-day month, count
        // 29, offset 3 gives 3 - 1 = 2, so it rolls into the next month at day 1 with 1 day left
        // and returns day 2.
        var remaining = off - (maxDays - count)
        if (remaining > 0) {
            // Months are zero-based here: 12 wraps to 0 of the next year and negatives wrap back
            // into the previous year.
            m++
            remaining--
            if (m < 0) {
                y -= (abs(m) / 12) + 1
                m = m % 12 + 12
            } else if (m >= 12) {
                y += m / 12
                m %= 12
            }
            off = remaining
            return moveDate(y, m, 1, off)
        }
        return Triple(y, m, count + off)
    }

    private fun computeDropTime(top: Int, time: Long): Long {
        val drawRect = calendarDrawer.params
        drawRect.rectFTemp.set(selectBounds)
        // The bounds captured at touch down are shifted by the drag, with the vertical shift
        // snapped to whole cells by transform.
        drawRect.rectFTemp.offset(scrollX.toFloat(), transform(scrollY.toFloat()))
        val bottom = drawRect.rectFTemp.top.toInt()
        // The offset is clamped so a drop above or below the grid lands on the first or last slot
        // instead of an out-of-range time.
        val minute = bottom.coerceIn(top, height) - top
        // Whole steps of density cells, scaled back by density, so the drop time snaps to the slot
        // grid.
        val hour = floor(minute / (drawRect.density.toDouble() * drawRect.cellHeight)).toInt() * drawRect.density
        val column = findColumn(
            drawRect.rectFTemp.left,
            drawRect.cellWidth,
            columnCount,
            columnDrawers.indices
        )
        // The new time takes its date from the target column and keeps the seconds and
        // milliseconds of the original time.
        val result = CalendarPool.borrow().use { sharedCalendar ->
            val calendar = sharedCalendar.calendar
            calendar.timeInMillis = time
            CalendarDates.withTime(
                columnDrawers[column].calendar.getTimeInMillis(),
                hour.toInt(),
                (hour * 60 % 60).toInt(),
                CalendarDates.run { calendar.getSecond() },
                CalendarDates.run { calendar.getMillisecond() }
            )
        }
        return result
    }

    fun clearCaches() {
        keyInfoMap.clear()
        columnKeyMap.clear()
        highlightRect = null
    }

    val columnCount: Int
        get() = columnOf(width, calendarDrawer.params.cellWidth)

    fun refreshView(layout: Boolean = false) {
        sameSelect()
        if (layout) {
            drawView.requestLayout()
        } else {
            drawView.invalidate()
        }
    }

    fun getScrollOffset(): Int {
        val drawRect = calendarDrawer.params
        // With a skin color index the scroll lands on that row, moved up by half the bold text
        // height so the label sits centred.
        return if (drawRect.skinColorIndex != -1) {
            val centerFix = CalendarTextFormatter.getTextHeight(drawRect.boldPaint).toInt() / 2
            val index = drawRect.skinColorIndex
            drawRect.cellHeight * index - centerFix
        } else {
            // Otherwise it scrolls to two units before the current day progress, leaving some
            // earlier hours visible.
            val index = (minuterTimer.getDayProgress() - 2).toInt()
            drawRect.cellHeight * index
        }
    }

    fun onCancel() {
        refreshView()
    }

    fun refresh(type: Int) {
        refreshView()
    }

    override fun onResult(result: Int) {
        refreshView()
    }

    override fun transform(y: Float): Float {
        val drawRect = calendarDrawer.params
        val cell = drawRect.cellHeight * drawRect.density
        // Rounds scrollY to the nearest whole multiple of cell; the y argument is not used.
        // Example: cell 60, scrollY 100 gives (3.33 + 1) / 2 = 2, so 120.
        val slot = floor((scrollY * 2f / cell + 1) / 2)
        return slot * cell
    }

    override fun onDismiss() {
        refreshView()
    }

    override fun transformWith(x: Float, y: Float): Float {
        val drawRect = calendarDrawer.params
        val column = clampColumn(x, drawRect.cellWidth, columnCount, columnDrawers.indices)
        return (columnCount * column + drawRect.cellWidth).toFloat()
    }

    override fun onItemSelected(y: Int) {
        if (sameSelect()) {
            return
        }
        // Set before the checks below so that every exit path leaves a pending state for the next
        // sameSelect call.
        downSelect = true
        val act = context as? BaseActivity ?: run {
            refreshView()
            return
        }
        val selected = selectInfo ?: run {
            refreshView()
            return
        }
        val eventData = selected.eventData
        // Items without event data cannot be dragged, so the view is only redrawn.
        val canEdit = eventData?.canEdit() ?: return refreshView()
        if (!canEdit) {
            refreshView()
            return
        }
        if (eventData is EventBean) {
            val event = eventData
            val time = computeDropTime(y, event.startTime.time)
            if (EventReminderHelper.onEventDragged(act, event, time, this, drawView, this)) {
                refreshView()
            }
        } else if (eventData is TaskBean) {
            val task = eventData
            val due = task.dueDateTime
            // A task with no due time has nothing to move and is only redrawn.
            if (due != null) {
                val time = computeDropTime(y, due)
                if (EventReminderHelper.onTaskDragged(act, task, time, this, drawView, this)) {
                    refreshView()
                }
            } else {
                refreshView()
            }
        }
    }

    override fun onPressed(x: Int, y: Int) {
        if (downLong) {
            // Movement beyond 10 px in either direction stops counting the touch as a press in
            // place.
            if (abs(x) > 10 || abs(y) > 10) {
                downLong = false
            }
        }
        scrollX = x
        scrollY = y
    }

    override fun onLongPressed(x: Int, y: Int): Boolean {
        downLong = true
        // The first matching rectangle wins; HashMap order is unspecified, so overlapping items
        // are picked in no fixed order.
        for (entry in keyInfoMap) {
            val rect = entry.key
            val info = entry.value
            if (rect.rectF.contains(x.toFloat(), y.toFloat()) && info is EventInfo) {
                sameSelect()
                hasSelect = rect
                selectInfo = info
                // The bounds are copied because the state object is reused and its rectangle
                // changes on the next draw.
                selectBounds.set(rect.rectF)
                DelayedRunner.vibrate(MainApplication.appContext!!, 100L)
                return true
            }
        }
        return false
    }

    override fun drawItem(canvas: Canvas, top: Int) {
        val drawRect = calendarDrawer.params
        val cellWidth = columnCount

        drawRect.tempRect.set(0, top, width, height)
        drawRect.rectFTemp.set(drawRect.tempRect)
        // The layer is bounded to the area below top; everything drawn up to restoreToCount is
        // composited into it.
        val saveCount = canvas.saveLayer(drawRect.rectFTemp, null)
        canvas.save()
        // Clipping starts at cellWidth so the hour grid stays out of the left time gutter; the
        // restore right after leaves the vertical lines unclipped.
        canvas.clipRect(drawRect.cellWidth, top, width, height)

        calendarDrawer.drawHourGrid(
            canvas,
            drawRect.context,
            width,
            drawRect.cellWidth,
            top,
            minuterTimer.isSecondsEnabled(),
            null
        )
        canvas.restore()
        calendarDrawer.drawLineVer(
            canvas,
            width,
            height,
            drawRect.cellWidth,
            top,
            3,
            true,
            false
        )

        val todayIndex = columnDrawers.indexOfFirst {
            CalendarDates.isToday(it.calendar.getTimeInMillis())
        }.takeIf { it >= 0 }
        if (todayIndex != null) {
            val left = drawRect.cellWidth + cellWidth * todayIndex
            canvas.drawRect(
                Rect(
                    left,
                    top,
                    left + cellWidth,
                    height
                ),
                drawRect.fillPaintHighlight
            )
        }

        var drawLeft = drawRect.cellWidth
        for ((index, drawer) in columnDrawers.withIndex()) {
            val paddingLeft = index + 1
            drawer.visibleEvents.clear()
            for (eventInfo in drawer.calendar.eventInfoList) {
                // Spanning events are not drawn in the hour grid.
                if (eventInfo.isSpanning) {
                    continue
                }
                val data = eventInfo.eventData
                // In compact mode finished tasks are hidden; all other items are always shown.
                if (!drawRect.isCompactFlag || data !is TaskBean || !data.isEventDone()) {
                    drawer.visibleEvents.add(eventInfo)
                }
            }
            calendarDrawer.drawEventsForWeek(
                canvas,
                drawLeft.toFloat(),
                top,
                drawer.visibleEvents,
                drawer.hasEventCountChanged(),
                cellWidth.toFloat(),
                scrollX.toFloat(),
                scrollY.toFloat(),
                (-drawRect.rectFBottom / 2).toFloat(),
                drawRect.rowTotal * paddingLeft,
                this,
                hasSelect,
                selectInfo,
                indexCallback,
                true,
                false,
                captionPaint = drawRect.smallCaptionPaint
            )
            if (drawer.calendar.isCurrentDay()) {
                val lineY = top + minuterTimer.dayProgress * drawRect.cellHeight
                canvas.drawLine(
                    drawLeft + drawRect.strokeWidthA,
                    lineY,
                    drawLeft + cellWidth - drawRect.strokeWidthA,
                    lineY,
                    drawRect.cornerPaint
                )
            }
            drawLeft += cellWidth
        }
        canvas.restoreToCount(saveCount)
        try {
            for ((cellIndex, rect) in cellRects.withIndex()) {
                // cellRects is laid out column by column: index = column * slotTotal + slot.
                val column = cellIndex / drawRect.slotTotal
                val slot = cellIndex % drawRect.slotTotal
                val cellLeft = drawRect.cellWidth + column * cellWidth
                val cellTop = top + slot * drawRect.cellHeight
                rect.set(
                    (cellLeft + drawRect.rectFBottom).toFloat(),
                    cellTop.toFloat(),
                    (cellLeft + cellWidth).toFloat(),
                    (cellTop + drawRect.cellHeight).toFloat()
                )
            }
            val highlight = highlightRect
            if (highlight != null) {
                calendarDrawer.drawCreateGuide(canvas, highlight, 5f, true)
            }
        } catch (e: Exception) {
            // A failure while laying out hit rectangles or the guide is reported instead of
            // crashing the draw pass.
            DataReportUtils.reportException(e)
        }
    }

    override fun layoutItem(offsetTop: Int, offsetLeft: Int, offsetRight: Int, offsetBottom: Int) {
        setOffsetLeft(offsetLeft)
        setOffsetRight(offsetRight)
        setOffsetTop(offsetTop)
        val drawRect = calendarDrawer.params
        setOffsetTop(offsetTop)
        // The bottom offset ends up as the view height; the grid-height value is overwritten by
        // the next call.
        setOffsetBottom(drawRect.slotTotal * drawRect.cellHeight + offsetBottom)
        setOffsetBottom(height)
        val columnWidth = columnCount
        val originalBottom = height
        try {
            for (drawer in columnDrawers) {
                drawer.layoutItem(columnWidth, offsetLeft, offsetRight, offsetBottom)
            }
        } finally {
            // The top and bottom offsets are restored even if a column layout throws.
            calendarDrawer.params
            setOffsetTop(offsetTop)
            setOffsetBottom(originalBottom)
        }
    }

    override fun setDelegate(delegate: CalendarViewDelegate) {
        super.setDelegate(delegate)
        for (drawer in columnDrawers) {
            drawer.setDelegate(delegate)
        }
    }

    fun distributeDates(year: Int, month: Int, day: Int, delegate: CalendarViewDelegate) {
        clearCaches()
        var index = 0
        for (drawer in columnDrawers) {
            // Column 0 shows the given date and each later column one day further, rolling across
            // month ends through moveDate.
            val column = index++
            if (column == 0) {
                drawer.layoutEvents(year, month, day, delegate)
                continue
            }
            if (column > 0) {
                val (nextYear, nextMonth, nextDay) = moveDate(year, month, day, column)
                drawer.layoutEvents(nextYear, nextMonth, nextDay, delegate)
                continue
            }
            val value = column + day
            if (value > 0) {
                drawer.layoutEvents(year, month, value, delegate)
                continue
            }
            // Steps back through previous months until the remaining offset fits.
            var prevYear = year
            var prevMonth = month
            var monthDays = day
            var remaining = column
            while (abs(remaining) >= monthDays) {
                remaining += monthDays
                prevMonth--
                if (prevMonth < 0) {
                    prevYear = prevYear - abs(prevMonth) / 12 - 1
                    prevMonth = prevMonth % 12 + 12
                } else if (prevMonth >= 12) {
                    prevYear += prevMonth / 12
                    prevMonth %= 12
                }
                monthDays = CalendarMonthUtils.getMonthDays(prevYear, prevMonth)
            }
            drawer.layoutEvents(prevYear, prevMonth, monthDays + remaining, delegate)
        }
        // startDate and endDate are taken after layout so they hold the first and last dates
        // actually shown.
        startDate.copyFrom(columnDrawers.first().calendar)
        endDate.copyFrom(columnDrawers.last().calendar)
    }

    companion object {
        private const val maxColumns = 3

        /**
         * Width of one day column, with cellWidth as the left gutter. Example: width 1080,
         * cellWidth 120 gives 320.
         */
        fun columnOf(width: Int, cellWidth: Int): Int {
            return (width - cellWidth) / maxColumns
        }

        fun findColumn(left: Float, cellWidth: Int, columnCount: Int, visibleColumns: IntRange): Int {
            return clampColumn(left, cellWidth, columnCount, visibleColumns)
        }

        fun clampColumn(position: Float, cellWidth: Int, columnCount: Int, visibleColumns: IntRange): Int {
            // With no columns or no column width, the range start is returned instead of dividing
            // by zero.
            if (visibleColumns.isEmpty() || columnCount <= 0) {
                return visibleColumns.first
            }
            // Rounds to the nearest column and clamps it, so a position half past a boundary moves
            // to the next column.
            val column = ((position - cellWidth) / columnCount + 0.5f).toInt()
            return column.coerceIn(visibleColumns.first, visibleColumns.last)
        }
    }
}
