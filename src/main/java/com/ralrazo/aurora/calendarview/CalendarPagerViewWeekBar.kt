package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import kotlin.math.abs

/**
 * Week strip holding three WeekBarView pages (previous, centre, next). Only the centre page
 * answers taps and touches.
 */
class CalendarPagerViewWeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CalendarPagerViewBase<WeekBarView>(context, attrs, defStyleAttr) {

    val weekBarStyle =
        CalendarDayStyle(context, 0.25f)
    val weekBarHelper =
        CalendarEventDrawer(weekBarStyle)

    init {
        // All three pages share one timer and one event drawer, so a style change applies to every
        // page at once.
        pagePre = WeekBarView(context, this, minuterTimer, weekBarHelper)
        pageCenter = WeekBarView(context, this, minuterTimer, weekBarHelper)
        pageNext = WeekBarView(context, this, minuterTimer, weekBarHelper)
    }

    override fun getTopHeight(): Int {
        return weekBarStyle.textWidthMain
    }

    /** A week bar page takes its size as (w, h, oldw, oldh). */
    override fun layoutPage(page: WeekBarView, w: Int, h: Int, oldw: Int, oldh: Int) = page.layoutItem(w, h, oldw, oldh)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // WeekBarView.textHeight is shared by all pages and only ever grows here, so a larger
        // paint raises it but a smaller one never lowers it.
        val textHeight = CalendarTextFormatter.getTextHeightInt(weekBarHelper.params.dateTextPaintAlt)
        if (WeekBarView.textHeight < textHeight) {
            WeekBarView.textHeight = textHeight
        }
        // Height is always forced to the centre page's row height, whatever the parent asks for.
        // This relies on init having created pageCenter before the first measure.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(pageCenter!!.getRowHeight(), View.MeasureSpec.EXACTLY)
        )
    }

    private fun hitTestDay(
        delegate: CalendarViewDelegate?,
        x: Float,
        y: Float,
    ): Boolean {
        // Returns true on the first cell that contains the point, even when there is no delegate
        // or the listener refuses the day. Returns false when there is no centre page or no cell
        // matches.
        return pageCenter?.let { page ->
            for (i in page.cellRects.indices) {
                val cell = page.cellRects[i]
                if (cell.contains(x, y)) {
                    // A redraw is posted before selection, so it happens even if the day is
                    // refused.
                    postInvalidate()
                    if (delegate != null) {
                        val clicked = Calendar(page.days[i])
                        val selectListener = delegate.selectListener
                        if (selectListener != null && selectListener.canSelect(
                                clicked,
                                5
                            )
                        ) {
                            delegate.dateSelectListener?.onDateSelected(clicked, true)
                        }
                    }
                    return true
                }
            }
            false
        } ?: false
    }

    override fun onSingleTap(x: Float, y: Float): Boolean {
        // cellRects are in page coordinates, so the header offset drawTop is taken off y first.
        return hitTestDay(delegate, x, y - drawTop)
    }

    override fun onDoubleTapAt(x: Float, y: Float): Boolean {
        return false
    }

    override fun drawHeader(canvas: Canvas, offset: Float): Int {
        return 0
    }

    override fun onLongPressAt(x: Float, y: Float) {
        // No-op for week bar
    }

    override fun canSwipeVertical(): Boolean = false

    override fun canScrollNext(): Boolean {
        // True when the centre page's first day is on or before the delegate's minimum date. Year
        // is compared first, then month, then day. A missing delegate or page gives false.
        return delegate?.let { d ->
            pageCenter?.let {
                (it.startDay.year < d.minYear) ||
                        (it.startDay.year == d.minYear && (it.startDay.month < d.minMonth ||
                                (it.startDay.month == d.minMonth && it.startDay.day <= d.minDay)))
            }
        } ?: false
    }

    override fun canScrollPre(): Boolean {
        // True when the centre page's last day is on or after the delegate's maximum date. A
        // missing delegate or page gives false.
        return delegate?.let { d ->
            pageCenter?.let {
                (it.endDay.year > d.maxYear) ||
                        (it.endDay.year == d.maxYear && (it.endDay.month > d.maxMonth ||
                                (it.endDay.month == d.maxMonth && it.endDay.day >= d.maxDay)))
            }
        } ?: false
    }

    /**
     * Acts only when canScrollPre() is false. It reports the range of pageNext and selects its
     * first holiday-flagged day, or its start day when none is flagged.
     */
    override fun onPrePage() {
        if (!canScrollPre()) {
            delegate?.let { d ->
                pageNext?.let { next ->
                    d.selectListener?.onDaysChanged(next.days.first(), next.days.last())
                    val firstDay = next.days.firstOrNull { it.holiday } ?: next.startDay
                    d.dateSelectListener?.onDateSelected(Calendar(firstDay), true)
                }
            }
        }
    }

    /**
     * Same as onPrePage, but uses pagePre and is gated by canScrollNext().
     */
    override fun onNextPage() {
        if (!canScrollNext()) {
            delegate?.let { d ->
                pagePre?.let { pre ->
                    d.selectListener?.onDaysChanged(pre.days.first(), pre.days.last())
                    val firstDay = pre.days.firstOrNull { it.holiday } ?: pre.startDay
                    d.dateSelectListener?.onDateSelected(Calendar(firstDay), true)
                }
            }
        }
    }

    override fun onTouchDown(event: MotionEvent) {
        // The press rect is cleared first, so a touch outside every cell leaves no stale
        // highlight. At most one cell ripples.
        setPressRect(0, 0, 0, 0)
        val x = event.x
        val y = event.y - drawTop
        pageCenter?.let { center ->
            for (cell in center.cellRects) {
                if (cell.contains(x, y)) {
                    dispatchRipple(cell)
                    break
                }
            }
        }
    }

    /**
     * Selects the given date; with [animate] set and a date other than the current selection,
     * first moves to the neighbouring page.
     */
    fun selectDate(year: Int, month: Int, day: Int, animate: Boolean) {
        val d = delegate ?: return
        // Does nothing until a delegate is set and the pages exist.
        if (pageNext == null) return
        val target = Calendar(year, month, day)
        // bring that day into view
        if (animate && !d.selectedDate.isSameDay(target)) {
            // Moves forward when the target's dateKey is greater than the selected date's,
            // otherwise back. This assumes dateKey orders like the date.
            snapToPage(target.dateKey > d.selectedDate.dateKey)
        }
        // Selection is reported without animation, whether or not a page snap was started.
        d.dateSelectListener?.onDateSelected(target, false)
    }

    fun reloadPages() {
        updatePagesInternal()
    }

    /**
     * Rebuilds the three pages around the selected date, then refreshes their schemes. Months
     * inside this method are 0-based (selected.month - 1). Without a delegate it only invalidates.
     */
    fun updatePagesInternal() {
        delegate?.let { d ->
            val selected = d.selectedDate

            val weekStart = SharedPrefUtils.getFirstDayOfWeek()

            var initialYearOfPage0 = selected.year
            var initialMonthOfPage0 = selected.month - 1
            var initialDayOfPage0 = selected.day

            val today = EventDataCenter.getRepository().todayValues

            val diff = CalendarMonthUtils.daysBetween(
                initialYearOfPage0,
                initialMonthOfPage0,
                initialDayOfPage0,
                today.year,
                today.month,
                today.day,
                true
            )
            val offset = CalendarMonthUtils.calcWeekOffset(today.appWeek, diff)
            val delta2 = offset - CalendarDates.toWeekNumber(weekStart)

            // Day offset from the selected date to the first day of the centre page
            val delta = -(delta2 + 7) % 7
            if (delta == 0) {
                pageCenter?.let {
                    it.initDays(initialYearOfPage0, initialMonthOfPage0, initialDayOfPage0, d)
                }

                // pagePre starts 7 days before the selected date. pageNext starts 7 days after it.
                // Both are measured from the selected date, not from the centre page's first day,
                // in every branch.
                var yearPre = selected.year
                var monthPre = selected.month - 1
                var dayPre = selected.day
                val daysToSubtractPre = 7
                if (dayPre - daysToSubtractPre > 0) {
                    pagePre?.initDays(yearPre, monthPre, dayPre - daysToSubtractPre, d)
                } else {
                    // Borrows whole months backwards. From 0-based month 2, day 3, with a non-leap
                    // February: deltaPre becomes -4, the month becomes 1 and dayPre becomes 28.
                    // Nothing more is borrowed, so the page starts at day 24.
                    var deltaPre = -daysToSubtractPre
                    while (abs(deltaPre) >= dayPre) {
                        deltaPre += dayPre
                        monthPre--
                        if (monthPre < 0) {
                            // Wraps a negative month into the previous year. For -1, the year
                            // drops by 1 and the month becomes 11.
                            yearPre -= abs(monthPre) / 12 + 1
                            monthPre = (monthPre % 12) + 12
                        } else if (monthPre >= 12) {
                            yearPre += monthPre / 12
                            monthPre %= 12
                        }
                        dayPre = CalendarMonthUtils.getMonthDays(yearPre, monthPre)
                    }
                    pagePre?.initDays(yearPre, monthPre, dayPre + deltaPre, d)
                }

                var yearNext = selected.year
                var monthNext = selected.month - 1
                var dayNext = selected.day
                var daysRemaining = 7
                var currentDayCursor = dayNext
                var currentMonthCursor = monthNext
                var currentYearCursor = yearNext
                // Walks forward month by month. From 0-based month 0, day 28: 4 days are left in
                // January, so 3 remain. February then starts at day 1, giving day 4. Equal counts
                // roll over to day 1 of the next month.
                while (daysRemaining > 0) {
                    val monthDays = CalendarMonthUtils.getMonthDays(currentYearCursor, currentMonthCursor)
                    val daysLeftInMonth = monthDays - currentDayCursor + 1
                    if (daysRemaining < daysLeftInMonth) {
                        break
                    }
                    daysRemaining -= daysLeftInMonth
                    currentDayCursor = 1
                    currentMonthCursor++
                    if (currentMonthCursor < 0) {
                        currentYearCursor -= abs(currentMonthCursor) / 12 + 1
                        currentMonthCursor = (currentMonthCursor % 12) + 12
                    } else if (currentMonthCursor >= 12) {
                        currentYearCursor += currentMonthCursor / 12
                        currentMonthCursor %= 12
                    }
                }
                pageNext?.initDays(currentYearCursor, currentMonthCursor, currentDayCursor + daysRemaining, d)
            } else if (delta > 0) {
                // Moves the centre page's start forward by delta days, crossing month ends the
                // same way as the pageNext walk.
                var currentRemaining = delta
                var currentDay = initialDayOfPage0
                var currentMonth0 = initialMonthOfPage0
                var currentYear = initialYearOfPage0
                while (currentRemaining > 0) {
                    val monthDays = CalendarMonthUtils.getMonthDays(currentYear, currentMonth0)

                    val daysLeftInMonth = monthDays - currentDay + 1
                    if (currentRemaining >= daysLeftInMonth) {
                        currentRemaining -= daysLeftInMonth
                        currentDay = 1
                        currentMonth0++
                        if (currentMonth0 < 0) {
                            currentYear -= abs(currentMonth0) / 12 + 1
                            currentMonth0 = (currentMonth0 % 12) + 12
                        } else if (currentMonth0 >= 12) {
                            currentYear += currentMonth0 / 12
                            currentMonth0 %= 12
                        }
                    } else {
                        break
                    }
                }

                pageCenter?.initDays(currentYear, currentMonth0, currentDay + currentRemaining, d)

                var yearPre = selected.year
                var monthPre = selected.month - 1
                var dayPre = selected.day
                val daysToSubtractPre = 7
                if (dayPre - daysToSubtractPre > 0) {
                    pagePre?.initDays(yearPre, monthPre, dayPre - daysToSubtractPre, d)
                } else {
                    var deltaPre = -daysToSubtractPre
                    while (abs(deltaPre) >= dayPre) {
                        deltaPre += dayPre
                        monthPre--
                        if (monthPre < 0) {
                            yearPre -= abs(monthPre) / 12 + 1
                            monthPre = (monthPre % 12) + 12
                        } else if (monthPre >= 12) {
                            yearPre += monthPre / 12
                            monthPre %= 12
                        }
                        dayPre = CalendarMonthUtils.getMonthDays(yearPre, monthPre)
                    }
                    pagePre?.initDays(yearPre, monthPre, dayPre + deltaPre, d)
                }

                var yearNext = selected.year
                var monthNext = selected.month - 1
                var dayNext = selected.day
                var daysRemaining = 7
                var currentDayCursor = dayNext
                var currentMonthCursor = monthNext
                var currentYearCursor = yearNext
                while (daysRemaining > 0) {
                    val monthDays = CalendarMonthUtils.getMonthDays(currentYearCursor, currentMonthCursor)
                    val daysLeftInMonth = monthDays - currentDayCursor + 1
                    if (daysRemaining < daysLeftInMonth) {
                        break
                    }
                    daysRemaining -= daysLeftInMonth
                    currentDayCursor = 1
                    currentMonthCursor++
                    if (currentMonthCursor < 0) {
                        currentYearCursor -= abs(currentMonthCursor) / 12 + 1
                        currentMonthCursor = (currentMonthCursor % 12) + 12
                    } else if (currentMonthCursor >= 12) {
                        currentYearCursor += currentMonthCursor / 12
                        currentMonthCursor %= 12
                    }
                }
                pageNext?.initDays(currentYearCursor, currentMonthCursor, currentDayCursor + daysRemaining, d)
            } else {
                // The centre page starts within the selected month, so no month borrowing is
                // needed.
                if (initialDayOfPage0 + delta > 0) {
                    pageCenter?.initDays(initialYearOfPage0, initialMonthOfPage0, initialDayOfPage0 + delta, d)

                    var yearPre = selected.year
                    var monthPre = selected.month - 1
                    var dayPre = selected.day
                    val daysToSubtractPre = 7
                    if (dayPre - daysToSubtractPre > 0) {
                        pagePre?.initDays(yearPre, monthPre, dayPre - daysToSubtractPre, d)
                    } else {
                        var deltaPre = -daysToSubtractPre
                        while (abs(deltaPre) >= dayPre) {
                            deltaPre += dayPre
                            monthPre--
                            if (monthPre < 0) {
                                yearPre -= abs(monthPre) / 12 + 1
                                monthPre = (monthPre % 12) + 12
                            } else if (monthPre >= 12) {
                                yearPre += monthPre / 12
                                monthPre %= 12
                            }
                            dayPre = CalendarMonthUtils.getMonthDays(yearPre, monthPre)
                        }
                        pagePre?.initDays(yearPre, monthPre, dayPre + deltaPre, d)
                    }

                    var yearNext = selected.year
                    var monthNext = selected.month - 1
                    var dayNext = selected.day
                    var daysRemaining = 7
                    var currentDayCursor = dayNext
                    var currentMonthCursor = monthNext
                    var currentYearCursor = yearNext
                    while (daysRemaining > 0) {
                        val monthDays = CalendarMonthUtils.getMonthDays(currentYearCursor, currentMonthCursor)
                        val daysLeftInMonth = monthDays - currentDayCursor + 1
                        if (daysRemaining < daysLeftInMonth) {
                            break
                        }
                        daysRemaining -= daysLeftInMonth
                        currentDayCursor = 1
                        currentMonthCursor++
                        if (currentMonthCursor < 0) {
                            currentYearCursor -= abs(currentMonthCursor) / 12 + 1
                            currentMonthCursor = (currentMonthCursor % 12) + 12
                        } else if (currentMonthCursor >= 12) {
                            currentYearCursor += currentMonthCursor / 12
                            currentMonthCursor %= 12
                        }
                    }
                    pageNext?.initDays(currentYearCursor, currentMonthCursor, currentDayCursor + daysRemaining, d)
                } else {
                    var currentRemaining = delta
                    var currentDay = initialDayOfPage0
                    var currentMonth0 = initialMonthOfPage0
                    var currentYear = initialYearOfPage0
                    // Borrows backwards for the centre page. From 0-based month 2, day 2, with
                    // delta -4 and a non-leap February: remaining becomes -2 and the day becomes
                    // 28. The page starts at February 26.
                    while (abs(currentRemaining) >= currentDay) {
                        currentRemaining += currentDay
                        currentMonth0--
                        if (currentMonth0 < 0) {
                            currentYear -= abs(currentMonth0) / 12 + 1
                            currentMonth0 = (currentMonth0 % 12) + 12
                        } else if (currentMonth0 >= 12) {
                            currentYear += currentMonth0 / 12
                            currentMonth0 %= 12
                        }
                        currentDay = CalendarMonthUtils.getMonthDays(currentYear, currentMonth0)
                    }

                    pageCenter?.initDays(currentYear, currentMonth0, currentDay + currentRemaining, d)

                    var yearPre = selected.year
                    var monthPre = selected.month - 1
                    var dayPre = selected.day
                    val daysToSubtractPre = 7
                    if (dayPre - daysToSubtractPre > 0) {
                        pagePre?.initDays(yearPre, monthPre, dayPre - daysToSubtractPre, d)
                    } else {
                        var deltaPre = -daysToSubtractPre
                        while (abs(deltaPre) >= dayPre) {
                            deltaPre += dayPre
                            monthPre--
                            if (monthPre < 0) {
                                yearPre -= abs(monthPre) / 12 + 1
                                monthPre = (monthPre % 12) + 12
                            } else if (monthPre >= 12) {
                                yearPre += monthPre / 12
                                monthPre %= 12
                            }
                            dayPre = CalendarMonthUtils.getMonthDays(yearPre, monthPre)
                        }
                        pagePre?.initDays(yearPre, monthPre, dayPre + deltaPre, d)
                    }

                    var yearNext = selected.year
                    var monthNext = selected.month - 1
                    var dayNext = selected.day
                    var daysRemaining = 7
                    var currentDayCursor = dayNext
                    var currentMonthCursor = monthNext
                    var currentYearCursor = yearNext
                    while (daysRemaining > 0) {
                        val monthDays = CalendarMonthUtils.getMonthDays(currentYearCursor, currentMonthCursor)
                        val daysLeftInMonth = monthDays - currentDayCursor + 1
                        if (daysRemaining < daysLeftInMonth) {
                            break
                        }
                        daysRemaining -= daysLeftInMonth
                        currentDayCursor = 1
                        currentMonthCursor++
                        if (currentMonthCursor < 0) {
                            currentYearCursor -= abs(currentMonthCursor) / 12 + 1
                            currentMonthCursor = (currentMonthCursor % 12) + 12
                        } else if (currentMonthCursor >= 12) {
                            currentYearCursor += currentMonthCursor / 12
                            currentMonthCursor %= 12
                        }
                    }
                    pageNext?.initDays(currentYearCursor, currentMonthCursor, currentDayCursor + daysRemaining, d)
                }
            }

            // Update scheme map
            calendarPages.forEach { page ->
                page?.let {
                    // Every day gets either its scheme list or a clear, so schemes from an earlier
                    // week never carry over. When schemeMap is null, days keep whatever schemes
                    // they had.
                    d.schemeMap?.let { map ->
                        for (day in it.days) {
                            val schemes = map[day.dateKey]
                            if (schemes != null) {
                                day.copySchemes(schemes)
                            } else {
                                day.clearSchemes()
                            }
                        }
                    }
                }
            }
        }

        invalidate()
    }

    /** Re-applies the style from the delegate. */
    fun updateStyle() {
        delegate?.let { d ->
            weekBarStyle.applySkin(d)
        }

    }

    /**
     * Public refresh entry:
     *  - Rebuilds left/center/right week pages for the current weekStart/selected date
     *  - Re-applies scheme map colors/flags
     *  - Triggers a repaint
     */
    fun refreshPages() {
        updatePagesInternal()
    }

    override fun setup(delegate: CalendarViewDelegate) {
        // The delegate must be set before updatePagesInternal(), which does nothing but invalidate
        // without it. Style is applied after the pages are built.
        this.delegate = delegate
        calendarPages.forEach { page ->
            page?.setDelegate(delegate)
        }
        updatePagesInternal()
        updateStyle()
    }
}
