package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent

class CalendarPagerViewYear @JvmOverloads constructor(
    contextInit: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    CalendarPagerViewBase<YearDrawer>(contextInit, attrs, defStyleAttr) {
    private val pageHelper: CalendarEventDrawer2
    private val pageMetrics: CalendarDayStyle

    private var selectedYearCalendar: Calendar? = null        // 缓存选中的年月日

    override fun applyLayoutMetrics() {
        delegate?.let { pageMetrics.applySkin(it) }
    }

    init {
        pageMetrics = CalendarDayStyle(contextInit, 0.25f)
        pageHelper = CalendarEventDrawer2(pageMetrics)

        pagePre = YearDrawer(context, this, minuterTimer, pageHelper)
        pageCenter = YearDrawer(context, this, minuterTimer, pageHelper)
        pageNext = YearDrawer(context, this, minuterTimer, pageHelper)
    }


    override fun getTopHeight(): Int =
        pageMetrics.textWidthMain

    /** A year page takes its size as (w, h, oldw, oldh). */
    override fun layoutPage(page: YearDrawer, w: Int, h: Int, oldw: Int, oldh: Int) = page.layoutItem(w, h, oldw, oldh)

    /**
     * Nothing is drawn above the year grid, so no extra height is reserved.
     */
    override fun drawTopOverlay(canvas: Canvas, canvasScrollY: Float): Int {
        return 0 // 无需额外绘制
    }

    /**
     * 触摸事件：找出所点的月份格子
     */
    public override fun onTouchDown(event: MotionEvent) {
        // The highlight is cleared first, so a touch that misses every month cell leaves nothing
        // highlighted.
        setPressRect(0, 0, 0, 0) // 重置卡片矩形
        val x = event.x
        // The y coordinate is shifted by drawTop so it matches the page's cellRects coordinates;
        // onSingleTap does the same.
        val y = event.y - drawTop
        pageCenter?.let {
            for (rect in it.cellRects) {
                if (rect.contains(x, y)) {
                    showPressRect(rect)
                    return
                }
            }
        }
    }

    override fun canSwipeVertical(): Boolean = false


    public override fun onSingleTap(x: Float, y: Float): Boolean {
        return selectDayAtPoint(delegate, x, y - drawTop)
    }

    override fun onDoubleTapAt(x: Float, y: Float): Boolean = false

    override fun onLongPressAt(x: Float, y: Float) {}

    /**
     * Cell index i maps to month i + 1, so the first cell is January, and the date passed on is
     * the 1st of that month. This returns false when there is no centre page or the point misses
     * every cell.
     */
    private fun selectDayAtPoint(delegate: CalendarViewDelegate?, x: Float, y: Float): Boolean {
        pageCenter?.let { currentPage ->
            currentPage.cellRects.forEachIndexed { i, rect ->
                val month = i + 1
                if (rect.contains(x, y)) {
                    postInvalidate()
                    delegate?.let {
                        it.calendarSelectListener?.onCalendarSelect(
                            Calendar(
                                currentPage.firstDayOfYear.year, month, 1
                            ), true
                        )
                    }
                    return true
                }
            }
        }
        return false
    }


    /**
     * 获取当前选中的年月日
     * @return Calendar 当前选中的年月日
     */
    private fun getYearCalendarSelect(): Calendar? {
        // 如果缓存为空，则取 delegate 中选中的日期
        if (selectedYearCalendar == null) {
            // The cache is filled lazily from the delegate. It is cleared by setSelectedDate and
            // by setVisibility(GONE).
            selectedYearCalendar = delegate?.let { it.selectedCalendar }
        }
        return selectedYearCalendar
    }

    override fun onPrePage() {
        if (!canScrollPre()) {
            delegate ?: return
            pageNext?.let {
                // Caching this page's year makes updatePages centre on it and refill both
                // neighbours.
                selectedYearCalendar = Calendar(it.firstDayOfYear)
                it.delegate.let { delegate ->
                    delegate?.yearChangeListener()?.onYearChange(
                        Calendar(it.firstDayOfYear),
                        false
                    )
                }
                updatePages()
            }
        }
    }

    override fun onNextPage() {
        if (!canScrollNext()) {
            delegate ?: return
            pagePre?.let {
                selectedYearCalendar = Calendar(it.firstDayOfYear)
                it.delegate.let { delegate ->
                    delegate?.yearChangeListener()?.onYearChange(
                        Calendar(it.firstDayOfYear),
                        false
                    )
                }
                updatePages()
            }
        }
    }

    override fun canScrollNext(): Boolean {
        // Dates are compared as (year, month, day) and the day is inclusive. For example, with a
        // minimum of 2000-03-15, a centre page starting 2000-03-15 returns true. Without a
        // delegate or a centre page this returns false.
        return delegate?.let { delegate ->
            pageCenter?.let { currentPage ->
                currentPage.startDate.year < delegate.minYear() || (currentPage.startDate.year == delegate.minYear() && (currentPage.startDate.month < delegate.minYearMonth() || (currentPage.startDate.month == delegate.minYearMonth() && currentPage.startDate.day <= delegate.minYearDay())))
            }
        } ?: false
    }

    override fun canScrollPre(): Boolean {
        // This mirrors canScrollNext against the delegate's maximum date, comparing the centre
        // page's end date, also inclusive.
        return delegate?.let { delegate ->
            pageCenter?.let { currentPage ->
                currentPage.endDate.year > delegate.maxYear() || (currentPage.endDate.year == delegate.maxYear() && (currentPage.endDate.month > delegate.maxYearMonth() || (currentPage.endDate.month == delegate.maxYearMonth() && currentPage.endDate.day >= delegate.maxYearDay())))
            }
        } ?: false
    }

    /**
     * 设置选中的日期
     * @param year 年
     * @param month 月
     * @param day 日
     * @param updateSelected 日期不同时是否切换到所在页
     */
    fun setSelectedDate(year: Int, month: Int, day: Int, updateSelected: Boolean) {
        this.delegate?.let { d ->
            if (pageNext == null) {
                return
            }
            val newSelected = Calendar(year, month, day)
            if (updateSelected) {
                if (!(getYearCalendarSelect() ?: d.selectedCalendar).isSameDay(newSelected)) {
                    // The direction comes from the delegate's selection, even when the cached year
                    // selection was used above.
                    val nextt = newSelected.dateKey > d.selectedCalendar.dateKey
                    snapToPage(nextt)
                }
            }
            // The cache is cleared so the next read falls back to the delegate's selection.
            selectedYearCalendar = null
            d.calendarSelectListener?.onCalendarSelect(newSelected, false)
        }
    }


    fun updateSchemes() {
        val schemeMap = delegate?.schemeDateMap ?: return
        for (pageView in calendarPages) {
            pageView ?: continue
            for (cMonth in pageView.dayCalendars) {
                // Days with no entry in the map are cleared, so schemes from an earlier fill do
                // not linger.
                schemeMap[cMonth.dateKey]?.let { s ->
                    cMonth.copySchemes(s)
                } ?: cMonth.clearSchemes()
            }
        }
    }

    fun updatePages() {
        delegate?.let { d ->
            val selYearCal = getYearCalendarSelect() ?: d.selectedCalendar

            // The three pages always hold consecutive years, for example 2023, 2024 and 2025 for a
            // selected year of 2024.
            pageCenter?.fillDays(selYearCal.year, d)
            pagePre?.fillDays(selYearCal.year - 1, d)
            pageNext?.fillDays(selYearCal.year + 1, d)
            updateSchemes()
        }
        invalidate()
    }

    fun refreshPages() {
        updatePages()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When not matching the parent, the height is fixed exactly to the centre page's grid
        // content height.
        if (delegate?.isMatchParentHeight() == false) {
            super.onMeasure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    pageCenter!!.gridDrawer.contentHeight(), MeasureSpec.EXACTLY
                )
            )
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setPadLandscapeMode(landscape: Boolean) {
        // If the flag is unchanged, the skin is not reapplied.
        if (pageMetrics.isShowFlag == landscape) return
        pageMetrics.updateShowFlag(landscape)
        applyLayoutMetrics()
        invalidate()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == GONE) {
            selectedYearCalendar = null
        }
    }

    /**
     * 接入传入的 delegate 环境
     * @param cd 传入的 delegate
     */
    override fun setup(cd: CalendarViewDelegate) {
        delegate = cd
        // Pages receive the delegate before updatePages fills them. applyLayoutMetrics does
        // nothing until the delegate is set.
        for (pageView in calendarPages) {
            pageView?.setDelegate(cd)
        }
        updatePages()
        applyLayoutMetrics()
    }
}
