package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF

import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

import app.calendar.date.CalendarDates
import kotlin.math.abs

/**
 * Lays out a whole year as 12 month blocks of 6 rows by 7 columns and keeps one Calendar per cell,
 * so the grid needs no allocation per frame.
 */
class YearDrawer(
    val context: Context,
    private val drawView: CalendarPagerViewYear,
    private val minuterTimer: TimeTicker,
    val calendarDrawer: CalendarEventDrawer2,
) : CalendarViewBase() {
    val rowCount = 6
    val columnCount = 7
    /**
     * 12 * 6 * 7 = 504 cells. Month m owns indices m * 42 until (m + 1) * 42.
     */
    private val cellCount = 12 * rowCount * columnCount
    var gridDrawer: CalendarPageRenderer = YearPageDrawer(this)
        private set
    val firstDayOfYear = Calendar()

    val startDate = Calendar()
    val endDate = Calendar()
    val dayCalendars = Array(cellCount) { Calendar() }
    
    //每个日期格子的区域
    val cellRects: List<RectF> = ArrayList<RectF>(cellCount).apply {
        for (i in 0 until cellCount) {
            add(RectF())
        }
    }

    /**
     * 填充全年 12 个月的日期格子，每月 6 行 7 列
     */
    fun fillDays(year: Int, delegate: CalendarViewDelegate) {
        // Months passed to getDaysInMonth and fillCell below are 0-based, while setDate gets month
        // 1 here.
        firstDayOfYear.setDate(year, 1, 1)
        for (month in 0 until 12) {
            val weekStart = SharedPrefUtils.getFirstDayOfWeek()
            // 获取当前日期
            val currentDate = EventDataCenter.today.getCurrentValues()
            val firstOfMonthCode = CalendarMonthUtils.getDateCodeFor(year, month, 1, currentDate.year, currentDate.month, currentDate.day, true)
            // 第一个格子相对该月1日的天数偏移
            val fillPrevDays = -(CalendarMonthUtils.getWeekOffset(currentDate.appWeek, firstOfMonthCode) - CalendarDates.toWeekNumber(weekStart) + 7) % 7
            // With a zero offset, cell 0 is the 1st and cell k is day k + 1, rolled over month
            // ends. Cells are never negative, so the else branch below is never reached.
            if (fillPrevDays == 0) {
                for (cell in 0 until columnCount * rowCount) {
                    if (cell == 0) {
                        CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], year, month, 1, delegate, false)
                    } else if (cell > 0) {
                        var m = month
                        var tempDay = cell
                        var tempYear = year
                        var daysOfMonth = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                        // Moves forward one whole month at a time until tempDay is a 0-based index
                        // inside month m. For example, in a 30-day month cell 35 rolls to index 5,
                        // which is the 6th of the next month.
                        while (tempDay > daysOfMonth - 1) {
                            tempDay -= daysOfMonth
                            m++
                            if (m < 0) {
                                // Borrows years when the month index drops below 0, for example -1
                                // becomes 11 of the previous year. Going forward only the >= 12
                                // branch can run.
                                tempYear -= (abs(m) / 12) + 1
                                m = (m % 12) + 12
                            } else if (m >= 12) {
                                tempYear += (m / 12)
                                m %= 12
                            }
                            daysOfMonth = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                        }
                        CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], tempYear, m, tempDay + 1, delegate, false)
                    } else {
                        val holder = 1 + cell
                        if (holder > 0) {
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], year, month, holder, delegate, false)
                        } else {
                            var m = month
                            var tempDay = cell
                            var tempYear = year
                            var holder = 1
                            while (abs(tempDay) >= holder) {
                                tempDay += holder
                                m--
                                if (m < 0) {
                                    tempYear -= (abs(m) / 12) + 1
                                    m = (m % 12) + 12
                                } else if (m >= 12) {
                                    tempYear += (m / 12)
                                    m %= 12
                                }
                                holder = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                            }
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], tempYear, m, holder + tempDay, delegate, false)
                        }
                    }
                }
            } else if (fillPrevDays > 0) {
                var m = month
                var tempDay = fillPrevDays
                var tempYear = year
                var daysOfMonth = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                while (tempDay > daysOfMonth - 1) {
                    tempDay -= daysOfMonth
                    m++
                    if (m < 0) {
                        tempYear -= (abs(m) / 12) + 1
                        m = (m % 12) + 12
                    } else if (m >= 12) {
                        tempYear += (m / 12)
                        m %= 12
                    }
                    daysOfMonth = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                }
                val firstDay = tempDay + 1
                for (cell in 0 until columnCount * rowCount) {
                    if (cell == 0) {
                        CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], tempYear, m, firstDay, delegate, false)
                    } else if (cell > 0) {
                        var days = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                        var cellYear = tempYear
                        var cellMonth = m
                        var offset = cell
                        var day = firstDay
                        while (true) {
                            val left = days - day
                            if (offset <= left) {
                                break
                            }
                            offset -= left + 1
                            cellMonth++
                            if (cellMonth < 0) {
                                cellYear -= (abs(cellMonth) / 12) + 1
                                cellMonth = (cellMonth % 12) + 12
                            } else if (cellMonth >= 12) {
                                cellYear += (cellMonth / 12)
                                cellMonth %= 12
                            }
                            days = CalendarMonthUtils.getDaysInMonth(cellYear, cellMonth)
                            day = 1
                        }
                        CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], cellYear, cellMonth, day + offset, delegate, false)
                    } else {
                        val holder = firstDay + cell
                        if (holder > 0) {
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], tempYear, m, holder, delegate, false)
                        } else {
                            var offset = cell
                            var days = firstDay
                            var cellYear = tempYear
                            var cellMonth = m
                            while (abs(offset) >= days) {
                                offset += days
                                cellMonth--
                                if (cellMonth < 0) {
                                    cellYear -= (abs(cellMonth) / 12) + 1
                                    cellMonth = (cellMonth % 12) + 12
                                } else if (cellMonth >= 12) {
                                    cellYear += (cellMonth / 12)
                                    cellMonth %= 12
                                }
                                days = CalendarMonthUtils.getDaysInMonth(cellYear, cellMonth)
                            }
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], cellYear, cellMonth, days + offset, delegate, false)
                        }
                    }
                }
            } else {
                // holder is the day of the month in cell 0. It is greater than 0 only when
                // fillPrevDays is 0, so for real offsets the else branch is taken.
                val holder = fillPrevDays + 1
                if (holder > 0) {
                    for (cell in 0 until columnCount * rowCount) {
                        if (cell == 0) {
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], year, month, holder, delegate, false)
                        } else if (cell > 0) {
                            var cellYear = year
                            var days = CalendarMonthUtils.getDaysInMonth(year, month)
                            var cellMonth = month
                            var offset = cell
                            var day = holder
                            while (true) {
                                // left counts the days after `day` in the current month. If offset
                                // fits, the cell stays in that month. Otherwise the walk uses up
                                // left + 1 days and starts again from day 1 of the next month.
                                val left = days - day
                                if (offset <= left) {
                                    break
                                }
                                offset -= left + 1
                                cellMonth++
                                if (cellMonth < 0) {
                                    cellYear -= (abs(cellMonth) / 12) + 1
                                    cellMonth = (cellMonth % 12) + 12
                                } else if (cellMonth >= 12) {
                                    cellYear += (cellMonth / 12)
                                    cellMonth %= 12
                                }
                                days = CalendarMonthUtils.getDaysInMonth(cellYear, cellMonth)
                                day = 1
                            }
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], cellYear, cellMonth, day + offset, delegate, false)
                        } else {
                            val cellDay = holder + cell
                            if (cellDay > 0) {
                                CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], year, month, cellDay, delegate, false)
                            } else {
                                var cellYear = year
                                var cellMonth = month
                                var offset = cell
                                var days = holder
                                while (abs(offset) >= days) {
                                    offset += days
                                    cellMonth--
                                    if (cellMonth < 0) {
                                        cellYear -= (abs(cellMonth) / 12) + 1
                                        cellMonth = (cellMonth % 12) + 12
                                    } else if (cellMonth >= 12) {
                                        cellYear += (cellMonth / 12)
                                        cellMonth %= 12
                                    }
                                    days = CalendarMonthUtils.getDaysInMonth(cellYear, cellMonth)
                                }
                                CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], cellYear, cellMonth, days + offset, delegate, false)
                            }
                        }
                    }
                } else {
                    // Steps back into earlier months until tempDay fits. Starting daysOfMonth at 1
                    // makes the first pass add 1, which turns the negative offset into a day
                    // counted back from the end of the previous month. For example, an offset of
                    // -2 becomes -1 in a 31-day month, so firstDay is 31 + (-1) = 30.
                    var m = month
                    var tempDay = fillPrevDays
                    var tempYear = year
                    var daysOfMonth = 1
                    while (abs(tempDay) >= daysOfMonth) {
                        tempDay += daysOfMonth
                        m--
                        if (m < 0) {
                            tempYear -= (abs(m) / 12) + 1
                            m = (m % 12) + 12
                        } else if (m >= 12) {
                            tempYear += (m / 12)
                            m %= 12
                        }
                        daysOfMonth = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                    }
                    // firstDay is the day of month of cell 0 inside month m of tempYear, which is
                    // the month before the current one.
                    val firstDay = daysOfMonth + tempDay
                    for (cell in 0 until columnCount * rowCount) {
                        if (cell == 0) {
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], tempYear, m, firstDay, delegate, false)
                        } else if (cell > 0) {
                            // The following cells count forward from firstDay and cross into the
                            // current month and the one after it where needed. Within a month
                            // block, cell is never negative.
                            var days = CalendarMonthUtils.getDaysInMonth(tempYear, m)
                            var cellMonth = m
                            var offset = cell
                            var day = firstDay
                            var cellYear = tempYear
                            while (true) {
                                val left = days - day
                                if (offset <= left) {
                                    break
                                }
                                offset -= left + 1
                                cellMonth++
                                if (cellMonth < 0) {
                                    cellYear -= (abs(cellMonth) / 12) + 1
                                    cellMonth = (cellMonth % 12) + 12
                                } else if (cellMonth >= 12) {
                                    cellYear += (cellMonth / 12)
                                    cellMonth %= 12
                                }
                                days = CalendarMonthUtils.getDaysInMonth(cellYear, cellMonth)
                                day = 1
                            }
                            CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], cellYear, cellMonth, day + offset, delegate, false)
                        } else {
                            val holder = firstDay + cell
                            if (holder > 0) {
                                CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], tempYear, m, holder, delegate, false)
                            } else {
                                var offset = cell
                                var days = firstDay
                                var cellYear = tempYear
                                var cellMonth = m
                                while (abs(offset) >= days) {
                                    offset += days
                                    cellMonth--
                                    if (cellMonth < 0) {
                                        cellYear -= (abs(cellMonth) / 12) + 1
                                        cellMonth = (cellMonth % 12) + 12
                                    } else if (cellMonth >= 12) {
                                        cellYear += (cellMonth / 12)
                                        cellMonth %= 12
                                    }
                                    days = CalendarMonthUtils.getDaysInMonth(cellYear, cellMonth)
                                }
                                CalendarViewBase.initDay(dayCalendars[month * rowCount * columnCount + cell], cellYear, cellMonth, days + offset, delegate, false)
                            }
                        }
                    }
                }
            }
        }
        // The selection is refreshed only after all 504 cells are filled, so it reads the new
        // year's dates.
        gridDrawer.updateSelection()
        // The first and last cells bound the visible range. They may fall in the previous or next
        // year because of padding days.
        startDate.copyFrom(dayCalendars[0])
        endDate.copyFrom(dayCalendars[cellCount - 1])
    }

    override fun onItemSelected(position: Int) {

    }

    override fun onPressed(position: Int, offset: Int) {

    }

    override fun onLongPressed(x: Int, y: Int): Boolean {
        return false
    }

    override fun drawItem(canvas: Canvas, index: Int) {
        gridDrawer.drawPage(canvas, firstDayOfYear)
    }

    override fun layoutItem(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Order matters: refreshLayout runs after the height and old width are updated but before
        // the new width is set.
        updateHeight(h)
        updateOldWidth(oldw)
        calendarDrawer.refreshLayout()
        updateWidth(w)
        updateSizeCache(oldw)
    }

    override fun setDelegate(delegate: CalendarViewDelegate) {
        super.setDelegate(delegate)
    }

}
