package com.ralrazo.aurora.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import java.time.LocalDate

/**
 * The week view in the style the week view style dialog sets (SharedPrefUtils week_view_style):
 * 1 gallery, a row a day ([CalendarGalleryView]), or 2 grid, two columns of days beside the
 * month ([MonthView]); style 0, the standard one, is the three-day pager. The week of the
 * selected day is in the centre, the weeks before and after it beside; paging sideways moves the
 * selected day by a week, and a tap on an event opens it.
 */
class CalendarPagerViewWeek @JvmOverloads constructor(
    contextInit: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CalendarPagerViewBase<WeekView>(contextInit, attrs, defStyleAttr) {

    private val pageStyle = CalendarDayStyle(contextInit, 0.25f)
    private val pageDrawer = CalendarEventDrawer(pageStyle)

    var style = 0
        private set

    /** Makes the pages of the style, laid out in the present size and filled. */
    fun setStyle(style: Int) {
        if (this.style == style) return
        this.style = style
        pagePre = createPage()
        pageCenter = createPage()
        pageNext = createPage()
        delegate?.let { d -> calendarPages.forEach { it?.setDelegate(d) } }
        if (width > 0) onSizeChanged(width, height, width, height)
        refreshPages()
    }

    private fun createPage(): WeekView =
        if (style == 2) MonthView(context, this, minuterTimer, pageDrawer)
        else CalendarGalleryView(context, this, minuterTimer, pageDrawer)

    override fun setup(delegate: CalendarViewDelegate) {
        this.delegate = delegate
        calendarPages.forEach { it?.setDelegate(delegate) }
        applyLayoutMetrics()
        refreshPages()
    }

    override fun applyLayoutMetrics() {
        delegate?.let { pageStyle.applySkin(it) }
    }

    override fun canSwipeVertical(): Boolean = false

    /** Fills the weeks around the selected day's and copies in their days' events. */
    fun refreshPages() {
        val d = delegate ?: return
        val selected = d.selectedCalendar
        val day = LocalDate.of(selected.year, selected.month, selected.day)
        // The week starts on the delegate's week start (1 Sunday ... 7 Saturday) on or before the day.
        val start = day.minusDays(((day.dayOfWeek.value % 7 + 1 - d.weekStart + 7) % 7).toLong())
        fillWeek(pageCenter, start, d)
        fillWeek(pagePre, start.minusWeeks(1), d)
        fillWeek(pageNext, start.plusWeeks(1), d)
        invalidate()
    }

    private fun fillWeek(page: WeekView?, start: LocalDate, d: CalendarViewDelegate) {
        page ?: return
        page.updateDayPages(start.year, start.monthValue - 1, start.dayOfMonth, d)
        for (layer in page.dayPages) {
            // Days without an entry are cleared so events of the page's earlier week do not stay.
            val source = d.schemeDateMap?.get(layer.calendar.dateKey)
            if (source != null) layer.calendar.copySchemes(source) else layer.calendar.clearSchemes()
        }
        page.refreshView()
    }

    /** The later week was paged to. */
    override fun onPrePage() = moveSelected(7)

    /** The earlier week was paged to. */
    override fun onNextPage() = moveSelected(-7)

    private fun moveSelected(days: Long) {
        val d = delegate ?: return
        val s = d.selectedCalendar
        val day = LocalDate.of(s.year, s.month, s.day).plusDays(days)
        val selected = Calendar(day.year, day.monthValue, day.dayOfMonth)
        d.selectedCalendar = selected
        refreshPages()
        d.calendarSelectListener?.onCalendarSelect(selected, false)
    }

    override fun onSingleTap(x: Float, y: Float): Boolean =
        dispatchEventClick(delegate, x, y - drawTop - getTopHeight(), pageCenter?.eventsByLayout)

    /** A gallery row with more events than it shows scrolls sideways under the finger. */
    override fun onTouchEvent(event: MotionEvent): Boolean =
        pageCenter?.onTouchEvent(event) == true || super.onTouchEvent(event)
}
