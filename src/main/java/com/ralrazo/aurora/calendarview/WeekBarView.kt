package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.astro.AlternateCalendarFormatter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import intent.ColorUtils
import intent.DensityUtils
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max

class WeekBarView(
    val context: Context,
    val drawView: CalendarPagerViewWeekBar,
    val minuterTimer: TimeTicker,
    val calendarDrawer: CalendarEventDrawer
) : CalendarViewBase() {
    val dayCount = 7
    val startDay: Calendar = Calendar()
    val endDay: Calendar = Calendar()
    val days = Array(dayCount) { Calendar() }
    val dayList = ArrayList<Any>()

    val cellRects = mutableListOf<RectF>().apply {
        repeat(dayCount) { add(RectF()) }
    }

    var paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    companion object {
        var textHeight = DensityUtils.dpToPxInt(20)

        private val topPadding = DensityUtils.dpToPx(4f)
        private val dotPadding = DensityUtils.dpToPx(2f)

        private val eventOffset = DensityUtils.dpToPx(6f)

        private val dotSpacing = DensityUtils.dpToPx(6f)
        private val dotScale = 0.5f

        val cellSize get() = max(DensityUtils.dpToPx(4f), DensityUtils.spToPx(4f))
        private val horizontalPadding = DensityUtils.spToPx(2f)
    }

    private fun getDateColor(
        delegate: CalendarViewDelegate,
        calendar: Calendar
    ) = when {
        // Today takes precedence over selected when a date is both.
        calendar.isToday() -> delegate.getTodayTextColor()
        calendar.isSelected() -> delegate.getSelectedTextColor()
        else -> delegate.getDayTextColor()
    }

    private fun getSubTextColor(
        delegate: CalendarViewDelegate,
        calendar: Calendar
    ) = when {
        calendar.isToday() -> delegate.getTodaySubTextColor()
        calendar.isSelected() -> delegate.getSelectedSubTextColor()
        else -> delegate.getDaySubTextColor()
    }

    /**
     * Number of dots that fit in one row: each dot takes cellSize plus a gap of dotScale *
     * cellSize, after horizontal padding on both sides. Example: width 40px, padding 2px, cellSize
     * 4px, scale 0.5 gives floor(36 / 6) = 6.
     */
    fun getColumnIndex(maxRightPx: Float, dotScale: Float): Int {
        val available = (maxRightPx - horizontalPadding * 2).toDouble()
        val totalCell = cellSize + dotScale.toDouble() * cellSize
        return floor(available / totalCell).toInt()
    }

    fun getRowHeight(): Int {
        val params = calendarDrawer.params
        val th = CalendarTextFormatter.getTextHeightInt(params.dateTextPaintAlt)
        // textHeight is shared in the companion and only ever grows, so all instances use the
        // tallest measured alt text.
        if (th > textHeight) {
            textHeight = th
        }
        // Height reserves space for two dot rows and one gap between them (cellSize * (2 +
        // dotScale)), plus extra room only when the alternate date line is shown.
        val rowHeight = topPadding + textHeight + eventOffset + params.topHeight + cellSize * (2 + dotScale) + (if (isShowingEvents()) params.topPadding + dotSpacing else 0f)
        return rowHeight.toInt()
    }

    fun drawDay(
        drawer: CalendarEventDrawer,
        canvas: Canvas,
        rect: RectF,
        calendar: Calendar,
        delegate: CalendarViewDelegate
    ) {
        val params = drawer.params
        val height = params.timeTextHeight + if (isShowingEvents()) params.moonMarginSize else 0
        val cx = rect.centerX()
        when {
            calendar.isToday() -> {
                canvas.drawCircle(
                    cx,
                    rect.top + (eventOffset + dotSpacing + height) / 2f,
                    height / 2f + dotPadding,
                    params.borderPaint
                )
            }

            calendar.isSelected() -> {
                // The shared border paint colour is saved and restored so the translucent
                // selection fill does not leak into other drawing.
                val color = params.borderPaint.color
                params.borderPaint.color = ColorUtils.withAlpha(color, 30)
                canvas.drawCircle(
                    cx,
                    rect.top + (eventOffset + dotSpacing + height) / 2f,
                    height / 2f + dotPadding,
                    params.borderPaint
                )
                params.borderPaint.color = color
            }
        }
        // The day number is centred vertically within timeTextHeight below the event offset.
        val baseline = rect.top + eventOffset + params.bottomTextAscent + params.timeTextHeight / 2f
        params.bottomTextPaint.color = getDateColor(delegate, calendar)
        canvas.drawText(calendar.day.toString(), cx, baseline, params.bottomTextPaint)

        if (isShowingEvents()) {
            // The alternate date line is drawn only when an alternate calendar is enabled and a
            // calendar type is selected.
            val baseline = rect.top + eventOffset + params.timeTextHeight + params.textBaseline + params.moonMarginSize / 4f
            params.bottomTextPaintAlt.color = getSubTextColor(delegate, calendar)
            canvas.drawText(calendar.alternateDateText, cx, baseline, params.bottomTextPaintAlt)
        }
        if (calendar.hasEventColors()) {
            val gap = cellSize * dotScale
            val rowGap = gap

            val rectWidth = rect.width()
            val maxPerRow = getColumnIndex(rectWidth, dotScale)

            // ✅ Lấy danh sách màu sự kiện
            val colorList = calendar.eventColors
            val totalDots = colorList.size
            if (totalDots > 0) {
                // At most two rows of dots are drawn; colours beyond 2 * maxPerRow are dropped.
                val rowTopCount = minOf(totalDots, maxPerRow)
                val rowBottomCount = if (totalDots > maxPerRow) minOf(totalDots - maxPerRow, maxPerRow) else 0

                // ✅ Tính tọa độ và kích thước hành
                val rowY = rect.top + viewHeight - cellSize / 2f - DensityUtils.dpToPxInt(2)
                val rowTopY = rowY - cellSize - rowGap

                // Row width is n dots plus n - 1 gaps, so each row is centred inside the cell.
                val rowTopWidth = rowTopCount * cellSize + (rowTopCount - 1) * gap
                val rowTopStartX = rect.left + (rectWidth - rowTopWidth) / 2f

                val rowBottomWidth = rowBottomCount * cellSize + (rowBottomCount - 1) * gap
                val rowBottomStartX = rect.left + (rectWidth - rowBottomWidth) / 2f

                // ✅ Dòng trên
                for (i in 0 until rowTopCount) {
                    paint.color = colorList[i]
                    val cx = rowTopStartX + i * cellSize + i * gap + cellSize / 2f
                    canvas.drawCircle(cx, rowTopY, cellSize / 2f, paint)
                }

                // ✅ Dòng dưới
                for (i in 0 until rowBottomCount) {
                    paint.color = colorList[rowTopCount + i]
                    val cx = rowBottomStartX + i * cellSize + i * gap + cellSize / 2f
                    canvas.drawCircle(cx, rowY, cellSize / 2f, paint)
                }
            }
        }
    }

    fun isShowingEvents(): Boolean {
        // calendarType 0 is treated as no alternate calendar.
        return delegate?.isShowAlternateCalendar() == true && AlternateCalendarFormatter.getCalendarType() > 0
    }

    fun initDays(year: Int, month: Int, day: Int, delegate: CalendarViewDelegate) {
        for ((i, calendar) in days.withIndex()) {
            // Day offset from the given date, consumed month by month
            var offset = i
            var currentYear = year
            var currentMonth = month
            var currentDay: Int
            when {
                offset == 0 -> {
                    currentDay = day
                }

                offset > 0 -> {
                    var totalDays = CalendarMonthUtils.getMonthDays(year, month)
                    var dayOfMonth = day
                    // Walks forward month by month: each pass consumes the days left in the
                    // current month plus one to land on day 1 of the next. Example: day 30 of a
                    // 31-day month with offset 3 consumes 2, giving day 1 of next month, then
                    // currentDay = 1 + 1 = 2.
                    while (offset > totalDays - dayOfMonth) {
                        offset -= totalDays - dayOfMonth + 1
                        currentMonth++
                        if (currentMonth < 0) {
                            currentYear = currentYear - abs(currentMonth) / 12 - 1
                            currentMonth = currentMonth % 12 + 12
                        } else if (currentMonth >= 12) {
                            currentYear += currentMonth / 12
                            currentMonth %= 12
                        }
                        totalDays = CalendarMonthUtils.getMonthDays(currentYear, currentMonth)
                        dayOfMonth = 1
                    }
                    currentDay = dayOfMonth + offset
                }

                else -> {
                    currentDay = day + offset
                    if (currentDay <= 0) {
                        var totalDays = day
                        // Steps backward a month at a time; totalDays starts as the given day so
                        // the first pass only crosses into the previous month. Example: day 2,
                        // offset -3 gives offset -1 after one pass, and currentDay = -1 + previous
                        // month length, i.e. the second-to-last day of that month.
                        while (abs(offset) >= totalDays) {
                            offset += totalDays
                            currentMonth--
                            if (currentMonth < 0) {
                                currentYear = currentYear - abs(currentMonth) / 12 - 1
                                currentMonth = currentMonth % 12 + 12
                            } else if (currentMonth >= 12) {
                                currentYear += currentMonth / 12
                                currentMonth %= 12
                            }
                            totalDays = CalendarMonthUtils.getMonthDays(currentYear, currentMonth)
                        }
                        // Offset is negative or zero here, so this counts back from the end of the
                        // reached month.
                        currentDay = offset + totalDays
                    }
                }
            }
            CalendarViewBase.initDay(calendar, currentYear, currentMonth, currentDay, delegate)
        }
        // startDay and endDay take copies of the first and last cell so later changes to days do
        // not alter them.
        startDay.copyFrom(days[0])
        endDay.copyFrom(days[dayCount - 1])
    }

    override fun onPressed(scrollX: Int, scrollY: Int) {}
    override fun onLongPressed(x: Int, y: Int): Boolean = false
    override fun onItemSelected(mNewPosition: Int) {}

    override fun drawItem(canvas: Canvas, count: Int) {
        // Drawing is skipped until the view has a height, since the row height would otherwise be
        // zero or negative.
        if (viewHeight <= 0) return
        val delegate = delegate ?: return
        val params = calendarDrawer.params
        val rowY = topPadding
        val columnWidth = viewWidth / dayCount.toFloat()
        // Space below the weekday header row is split among the day rows.
        val rowHeight = viewHeight - textHeight - rowY

        var left = 0f
        val top = rowY
        for (day in delegate.getWeekDayNames()) {
            params.rectFTemp.set(left, top, left + columnWidth, top + textHeight)
            params.dateTextPaintAlt.color = params.accentColorA
            calendarDrawer.drawTextInRect(params.context, canvas, params.rectFTemp, day, params.dateTextPaintAlt)
            left += columnWidth
        }
        val cellTop = top + textHeight
        // cellRects holds exactly dayCount entries, so row is always 0 and each rect spans one
        // column.
        for ((index, rect) in cellRects.withIndex()) {
            val col = index % dayCount
            val row = index / dayCount

            rect.set(
                col * columnWidth,
                cellTop + row * rowHeight,
                (col + 1) * columnWidth,
                cellTop + (row + 1) * rowHeight
            )
        }

        for (day in 0 until dayCount) {
            val date = days[day]
            date.setCellPosition(0, day)
            drawDay(calendarDrawer, canvas, cellRects[day], date, delegate)
        }
    }

    override fun layoutItem(w: Int, h: Int, oldW: Int, oldH: Int) {
        viewHeight = h
        contentHeight = oldW
        val params = calendarDrawer.params
        viewWidth = w
        contentWidth = oldW
    }

    override fun setDelegate(delegate: CalendarViewDelegate) {
        super.setDelegate(delegate)
    }
}
