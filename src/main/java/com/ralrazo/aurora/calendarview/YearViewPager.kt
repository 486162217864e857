package com.ralrazo.aurora.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The year page of the CalendarView: holds the year pager and moves it to a given year.
 */
class YearViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val pager = CalendarPagerViewYear(context)

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setup(delegate: CalendarViewDelegate) = pager.setup(delegate)

    fun refreshPages() = pager.refreshPages()

    fun setPadLandscapeMode(landscape: Boolean) = pager.setPadLandscapeMode(landscape)

    /**
     * A neighbouring year is reached by paging (smoothly when asked); a farther year refills the
     * pages around it. The year change listener hears the new year either way.
     */
    fun scrollToYear(year: Int, smooth: Boolean) {
        val delegate = pager.delegate ?: return
        val current = pager.pageCenter?.firstDayOfYear?.year ?: delegate.selectedCalendar.year
        if (year == current) return
        if (smooth && abs(year - current) == 1) {
            pager.snapToPage(year > current)
            return
        }
        val selected = delegate.selectedCalendar
        delegate.selectedCalendar = Calendar(year, selected.month, minOf(selected.day, 28))
        pager.refreshPages()
        delegate.yearChangeListener()?.onYearChange(Calendar(year, 1, 1), false)
    }
}
