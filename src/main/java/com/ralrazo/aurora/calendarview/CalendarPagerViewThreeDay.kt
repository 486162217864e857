package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import app.astro.AlternateCalendarFormatter
import com.ralrazo.aurora.R
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import app.calendar.model.EventInfo as CalendarEvent

/** Three-day pager view: previous, center and next pages, each with a day header row, an all-day event row and an hour grid. */
class CalendarPagerViewThreeDay @JvmOverloads constructor(
    contextInit: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CalendarPagerViewBase<CalendarEventDragView>(contextInit, attrs, defStyleAttr) {

    companion object {
        private const val INDEX_CALLBACK_WEIGHT = 10000
    }

    private val style = CalendarDayStyle(contextInit, 0.5f)
    private val eventRenderer = CalendarEventDrawer(style)

    private val windowStart = Calendar()
    private val headerRect = RectF()
    private val bodyRect = RectF()
    private var laidOut = false

    private val eventDrawablesById = HashMap<Int, EventDrawState>()
    private val eventOwners = HashMap<EventDrawState, Any?>()
    private val visibleEvents = ArrayList<CalendarEvent>()
    private val hasEventFlags: MutableList<Boolean> = ArrayList<Boolean>().apply {
        repeat(9) { add(false) }
    }
    private val eventCallbacks: List<PageEventCallback> = List(3) { PageEventCallback(it) }

    private var headerPadding = 0f

    init {
        pagePre = createPage()
        pageCenter = createPage()
        pageNext = createPage()
        updateHeaderPadding()
    }

    private inner class PageEventCallback(
        private val pageIndex: Int
    ) : CalendarEventDrawer.IndexCallback {

        override fun getDrawRect(index: Int, data: Any?): RectF {
            // Keys stay unique across the three pages.
            val globalId = pageIndex * INDEX_CALLBACK_WEIGHT + index
            val state = eventDrawablesById.getOrPut(globalId) { EventDrawState() }
            // Only the center page records which event each rect belongs to.
            if (pageIndex == 1) {
                // Calendar events are keyed by their underlying data so taps report the same
                // object the delegate stores.
                eventOwners[state] = if (data is CalendarEvent) data.eventData else data
            }
            return state.rectF
        }

        override fun getEventRect(index: Int, ignored: CalendarEvent): EventDrawState = EventDrawState()
    }

    override fun getScrollDistance(): Int = getColumnWidth() * 3
    override fun getTimeColumnWidth(): Float = style.cellWidth.toFloat()

    override fun isCenterAfterMinDate(): Boolean {
        // The end of the center window is compared against the delegate's max bound; a null
        // delegate or page yields false.
        val start = pageCenter?.endDate ?: return false
        val min = delegate?.run {
            start.year > maxYear ||
                start.year == maxYear && (start.month > maxMonth || start.month == maxMonth && start.day >= maxDay)
        }
        return min == true
    }

    override fun isCenterBeforeMaxDate(): Boolean {
        // The start of the center window is compared against the delegate's min bound; the
        // equality case counts as reached.
        val start = pageCenter?.startDate ?: return false
        val max = delegate?.run {
            start.year < minYear ||
                start.year == minYear && (start.month < minMonth || start.month == minMonth && start.day <= minDay)
        }
        return max == true
    }

    override fun handleDoubleTap(x: Float, y: Float) {
        val col = getColumnIndexAt(x) ?: return
        val page = pageCenter ?: return
        if (y !in 0f..page.contentHeight.toFloat()) return
        // Taps outside the hour grid's content height are dropped above, so the hour index only
        // comes from valid grid positions.
        val hour = HourIndexCalculator.INSTANCE.hourIndex(y, style.cellHeight)
        delegate?.selectListener?.onSlotDoubleTap(CalendarDates.withTime(page.columnDrawers[col].calendar.timeMillis(), hour, 0))
    }

    override fun handleLongPress(x: Float, y: Float): Boolean {
        val col = getColumnIndexAt(x) ?: return false
        val topY = y - drawTop
        // A long press on an existing event is left to the event drag handling instead of creating
        // a slot.
        if (findEventRect(x, topY, pageCenter?.keyInfoMap) != null) return false
        if (topY < getTopHeight()) return false
        val page = pageCenter ?: return false

        // The offset below the top area is divided by one density-scaled cell and scaled back by
        // density, snapping to whole cell steps.
        val snappedY = (floor((topY - getTopHeight()).toDouble() / (style.density.toDouble() * style.cellHeight)).toInt() * style.density)
        delegate?.selectListener?.onSlotLongPress(CalendarDates.withTime(page.columnDrawers[col].calendar.timeMillis(), snappedY.toInt(), 0))
        return true
    }

    override fun handleTap(x: Float, y: Float): Boolean {
        // Events in the all-day row are checked first, using view coordinates, before header and
        // body areas.
        if (tapEvent(delegate, x, y, eventOwners)) {
            clearSelection(); invalidate(); return true
        }

        if (headerRect.contains(x, y)) {
            val col = getColumnIndexAt(x)
            if (col != null) {
                val date = pageCenter?.columnDrawers?.get(col)?.calendar
                if (date != null) {
                    delegate?.dateSelectListener?.onDateSelected(Calendar(date), true)
                    delegate?.selectListener?.onDayClick(null, date)
                }
            }
            return true
        }

        // Taps in the all-day row that hit no event are consumed without selecting a slot.
        if (bodyRect.contains(x, y)) return true

        val topY = y - drawTop
        // Grid events are stored in page coordinates, so the tap is shifted by drawTop first.
        if (tapEvent(delegate, x, topY, pageCenter?.keyInfoMap)) {
            clearSelection(); invalidate(); return true
        }
        return onTapPage(x, topY)
    }

    override fun handleTouchEvent(event: MotionEvent) {
        // Any previous pressed rect is cleared before a new hit is searched.
        setPressRect(0, 0, 0, 0)
        val x = event.x
        val y = event.y

        findEventRect(x, y, eventOwners)?.let { tapRect(it, true); return }

        if (headerRect.contains(x, y)) {
            val col = getColumnIndexAt(x) ?: return
            val left = style.cellWidth + col * getColumnWidth()
            setPressRect(left, 0, getColumnWidth() + left, headerRect.bottom.toInt())
            return
        }

        if (bodyRect.contains(x, y)) return
        val topY = y - drawTop
        pageCenter?.let { center ->
            val eventRect = findEventRect(x, topY, center.keyInfoMap)
            if (eventRect != null) { tapRect(eventRect); return }

            center.highlightRect?.let {
                // A press on the current highlight takes precedence over the plain cell underneath
                // it.
                val hit = if (it.contains(x, topY)) it else null
                if (hit != null) { tapRect(hit); return }
            }

            center.cellRects.firstOrNull { it.contains(x, topY) }?.let { tapRect(it) }
        }
    }

    override fun getTopHeight(): Int = getHeaderHeight() + style.textWidthMain

    override fun drawPage(canvas: Canvas, trackX: Float): Int {
        val headerH = getHeaderHeight()
        val allDayH = style.textWidthMain
        val ratio = computeAllDayRatio()
        // The all-day row height follows the ratio, so it animates between 0 and the full text row
        // height while scrolling.
        val animH = (allDayH * ratio).roundToInt()

        headerRect.set(0f, 0f, width.toFloat(), headerH.toFloat())
        bodyRect.set(0f, headerH.toFloat(), width.toFloat(), (headerH + animH).toFloat())

        // The pages' hour grids and timed events, right of the time column and below the header
        // and all-day rows, scrolled by drawTop; their rects keep the view's y less drawTop.
        for (page in calendarPages.withIndex()) {
            canvas.save()
            canvas.clipRect(style.cellWidth, headerH + animH, width, height)
            canvas.translate((page.index - 1) * getScrollDistance() + trackX, drawTop)
            page.value?.drawItem(canvas, getTopHeight())
            canvas.restore()
        }
        drawDayColumns(canvas, trackX, headerH)
        // Owners are rebuilt during this frame's drawEvents; stale entries from older frames must
        // not catch taps.
        eventOwners.clear()

        if (animH > 0) {
            canvas.save()
            canvas.clipRect(style.cellWidth.toFloat(), headerH.toFloat(), width.toFloat(), (headerH + animH).toFloat())
            // Events fade with the row: ratio 0.5 gives alpha 128.
            val alpha = (255 * ratio).roundToInt()
            val layer = canvas.saveLayerAlpha(0f, headerH.toFloat(), width.toFloat(), (headerH + allDayH).toFloat(), alpha)
            eventRenderer.fillRowBackground(canvas, headerH, width, allDayH)
            drawEvents(canvas, trackX, headerH, allDayH)
            canvas.restoreToCount(layer)
            canvas.restore()
        }

        return headerH + animH
    }

    override fun drawContent(canvas: Canvas, layoutY: Float, totalH: Int) {
        val fullTop = getAllDayHeight()
        val ratio = computeAllDayRatio()

        if (delegate?.flags?.get(6) == true) {
            pageCenter?.columnDrawers?.lastOrNull()?.calendar?.let { calendar ->
                style.tempRect.set(0, style.moonSizeD, style.cellWidth, style.moonSizeD + style.monthRowHeight * 2)
                style.rectFTemp.set(style.tempRect)
                eventRenderer.drawMultiText(context, canvas, style.rectFTemp,
                    context.getString(R.string.event) + "\n" + calendar.subText(), style.lunarTextPaint, 1.5f)
            }
        }

        if (fullTop > 0) {
            canvas.save()
            canvas.clipRect(0f, getHeaderHeight().toFloat(), style.cellWidth.toFloat(), totalH.toFloat())
            // This layer is restored at once, so nothing is drawn inside it.
            canvas.restoreToCount(canvas.saveLayerAlpha(0f, getHeaderHeight().toFloat(), style.cellWidth.toFloat(),
                (getHeaderHeight() + style.textWidthMain).toFloat(), (255 * ratio).roundToInt()))
            canvas.restore()
        }

        canvas.save()
        // The hour labels are clipped below the header and all-day area, then shifted by the
        // vertical scroll.
        canvas.clipRect(0f, totalH.toFloat(), style.cellWidth.toFloat(), height.toFloat())
        canvas.translate(0f, layoutY)
        eventRenderer.drawHourGrid(canvas, context, style.cellWidth, style.cellWidth, getTopHeight(), minuterTimer.isSecondsEnabled(), null)
        canvas.restore()
    }

    override fun obtainPageInfo(velocity: Int, startOffset: Int): HorizontalReleaseDecision {
        val cols = pageCenter?.columnCount?.toFloat() ?: 0f
        val delta = PageScrollHelper.getPageDelta(velocity.toFloat(), cols, startOffset.toFloat())
        return ScrollSnapHelper.INSTANCE.newScroll(delta, cols.toInt())
    }

    override fun scrollByDays(days: Int) {
        if (days == 0) return
        val delegate = this.delegate ?: return
        // The window always covers three consecutive days, so its end is two days after the new
        // start.
        val newStart = offsetDate(windowStart, days)
        val newEnd = offsetDate(newStart, 2)

        val startKey = newStart.dateKey()
        val endKey = newEnd.dateKey()
        val minKey = CalendarDates.encodeDate(delegate.minYear, delegate.minMonth, delegate.minDay)
        val maxKey = CalendarDates.encodeDate(delegate.maxYear, delegate.maxMonth, delegate.maxDay)

        // The move is refused when the new three-day window shares no day with the allowed min/max
        // range, so a window may partly extend past a bound.
        if (!PageScrollHelper.overlaps(startKey, endKey, minKey, maxKey)) return

        windowStart.copyFrom(newStart)
        refreshPages()
        delegate.dateSelectListener?.onDateSelected(Calendar(windowStart), false)
        // Gravity END marks a forward move and START a backward one.
        delegate.selectListener?.onEdgeHint(6, if (days > 0) Gravity.END else Gravity.START)
    }

    override fun scrollToNext() = scrollByDays(3)
    override fun scrollToPrevious() = scrollByDays(-3)

    fun drawDayColumns(canvas: Canvas, trackX: Float, headerH: Int) {
        val leftMargin = style.cellWidth
        val colW = getColumnWidth()

        canvas.save()
        canvas.clipRect(leftMargin.toFloat(), 0f, width.toFloat(), headerH.toFloat())

        for (page in calendarPages.withIndex()) {
            // Page 0 sits one scroll distance left of the center and page 2 one to the right, all
            // moved by the current drag.
            val dragX = (page.index - 1) * getScrollDistance() + trackX
            page.value?.columnDrawers?.forEachIndexed { i, dayLayer ->
                val colLeft = leftMargin.toFloat() + dragX + i * colW
                drawDayHeader(canvas, dayLayer.calendar, colLeft, colW, headerH)
            }
        }
        canvas.restore()
    }

    fun drawDayHeader(canvas: Canvas, calendar: Calendar, left: Float, width: Int, height: Int) {
        val today = calendar.isToday()
        // getWeekDay is one-based, hence the -1 when indexing the labels.
        val weekLabel = CalendarUtils.weekLabels[CalendarDates.getWeekDay(java.util.Calendar.getInstance().apply {
            timeInMillis = calendar.timeMillis()
        }.timeInMillis) - 1]

        style.rectFTemp.set(left, 0f, left + width, style.monthRowHeight.toFloat())
        // Shared paints are recoloured per column and restored so other drawing keeps its colours.
        val prevColor = style.dateTextPaint.color
        style.dateTextPaint.color = if (today) style.primaryColor else style.accentColorA
        eventRenderer.drawMultiText(style.context, canvas, style.rectFTemp, weekLabel, style.dateTextPaint)
        style.dateTextPaint.color = prevColor

        val prevTitle = style.titlePaint.color
        val prevText = style.captionTextPaint.color
        if (today) {
            style.titlePaint.color = Color.WHITE
            style.captionTextPaint.color = Color.WHITE
            canvas.drawCircle(left + width / 2f, style.monthRowHeight * 1.5f, style.monthRowHeight / 2f + headerPadding / 4f, style.borderPaint)
        }

        style.rectFTemp.set(left, style.monthRowHeight.toFloat(), left + width, (style.monthRowHeight * 2).toFloat())
        eventRenderer.drawMultiText(style.context, canvas, style.rectFTemp, calendar.dayText(), style.titlePaint)

        // The lunar line is only drawn when an alternate calendar type reserves header padding.
        if (headerPadding > 0) {
            style.rectFTemp.set(left, (style.monthRowHeight * 2).toFloat(), left + width, height.toFloat())
            eventRenderer.drawMultiText(style.context, canvas, style.rectFTemp, calendar.lunarText(), style.captionTextPaint)
        }

        style.titlePaint.color = prevTitle
        style.captionTextPaint.color = prevText
    }

    fun drawEvents(canvas: Canvas, trackX: Float, headerH: Int, allDayH: Int) {
        val colW = getColumnWidth()
        // A floor on alpha keeps events visible early in the animation.
        val alpha = style.animProgress.coerceAtLeast(style.moonSizeA)

        for (page in calendarPages.withIndex()) {
            // visibleEvents is reused per page, so each page's events are collected right before
            // drawing it.
            collectEvents(page.value)
            canvas.save()
            canvas.clipRect(style.cellWidth.toFloat(), headerH.toFloat(), width.toFloat(), (headerH + allDayH).toFloat())
            canvas.translate((page.index - 1) * getScrollDistance() + trackX, 0f)
            eventRenderer.drawAllDayEventsForWeek(canvas, width, 1, colW, visibleEvents, 1, 0f, headerH.toFloat(), eventCallbacks[page.index], alpha, 3)
            canvas.restore()
        }
    }

    fun collectEvents(page: CalendarEventDragView?) {
        visibleEvents.clear()
        page?.columnDrawers?.forEachIndexed { dayIndex, dayLayer ->
            dayLayer.calendar.events().forEach { ev ->
                val data = ev.eventData
                val skip = !ev.isSpanning ||
                    style.isCompactFlag() && data is TaskBean && data.isEventDone() ||
                    visibleEvents.contains(ev)
                if (!skip) {
                    // The slot is the column relative to the event's own start day, so an event
                    // starting earlier gets a negative slot.
                    ev.slot = dayIndex - ev.dayIndex
                    ev.firstInWeek = false
                    ev.lastInWeek = false
                    ev.eventData.lineIndex = -1
                    visibleEvents.add(ev)
                }
            }
        }
        eventRenderer.layoutAllDayLines(visibleEvents, 3)
    }

    fun refreshPages() {
        // Cached rect states belong to the old dates, so they are dropped before pages are
        // refilled.
        eventDrawablesById.clear()
        eventOwners.clear()
        val delegate = this.delegate
        if (delegate != null) {
            fillPageDates(pageCenter, windowStart, 0, delegate)
            fillPageDates(pagePre, windowStart, -3, delegate)
            fillPageDates(pageNext, windowStart, 3, delegate)
            for (page in calendarPages) {
                page?.columnDrawers?.forEach { dayLayer ->
                    val cached = delegate.calendarCache?.get(dayLayer.calendar.dateKey())
                    // Days with no cache entry are reset so they do not keep the previous window's
                    // events.
                    if (cached != null) dayLayer.calendar.applyFrom(cached) else dayLayer.calendar.reset()
                }
            }
        }
        pageCenter?.refreshView()
    }

    /** A page spans the view's width and reaches down to the end of the hour grid below the top rows. */
    override fun layoutPage(page: CalendarEventDragView, w: Int, h: Int, oldw: Int, oldh: Int) {
        page.updateWidth(w)
        page.updateHeight(getTopHeight() + style.slotTotal * style.cellHeight)
        page.layoutItem(0, 0, w, h)
    }

    fun createPage(): CalendarEventDragView = CalendarEventDragView(context, this, minuterTimer, eventRenderer)

    fun fillPageDates(page: CalendarEventDragView?, start: Calendar, offsetDays: Int, delegate: CalendarViewDelegate) {
        // Same stepping as offsetDate, but the resolved zero-based month is passed straight to
        // distributeDates.
        var year = start.year
        var month = start.month - 1
        var day = start.day

        if (offsetDays == 0) { page?.distributeDates(year, month, day, delegate); return }

        if (offsetDays > 0) {
            var daysLeftInMonth = CalendarMonthUtils.daysInMonth(year, month) - day
            var remaining = offsetDays
            // Each pass moves to the first day of the next month: "daysLeftInMonth + 1" days are
            // spent reaching it. From the 30th of a 31-day month, offset 3 spends 2 days to reach
            // day 1, leaving 1, so the result is day 2.
            while (remaining > daysLeftInMonth) {
                remaining -= daysLeftInMonth + 1; month++
                if (month < 0) {
                    // Months here are zero-based; this wraps a negative month into 0..11 and
                    // borrows years, e.g. -1 becomes 11 of the previous year.
                    year = year - abs(month) / 12 - 1; month = month % 12 + 12
                } else if (month >= 12) {
                    year += month / 12; month %= 12
                }
                day = 1; daysLeftInMonth = CalendarMonthUtils.daysInMonth(year, month) - day
            }
            page?.distributeDates(year, month, day + remaining, delegate)
        } else {
            var remaining = offsetDays + day
            if (remaining > 0) { page?.distributeDates(year, month, remaining, delegate); return }
            remaining = offsetDays
            // Each pass moves to the last day of the previous month, consuming "day" days. From
            // the 2nd, offset -3 adds 2 to get -1, then lands on the last day plus -1, one day
            // before the month's end.
            while (abs(remaining) >= day) {
                remaining += day; month--
                if (month < 0) {
                    year = year - abs(month) / 12 - 1; month = month % 12 + 12
                } else if (month >= 12) {
                    year += month / 12; month %= 12
                }
                day = CalendarMonthUtils.daysInMonth(year, month)
            }
            page?.distributeDates(year, month, day + remaining, delegate)
        }
    }

    private fun offsetDate(base: Calendar, offsetDays: Int): Calendar {
        var year = base.year
        // Calendar months are one-based; the arithmetic below is zero-based and converted back
        // with "month + 1" when setting the result.
        var month = base.month - 1
        var day = base.day
        val result = Calendar()

        // With no offset the date is copied unchanged, so the result never aliases the base.
        if (offsetDays == 0) { result.setDate(year, month + 1, day); return result }

        if (offsetDays > 0) {
            var daysLeftInMonth = CalendarMonthUtils.daysInMonth(year, month) - day
            var remaining = offsetDays
            while (remaining > daysLeftInMonth) {
                remaining -= daysLeftInMonth + 1; month++
                if (month < 0) {
                    year = year - abs(month) / 12 - 1; month = month % 12 + 12
                } else if (month >= 12) {
                    year += month / 12; month %= 12
                }
                day = 1; daysLeftInMonth = CalendarMonthUtils.daysInMonth(year, month) - day
            }
            result.setDate(year, month + 1, day + remaining)
            return result
        }

        var remaining = offsetDays + day
        // A negative offset that stays within the current month needs no month arithmetic: the day
        // 10 with offset -3 gives day 7.
        if (remaining > 0) { result.setDate(year, month + 1, remaining); return result }

        remaining = offsetDays
        while (abs(remaining) >= day) {
            remaining += day; month--
            if (month < 0) {
                year = year - abs(month) / 12 - 1; month = month % 12 + 12
            } else if (month >= 12) {
                year += month / 12; month %= 12
            }
            day = CalendarMonthUtils.daysInMonth(year, month)
        }
        result.setDate(year, month + 1, day + remaining)
        return result
    }

    fun clearSelection() { pageCenter?.highlightRect = null }

    private fun onTapPage(x: Float, y: Float): Boolean {
        val page = pageCenter ?: return false
        val highlighted = page.highlightRect?.takeIf { it.contains(x, y) }
        if (highlighted != null) {
            val col = getColumnIndexAt(x) ?: return false
            val snappedY = (floor((y - getTopHeight()).toDouble() / (style.density.toDouble() * style.cellHeight)).toInt() * style.density)
            delegate?.selectListener?.onSlotTap(CalendarDates.withTime(page.columnDrawers[col].calendar.timeMillis(), snappedY.toInt(), 0))
            clearSelection(); return true
        }
        val tapped = page.cellRects.firstOrNull { it.contains(x, y) } ?: return false
        page.highlightRect = tapped; invalidate(); return true
    }

    fun getHeaderHeight(): Int = (style.monthRowHeight * 2 + headerPadding).toInt()
    fun getAllDayHeight(): Int = (style.textWidthMain * computeAllDayRatio()).roundToInt()

    fun computeAllDayRatio(): Float {
        var slot = 0
        for (page in calendarPages) {
            for (colIdx in 0 until 3) {
                // Flags are laid out page by page: page p, column c sits at p*3+c, filling all 9
                // entries.
                hasEventFlags[slot * 3 + colIdx] = page?.columnDrawers?.getOrNull(colIdx)?.let { hasVisibleEvent(it) } ?: false
            }
            slot++
        }
        return PageScrollHelper.getScrollOffset(getScrollPosition(), getColumnWidth().toFloat(), hasEventFlags)
    }

    fun hasVisibleEvent(dayLayer: DayEventLayer): Boolean {
        return dayLayer.calendar.events().any {
            val data = it.eventData
            it.isSpanning && !(style.isCompactFlag() && data is TaskBean && data.isEventDone())
        }
    }

    /**
     * The column count of the center page is used here when positive; the computed width from view
     * width is the fallback.
     */
    fun getColumnWidth(): Int = pageCenter?.columnCount?.takeIf { it > 0 } ?: CalendarEventDragView.columnOf(width, style.cellWidth).coerceAtLeast(0)

    fun getColumnIndexAt(x: Float): Int? {
        val colW = getColumnWidth()
        if (colW <= 0 || x < style.cellWidth || x >= width) return null
        // Clamped so a touch on the right edge maps to the last of the three columns.
        return ((x - style.cellWidth) / colW).toInt().coerceIn(0, 2)
    }

    fun refreshAll() { refreshPages() }
    fun restoreWindowStart() { delegate?.startDate?.let { setWindowStart(it) } }
    fun setSelectedDate(year: Int, month: Int, day: Int, scroll: Boolean) {
        val target = Calendar(year, month, day)
        // An animated scroll only happens when the target leaves the current month.
        if (scroll && !windowStart.isSameMonth(target)) scrollToDirection(target.dateKey() > windowStart.dateKey())
        setWindowStart(target)
        delegate?.dateSelectListener?.onDateSelected(Calendar(target), false)
    }

    fun setWindowStart(date: Calendar) { windowStart.copyFrom(date); refreshPages() }

    override fun setup(delegate: CalendarViewDelegate) {
        this.delegate = delegate
        calendarPages.forEach { it?.setDelegate(delegate) }
        updateStyle()
        setWindowStart(delegate.startDate)
    }

    fun updateStyle() { delegate?.let { style.applySkin(it) } }
    fun updateLayoutAndRefresh() { updateHeaderPadding(); refreshPages() }
    fun refreshHeaderAndPages() { updateHeaderPadding(); refreshPages() }

    override fun resetLayout() { if (visibility == View.VISIBLE) { laidOut = false; requestLayout() } }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        style.refreshSharedPrefs()
        val idx = style.skinColorIndex
        if (idx != SharedPrefUtils.getSkinColorIndex()) {
            style.skinColorIndex = SharedPrefUtils.getSkinColorIndex()
            // A changed skin colour forces drawTop to be recalculated on the next measure.
            if (visibility == View.VISIBLE) { laidOut = false; requestLayout() }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // drawTop is set once per layout pass, and only after a real height is known.
        if (!laidOut && measuredHeight > 0) {
            laidOut = true
            pageCenter?.let { page ->
                drawTop = resolveDrawTop(PageScrollHelper.getClampedOffset(page.getScrollOffset(), style.textWidthMain, getAllDayHeight()))
            }
        }
    }

    fun updateHeaderPadding() { headerPadding = if (AlternateCalendarFormatter.getCalendarType() > 0) CalendarTextFormatter.getTextHeight(style.captionTextPaint) else 0f }
}
