package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo as CalendarEvent
import kotlin.math.floor

class CalendarPagerViewDay @JvmOverloads constructor(contextInit: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CalendarPagerViewBase<DayEventLayer>(contextInit, attrs, defStyleAttr) {

    private val config = CalendarDayStyle(contextInit, 0.25f)
    private val drawer = CalendarEventDrawer(config)
    private var layoutDone = false

    private val visibleEvents = ArrayList<CalendarEvent>()
    private val rectCache: HashMap<Int, EventDrawState> = HashMap()
    // 全天事件矩形表
    private val allDayRectMap = HashMap<EventDrawState, Any?>()
    // 全天事件区域 rect
    private val allDayRect = RectF()
    private var hasAllDayEvents = true
    private val indexCallback1 by lazy { createIndexCallback(0) }
    /**
     * Offsets 0, 10000 and 20000 keep rectCache keys of the three pages apart, as long as each
     * page draws fewer than 10000 items.
     */
    private val indexCallback2 by lazy { createIndexCallback(10000) }
    private val indexCallback3 by lazy { createIndexCallback(20000) }
    val rectFMapAllDay: HashMap<EventDrawState, Any?> get() = allDayRectMap
    val rectFAllDay: RectF get() = allDayRect

    init {
        pagePre = DayEventLayer(context, this, minuterTimer, drawer)
        pageCenter = DayEventLayer(context, this, minuterTimer, drawer)
        pageNext = DayEventLayer(context, this, minuterTimer, drawer)
    }

    override fun onPrePage() {
        if (canScrollPre()) return
        val d = delegate ?: return
        val n = pageNext ?: return
        d.calendarSelectListener?.onCalendarSelect(Calendar(n.calendar), true)
        d.eventListener?.onPageSwitch(1, Gravity.END)
    }

    override fun onNextPage() {
        if (canScrollNext()) return
        val d = delegate ?: return
        val p = pagePre ?: return
        d.calendarSelectListener?.onCalendarSelect(Calendar(p.calendar), true)
        d.eventListener?.onPageSwitch(1, Gravity.START)
    }

    override fun canScrollNext(): Boolean {
        val delegate = delegate ?: return false
        val pageDate = pageCenter?.calendar ?: return false
        // True when the center page is on or before the minimum date.
        return pageDate.year < delegate.minYear ||
                (pageDate.year == delegate.minYear &&
                        (pageDate.month < delegate.minMonth ||
                                (pageDate.month == delegate.minMonth && pageDate.day <= delegate.minDay)))
    }

    override fun canScrollPre(): Boolean {
        val delegate = delegate ?: return false
        val pageDate = pageCenter?.calendar ?: return false
        // True when the center page is on or after the maximum date.
        return pageDate.year > delegate.maxYear ||
                (pageDate.year == delegate.maxYear &&
                        (pageDate.month > delegate.maxMonth ||
                                (pageDate.month == delegate.maxMonth && pageDate.day >= delegate.maxDay)))
    }

    override fun setup(delegate: CalendarViewDelegate) {
        this.delegate = delegate
        calendarPages.forEach { it?.setDelegate(delegate) }
        updatePages()
        setupConfig()
    }

    fun forceRefreshPages() { updatePages() }

    fun refreshPages() { updatePages() }

    fun selectDate(year: Int, month: Int, day: Int, triggerListener: Boolean) {
        val delegate = delegate ?: return
        val nextPage = pageNext ?: return
        val newDate = Calendar(year, month, day)
        // Listeners are notified whether or not triggerListener is set. triggerListener only
        // decides whether to snap, forward for a later date and back for an earlier one.
        if (triggerListener && !delegate.selectedCalendar.isSameDay(newDate)) {
            snapToPage(newDate.dateKey > delegate.selectedCalendar.dateKey)
        }
        delegate.calendarSelectListener?.onCalendarSelect(newDate, false)
        delegate.eventListener?.onDateSelected(newDate, false)
    }

    override fun setupConfig() {
        delegate?.let { config.applySkin(it) }
    }

    fun updatePages() {
        // Rects are registered again on the next draw. The map is cleared so hits cannot land on
        // layouts that no longer exist.
        allDayRectMap.clear()
        val delegate = delegate
        if (delegate != null) {
            clearPageSelection()
            val sel = delegate.selectedCalendar
            // center
            pageCenter?.layoutEvents(sel.year, sel.month - 1, sel.day, delegate)
            // pre
            var px = sel.year; var pm = sel.month - 1; var pd = sel.day - 1
            if (pd > 0) {
                pagePre?.layoutEvents(px, pm, pd, delegate)
            } else {
                var offsetDays = -1
                var dayOfPrevMonth = sel.day
                var remaining = offsetDays
                var curM = pm
                var curY = px
                // Walks back one day from the 1st of a month. Example: on 1 March, remaining goes
                // from -1 to 0, curM becomes February and targetDay is February's last day. On 1
                // January, curM -1 wraps to 11 and curY drops by one, giving 31 December.
                while (Math.abs(remaining) >= dayOfPrevMonth) {
                    remaining += dayOfPrevMonth
                    curM--
                    if (curM < 0) {
                        curY -= Math.abs(curM) / 12 + 1
                        curM = curM % 12 + 12
                    } else if (curM >= 12) {
                        curY += curM / 12
                        curM %= 12
                    }
                    dayOfPrevMonth = CalendarMonthUtils.daysInMonth(curY, curM)
                }
                val targetDay = dayOfPrevMonth + remaining
                pagePre?.layoutEvents(curY, curM, targetDay, delegate)
            }
            // next
            px = sel.year; pm = sel.month - 1; pd = sel.day

            var daysInCurMonth = CalendarMonthUtils.daysInMonth(px, pm)
            var dayOffset = 1
            // Leaves the loop at once unless pd is the month's last day. In that case dayOffset
            // falls to 0, the month advances (12 wraps to 0 of the next year) and pd resets to 1,
            // so nextDayIdx becomes 1. Example: 31 December gives 1 January.
            while (true) {
                var daysLeft = daysInCurMonth - pd
                if (dayOffset <= daysLeft) break
                daysLeft++
                dayOffset -= daysLeft
                pm++
                if (pm < 0) {
                    px -= Math.abs(pm) / 12 + 1
                    pm = pm % 12 + 12
                } else if (pm >= 12) {
                    px += pm / 12
                    pm %= 12
                }
                daysInCurMonth = CalendarMonthUtils.daysInMonth(px, pm)
                pd = 1
            }
            val nextDayIdx = pd + dayOffset
            pageNext?.layoutEvents(px, pm, nextDayIdx, delegate)
            // Schemes are cleared when the map has no entry for a page's date, so events from the
            // page's previous date are not kept.
            calendarPages.forEach { p ->
                if (p != null && delegate.schemeDateMap != null) {
                    val key = p.calendar.dateKey
                    val c = delegate.schemeDateMap!![key]
                    if (c != null) {
                        p.calendar.copySchemes(c)
                    } else {
                        p.calendar.clearSchemes()
                    }
                }
            }
        }
        pageCenter?.invalidateView()
        invalidate()
    }

    override fun drawTopOverlay(canvas: Canvas, alpha: Float): Int {
        val center = pageCenter ?: return 0
        hasAllDayEvents = center.calendar.schemes.any { ev ->
            ev.isSpanning && !(config.isHideCompletedTasks && ev.eventData is TaskBean && ev.eventData.isEventDone())
        }
        if (hasAllDayEvents) {
            config.tempRect.set(0, 0, width, config.allDayRowHeight)
            allDayRect.set(config.tempRect)
            drawer.fillRowBackground(canvas, 0, width, config.allDayRowHeight)
        } else {
            allDayRect.setEmpty()
        }
        // 更新 animProgress
        val target = if (config.animProgress > config.animProgressMax) config.animProgressMax else config.animProgressMin
        config.updateAnimProgress(target)

        // 页面相对中间页的偏移：-1、0、1
        var pageOffset = -1
        calendarPages.forEachIndexed { idx, p ->
            // 过滤非全天事件
            visibleEvents.clear()
            p?.calendar?.schemes?.forEach { ev ->
                if (ev.isSpanning && !(config.isHideCompletedTasks && ev.eventData is TaskBean && ev.eventData.isEventDone())) {
                    visibleEvents.add(ev)
                }
            }
            config.tempRect.set(0, 0, width, config.allDayRowHeight)
            config.rectFTemp.set(config.tempRect)
            // The layer is bounded to the all-day row, so translated neighbour pages draw only
            // inside that band.
            val state = canvas.saveLayer(config.rectFTemp, null)
            // pageOffset runs -1, 0, 1, so the pre page is drawn one width to the left of the
            // center and the next page one width to the right.
            canvas.translate(width.toFloat() * pageOffset, 0f)
            drawer.drawWeekEvents(canvas, 0, visibleEvents, width, config.allDayRowHeight, alpha, true,
                    when (idx) {
                        0 -> indexCallback1
                        1 -> indexCallback2
                        else -> indexCallback3
                    })
            canvas.restoreToCount(state)
            pageOffset++
        }
        // Returns the height taken by the all-day band, or 0 when the center page has no spanning
        // events to show.
        return if (hasAllDayEvents) config.allDayRowHeight else 0
    }

    fun createIndexCallback(offset: Int): CalendarEventDrawer.IndexCallback = object : CalendarEventDrawer.IndexCallback {
        override fun getEventRect(i: Int, eventInfo: CalendarEvent): EventDrawState = EventDrawState()
        override fun getDrawRect(i: Int, event: Any?): RectF {
            val key = offset + i
            val rect = rectCache.getOrPut(key) { EventDrawState() }
            // Only the center page (offset 10000) registers its all-day rects for hit testing. A
            // null event maps to the center page's calendar.
            if (offset == 10_000) {
                when (event) {
                    null -> rectFMapAllDay[rect] = pageCenter?.calendar
                    is CalendarEvent -> rectFMapAllDay[rect] = event.eventData
                }
            }
            return rect.rectF
        }
    }

    override fun onTouchDown(event: MotionEvent) {
        setRippleBounds(0, 0, 0, 0)
        val tx = event.x; val ty = event.y
        findEventRect(tx, ty, rectFMapAllDay)?.let {
            tapRect(it, true); return
        }
        // Stops touches in the all-day band from falling through to the scrolled grid beneath it.
        // Grid hits use y - drawTop.
        if (rectFAllDay.contains(tx, ty)) return
        val localY = ty - drawTop
        pageCenter?.let { p ->
            p.dragRect?.let {
                if (it.contains(tx, localY)) { updateRippleRect(it); return }
            }
            findEventRect(tx, localY, pageCenter?.eventsByItem)?.let { updateRippleRect(it); return }
            p.hourRects.forEach { if (it.contains(tx, localY)) { updateRippleRect(it); return } }
        }
    }

    override fun onSingleTap(x: Float, y: Float): Boolean {
        // The order matters. All-day hits use raw y because that band is not scrolled. A tap in an
        // empty all-day area is consumed. A second tap inside the selected slot adds an event
        // before any timed event under it is checked.
        if (dispatchEventClick(delegate, x, y, allDayRectMap)) {
            DataReportUtils.reportEvent("dayview_event_click_allday"); clearPageSelection(); invalidate(); return true
        }
        if (rectFAllDay.contains(x, y)) { clearPageSelection(); invalidate(); return true }
        if (addNewAtPoint(delegate, x, y - drawTop)) { clearPageSelection(); invalidate(); return true }
        if (dispatchEventClick(delegate, x, y - drawTop, pageCenter?.eventsByItem)) { clearPageSelection(); invalidate(); return true }
        return handleBlankClick(x, y - drawTop)
    }

    fun clearPageSelection() {
        val center = pageCenter ?: return
        if (center.dragRect != null) center.dragRect = null
    }

    fun handleBlankClick(x: Float, y: Float): Boolean {
        val center = pageCenter ?: return false
        // A tap on the already selected slot is not reselected here. addNewAtPoint handles that
        // tap.
        if (center.dragRect != null && center.dragRect!!.contains(x, y)) return false
        var found = false
        for (rect in center.hourRects) {
            if (rect.contains(x, y)) { center.dragRect = rect; postInvalidate(); found = true; break }
        }
        if (found) DataReportUtils.reportEvent("dayview_blank_click")
        return found
    }

    override fun onDoubleTapAt(x: Float, y: Float): Boolean = false

    fun addNewAtPoint(d: CalendarViewDelegate?, x: Float, y: Float): Boolean {
        val center = pageCenter ?: return false
        if (center.dragRect != null && center.dragRect!!.contains(x, y)) {
            val p = center.calendarDrawer.params
            // Maps the tap inside the selected slot to a slot index. The time is then that index ×
            // density. Example: density 1, cellHeight 60, y - topHeight 150 gives index 2, so
            // 2:00.
            val hourIdx = floor((y - getTopHeight()) / (p.density.toDouble() * p.cellHeight)).toInt()
            val snapTime = CalendarDates.withTime(center.calendar.timeInMillis, (hourIdx * p.density).toInt(), 0, 0, 0)
            DataReportUtils.reportEvent("dayview_blank_addnew_click")
            d?.eventListener?.onAddNewClick(snapTime)
            return true
        }
        return false
    }

    override fun onLongPressAt(x: Float, y: Float) {
        val center = pageCenter ?: return
        val xi = x.toInt()
        center.dragRect = null
        val p = center.calendarDrawer.params
        // Only presses between p.cellWidth and contentRight count. The selected slot is cleared
        // either way.
        if (xi >= p.cellWidth && xi <= center.contentRight) {
            val hourIdx = HourIndexCalculator.INSTANCE.hourIndex(y - drawTop - getTopHeight(), p.cellHeight)
            val snapTime = CalendarDates.withTime(center.calendar.timeInMillis, hourIdx, 0, 0, 0)
            center.delegate?.eventListener?.onLongPressBlank(snapTime)
            DataReportUtils.reportEvent("dayview_longpress_blank")
        }
    }

    override fun resetLayout() {
        // A hidden view skips the reset. Its next visible measure keeps the old scroll position.
        if (visibility == View.VISIBLE) {
            layoutDone = false
            requestLayout()
        }
    }

    fun hasTimedEvents(): Boolean {
        val events = pageCenter?.calendar?.schemes
        if (events.isNullOrEmpty()) return false
        return events.any { !it.isSpanning }
    }

    override fun getTopHeight(): Int = config.allDayRowHeight

    /** A page reaches down to the end of its hour grid, which the pager scrolls through. */
    override fun layoutPage(page: DayEventLayer, w: Int, h: Int, oldw: Int, oldh: Int) {
        page.updateHeight(config.slotTotal * config.cellHeight)
        page.viewHeight = getTopHeight() + page.height
        page.layoutItem(0, 0, w, h)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs once per layout reset, and only once there is a real height. It scrolls so the now
        // line shows below the all-day row when that row is present.
        if (!layoutDone && measuredHeight > 0) {
            layoutDone = true
            val center = pageCenter
            if (center != null) {
                hasAllDayEvents = center.calendar.schemes.any { ev ->
                    ev.isSpanning && !(SharedPrefUtils.hideCompletedTasks && ev.eventData is TaskBean && ev.eventData.isEventDone())
                }
                drawTop = clampScrollY(-center.getNowLineOffset() + if (hasAllDayEvents) config.allDayRowHeight else 0)
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        config.refreshSharedPrefs()
        val idx = SharedPrefUtils.skinColorIndex
        // A skin change forces a new layout only while visible. Hiding the window drops the slot
        // selection.
        if (config.skinColorIndex != idx) { config.skinColorIndex = idx; if (visibility == View.VISIBLE) { layoutDone = false; requestLayout() } }
        if (visibility == View.GONE) clearPageSelection()
    }
}
