package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import android.graphics.Paint
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.SharedPrefUtils

class MonthVerticalRenderer(
    private val calendarPageVertical: CalendarPageMonthVertical
) : CalendarPageRenderer(calendarPageVertical, 7, calendarPageVertical.getWeekStartDay()) {

    private var contentHeight = 0
    private var todayIndex: Int = -1

    private val columnKeys = IntArray(8)
    private val columnWeights = FloatArray(8)
    var selectedRow = -1
        private set

    override fun updateSelection() {
        calendarPageVertical.delegate?.let {
            selectedRow = calendarPageVertical.findWeekIndex(it.today.year, it.today.month, it.today.day)
        }
    }

    override fun drawPage(canvas: Canvas, calendarFirst: Calendar) {
        if (calendarPageVertical.height <= 0) return
        val state = calendarPageVertical.delegate ?: return
        offset = calendarPageVertical.getWeekStartDay()
        val style = calendarPageVertical.calendarDrawer.style

        val gridMarginX = 0f
        val topOffset = style.headerSize.toFloat() + style.headerTopPadding
        val weekColumnWidth = if (state.weekFlags[3]) style.weekWidth else 0
        val gridLeft = weekColumnWidth.toFloat()
        val cellW =
            (calendarPageVertical.width - weekColumnWidth - gridMarginX * 2) / columnCount.toFloat()
        val rowH = calendarPageVertical.weekHeight
        val rightEdge = calendarPageVertical.width.toFloat()
        val bottomEdge = calendarPageVertical.height.toFloat()
        val saveCount = canvas.save()
        canvas.clipRect(gridMarginX, topOffset, rightEdge, bottomEdge)

        try {
            canvas.translate(0f, -calendarPageVertical.scrollOffset.toFloat())
            val viewTop = calendarPageVertical.scrollOffset.toFloat()
            val viewBottom = viewTop + (bottomEdge - topOffset)
            val firstRow = (viewTop / rowH).toInt().coerceAtLeast(0)
            val lastRow = (viewBottom / rowH).toInt().coerceAtMost(calendarPageVertical.weeks.size - 1)

            // Highlight today's weekday only when at least 30% of its row is visible
            todayIndex = -1
            // Only a selected row inside the visible range can mark today's column in the header;
            // todayIndex stays -1 otherwise.
            if (selectedRow in firstRow..lastRow) {
                val selTop = selectedRow * rowH
                val selBottom = selTop + rowH
                val intersection = minOf(selBottom, viewBottom) - maxOf(selTop, viewTop)
                // Example: with rowH 100 and 25 pixels of the selected row on screen, 0.25 is
                // below 0.3, so no weekday is highlighted.
                if (intersection / rowH >= 0.3f) {
                    val week = calendarPageVertical.weeks[selectedRow]
                    for (col in 0 until columnCount) {
                        if (week[col].isToday) {
                            todayIndex = col
                            break
                        }
                    }
                }
            }

            // Two extra rows above and below the visible range are drawn so rows scrolling in are
            // already painted; both bounds are clamped to the weeks array.
            val start = (firstRow - 2).coerceAtLeast(0)
            val end = (lastRow + 2).coerceAtMost(calendarPageVertical.weeks.size - 1)

            val filterSchedule = if (
                state.isWeekNumberEnabled() && SharedPrefUtils.isWeekdayFilterOn
            ) {
                SharedPrefUtils.weekdayFilterText()
            } else {
                null
            }
            val weekDays = localWeekdays()
            for (col in 0 until columnCount) {
                // The filter text is matched against the weekday number as a string, so a column
                // is shaded when its digit appears anywhere in the text.
                if (filterSchedule?.contains(weekDays[col].toString()) == true) {
                    style.rectFTemp.set(
                        gridLeft + col * cellW,
                        topOffset + start * rowH,
                        gridLeft + (col + 1) * cellW,
                        topOffset + (end + 1) * rowH
                    )
                    canvas.drawRect(style.rectFTemp, style.fillPaintAlpha)
                }
            }

            // Running to end + 1 draws the bottom border of the last row as well as every top
            // border.
            for (row in start..(end + 1)) {
                val y = row * rowH + topOffset
                canvas.drawLine(
                    gridMarginX, y.toFloat(),
                    calendarPageVertical.contentWidth.toFloat(), y.toFloat(),
                    style.strokePaint
                )
            }
            run {
                var x = gridMarginX + gridLeft
                val top = start * rowH + topOffset
                val bottom = (end + 1) * rowH + topOffset
                // columnCount + 1 vertical lines are drawn so both the left and the right edge of
                // the grid get a line.
                for (col in 0..columnCount) {
                    canvas.drawLine(x, top, x, bottom, style.strokePaint)
                    x += cellW
                }
            }

            if (state.weekFlags[3]) {
                for (row in start..end) {
                    // The week number is taken from the last cell of the row.
                    val repCal = calendarPageVertical.weeks[row][6]
                    val cx = style.weekWidth / 2f
                    val cy = row * rowH + rowH / 2f
                    canvas.drawText(
                        "WK",
                        cx,
                        topOffset + cy - style.headerSize / 2f,
                        style.labelPaint
                    )
                    canvas.drawText(
                        repCal.getWeek().toString(),
                        cx,
                        topOffset + cy + style.headerSize / 2f,
                        style.bottomPaintSmall
                    )
                }
            }

            // The month covering the largest visible share is treated as the current month; cells
            // of other months get the divider overlay.
            val mostWeighted = findMostWeightedDate(
                firstRow, lastRow, (bottomEdge - topOffset), rowH,
                state.selectedDate.year * 100 + state.selectedDate.month
            )
            for (row in start..end) {
                val week = calendarPageVertical.weeks[row]
                for (col in 0 until columnCount) {
                    val cal  = week[col]
                    val key = cal.year * 100 + cal.month
                    val selected = key == mostWeighted
                    cal.selected = selected
                    if (!selected) {
                        val left = gridLeft + col * cellW
                        val rowTop = topOffset + row * rowH
                        style.rectFTemp.set(left, rowTop, left + cellW, rowTop + rowH)
                        canvas.drawRect(style.rectFTemp, style.dividerPaint)
                    }
                }
            }

            // Event lines must fit below the date area, and the top padding is only reserved when
            // alternate-calendar text or the moon phase is shown.
            contentHeight =
                (rowH -
                        (style.topHeight + if (shouldShowExtra() || isMoonPhaseShown) style.topPadding else 0f)).toInt()
            for (row in start..end) {
                val week  = calendarPageVertical.weeks[row]
                for (col in 0 until columnCount) {
                    val cal  = week[col]
                    cal.setPosition(row, col)
                    val left = gridLeft + col * cellW
                    val rowTop = topOffset + row * rowH
                    style.rectFTemp.set(left, rowTop, left + cellW, rowTop + rowH)
                    calendarPageVertical.drawDay(canvas, style.rectFTemp, cal, state)
                }
            }

            // Line assignment and backgrounds run only for visible rows, not the extra rows drawn
            // around them.
            for (row in firstRow..lastRow) {
                val week = calendarPageVertical.weeks[row]
                calendarPageVertical.clearLineIndex(week)
                // Occupied lines are reset per row so events in one week never block lines in the
                // next.
                calendarPageVertical.schemeSet.clear()
                for (col in 0 until columnCount) {
                    val cal = week[col]
                    // Completed tasks are removed from the day's schemes in place, so they stay
                    // removed until the schemes are filled again.
                    if (style.isHideCompletedTasks && cal.schemes.isNotEmpty()) {
                        val filtered = cal.schemes
                            .filter {
                                val ev = it.eventData
                                ev is EventBean || (ev is TaskBean && !ev.isEventDone())
                            }
                        cal.schemes.clear()
                        cal.schemes.addAll(filtered)
                    }
                    calendarPageVertical.calendarDrawer.layoutAllDayLines(
                        cal.schemes,
                        columnCount
                    )
                }

                for (col in 0 until columnCount) {
                    val cal = week[col]
                    style.rectFTemp.set(
                        gridLeft + col * cellW, topOffset + row * rowH,
                        gridLeft + col * cellW + cellW, topOffset + row * rowH + rowH
                    )

                    val startY = style.rectFTemp.top + style.topHeight +
                            if (!style.isShowFlag() && (shouldShowExtra() || isMoonPhaseShown)) {
                                style.topPadding
                            } else {
                                0f
                            }

                    calendarPageVertical.drawDayBackground(canvas, startY, style.rectFTemp, cal, weekColumnWidth, contentHeight)
                }
            }

            // The first-of-month badge is drawn only while scrolling, and only for rows that
            // contain a day 1.
            if (calendarPageVertical.isScrolling()) {
                for (row in start..end) {
                    val week = calendarPageVertical.weeks[row]
                    val firstCal = week.firstOrNull { it.day == 1 } ?: continue
                    val rowTop = topOffset + row * rowH
                    style.rectFTemp.set(
                        style.shadowCardMargin,
                        rowTop,
                        style.shadowCardMargin + style.shadowCardWidth,
                        rowTop + style.shadowCardHeight
                    )
                    style.shadowBitmap?.let {
                        canvas.drawBitmap(
                            it,
                            style.rectFTemp.left - style.shadowBlurMargin,
                            style.rectFTemp.top - style.shadowBlurMargin,
                            null
                        )
                    }
                    canvas.drawRoundRect(
                        style.rectFTemp,
                        style.shadowCardRadius,
                        style.shadowCardRadius,
                        style.circlePaint
                    )
                    canvas.drawText(
                        firstCal.getMonthText(),
                        style.rectFTemp.centerX(),
                        style.rectFTemp.centerY() + style.titleBoldCenterOffset,
                        style.titleBoldPaint
                    )
                }
            }

        } finally {
            // Restoring to the saved count undoes both the clip and the scroll translation, even
            // if drawing throws.
            canvas.restoreToCount(saveCount)
        }

        // The header is drawn after restoring, so it is neither clipped nor scrolled, and it uses
        // the todayIndex set above.
        drawHeader(canvas)
    }

    override fun drawHeader(canvas: Canvas): Int {
        if (calendarPageVertical.height <= 0) return 0
        val state = calendarPageVertical.delegate ?: return 0
        val style = calendarPageVertical.calendarDrawer.style

        val weekColumnWidth = if (state.weekFlags[3]) style.weekWidth else 0
        val cellW =
            (calendarPageVertical.width - weekColumnWidth) / columnCount.toFloat()
        var x = weekColumnWidth.toFloat()
        val y = style.headerSize.toFloat()
        if (style.isShowFlag()) {
            style.rectFTemp.set(0f, 0f, calendarPageVertical.width.toFloat(), y + style.headerTopPadding)
            // A new Paint is created each time the flag background is drawn.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = style.fillPaintAlt.color
                this.style = Paint.Style.FILL
            }
            canvas.drawRect(style.rectFTemp, paint)
        }
        val weekDays = weekdaysFrom(state.firstDayOfWeek)
        state.dayLabels.forEachIndexed { index, label ->
            style.rectFTemp.set(x, y, x + cellW, y + style.headerTopPadding)
            // The header index matches the grid column, so todayIndex from drawPage picks the
            // highlighted label.
            val isToday = todayIndex == index
            style.dateTextPaintAlt.color = if (isToday) {
                style.primaryColor
            } else {
                state.getDayColor(weekDays[index])
                    ?: style.accentColorA
            }
            calendarPageVertical.calendarDrawer.drawTextLabel(
                calendarPageVertical.context,
                canvas,
                style.rectFTemp,
                label,
                style.dateTextPaintAlt
            )
            x += cellW
        }
        return (y + style.headerTopPadding).toInt()
    }

    // Adds weight to the entry for key, or appends a new entry while there is room
    fun accumulateWeight(key: Int, weight: Float, count: Int): Int {
        for (i in 0 until count) {
            if (columnKeys[i] == key) { columnWeights[i] += weight; return count }
        }
        // When all eight slots hold other keys, a new key is dropped and its weight is lost.
        if (count >= columnKeys.size) return count
        columnKeys[count] = key
        columnWeights[count] = weight
        return count + 1
    }

    // Returns the year * 100 + month key that covers the largest visible share of the rows
    fun findMostWeightedDate(
        firstRow: Int,
        lastRow: Int,
        viewH: Float,
        rowH: Float,
        selectedKey: Int
    ): Int {
        // With no rows or a zero row height the selected month wins by default.
        if (rowH <= 0f || firstRow > lastRow) return selectedKey
        columnKeys.fill(0)
        columnWeights.fill(0f)

        var count      = 0
        val viewTop    = calendarPageVertical.scrollOffset.toFloat()
        val viewBottom = viewTop + viewH

        for (row in firstRow..lastRow) {
            val cells = calendarPageVertical.weeks.getOrNull(row) ?: continue
            val rowTop= row * rowH
            val frac  = ((minOf(rowTop + rowH, viewBottom) - maxOf(rowTop, viewTop)) / rowH)
                .coerceIn(0f, 1f)
            if (frac <= 0f) continue

            val c0  = cells[0]
            val c6  = cells[6]
            val k0  = c0.year * 100 + c0.month
            val k6  = c6.year * 100 + c6.month
            // A week lying in a single month adds seven cells of weight at once; a split week adds
            // frac per cell to each month. Example: a row half visible with 3 days in one month
            // and 4 in the next adds 1.5 and 2.0.
            if (k0 == k6) {
                count = accumulateWeight(k0, frac * 7f, count)
            } else {
                for (c in cells) {
                    count = accumulateWeight(c.year * 100 + c.month, frac, count)
                }
            }
        }

        var bestWeight = -1f
        var bestKey    = selectedKey
        for (i in 0 until count) {
            val key    = columnKeys[i]
            val weight = columnWeights[i]
            // On equal weight the selected month is preferred over a month found earlier.
            if (weight > bestWeight || (weight == bestWeight && key == selectedKey)) {
                bestWeight = weight
                bestKey    = key
            }
        }
        return bestKey
    }

}
