package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import android.graphics.RectF
import android.text.TextPaint
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.ConfigUtils
import intent.DensityUtils
import kotlin.math.min

class YearPageDrawer(private val calendarPageYear: YearDrawer) : CalendarPageRenderer(
    calendarPageYear,
    if (ConfigUtils.isTablet(calendarPageYear.context.resources.configuration)
        && ConfigUtils.isLandscape(calendarPageYear.context.resources.configuration)
    ) 4 else 3,
    if (ConfigUtils.isTablet(calendarPageYear.context.resources.configuration)
        && ConfigUtils.isLandscape(calendarPageYear.context.resources.configuration)
    ) 3 else 4
) {

    private val tempRect = RectF()
    private val dayTextPaint = TextPaint()
    private val weekNameTextPaint = TextPaint()
    private val lunarTextPaint = TextPaint()
    private var cellGap = 0f
    private var textScale = 1f

    private val topPadding = DensityUtils.dp(1f)
    private val minHorizontalPadding = DensityUtils.dp(4f)
    private val dayMarginTop = DensityUtils.dp(2f)
    private val lunarMarginTop = DensityUtils.dp(2f)
    private val weekNameMarginTop = DensityUtils.dp(2f)
    private val markerPadding = DensityUtils.dp(2f)
    private val markerMarginTop = DensityUtils.dp(2f)
    private val markerMarginBottom = DensityUtils.dp(2f)
    private val stickerSize = DensityUtils.dp(12f)
    private val cellInnerPadding = DensityUtils.dp(2f)

    override fun updateSelection() {
    }

    override fun drawPage(canvas: Canvas, calendar: Calendar) {
        drawYearPage(calendarPageYear, canvas, calendar)
    }

    fun drawYearPage(
        pager: YearDrawer,
        canvas: Canvas,
        calendar: Calendar
    ) {
        // Nothing is drawn before layout assigns a size, which also avoids zero-sized cells and
        // divisions by zero below.
        if (pager.width <= 0 || pager.height <= 0) return
        val delegate = pager.delegate ?: return
        val style = pager.calendarDrawer.params
        val cellWidth = pager.width.toFloat() / columnCount.toFloat()
        val cellHeight = pager.height.toFloat() / rowCount.toFloat()
        dayTextPaint.set(style.bottomTextPaintMain)
        weekNameTextPaint.set(style.bottomTextPaintAlt2)
        lunarTextPaint.set(style.bottomTextPaintThird)

        // The outer gap is capped at a sixth of the cell width; with a 60px cell it is at most
        // 10px even when stickerSize is larger.
        cellGap = stickerSize.coerceAtMost(cellWidth / 6f)
        // Outer columns get a full gap and inner ones half on each side, so 1.5 gaps are reserved
        // per cell on average; drawMonthCell recomputes width from the actual per-column gaps.
        val contentWidth = cellWidth - cellGap * 1.5f
        // weekFlags[5] adds a leading column for the per-row labels, so day cells shrink to make
        // room.
        val columns = if (delegate.weekFlags[5]) pager.columnCount + 1 else pager.columnCount
        val maxCellSize = (contentWidth / columns.toFloat()).coerceAtMost(DensityUtils.dp(28f))

        val maxWeekTextLength = delegate.weekNames.maxOf { dayTextPaint.measureText(it) }
        val maxWeekNameTextLength = delegate.weekNamesShort.maxOf { weekNameTextPaint.measureText(it) }
        // Week labels run 1..53, so the widest of those strings bounds the leading column width.
        val maxWeekNumberTextLength = (1..53).maxOf { lunarTextPaint.measureText(it.toString()) }
        val maxScaleY = maxCellSize / (maxOf(maxWeekNameTextLength, maxWeekNumberTextLength) + markerPadding)
        // Text never grows beyond its style size; it only shrinks to fit the month title across
        // the row or the header and week labels into one day cell.
        val maxTextScale = min(1f,  min((columns * maxCellSize - minHorizontalPadding.coerceAtMost(contentWidth / 4f)) / maxWeekTextLength, maxScaleY))

        val weekNameHeight = topPadding +
                dayMarginTop +
                lunarMarginTop +
                weekNameMarginTop +
                (markerMarginTop + markerMarginBottom) * pager.rowCount +
                cellInnerPadding * 2f
        val textContentHeight = dayTextPaint.textHeight() +
                weekNameTextPaint.textHeight() +
                lunarTextPaint.textHeight() * pager.rowCount
        // The fit splits scaling between text size and the fixed margins; textScale is kept for
        // the margin terms in drawMonthCell, which multiplies every dp spacing by it.
        val fit = YearContentFitter.fit(cellHeight, textContentHeight, weekNameHeight, maxTextScale)
        // The paints are reset from the style on every page draw above, so this multiplication
        // does not compound across redraws.
        dayTextPaint.textSize *= fit.textScale
        weekNameTextPaint.textSize *= fit.textScale
        lunarTextPaint.textSize *= fit.textScale
        textScale = fit.spacingScale

        // cellRects is filled in reading order, so index % columnCount is the horizontal slot and
        // index / columnCount the vertical one; the names row and col are swapped relative to what
        // they hold.
        pager.cellRects.forEachIndexed { index, cellRect ->
            val row = index % columnCount
            val col = index / columnCount
            cellRect.left = cellWidth * row
            cellRect.right = cellRect.left + cellWidth
            cellRect.top = cellHeight * col
            cellRect.bottom = cellRect.top + cellHeight
        }

        for (week in 0 until rowCount) {
            for (column in 0 until columnCount) {
                val startGap = if (column == 0) cellGap else cellGap / 2f
                val endGap = if (column == columnCount - 1) cellGap else cellGap / 2f
                drawMonthCell(
                    pager,
                    canvas,
                    startGap,
                    endGap,
                    calendar.year,
                    columnCount * week + column,
                    pager.cellRects[columnCount * week + column],
                    delegate
                )
            }
        }
    }

    fun drawMonthCell(
        pager: YearDrawer,
        canvas: Canvas,
        leftGap: Float,
        rightGap: Float,
        year: Int,
        month: Int,
        cellRect: RectF,
        delegate: CalendarViewDelegate
    ) {
        val style = pager.calendarDrawer.params
        val weekPaint = dayTextPaint
        val weekNameTextPaint = weekNameTextPaint
        val lunarTextPaint = lunarTextPaint

        val weekPaintHeight = weekPaint.textHeight()
        val weekNameTextPaintHeight = weekNameTextPaint.textHeight()
        val lunarTextPaintHeight = lunarTextPaint.textHeight()

        val weekPaintBaseline = weekPaint.baselineOffset()
        val weekNameTextPaintBaseline = weekNameTextPaint.baselineOffset()
        val lunarTextPaintBaseline = lunarTextPaint.baselineOffset()
        val hasNext = delegate.weekFlags[5]
        val contentWidth = cellRect.width() - leftGap - rightGap
        val maxCellSize = (
            contentWidth / (if (hasNext) pager.columnCount + 1 else pager.columnCount)
        ).coerceAtMost(DensityUtils.dp(28f))
        val displayedColumnCount = if (hasNext) pager.columnCount + 1 else pager.columnCount
        val displayedWidth = maxCellSize * displayedColumnCount
        // The day grid is centred inside the space left between the two gaps; it is not centred on
        // the whole cell.
        val startX = leftGap + cellRect.left + (cellRect.width() - leftGap - rightGap - displayedWidth) / 2f
        val rowHeight = (markerMarginTop + markerMarginBottom) * textScale + lunarTextPaintHeight
        // Leftover height is split evenly above and below the content; coerceAtLeast(0) pins
        // content to the top when it overflows instead of shifting it upward.
        val top = cellRect.top +
                ((cellRect.height() - topPadding * textScale -
                        (weekPaintHeight + dayMarginTop * textScale) -
                        (weekNameTextPaintHeight + (lunarMarginTop + weekNameMarginTop) * textScale) -
                        (lunarTextPaintHeight + (markerMarginTop + markerMarginBottom) * textScale) * pager.rowCount) / 2f).coerceAtLeast(0f) +
                topPadding * textScale
        val isSameMonth = delegate.selectedCalendar.isSameMonth(year, month + 1)
        weekPaint.color = if (isSameMonth) style.borderPaint.color else delegate.defaultColor
        canvas.drawText(
            delegate.weekNames[month],
            startX + minHorizontalPadding.coerceAtMost(contentWidth / 4f),
            top + weekPaintHeight / 2f + weekPaintBaseline,
            weekPaint
        )

        // tempRect is shared scratch state: the header rows set its top here and gridTop below
        // reads it after the loop.
        tempRect.top = top + weekPaintHeight + dayMarginTop * textScale + lunarMarginTop * textScale
        delegate.weekNamesShort.forEachIndexed { indexShort, weekNameShort ->
            tempRect.left = startX + (indexShort + (if (hasNext) 1 else 0)) * maxCellSize
            tempRect.right = tempRect.left + maxCellSize
            tempRect.bottom = tempRect.top + weekNameTextPaintHeight
            weekNameTextPaint.color = if (isSameMonth) {
                // Weekday number of this header column for the configured first day of week
                val isFirstDay = delegate.selectedCalendar.weekday == when (delegate.firstDayOfWeek) {
                    // With firstDayOfWeek 2, header columns 0..5 map to weekdays 2..7 and column 6
                    // wraps to 1; for example indexShort 6 gives 1.
                    2 -> if (indexShort > 5) 1 else (indexShort + 2)
                    // With firstDayOfWeek 7, column 0 maps to 7 and columns 1..6 map to weekdays
                    // 1..6.
                    7 -> if (indexShort == 0) 7 else indexShort
                    else -> indexShort + 1
                }
                if (isFirstDay) {
                    style.borderPaint.color
                } else {
                    // Column 0 always gets weekendColor regardless of firstDayOfWeek, so it is the
                    // first displayed column rather than a fixed weekday.
                    if (indexShort == 0) {
                        delegate.weekendColor
                    } else {
                        delegate.weekdayColor
                    }
                }
            } else {
                if (indexShort == 0) {
                    delegate.weekendColor
                } else {
                    delegate.weekdayColor
                }
            }
            canvas.drawText(
                weekNameShort,
                tempRect.centerX(),
                tempRect.centerY() + weekNameTextPaintBaseline,
                weekNameTextPaint
            )
        }

        val gridTop = tempRect.top + weekNameTextPaintHeight + weekNameMarginTop * textScale
        if (hasNext) {
            repeat(pager.rowCount) { row ->
                tempRect.top = gridTop + rowHeight * row
                tempRect.left = startX
                tempRect.right = startX + maxCellSize
                tempRect.bottom = tempRect.top + rowHeight
                // Each month owns rowCount * columnCount consecutive entries in dayCalendars; this
                // reads the first day of the given row, which supplies the lunarText shown in the
                // extra leading column.
                val calendar = pager.dayCalendars[row * pager.columnCount + month * pager.rowCount * pager.columnCount]
                // Row 0 is always labelled even when its first day belongs to the previous month,
                // because the first week of a month usually starts outside it.
                if (row == 0 || calendar.isSameMonth(year, month + 1)) {
                    lunarTextPaint.color = style.textColorB
                    val lunarTextY = tempRect.centerY() + lunarTextPaintBaseline
                    canvas.drawText(calendar.lunarText, tempRect.centerX(), lunarTextY, lunarTextPaint)
                }
            }
        }
        val start = startX + if (hasNext) maxCellSize else 0f
        // The marker circle hugs the text plus padding but never exceeds half the row height or
        // half the cell width, so adjacent markers do not overlap.
        val circleRadius = min(lunarTextPaintHeight / 2f + markerPadding * textScale, min(rowHeight / 2f, maxCellSize / 2f))
        for (row in 0 until pager.rowCount) {
            for (day in 0 until pager.columnCount) {
                tempRect.top = gridTop + rowHeight * row
                tempRect.left = start + maxCellSize * day
                tempRect.right = tempRect.left + maxCellSize
                tempRect.bottom = tempRect.top + rowHeight

                // Same month block layout as above: month offset plus row * columnCount plus day,
                // so dayCalendars must hold at least 12 * rowCount * columnCount entries.
                val calendar = pager.dayCalendars[row * pager.columnCount + month * pager.rowCount * pager.columnCount + day]
                if (calendar.isSameMonth(year, month + 1)) {
                    val stickerPath = calendar.stickerPath

                    val cx = tempRect.centerX()
                    val cy = tempRect.centerY()
                    if (stickerPath != null) {
                        // The sticker is requested at the circle's diameter in pixels and replaces
                        // both the day number and the today circle.
                        val stickerDrawable = StickerManager.getStickerDrawable(stickerPath, (circleRadius * 2).toInt())
                        if (stickerDrawable != null) {
                            stickerDrawable.setBounds(
                                (cx - circleRadius).toInt(),
                                (cy - circleRadius).toInt(),
                                (cx + circleRadius).toInt(),
                                (cy + circleRadius).toInt()
                            )
                            stickerDrawable.draw(canvas)
                        }
                    } else {
                        // setIndex is applied only on the non-sticker path, just before
                        // isCurrentDay and the colour lookup read the calendar.
                        calendar.setIndex(row, day)
                        if (calendar.isCurrentDay) {
                            canvas.drawCircle(
                                cx,
                                cy,
                                circleRadius,
                                style.borderPaint
                            )
                        }
                        val lunarTextY = tempRect.centerY() + lunarTextPaintBaseline
                        // day == 0 marks the first displayed column as weekend, matching the
                        // header colouring above.
                        lunarTextPaint.color = getTextColor(delegate, calendar, day == 0)
                        canvas.drawText(calendar.getDayText(), cx, lunarTextY, lunarTextPaint)
                    }
                }
            }
        }
    }

    fun getTextColor(delegate: CalendarViewDelegate, calendar: Calendar, isWeekend: Boolean): Int {
        return when {
            calendar.isCurrentDay -> delegate.todayTextColor
            isWeekend -> delegate.weekendColor
            else -> delegate.otherTextColor
        }
    }
}
