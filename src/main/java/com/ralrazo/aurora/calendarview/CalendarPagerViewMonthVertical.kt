package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * The month view of the CalendarView when the month scrolls vertically (scrolling direction 2 in
 * the settings): one [CalendarPageMonthVertical] of week rows, dragged, flung and snapped week by
 * week by its [ScrollManager]. A tap on a day selects it.
 */
class CalendarPagerViewMonthVertical @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var delegate: CalendarViewDelegate? = null
        private set
    val pageStyle = CalendarDayStyle(context, 0.25f)
    val page = CalendarPageMonthVertical(context, CalendarEventDrawer(pageStyle))
    private val scrollManager = ScrollManager(context, page, this)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var dragged = false

    fun setup(delegate: CalendarViewDelegate) {
        this.delegate = delegate
        page.setup(delegate)
        scrollManager.delegate = delegate
        pageStyle.applySkin(delegate)
    }

    /**
     * Fills the weeks around the selected day with their events, while the view is shown. While the
     * selected day is among the weeks shown they stay (and so does the scroll); otherwise the weeks
     * start again from it.
     */
    fun refreshPages() {
        val d = delegate ?: return
        if (visibility != VISIBLE) return
        // The row height follows the weeks to display, which the settings may have changed.
        if (width > 0) page.layoutItem(0, 0, width, height)
        val selected = d.selectedCalendar
        val shown = page.findWeekIndex(selected.year, selected.month, selected.day) >= 0
        page.initWeeks(selected, d, refreshSchemes = shown)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        page.viewWidth = w
        page.viewHeight = h
        page.layoutItem(0, 0, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        page.drawItem(canvas, 0)
    }

    override fun computeScroll() {
        if (scrollManager.computeScroll()) postInvalidateOnAnimation()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val d = delegate ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragged = false
                scrollManager.startDrag(event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                val shift = scrollManager.onDragMove(event, event.y, d)
                if (abs(event.y - scrollManager.downY) > touchSlop) dragged = true
                if (dragged) {
                    page.setScrolling(true)
                    // The weeks move with the finger between the first row and the last one.
                    val visible = page.viewHeight - pageStyle.headerSize - pageStyle.headerTopPadding
                    val max = (page.weeks.size * page.weekHeight - visible).coerceAtLeast(0f)
                    page.scrollOffset = (page.scrollOffset + shift).coerceIn(0f, max)
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                page.setScrolling(false)
                if (dragged) {
                    scrollManager.onDragEnd()
                } else {
                    scrollManager.stopScroll()
                    if (event.actionMasked == MotionEvent.ACTION_UP) selectDayAt(event.x, event.y)
                }
                invalidate()
            }
        }
        return true
    }

    /** The day drawn at the point (as MonthVerticalRenderer lays the rows out) becomes the selected day. */
    private fun selectDayAt(x: Float, y: Float) {
        val d = delegate ?: return
        val top = pageStyle.headerSize + pageStyle.headerTopPadding
        if (y < top || page.weekHeight <= 0f) return
        val weekColumn = if (d.weekFlags[3]) pageStyle.weekWidth else 0
        val row = ((y - top + page.scrollOffset) / page.weekHeight).toInt()
        val column = ((x - weekColumn) / ((width - weekColumn) / 7f)).toInt()
        val day = page.weeks.getOrNull(row)?.getOrNull(column) ?: return
        val clicked = Calendar(day)
        // The listener may refuse the day; the copy dialog picks its dates here, as in the month pager.
        if (d.selectListener?.canSelect(clicked, CalendarView.TYPE_MONTH) == false) return
        d.selectedCalendar = clicked
        refreshPages()
        d.calendarSelectListener?.onCalendarSelect(clicked, true)
    }
}
