package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.SharedPrefUtils

class MonthWeekPainter(
    val calendarPageMonth: CalendarPageMonth,
) : CalendarPageRenderer(calendarPageMonth, 7, 6) {
    var eventAreaHeight: Int = 0
    val weekLabel: String = "WK"
    var todayColumn = -1
    var drawnEventKeys = HashSet<String>()

    override fun drawPage(canvas: Canvas, calendarFirst: Calendar) {
        drawPage(calendarPageMonth, canvas)
    }

    override fun drawHeader(canvas: Canvas): Int {
        return drawWeekHeader(calendarPageMonth, canvas)
    }

    override fun updateSelection() {
        todayColumn = -1
        // Only the first cell marked today counts. Its column, from 0 to 6, tints the header
        // label. If no cell in the page is today, this stays -1.
        for (i in calendarPageMonth.dayCells.indices) {
            val cellCalendar = calendarPageMonth.dayCells[i]
            if (cellCalendar.isToday) {
                todayColumn = i % columnCount
                break
            }
        }
    }

    private fun drawPage(page: CalendarPageMonth, canvas: Canvas) {
        val width = page.width
        val height = page.height
        // With no height, the cell height and event area would be zero or negative, so nothing is
        // drawn.
        if (height <= 0) return
        val delegate = page.delegate ?: return
        val params = page.calendarDrawer.params
        val headerSize = params.headerSize.toFloat() + params.headerTopPadding
        val showWeekNumber = delegate.displayFlags[3]
        val weekWidth = if (showWeekNumber) params.weekWidth else 0
        val drawWidth = width - weekWidth
        // For example, a width of 1080 with a week column of 80 leaves 1000, which gives cells
        // about 142.86 wide. Float division keeps the rounding error from piling up across
        // columns.
        val cellWidth = (drawWidth).toFloat() / columnCount
        val cellHeight = (height - params.headerSize - params.headerTopPadding).toFloat() / rowCount
        // The event area is the cell height minus the date row. The top padding is also taken away
        // only when a secondary row or lunar text is shown, and the stroke width only when
        // isShowFlag is off.
        eventAreaHeight = (cellHeight -
            (params.topHeight + (if (!showsSecondaryRow() && !hasLunarText()) 0f else params.topPadding)) -
            (if (params.isShowFlag) 0f else params.strokeWidthA.toFloat())).toInt()
        val weekends = if (delegate.isWeekNumberEnabled() && SharedPrefUtils.isWeekendDaysSet()) {
            SharedPrefUtils.getWeekendDays()
        } else {
            null
        }
        // 本地化顺序
        val weekdayOrder = localWeekdays()
        // 先绘制周末背景色
        for (i in 0 until 7) {
            // Weekend days are matched by the string form of the localized weekday. When weekends
            // is null, no column gets the alternate background.
            val isWeekend = weekends?.contains(weekdayOrder[i].toString()) == true
            if (isWeekend) {
                params.rectFTemp.set(
                    (weekWidth + i * cellWidth),
                    headerSize,
                    (weekWidth + (i + 1) * cellWidth),
                    height + headerSize
                )
                canvas.drawRect(params.rectFTemp, params.fillPaintAlt)
            }
        }
        page.cellRects.forEachIndexed { index, rect ->
            val column = index % columnCount
            val row = index / columnCount
            rect.set(
                (weekWidth + column * cellWidth),
                row * cellHeight + headerSize,
                (weekWidth + (column + 1) * cellWidth),
                (row + 1) * cellHeight + headerSize
            )
        }
        // The inclusive range draws rowCount + 1 lines, so the bottom border is drawn as well as
        // the top one.
        for (rowIndex in 0..rowCount) {
            val y = rowIndex * cellHeight + headerSize
            canvas.drawLine(
                0f,
                y,
                page.right.toFloat(),
                y,
                params.strokePaint
            )
        }
        var x = weekWidth.toFloat()
        // The inclusive range gives columnCount + 1 vertical lines, so both outer edges of the
        // grid are drawn.
        for (colIndex in 0..columnCount) {
            canvas.drawLine(
                x,
                headerSize,
                x,
                headerSize + cellHeight * rowCount,
                params.strokePaint
            )
            x += cellWidth
        }
        if (showWeekNumber) {
            // Both texts are centred on the week column, at weekWidth / 2.
            params.labelPaint.textAlign = Paint.Align.CENTER
            params.bottomPaintSmall.textAlign = Paint.Align.CENTER
            for (i in 0 until rowCount) {
                // Index columnCount * i + 6 is the last cell of row i, so the week number shown
                // for a row comes from its final day.
                val dayCalendar = page.dayCells[columnCount * i + 6]
                val centerY = i * cellHeight + cellHeight / 2f
                val weekNumberAscent =
                    params.labelPaint.textSize / 2f
                val weekNumberDescent =
                    params.labelPaint.textSize / 2f
                // 绘制"WK"标签
                canvas.drawText(
                    weekLabel,
                    params.weekWidth / 2f,
                    centerY - weekNumberAscent + headerSize,
                    params.labelPaint
                )
                // 绘制周数字
                canvas.drawText(
                    dayCalendar.getWeek().toString(),
                    params.weekWidth / 2f,
                    headerSize + (centerY + weekNumberDescent),
                    params.bottomPaintSmall
                )
            }
        }
        // Old click targets are dropped before any events are drawn, so no target from an earlier
        // frame outlives this one.
        for (rowIndex in 0 until rowCount) {
            // Line indexes go back to -1 and drawn keys are cleared once per row. This means an
            // event spanning several days is laid out again in each row it reaches.
            resetRowLineIndex(page, rowIndex)
            drawnEventKeys.clear()
            for (columnIndex in 0 until columnCount) {
                val dayCalendar = page.dayCells[columnCount * rowIndex + columnIndex]
                // This rewrites the cell's own event list in place: only EventBean items and
                // TaskBean items that are not done stay. Both passes below, and later redraws, see
                // only the reduced list.
                if (page.calendarDrawer.params.isHideCompletedTasks && dayCalendar.events.isNotEmpty()) {
                    // 只保留日程和未完成的任务
                    val list = ArrayList(dayCalendar.events.filter {
                        val data = it.eventData
                        data is EventBean || (data is TaskBean && !data.isEventDone())
                    })
                    dayCalendar.events.clear()
                    dayCalendar.events.addAll(list)
                }
                page.calendarDrawer.layoutAllDayLines(
                    dayCalendar.events,
                    columnCount
                )
            }
            // Line indexes are set back to -1 after the layout pass, so the drawing pass starts
            // from the same state the layout pass did.
            resetRowLineIndex(page, rowIndex)
            for (columnIndex in 0 until columnCount) {
                val dayCalendar =
                    page.dayCells[columnCount * rowIndex + columnIndex]
                // The position is stored before drawing, so the cell knows its row and column
                // while it is painted.
                dayCalendar.setPosition(rowIndex, columnIndex)
                drawDayCell(
                    page.calendarDrawer,
                    canvas,
                    page.cellRects[(columnCount * rowIndex + columnIndex)],
                    dayCalendar,
                    delegate,
                    weekWidth
                )
            }
        }
    }

    fun resetRowLineIndex(page: CalendarPageMonth, rowIndex: Int) {
        for (columnIndex in 0 until columnCount) {
            val dayCalendar = page.dayCells[columnCount * rowIndex + columnIndex]
            for (event in dayCalendar.events) {
                event.eventData.lineIndex = -1
            }
        }
    }

    fun drawDayCell(
        drawer: CalendarEventDrawer,
        canvas: Canvas,
        cellRect: RectF,
        cell: Calendar,
        delegate: CalendarViewDelegate,
        weekWidth: Int
    ) {
        val cellTop = cellRect.top
        val params = calendarPageMonth.calendarDrawer.params
        val hasSticker = cell.stickerName != null
        val isSelected =
            params.isShowFlag && delegate.isHighlighted(cell)
        if (isSelected) {
            // 画选中框
            canvas.drawRect(cellRect, params.selectPaint)
        }
        var contentY: Float
        if (params.isShowFlag) {
            val cellHeight = params.topHeight.toFloat()
            val contentTop = cellRect.top + params.topHeight / 2f
            val contentLeft = cellRect.left + params.topHeight / 2f

            // 今日底色
            if (cell.isToday) {
                canvas.drawRect(
                    cellRect.left,
                    cellRect.top,
                    cellRect.right,
                    cellRect.top + cellHeight,
                    params.borderPaint
                )
            }
            // 选中边框
            if (isSelected) {
                // The rectangle is inset by half the stroke width, so the border stays fully
                // inside the cell.
                val strokeWidth = params.strokePaintAlt.strokeWidth / 2f
                params.rectFTemp.set(
                    cellRect.left + strokeWidth,
                    cellRect.top + strokeWidth,
                    cellRect.right - strokeWidth,
                    cellRect.bottom - strokeWidth
                )
                canvas.drawRect(params.rectFTemp, params.strokePaintAlt)
            }
            params.bottomTextPaint.color = getDayTextColor(delegate, cell)
            canvas.drawText(
                cell.day.toString(),
                contentLeft,
                contentTop + params.bottomTextAscent,
                params.bottomTextPaint
            )
            if (hasLunarText()) {
                val lunarText = cell.lunarText
                val dayWidth = params.bottomTextPaint.measureText(cell.day.toString()) / 2f
                val lunarWidth = params.bottomTextPaintAlt.measureText(lunarText) / 2f
                // The lunar x position is the day number's left start plus half the day width, a
                // gap of four strokeWidthC, and half the lunar width. This places the lunar text
                // just to the right of the day number.
                val lunarX = cellRect.left + params.topHeight / 2f + dayWidth + params.strokeWidthC * 4 + lunarWidth
                params.bottomTextPaintAlt.color = getLunarTextColor(delegate, cell)
                canvas.drawText(
                    lunarText,
                    lunarX,
                    contentTop + params.textBaseline,
                    params.bottomTextPaintAlt
                )
            }
            var stickerRight: Float
            // The sticker is 75% of the date row. For example, a topHeight of 40 gives a 30
            // sticker with 5 free above and below it.
            val stickerSize = (cellHeight * 0.75f).toInt()
            val stickerTop = (cellRect.top + (cellHeight - stickerSize) / 2f).toInt()
            stickerRight = cellRect.right - params.strokeWidthB
            if (cell.hasMoon()) {
                val moonData = cell.moonData
                if (moonData != null) {
                    params.rectFTemp.set(
                        stickerRight - stickerSize,
                        cellRect.top + (cellHeight - stickerSize) / 2f,
                        stickerRight,
                        cellRect.top + (cellHeight - stickerSize) / 2f + stickerSize
                    )
                    with(params) {
                        params.drawMoon(
                            canvas,
                            moonData,
                            params.rectFTemp
                        )
                    }
                    // The sticker slot moves left past the moon and a gap of twice strokeWidthB,
                    // so the two icons never overlap.
                    stickerRight -= (params.strokeWidthB * 2 + stickerSize).toFloat()
                }
            }
            if (hasSticker) {
                val stickerDrawable = StickerManager.getStickerDrawable(
                    cell.stickerName!!, stickerSize
                )
                if (stickerDrawable != null) {
                    stickerDrawable.setBounds(
                        (stickerRight - stickerSize - params.strokeWidthB).toInt(),
                        stickerTop,
                        (stickerRight - params.strokeWidthB).toInt(),
                        stickerTop + stickerSize
                    )
                    stickerDrawable.draw(canvas)
                }
            }
            contentY = cellTop + cellHeight
        } else {
            // When a sticker is present, the day number is centered in the left half of the cell,
            // leaving room for the sticker on the right.
            val dayCenterX = cellRect.left + cellRect.width() / 2f / (if (hasSticker) 2f else 1f)
            // The number row sits two strokeWidthA below the cell top, which clears the grid line.
            val numberTop = cellTop + params.strokeWidthA + params.strokeWidthA
            if (cell.isToday) {
                canvas.drawRect(
                    cellRect.left,
                    numberTop,
                    cellRect.right,
                    params.topHeight + numberTop,
                    params.borderPaint
                )
            }
            val baseline =
                params.topHeight / 2f + numberTop + params.bottomTextAscent
            val dayText = cell.day.toString()
            params.bottomTextPaint.color = getDayTextColor(delegate, cell)
            canvas.drawText(dayText, dayCenterX, baseline, params.bottomTextPaint)
            if (hasSticker) {
                val stickerDrawable = StickerManager.getStickerDrawable(
                    cell.stickerName!!, params.topHeight.toInt()
                )
                if (stickerDrawable != null) {
                    stickerDrawable.setBounds(
                        (cellRect.right - params.topHeight - 1).toInt(),
                        cellRect.top.toInt(),
                        cellRect.right.toInt() - 1,
                        (cellRect.top + params.topHeight).toInt()
                    )
                    stickerDrawable.draw(canvas)
                }
            }
            contentY = numberTop + params.topHeight
            // Lunar text with a moon is drawn as one row, lunar text alone is centered, and a moon
            // alone is drawn in the same slot. Each case moves contentY down by one topPadding.
            if (hasLunarText() && cell.hasMoon()) {
                params.bottomTextPaintAlt.color =
                    getLunarTextColor(delegate, cell)
                params.rectFTemp.set(
                    cellRect.left,
                    contentY,
                    cellRect.right,
                    params.topPadding + contentY
                )
                with(params) {
                    params.drawTextAndMoon(
                        canvas,
                        cell.moonData,
                        cell.lunarText,
                        params.bottomTextPaintAlt,
                        params.rectFTemp
                    )
                }
                contentY += params.topPadding
            } else if (hasLunarText()) {
                val lunarText = cell.lunarText
                params.bottomTextPaintAlt.color =
                    getLunarTextColor(delegate, cell)
                canvas.drawText(
                    lunarText,
                    cellRect.left + cellRect.width() / 2f,
                    params.topPadding / 2f + contentY + params.textBaseline - params.strokeWidthA,
                    params.bottomTextPaintAlt
                )
                contentY += params.topPadding
            } else if (cell.hasMoon()) {
                val moonData = cell.moonData
                if (moonData != null) {
                    params.rectFTemp.set(
                        cellRect.left,
                        contentY,
                        cellRect.right,
                        params.topPadding + contentY
                    )
                    with(params) {
                        params.drawMoon(
                            canvas,
                            moonData,
                            params.rectFTemp
                        )
                    }
                }
                // The slot is reserved even when moonData is null, so the events start at the same
                // height in every cell that has a moon.
                contentY += params.topPadding
            }
        }
        // contentY is where this cell's events begin, just below whatever the date area has drawn.
        drawer.drawDayEventsOverflow(
            canvas,
            contentY.toInt(),
            cell.events,
            cellRect.width().toInt(),
            eventAreaHeight,
            cellRect.left,
            null,
            1f
        )
    }

    fun drawWeekHeader(
        pageMonth: CalendarPageMonth,
        canvas: Canvas
    ): Int {
        val width = pageMonth.width
        val height = pageMonth.height
        if (height <= 0) return 0
        val delegate = pageMonth.delegate ?: return 0
        val params = pageMonth.calendarDrawer.params
        val headerSize = params.headerSize.toFloat()
        val showWeekNumber = delegate.displayFlags[3]
        val weekWidth = if (showWeekNumber) params.weekWidth else 0
        val drawWidth = width - weekWidth
        val cellWidth = drawWidth.toFloat() / columnCount
        // This writes the same field that drawPage writes, with a different height base. Whichever
        // of the two runs last sets the value the event drawing uses.
        eventAreaHeight = ((height - params.headerTopPadding).toFloat() / rowCount -
            (params.topHeight + (if (!showsSecondaryRow() && !hasLunarText()) 0f else params.topPadding)) -
            (if (params.isShowFlag) 0f else params.strokeWidthA.toFloat())).toInt()
        if (params.isShowFlag) {
            params.rectFTemp.set(
                0f, 0f, pageMonth.width.toFloat(), params.headerTopPadding + headerSize
            )
            // A new Paint is made on every header draw, filled with the compact color, to cover
            // the whole header band.
            val stripePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            stripePaint.color = params.fillPaintAlt.color
            stripePaint.style =
                Paint.Style.FILL
            canvas.drawRect(params.rectFTemp, stripePaint)
        }
        var cellX = weekWidth.toFloat()
        val weekdayOrder = weekdaysFrom(delegate.weekdayOrder)
        delegate.dayLabels.forEachIndexed { index, dayLabel ->
            params.rectFTemp.set(
                cellX,
                headerSize,
                cellX + cellWidth,
                params.headerTopPadding + headerSize
            )
            // The header column for today uses the primary color. The other columns use their
            // weekday color, falling back to accentColorA.
            params.dateTextPaintAlt.color =
                if (todayColumn == index) {
                    params.primaryColor
                } else {
                    delegate.getDayColor(
                        weekdayOrder[index]
                    ) ?: params.accentColorA
                }
            pageMonth.calendarDrawer.drawTextLabel(
                params.context,
                canvas,
                params.rectFTemp,
                dayLabel,
                params.dateTextPaintAlt
            )
            cellX += cellWidth
        }
        // The value returned is the full header height, the label row plus the top padding.
        return (headerSize + params.headerTopPadding).toInt()
    }

    /**
     * Color priority: today first, then the theme color for the cell, then the current-month and
     * other-month defaults.
     */
    fun getDayTextColor(delegate: CalendarViewDelegate, cell: Calendar): Int {
        if (cell.isToday) return delegate.highlightColor
        val themeColor =
            delegate.getDayColor(cell.colorKey, cell.isCurrentMonth)
        if (themeColor != null) return themeColor
        return if (cell.isCurrentMonth) delegate.weekendColor else delegate.normalColor
    }

    /**
     * Today skips the theme lookup and always gets one of the two default lunar colors.
     */
    fun getLunarTextColor(delegate: CalendarViewDelegate, cell: Calendar): Int {
        if (!cell.isToday) {
            val themeColor = delegate.getLunarColor(
                cell.colorKey,
                cell.isCurrentMonth,
                true
            )
            if (themeColor != null) return themeColor
        }
        return if (cell.isCurrentMonth) delegate.lunarWeekendColor else delegate.defaultLunarColor
    }
}
