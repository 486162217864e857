package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.TaskDialogHelper
import intent.DelayedRunner
import kotlin.math.abs
import kotlin.math.floor

/**
 * 日视图事件层。
 * 主要职责：
 * - 渲染当天的事件内容。
 * - 将事件块映射到绘制 rect，供长按命中使用。
 * - 维护拖拽创建日历事件的参考 rect。
 * - 管理事件拖动选择状态，并把拖动后的新时间交给事件处理逻辑。
 */
class DayEventLayer(
    context: Context,
    drawView: View,
    minuterTimer: TimeTicker,
    calendarDrawer: CalendarEventDrawer
) : CalendarViewBase(), ValueCurve, EventEditHelper.EventEditCallback, TaskDialogHelper.TaskUpdateCallback {

    private val context: Context
    private val drawView: View
    private val timer: TimeTicker
    val calendarDrawer: CalendarEventDrawer
    val calendar = Calendar()

    // 当前绘制的事件列表与对应 RectF 索引，用于命中检测
    val visibleEvents = ArrayList<EventInfo>()
    private var lastEventCount = -1
    /**
     * Draw states are kept per index and reused across frames, while eventsByItem is cleared on
     * each layout. Hit tests therefore only see items drawn since the last layout.
     */
    private val itemsByIndex = HashMap<Int, EventDrawState>()
    val eventsByItem = HashMap<EventDrawState, Any?>()
    private val pressRect = RectF()
    var selectedItem: EventDrawState? = null
    var selectedEvent: EventInfo? = null
    var longPressActive = false
    val hourRects = ArrayList<RectF>(24)

    // 拖拽创建时的新建参考区域
    var dragRect: RectF? = null
    var rectsReady = false
    var longPressed = false

    init {
        this.context = context
        this.drawView = drawView
        timer = minuterTimer
        this.calendarDrawer = calendarDrawer
        // 预先创建 24 个小时行 rect。
        for (i in 0..23) {
            hourRects.add(RectF())
        }
    }

    fun refresh() {
        invalidateView()
    }

    /**
     * 清除当前事件选择状态与拖拽偏移。
     */
    fun clearSelection(): Boolean {
        if (longPressActive) {
            selectedItem = null
            selectedEvent = null
            offsetX = 0
            offsetY = 0
            longPressActive = false
            return true
        }
        return false
    }

    /**
     * 根据当前拖动后的事件位置反算到新的开始时间。
     */
    fun getEventTimeAt(timeMillis: Long): Long {
        val params = calendarDrawer.params
        params.rectFTemp.set(pressRect)
        params.rectFTemp.offset(offsetX.toFloat(), transform(offsetY.toFloat()))
        var fillTime = params.rectFTemp.top.toInt()
        if (fillTime < params.textWidthMain) {
            fillTime = params.textWidthMain
        } else if (fillTime > viewHeight) {
            fillTime = viewHeight
        }
        val startMinute =
            (floor(((fillTime - params.textWidthMain) / (params.density.toDouble() * params.cellHeight))).toInt() *
                params.density * 60).toInt()
        // Rounds the minute to the nearest quarter hour, modulo 60. For example, 52 gives 45 and
        // 53 gives 0. The hour comes from startMinute / 60 without that carry.
        val snapped = (startMinute + 7) / 15 * 15 % 60
        return CalendarDates.withTime(
            timeMillis,
            startMinute / 60,
            snapped
        )
    }

    fun hasEventCountChanged(): Boolean {
        // Compares against the previous count and stores the new one in the same step, so it
        // reports true only on the first call after the count changes.
        return lastEventCount != visibleEvents.size.also { lastEventCount = it }
    }

    /**
     * 刷新并清理选择状态。
     */
    override fun onResult(requestCode: Int) {
        invalidateView()
    }

    fun invalidateView() {
        clearSelection()
        drawView.invalidate()
    }

    /**
     * 刷新当前可见日期的事件布局信息。
     */
    fun layoutEvents(currentY: Int, startX: Int, alpha: Int, delegate: CalendarViewDelegate): Calendar {
        eventsByItem.clear()
        dragRect = null
        return CalendarViewBase.initDay(calendar, currentY, startX, alpha, delegate)
    }

    /**
     * 按指定行或当前时间进度计算纵向偏移值。
     */
    /** Right edge of the hour grid, left of the header column. */
    val contentRight: Int get() = viewWidth - calendarDrawer.params.headerHeight

    fun getNowLineOffset(): Int {
        val params = calendarDrawer.params
        val offset: Int
        if (params.skinColorIndex != -1) {
            offset = params.skinColorIndex * params.cellHeight + params.cellHeight -
                CalendarTextFormatter.getTextHeight(params.boldPaint).toInt() / 2
        } else {
            offset = (timer.getDayProgress() - 2).toInt() * params.cellHeight
        }
        return offset
    }

    /**
     * 把拖拽中的事件纵向偏移吸附到最近的网格线。
     */
    override fun transform(value: Float): Float {
        val params = calendarDrawer.params
        val cellHeight = params.density * params.cellHeight
        // Rounds offsetY to the nearest whole cell. With a cell of 60, an offset of 89 gives 60
        // and 91 gives 120. The value argument is ignored and the field offsetY is used instead.
        return floor((offsetY * 2.0f / cellHeight + 1) / 2) * cellHeight
    }

    override fun onDismiss() {
        invalidateView()
    }

    /**
     * 对事件拖拽横向偏移做边界约束，避免超出可见区域。
     */
    override fun transformWith(from: Float, to: Float): Float {
        val params = calendarDrawer.params
        if (from < params.cellWidth) {
            return params.cellWidth.toFloat()
        }
        // Anything left of cellWidth is moved to cellWidth, and the result never goes past
        // maxOffsetX minus the width passed as to.
        return if (from > (maxOffsetX.toFloat() - to)) maxOffsetX.toFloat() - to else from
    }

    /**
     * 进入事件拖拽模式。
     * 这里会把当前长按到的事件映射到真正的编辑流程，若不能拖动则直接退出。
     */
    fun onEventDragStart(slotSize: Int) {
        // A second trigger while a selection is active only cancels that selection.
        if (this.clearSelection()) {
            return
        }
        this.longPressActive = true
        val baseActivity = context as? BaseActivity ?: run {
            invalidateView()
            return
        }
        val canEdit = selectedEvent?.eventData
        // Events that cannot be edited, and tasks without a due time, end the drag without moving
        // anything.
        if (canEdit == null || canEdit.canEdit() != true) {
            invalidateView()
            return
        }
        if (canEdit is EventBean) {
            val newTime = getEventTimeAt(canEdit.startTime.time)
            if (
                EventReminderHelper.onEventDragged(
                    baseActivity,
                    canEdit,
                    newTime,
                    this,
                    drawView,
                    this
                )
            ) {
                invalidateView()
            }
            return
        }
        if (canEdit is TaskBean) {
            val taskDueTime = canEdit.dueDateTime ?: run {
                invalidateView()
                return
            }
            val newTime = getEventTimeAt(taskDueTime)
            if (
                EventReminderHelper.onTaskDragged(
                    baseActivity,
                    canEdit,
                    newTime,
                    this,
                    drawView,
                    this
                )
            ) {
                invalidateView()
            }
        }
    }

    /**
     * 更新拖拽中的偏移量。
     * 一旦本次长按位移足够大，说明用户真的想移动事件而不是单纯长按查看。
     */
    override fun onPressed(dx: Int, dy: Int) {
        // A movement of more than 10 px in either axis is counted once per long press as a move,
        // then longPressed is reset.
        if (this.longPressed && (abs(dx) > 10 || abs(dy) > 10)) {
            DataReportUtils.logEvent("dayview_longpress_event_move")
            this.longPressed = false
        }
        offsetX = dx
        offsetY = dy
    }

    /**
     * 长按时查找命中的事件块并选中它。
     */
    override fun onLongPressed(x: Int, y: Int): Boolean {
        this.longPressed = true
        // Returns on the first stored rect that contains the point, so with overlapping items the
        // choice follows the map's iteration order.
        eventsByItem.keys.forEach { item ->
            if (item.rectF.contains(x.toFloat(), y.toFloat())) {
                val data = this.eventsByItem[item]
                if (data is EventInfo) {
                    DataReportUtils.logEvent("dayview_longpress_event")
                    this.clearSelection()
                    selectedItem = item
                    selectedEvent = data
                    pressRect.set(item.rectF)
                    DelayedRunner.vibrate(MainApplication.appContext!!, 100L)
                    return true
                }
            }
        }
        return false
    }

    /**
     * 绘制天视图事件主体。
     * 除了普通事件列表，还会处理正在拖拽的事件预览、当前时间线以及拖拽创建提示框。
     */
    override fun drawItem(canvas: Canvas, startY: Int) {
        visibleEvents.clear()
        // Spanning events are left out. In compact mode, completed tasks are also left out.
        calendar.events.forEach { event ->
            if (!event.isSpanning &&
                (!calendarDrawer.params.isCompactFlag || (event.eventData as? TaskBean)?.isEventDone() != true)
            ) {
                visibleEvents.add(event)
            }
        }
        val params = calendarDrawer.params
        params.tempRect.set(0, startY, viewWidth - params.headerHeight, viewHeight)
        params.rectFTemp.set(params.tempRect)
        // The layer limits drawing to the event column. restoreToCount below also discards the
        // inner save calls.
        val saved = canvas.saveLayer(params.rectFTemp, null)
        calendarDrawer.drawEventsForDay(
            canvas,
            params.cellWidth.toFloat(),
            startY,
            visibleEvents,
            hasEventCountChanged(),
            (viewWidth - params.cellWidth - params.headerHeight).toFloat(),
            offsetX,
            offsetY,
            -params.rectFBottom / 2,
            params.rowTotal,
            this,
            selectedItem,
            selectedEvent,
            itemListener,
            true,
            false,
            true,
            params.tinyPaint
        )
        val draggingActive = selectedItem != null && (offsetX != 0 || offsetY != 0)
        if (draggingActive && selectedEvent != null) {
            params.rectFTemp.set(pressRect)
            params.rectFTemp.offset(offsetX.toFloat(), transform(offsetY.toFloat()))
            val top = params.rectFTemp.top
            val relativeY = (top - startY) / params.cellHeight
            val snapIndex = relativeY.toInt().coerceIn(0, 23)
            val extraDp = ((relativeY - snapIndex) * 60).toInt().coerceIn(0, 59)
            // Snaps the dragged top to a quarter-hour label. For a fraction of 0.9, extraDp is 54,
            // which snaps to 60 and rolls over to the next row with 0. The grid highlight is
            // passed only when the result lands on a full hour.
            val snappedExtraDp = (extraDp + 7) / 15 * 15
            val adjustedIndex = if (snappedExtraDp >= 60) snapIndex + 1 else snapIndex
            val finalExtraDp = if (snappedExtraDp >= 60) 0 else snappedExtraDp
            val draggingY = if (finalExtraDp == 0) {
                (startY + adjustedIndex * params.cellHeight).toFloat()
            } else {
                null
            }
            calendarDrawer.drawHourGrid(
                canvas,
                params.context,
                viewWidth - params.headerHeight,
                params.cellWidth,
                startY,
                timer.isSecondsEnabled(),
                draggingY
            )
            canvas.save()
            val boldRadiusPx = CalendarTextFormatter.getTextHeight(params.boldPaint)
            val timeLabelMap = CalendarDayStyle.timeSlotPositions(
                timer.isSecondsEnabled(),
                startY,
                params.cellHeight,
                CalendarTextFormatter.getTextHeight(params.boldPaint),
                boldRadiusPx
            )
            // Labels are keyed by row * 100 + minute, for example 930 for row 9 at minute 30.
            val timeLabel = timeLabelMap[adjustedIndex * 100 + finalExtraDp]
            if (timeLabel != null) {
                calendarDrawer.drawHeaderTexts(
                    canvas,
                    params.context,
                    params.cellWidth,
                    timeLabel.first.toFloat(),
                    timeLabel.second.first,
                    timeLabel.second.second
                )
            }
            canvas.restore()
        } else {
            calendarDrawer.drawHourGrid(
                canvas,
                params.context,
                viewWidth - params.headerHeight,
                params.cellWidth,
                startY,
                timer.isSecondsEnabled(),
                null
            )
        }
        if (calendar.isToday) {
            canvas.save()
            calendarDrawer.drawCurrentTimeLine(
                canvas,
                params.context,
                viewWidth,
                startY,
                timer,
                draggingActive
            )
            canvas.restore()
        }
        canvas.restoreToCount(saved)
        try {
            // Hour rects are built once, for slotTotal rows taken from the first startY; later
            // scrolling does not rebuild them unless rectsReady is reset.
            if (!rectsReady) {
                val total = params.slotTotal
                for (row in 0 until total) {
                    val rect = hourRects[row]
                    val rowTop = startY + row * params.cellHeight
                    rect.set(
                        (params.cellWidth + params.rectFBottom).toFloat(),
                        rowTop.toFloat(),
                        (viewWidth - params.headerHeight).toFloat(),
                        (rowTop + params.cellHeight).toFloat()
                    )
                }
                rectsReady = true
            }
            // Exceptions from rect setup and the create guide are swallowed so that a drawing pass
            // always completes.
            dragRect?.let {
                calendarDrawer.drawCreateGuide(canvas, it, 5.0f, false)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 刷新事件层。
     */
    override fun onItemSelected(value: Int) {
        invalidateView()
    }

    override fun layoutItem(scrollX: Int, scrollY: Int, left: Int, top: Int) {
        this.scrollTop = scrollY
        this.scrollLeft = left
        val params = calendarDrawer.params
        this.scrollY = scrollX
        this.scrollHeight = top + params.slotTotal * params.cellHeight
    }

    override fun setDelegate(delegate: CalendarViewDelegate) {
        super.setDelegate(delegate)
    }

    private val itemListener = object : CalendarEventDrawer.IndexCallback {
        override fun getEventRect(index: Int, data: EventInfo): EventDrawState? {
            var item = itemsByIndex[index]
            if (item == null) {
                item = EventDrawState()
                itemsByIndex[index] = item
            }
            eventsByItem[item] = data
            return item
        }

        override fun getDrawRect(index: Int, payload: Any?): RectF? {
            var item = itemsByIndex[index]
            if (item == null) {
                item = EventDrawState()
                itemsByIndex[index] = item
            }
            if (payload == null) {
                // A null payload maps the rect to the day itself rather than to an event, so a
                // long press on it selects nothing.
                eventsByItem[item] = calendar
            } else if (payload is EventInfo) {
                eventsByItem[item] = payload
            }
            return item.rectF
        }
    }
}
