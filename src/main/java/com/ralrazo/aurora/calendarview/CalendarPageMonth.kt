package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import kotlin.math.abs

class CalendarPageMonth(
    private val context: Context,
    val drawView: CalendarPagerViewBase<*>,
    private val minuterTimer: TimeTicker,
    val calendarDrawer: CalendarEventDrawer
) : CalendarViewBase() {

    var pageRenderer: CalendarPageRenderer = MonthWeekPainter(this)
        private set

    val titleCalendar: Calendar = Calendar()
    val firstDay = Calendar()
    val lastDay = Calendar()

    /**
     * 42 cells hold six full weeks of seven days.
     */
    val dayCells: Array<Calendar> = Array(42) { Calendar() }

    val cellRects: ArrayList<RectF> = ArrayList<RectF>(42).apply {
        repeat(42) { add(RectF()) }
    }

    fun drawPage(canvas: Canvas): Int = pageRenderer.drawHeader(canvas)

    fun fillDays(
        baseYear: Int,
        baseMonth: Int,
        baseDay: Int,
        delegate: CalendarViewDelegate
    ) {
        var carriedWeekBottom = 0

        for ((i, cal) in dayCells.withIndex()) {
            val day = i + 1
            // Date of the cell i days away from the base date, months normalised to 0..11
            val (y, m, d) = when {
                i == 0 -> Triple(baseYear, baseMonth, baseDay)
                i > 0 -> {
                    var rem = i; var cy = baseYear; var cm = baseMonth
                    var cd = baseDay; var dim = CalendarMonthUtils.daysInMonth(cy, cm)
                    // rem counts the days still to move after reaching the end of the current
                    // month; moving into the next month uses up dim - cd + 1 of them.
                    while (rem > dim - cd) {
                        rem -= (dim - cd + 1); cm++
                        if (cm < 0) { cy -= abs(cm) / 12 + 1; cm = cm % 12 + 12 }
                        else if (cm >= 12) { cy += cm / 12; cm %= 12 }
                        dim = CalendarMonthUtils.daysInMonth(cy, cm); cd = 1
                    }
                    Triple(cy, cm, cd + rem)
                }
                else -> {
                    var rem = i; var cy = baseYear; var cm = baseMonth; var cd = baseDay
                    // A backward step that stays inside the base month needs no month arithmetic.
                    if (baseDay + i > 0) {
                        Triple(cy, cm, baseDay + i)
                    } else {
                        var dim = cd
                        while (abs(rem) >= dim) {
                            rem += dim; cm--
                            if (cm < 0) { cy -= abs(cm) / 12 + 1; cm = cm % 12 + 12 }
                            else if (cm >= 12) { cy += cm / 12; cm %= 12 }
                            dim = CalendarMonthUtils.daysInMonth(cy, cm)
                        }
                        Triple(cy, cm, dim + rem)
                    }
                }
            }

            initDay(cal, y, m, d, delegate)

            // After each seventh cell the whole week is marked when any of its days has a scheme.
            if (day % 7 == 0 && i != 0) {
                val weekStart = i - 6
                val hasSelected = (weekStart..i).any { dayCells[it].hasScheme() }
                for (j in weekStart..i) dayCells[j].isWeekSelected = hasSelected
            }

            when (i) {
                // Cell 35 starts the sixth week; it changes the offset only if cell 28 has not
                // already set it.
                35 -> if (carriedWeekBottom == 0) {
                    if (delegate.isLunarEnabled) {
                        if (titleCalendar.isSameDay(cal)) {
                            pageRenderer.offset = 6
                        } else {
                            pageRenderer.offset = 5
                        }
                    }
                }

                28 -> {
                    if (delegate.isLunarEnabled) {
                        if (!titleCalendar.isSameDay(cal)) {
                            pageRenderer.offset = 4
                            carriedWeekBottom = 1
                        }
                    }
                }
            }
        }

        // The row offset is saved only while no non-zero value is stored, so later pages do not
        // overwrite it.
        if (SharedPrefUtils.savedRowOffset() == 0) {
            SharedPrefUtils.saveRowOffset(pageRenderer.offset)
        }
        pageRenderer.updateSelection()
        firstDay.copyFrom(dayCells[0])
        // Cell 41 is the last of the 42 cells, so firstDay and lastDay span the whole page.
        lastDay.copyFrom(dayCells[41])
    }

    override fun onItemSelected(position: Int) {}
    override fun onPressed(position: Int, offset: Int) {}
    override fun onLongPressed(x: Int, y: Int): Boolean = false

    override fun drawItem(canvas: Canvas, time: Int) {
        pageRenderer.drawPage(canvas, titleCalendar)
    }

    override fun drawExtra(canvas: Canvas, time: Int) {
        super.drawExtra(canvas, time)
        with(calendarDrawer.style) {
            tempRect.set(0, 0, width, height)
            canvas.drawText(
                titleCalendar.getMonthText(),
                tempRect.left + tempRect.width() / 2f,
                tempRect.top + tempRect.height() / 2f + textBaseline - strokeWidthA,
                fillPaintAlt
            )
        }
    }

    override fun layoutItem(l: Int, t: Int, r: Int, b: Int) {
        updateTop(t)
        updateWidth(r - l)
        updateHeight(b - t)
        calendarDrawer.style
        updateLeft(l)
        updateRight(r)
    }

    override fun setup(delegate: CalendarViewDelegate) {
        super.setup(delegate)
        if (delegate.displayMode() == 1) {
            // Display mode 1 swaps in a different renderer; any other mode keeps the current one.
            pageRenderer = MonthPageDrawer(this)
        }
    }
}
