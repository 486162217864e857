/*
 * Draws a month page as a grid of 7 columns and 6 rows, sizes given to CalendarPageRenderer.
 * drawHeader paints the day labels in a strip of params.headerSize and returns that height.
 * drawPage lays the cells out below the same height, so both read one header size. While drawing,
 * drawPage writes each cell's bounds into page.cellRects and changes the colour and alignment of
 * the shared params.bottomTextPaint.
 */
package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import android.graphics.Paint
import com.ralrazo.aurora.manager.StickerManager

/**
 * The month page of display mode 1 (the compact month): six weeks of day numbers, a dot in the
 * colour of each of a day's first three events under its number, and the day's sticker.
 */
class MonthPageDrawer(
    val calendarPageMonth: CalendarPageMonth,
) : CalendarPageRenderer(calendarPageMonth, 7, 6) {

    /**
     * One fill paint serves every dot; its colour is set again before each circle.
     */
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    override fun drawPage(canvas: Canvas, calendarFirst: Calendar) {
        val page = calendarPageMonth
        // Nothing is drawn for a zero or negative height or when the page has no delegate.
        if (page.height <= 0) return
        val delegate = page.delegate ?: return
        val params = page.calendarDrawer.params
        val headerSize = params.headerSize.toFloat()
        val cellWidth = page.width.toFloat() / columnCount
        // Example: a 700 px wide, 640 px high page with a 40 px header gives cells of 100 by 100.
        val cellHeight = (page.height - headerSize) / rowCount
        val dotRadius = params.strokeWidthB
        // Stickers are a third of the cell height, truncated: 100 px cells give 33 px.
        val stickerSize = (cellHeight / 3f).toInt()
        page.dayCells.forEachIndexed { index, cell ->
            val rect = page.cellRects[index]
            // Cell index runs row by row: index 9 is column 2, row 1, so with 100 px cells its
            // rect spans 200..300 across and header+100..header+200 down; cellRects needs an entry
            // for each index of dayCells.
            rect.set(
                index % columnCount * cellWidth, headerSize + index / columnCount * cellHeight,
                (index % columnCount + 1) * cellWidth, headerSize + (index / columnCount + 1) * cellHeight
            )
            // The highlight is filled first so the number, dots and sticker land on top of it.
            if (delegate.isHighlighted(cell)) canvas.drawRect(rect, params.selectPaint)
            params.bottomTextPaint.color = when {
                cell.isToday -> params.primaryColor
                cell.isCurrentMonth -> delegate.normalColor
                else -> delegate.otherMonthTextColor
            }
            params.bottomTextPaint.textAlign = Paint.Align.CENTER
            val baseline = rect.top + cellHeight / 3f
            canvas.drawText(cell.day.toString(), rect.centerX(), baseline, params.bottomTextPaint)
            val dots = cell.events.take(3)
            dots.forEachIndexed { i, event ->
                dotPaint.color = event.color
                // Dots are centred on the cell with a gap of three radii: three dots sit at -3r, 0
                // and +3r, two at -1.5r and +1.5r.
                val x = rect.centerX() + (i - (dots.size - 1) / 2f) * dotRadius * 3
                canvas.drawCircle(x, baseline + dotRadius * 3, dotRadius, dotPaint)
            }
            cell.stickerName?.let { name ->
                StickerManager.getStickerDrawable(name, stickerSize)?.let {
                    it.setBounds(
                        (rect.centerX() - stickerSize / 2f).toInt(), (rect.bottom - stickerSize).toInt(),
                        (rect.centerX() + stickerSize / 2f).toInt(), rect.bottom.toInt()
                    )
                    it.draw(canvas)
                }
            }
        }
    }

    /** The week-day names above the grid, in the order of the week start. */
    override fun drawHeader(canvas: Canvas): Int {
        val page = calendarPageMonth
        val delegate = page.delegate ?: return 0
        val params = page.calendarDrawer.params
        val cellWidth = page.width.toFloat() / columnCount
        delegate.dayLabels.forEachIndexed { index, label ->
            params.rectFTemp.set(index * cellWidth, 0f, (index + 1) * cellWidth, params.headerSize.toFloat())
            page.calendarDrawer.drawTextLabel(params.context, canvas, params.rectFTemp, label, params.dateTextPaintAlt)
        }
        return params.headerSize
    }
}
