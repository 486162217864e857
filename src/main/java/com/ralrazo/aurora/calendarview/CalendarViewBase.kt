package com.ralrazo.aurora.calendarview

import android.graphics.Canvas

import app.astro.AlternateCalendarFormatter

import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager

import java.time.LocalDate

abstract class CalendarViewBase {

    var delegate: CalendarViewDelegate? = null
        private set
    var left: Int = 0
    var top: Int = 0
    var right: Int = 0
    var bottom: Int = 0
    var width: Int = 0
    var height: Int = 0

    /** Size the page draws in, set by its host. */
    var viewWidth: Int = 0
    var viewHeight: Int = 0

    /** Offset of a dragged event from where the drag started. */
    var offsetX: Int = 0
    var offsetY: Int = 0

    /** Scroll position and scrollable height of the page content. */
    var scrollTop: Int = 0
    var scrollLeft: Int = 0
    var scrollX: Int = 0
    var scrollY: Int = 0
    var scrollHeight: Int = 0

    /** The right bound a dragged event may reach. */
    val maxOffsetX: Int get() = viewWidth

    /** Width and height of the content the page lays out, which may exceed its view. */
    var contentWidth: Int = 0
    var contentHeight: Int = 0

    fun updateLeft(value: Int) {
        left = value
    }

    fun updateTop(value: Int) {
        top = value
    }

    fun updateRight(value: Int) {
        right = value
    }

    fun updateWidth(value: Int) {
        width = value
    }

    fun updateHeight(value: Int) {
        height = value
    }

    /** Width before the last size change. */
    var oldWidth: Int = 0

    fun updateOldWidth(value: Int) {
        oldWidth = value
    }

    /** After a size change the content takes the new size; an unchanged width keeps it. */
    fun updateSizeCache(previousWidth: Int) {
        if (previousWidth != width || contentWidth == 0) {
            contentWidth = width
            contentHeight = height
        }
    }

    fun setOffsetLeft(value: Int) {
        left = value
    }

    fun setOffsetRight(value: Int) {
        right = value
    }

    fun setOffsetTop(value: Int) {
        top = value
    }

    fun setOffsetBottom(value: Int) {
        bottom = value
    }

    abstract fun onItemSelected(y: Int)

    abstract fun onPressed(x: Int, y: Int)

    abstract fun onLongPressed(x: Int, y: Int): Boolean

    abstract fun layoutItem(left: Int, top: Int, right: Int, bottom: Int)

    abstract fun drawItem(canvas: Canvas, position: Int)

    open fun drawExtra(canvas: Canvas, position: Int) {}

    /**
     * delegate can only be assigned through here.
     */
    open fun setup(delegate: CalendarViewDelegate) {
        this.delegate = delegate
    }

    open fun setDelegate(delegate: CalendarViewDelegate) = setup(delegate)

    companion object {
        /**
         * 初始化日期
         */
        fun initDay(dayCalendar: Calendar, year: Int, month: Int, day: Int, delegate: CalendarViewDelegate, applyAltText: Boolean = true, currentMonthFlag: Boolean? = null): Calendar {
            dayCalendar.year = year
            dayCalendar.month = month + 1
            dayCalendar.day = day

            // 先计算一次 LocalDate，同时获取 dayOfWeek
            val date = LocalDate.of(year, month + 1, day)
            // 映射到 [1..7] 区间（周日=1, 周一=2 ... 周六=7）
            val adjusted = date.dayOfWeek.value % 7 + 1

            dayCalendar.type = adjusted
            // Cleared because the date changed and any cached week value no longer applies.
            dayCalendar.weekCache = null

            // An explicit currentMonthFlag overrides comparing against the selected month.
            dayCalendar.currentMonth = currentMonthFlag ?: dayCalendar.isSameYearMonth(delegate.selected)
            dayCalendar.weekend = adjusted == 1 || adjusted == 7
            dayCalendar.holiday = dayCalendar == delegate.today
            
            // When schemeDays is present it decides the mark alone. Otherwise the mark goes to
            // rangeStart in range mode, or to the selected day.
            dayCalendar.mark = delegate.schemeDays?.contains(dayCalendar.dateKey)
                            ?: if (delegate.rangeMode) {
                                dayCalendar == delegate.rangeStart
                            } else {
                                dayCalendar == delegate.selected
                            }

            if (applyAltText) AlternateCalendarFormatter.applyAlternateText(dayCalendar)

            dayCalendar.festival = StickerManager.getDaySticker(dayCalendar)

            dayCalendar.schemeInfo = MoonPhaseDataManager.getPhaseDataForCalendar(dayCalendar)

            return dayCalendar
        }
    }

}
