package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import com.ralrazo.aurora.database.event.CalendarMonthUtils

/**
 * The month pages of the CalendarView: the selected day's month in the centre, the months before
 * and after it beside, each a [CalendarPageMonth] of six weeks. Paging sideways selects the same
 * day in the next or previous month; a tap on a day selects it.
 */
class CalendarPagerViewMonth @JvmOverloads constructor(
    contextInit: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CalendarPagerViewBase<CalendarPageMonth>(contextInit, attrs, defStyleAttr) {

    val pageStyle = CalendarDayStyle(contextInit, 0.25f)
    val pageDrawer = CalendarEventDrawer(pageStyle)

    init {
        pagePre = CalendarPageMonth(context, this, minuterTimer, pageDrawer)
        pageCenter = CalendarPageMonth(context, this, minuterTimer, pageDrawer)
        pageNext = CalendarPageMonth(context, this, minuterTimer, pageDrawer)
    }

    override fun applyLayoutMetrics() {
        delegate?.let { pageStyle.applySkin(it) }
    }

    override fun canSwipeVertical(): Boolean = false

    /** The week-day names stay in place above the sliding pages. */
    override fun drawHeader(canvas: Canvas, offset: Float): Int = pageCenter?.drawPage(canvas) ?: 0

    override fun setup(delegate: CalendarViewDelegate) {
        this.delegate = delegate
        calendarPages.forEach { it?.setup(delegate) }
        applyLayoutMetrics()
        updatePages()
    }

    /** The later month was paged to. */
    override fun onPrePage() = selectMonthOf(pageNext)

    /** The earlier month was paged to. */
    override fun onNextPage() = selectMonthOf(pagePre)

    private fun selectMonthOf(page: CalendarPageMonth?) {
        val d = delegate ?: return
        val title = page?.titleCalendar ?: return
        // The selected day stays, capped at the length of the new month (31 into April is 30).
        val day = minOf(d.selectedCalendar.day, CalendarMonthUtils.daysInMonth(title.year, title.month - 1))
        val selected = Calendar(title.year, title.month, day)
        d.selectedCalendar = selected
        updatePages()
        d.calendarSelectListener?.onCalendarSelect(selected, false)
    }

    override fun onTouchDown(event: MotionEvent) {
        setPressRect(0, 0, 0, 0)
        pageCenter?.cellRects?.firstOrNull { it.contains(event.x, event.y - drawTop) }?.let { showPressRect(it) }
    }

    override fun onSingleTap(x: Float, y: Float): Boolean {
        val page = pageCenter ?: return false
        val index = page.cellRects.indexOfFirst { it.contains(x, y - drawTop) }
        if (index < 0) return false
        val d = delegate ?: return true
        val clicked = Calendar(page.dayCells[index])
        // The listener may refuse the day; the copy dialog picks its dates here, as from the week bar.
        if (d.selectListener?.canSelect(clicked, CalendarView.TYPE_MONTH) == false) return true
        d.selectedCalendar = clicked
        updatePages()
        d.calendarSelectListener?.onCalendarSelect(clicked, true)
        return true
    }

    /** A long press on a day is handed to the tab (its sticker picker). */
    override fun onLongPressAt(x: Float, y: Float) {
        val page = pageCenter ?: return
        val index = page.cellRects.indexOfFirst { it.contains(x, y - drawTop) }
        if (index < 0) return
        delegate?.calendarSelectListener?.onCalendarLongClick(Calendar(page.dayCells[index]))
    }

    /** Fills the three pages around the selected day's month and copies in their days' events. */
    fun updatePages() {
        val d = delegate ?: return
        val selected = d.selectedCalendar
        // Months are 0-based here, as CalendarPageMonth.fillDays takes them.
        val month = selected.month - 1
        fillMonth(pageCenter, selected.year, month, d)
        fillMonth(pagePre, if (month == 0) selected.year - 1 else selected.year, (month + 11) % 12, d)
        fillMonth(pageNext, if (month == 11) selected.year + 1 else selected.year, (month + 1) % 12, d)
        invalidate()
    }

    fun refreshPages() = updatePages()

    private fun fillMonth(page: CalendarPageMonth?, year: Int, month: Int, d: CalendarViewDelegate) {
        page ?: return
        page.titleCalendar.setDate(year, month + 1, 1)
        // The first cell is the week start on or before the 1st of the month.
        val firstWeekday = java.time.LocalDate.of(year, month + 1, 1).dayOfWeek.value % 7 + 1
        val lead = (firstWeekday - d.weekStart + 7) % 7
        if (lead == 0) {
            page.fillDays(year, month, 1, d)
        } else {
            val prevYear = if (month == 0) year - 1 else year
            val prevMonth = (month + 11) % 12
            page.fillDays(prevYear, prevMonth, CalendarMonthUtils.daysInMonth(prevYear, prevMonth) - lead + 1, d)
        }
        val schemes = d.schemeDateMap
        for (cell in page.dayCells) {
            // Days without an entry are cleared so events of the page's earlier month do not stay.
            val source = schemes?.get(cell.dateKey)
            if (source != null) cell.copySchemes(source) else cell.clearSchemes()
        }
        page.pageRenderer.updateSelection()
    }
}
