package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.Gravity
import app.calendar.model.EventInfo
import intent.DensityUtils
import java.util.Calendar as JavaCalendar

/**
 * Draws what the calendar pages share: the hour grid and its labels, the current-time line,
 * timed events as blocks in their hours, all-day and month events as stacked bars, week-day
 * headers, separators and the dashed guide where a new event would be created. Sizes and paints
 * come from the page style ([params]); every drawn event rect is handed to the page's
 * [IndexCallback] so taps can find the event again.
 */
open class CalendarEventDrawer(drawerParams: CalendarDayStyle) {

    /** Gives the drawer a rect to draw each event in and keeps which event it shows. */
    interface IndexCallback {
        fun getEventRect(index: Int, eventInfo: EventInfo): EventDrawState?
        fun getDrawRect(index: Int, key: Any?): RectF?
    }

    @get:JvmName("paramsStyle")
    val params: CalendarDayStyle = drawerParams

    fun getParams(): CalendarDayStyle = params

    fun getDrawerParams(): CalendarDayStyle = params

    val style: CalendarDayStyle get() = params

    /** Height of one hour in the day and week grids. */
    var hourHeight: Float = DensityUtils.dp(56f)

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DensityUtils.dp(0.5f)
        color = 0x1F000000
    }
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DensityUtils.dp(10f)
        color = 0x8A000000.toInt()
    }
    private val blockPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val blockTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DensityUtils.dp(11f)
        color = 0xFFFFFFFF.toInt()
    }
    private val nowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = DensityUtils.dp(1.5f)
        color = 0xFFE53935.toInt()
    }
    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DensityUtils.dp(1.5f)
        color = 0xFF1E88E5.toInt()
    }
    private val rowPaint = Paint().apply { style = Paint.Style.FILL }
    private val tempRect = RectF()

    // ---------------------------------------------------------------- text

    fun drawTextInRect(context: Context, canvas: Canvas, rect: RectF, text: String, paint: Paint) {
        val align = paint.textAlign
        paint.textAlign = Paint.Align.CENTER
        val metrics = paint.fontMetrics
        val baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2f
        canvas.drawText(TextUtils.ellipsize(text, TextPaint(paint), rect.width(), TextUtils.TruncateAt.END).toString(),
            rect.centerX(), baseline, paint)
        paint.textAlign = align
    }

    fun drawTextLabel(context: Context, canvas: Canvas, rect: RectF, text: String, paint: Paint) =
        drawTextInRect(context, canvas, rect, text, paint)

    /** Draws text of several lines centred in the rect, the lines spaced by [lineSpacing]. */
    @JvmOverloads
    fun drawMultiText(context: Context, canvas: Canvas, rect: RectF, text: String, paint: Paint, lineSpacing: Float = 1f) {
        val lines = text.split("\n")
        val metrics = paint.fontMetrics
        val lineHeight = (metrics.descent - metrics.ascent) * lineSpacing
        var y = rect.centerY() - lineHeight * (lines.size - 1) / 2f - (metrics.ascent + metrics.descent) / 2f
        val align = paint.textAlign
        paint.textAlign = Paint.Align.CENTER
        for (line in lines) {
            canvas.drawText(line, rect.centerX(), y, paint)
            y += lineHeight
        }
        paint.textAlign = align
    }

    // ---------------------------------------------------------------- grid

    fun fillRowBackground(canvas: Canvas, top: Int, width: Int, height: Int) {
        rowPaint.color = params.backgroundColor
        canvas.drawRect(0f, top.toFloat(), width.toFloat(), (top + height).toFloat(), rowPaint)
    }

    /** [count] lines from [top] down, [cellSize] apart, from [left] to [width]. */
    fun drawHorizontalLines(canvas: Canvas, top: Number, left: Number, cellSize: Number, width: Number, count: Int) {
        for (i in 0..count) {
            val y = top.toFloat() + i * cellSize.toFloat()
            canvas.drawLine(left.toFloat(), y, width.toFloat(), y, gridPaint)
        }
    }

    /** Lines between [columns] day columns right of the time column. */
    fun drawLineVer(canvas: Canvas, width: Number, height: Number, cellWidth: Number, top: Number, columns: Int, drawFirst: Boolean, drawLast: Boolean) {
        val columnWidth = (width.toFloat() - cellWidth.toFloat()) / columns
        val from = if (drawFirst) 0 else 1
        val to = if (drawLast) columns else columns - 1
        for (i in from..to) {
            val x = cellWidth.toFloat() + i * columnWidth
            canvas.drawLine(x, top.toFloat(), x, height.toFloat(), gridPaint)
        }
    }

    /**
     * The 24 hour lines from [top], and the hour labels in the time column of [cellWidth]. The
     * label nearest to a dragged event's top ([draggingY]) is left out so the drag time shows.
     */
    fun drawHourGrid(canvas: Canvas, context: Context, width: Number, cellWidth: Number, top: Number, secondsEnabled: Boolean, draggingY: Number?) {
        val labels = CalendarDayStyle.hourLabels
        for (hour in 0 until 24) {
            val y = top.toFloat() + hour * hourHeight
            canvas.drawLine(cellWidth.toFloat(), y, width.toFloat(), y, gridPaint)
            if (hour == 0) continue
            if (draggingY != null && kotlin.math.abs(draggingY.toFloat() - y) < hourHeight / 2) continue
            drawHourLabel(canvas, labels.getOrNull(hour) ?: "", cellWidth.toFloat(), y)
        }
    }

    private fun drawHourLabel(canvas: Canvas, label: String, cellWidth: Float, y: Float) {
        labelPaint.textAlign = Paint.Align.RIGHT
        val metrics = labelPaint.fontMetrics
        canvas.drawText(label, cellWidth - DensityUtils.dp(4f), y - (metrics.ascent + metrics.descent) / 2f, labelPaint)
    }

    /** The time of a dragged event beside the grid: [text] and its am/pm [suffix] at [y]. */
    fun drawHeaderTexts(canvas: Canvas, context: Context, cellWidth: Number, y: Float, text: String?, suffix: String?) {
        val label = listOfNotNull(text, suffix).joinToString(" ")
        drawHourLabel(canvas, label, cellWidth.toFloat(), y)
    }

    /** Grid and hour labels of a printed day, from [startHour] to [endHour]. */
    fun drawHorAndTime(canvas: Canvas, context: Context, width: Number, height: Number, cellWidth: Float, top: Float, is24Hour: Boolean, drawLines: Boolean, startHour: Int, endHour: Int) {
        val hours = (endHour - startHour).coerceAtLeast(1)
        val rowHeight = (height.toFloat() - top) / hours
        val labels = if (is24Hour) CalendarDayStyle.hourLabelsFull else CalendarDayStyle.hourLabels
        for (i in 0..hours) {
            val y = top + i * rowHeight
            if (drawLines) canvas.drawLine(cellWidth, y, width.toFloat(), y, gridPaint)
            if (i < hours) drawHourLabel(canvas, labels.getOrNull(startHour + i) ?: "", cellWidth, y + labelPaint.textSize)
        }
        canvas.drawLine(cellWidth, top, cellWidth, height.toFloat(), gridPaint)
    }

    /** The line at the current time across the day, with a dot at the time column. */
    fun drawCurrentTimeLine(canvas: Canvas, context: Context, width: Number, top: Number, timer: TimeTicker, dragging: Boolean) {
        timer.getTimeText()
        val y = top.toFloat() + timer.dayProgress * hourHeight
        nowPaint.alpha = if (dragging) 0x80 else 0xFF
        canvas.drawLine(0f, y, width.toFloat(), y, nowPaint)
        canvas.drawCircle(DensityUtils.dp(4f), y, DensityUtils.dp(4f), nowPaint)
    }

    /** The dashed outline with a plus sign where a tap would create an event. */
    fun drawCreateGuide(canvas: Canvas, rect: RectF, radius: Float, dashed: Boolean) {
        val r = DensityUtils.dp(radius)
        guidePaint.pathEffect = if (dashed) DashPathEffect(floatArrayOf(DensityUtils.dp(4f), DensityUtils.dp(3f)), 0f) else null
        canvas.drawRoundRect(rect, r, r, guidePaint)
        guidePaint.pathEffect = null
        val arm = (minOf(rect.width(), rect.height()) / 6f).coerceAtMost(DensityUtils.dp(8f))
        canvas.drawLine(rect.centerX() - arm, rect.centerY(), rect.centerX() + arm, rect.centerY(), guidePaint)
        canvas.drawLine(rect.centerX(), rect.centerY() - arm, rect.centerX(), rect.centerY() + arm, guidePaint)
    }

    // ---------------------------------------------------------------- events

    private fun minutesOfDay(millis: Long): Int {
        val calendar = JavaCalendar.getInstance()
        calendar.timeInMillis = millis
        return calendar.get(JavaCalendar.HOUR_OF_DAY) * 60 + calendar.get(JavaCalendar.MINUTE)
    }

    /** A rounded block in the event's colour with its title. */
    private fun drawEventBlock(canvas: Canvas, rect: RectF, event: EventInfo, corner: Float, textPaint: Paint?, alpha: Int = 0xFF) {
        blockPaint.color = event.color
        blockPaint.alpha = if (event.eventData.isEventDone()) alpha / 2 else alpha
        canvas.drawRoundRect(rect, corner, corner, blockPaint)
        val paint = (textPaint as? TextPaint) ?: blockTextPaint
        val padding = DensityUtils.dp(3f)
        val available = rect.width() - 2 * padding
        if (available <= 0) return
        val title = TextUtils.ellipsize(event.eventData.eventTitle, paint, available, TextUtils.TruncateAt.END).toString()
        val metrics = paint.fontMetrics
        // The title starts at the block's left edge whatever the alignment of the page's paint, and
        // takes the block's text colour, which reads on the event's colour, whatever the paint's.
        val align = paint.textAlign
        val color = paint.color
        paint.textAlign = Paint.Align.LEFT
        paint.color = blockTextPaint.color
        canvas.save()
        canvas.clipRect(rect)
        canvas.drawText(title, rect.left + padding, rect.top + padding - metrics.ascent, paint)
        canvas.restore()
        paint.textAlign = align
        paint.color = color
    }

    /**
     * Lays timed events out in their hours within one column from [left] of [width] and draws
     * them; events that overlap share the width. The event being dragged ([selectedEvent]) is
     * drawn again shifted by the drag offset.
     */
    @JvmOverloads
    fun drawEventsForDay(
        canvas: Canvas, left: Float, top: Number, events: List<EventInfo>, countChanged: Boolean,
        width: Float, offsetX: Number, offsetY: Number, corner: Number, rowTotal: Number,
        curve: ValueCurve?, selectedItem: Any?, selectedEvent: Any?, callback: IndexCallback?,
        roundCorners: Boolean, drawShadow: Boolean, showTitle: Boolean, textPaint: Paint? = null,
        startHour: Int = 0, endHour: Int = 24,
    ) {
        val rowHeight = if (endHour - startHour != 24 && endHour > startHour) hourHeight * 24 / (endHour - startHour) else hourHeight
        val columns = layoutColumns(events)
        val columnCount = (columns.maxOrNull() ?: 0) + 1
        val radius = if (roundCorners) kotlin.math.abs(corner.toFloat()).coerceAtLeast(DensityUtils.dp(2f)) else 0f
        events.forEachIndexed { index, event ->
            val startMinutes = minutesOfDay(event.startMillis) - startHour * 60
            val endMinutes = (if (event.endMillis > event.startMillis) minutesOfDay(event.endMillis) else startMinutes + startHour * 60 + 30)
                .let { if (it <= startMinutes) 24 * 60 else it } - startHour * 60
            val columnWidth = width / columnCount
            val rect = callback?.getEventRect(index, event)?.rectF ?: tempRect
            rect.set(
                left + columns[index] * columnWidth,
                top.toFloat() + startMinutes / 60f * rowHeight,
                left + (columns[index] + 1) * columnWidth - DensityUtils.dp(1f),
                top.toFloat() + endMinutes / 60f * rowHeight - DensityUtils.dp(1f)
            )
            if (event === selectedEvent) return@forEachIndexed
            drawEventBlock(canvas, rect, event, radius, if (showTitle) textPaint else null)
        }
        if (selectedEvent is EventInfo) {
            val base = (selectedItem as? EventDrawState)?.rectF ?: return
            tempRect.set(base)
            tempRect.offset(curve?.transformWith(offsetX.toFloat(), base.width()) ?: offsetX.toFloat(),
                curve?.transform(offsetY.toFloat()) ?: offsetY.toFloat())
            drawEventBlock(canvas, tempRect, selectedEvent, radius, textPaint, 0xCC)
        }
    }

    /** Timed events of several days, each in the column of its day ([EventInfo.dayIndex]). */
    @JvmOverloads
    fun drawEventsForWeek(
        canvas: Canvas, left: Float, top: Number, events: List<EventInfo>, countChanged: Boolean,
        cellWidth: Float, scrollX: Float, scrollY: Float, corner: Float, rowTotal: Number,
        curve: ValueCurve?, selectedItem: Any?, selectedEvent: Any?, callback: IndexCallback?,
        roundCorners: Boolean, drawShadow: Boolean, captionPaint: Paint? = null,
    ) {
        events.groupBy { it.dayIndex }.forEach { (day, dayEvents) ->
            drawEventsForDay(
                canvas, left + day * cellWidth, top, dayEvents, countChanged, cellWidth, scrollX, scrollY,
                corner, rowTotal, curve, selectedItem, selectedEvent, callback, roundCorners, drawShadow, true, captionPaint
            )
        }
    }

    /** The column of each event so that events overlapping in time sit side by side. */
    private fun layoutColumns(events: List<EventInfo>): IntArray {
        val columns = IntArray(events.size)
        val columnEnds = ArrayList<Long>()
        events.forEachIndexed { index, event ->
            val end = if (event.endMillis > event.startMillis) event.endMillis else event.startMillis + 30 * DateUtils.MINUTE_IN_MILLIS
            val free = columnEnds.indexOfFirst { it <= event.startMillis }
            if (free >= 0) {
                columns[index] = free
                columnEnds[free] = end
            } else {
                columns[index] = columnEnds.size
                columnEnds.add(end)
            }
        }
        return columns
    }

    /**
     * Bars of one row of a gallery page: the events of row [index] stacked from its top, at most
     * as many as fit; [progress] fades them in.
     */
    fun drawEventBlocks(
        canvas: Canvas, scrollY: Number, index: Int, limit: Int, offset: Number, rowHeight: Float,
        callback: IndexCallback?, events: List<EventInfo>, progress: Float,
    ) {
        val barHeight = blockTextPaint.textSize * 1.6f
        val gap = DensityUtils.dp(2f)
        val top = scrollY.toFloat() + index * rowHeight + barHeight
        val fit = ((rowHeight - barHeight) / (barHeight + gap)).toInt().coerceAtLeast(0)
        events.take(minOf(fit, limit)).forEachIndexed { i, event ->
            val rect = callback?.getEventRect(index * 100 + i, event)?.rectF ?: tempRect
            rect.set(offset.toFloat(), top + i * (barHeight + gap), canvas.width.toFloat(), top + i * (barHeight + gap) + barHeight)
            drawEventBlock(canvas, rect, event, DensityUtils.dp(3f), null, (0xFF * progress.coerceIn(0f, 1f)).toInt())
        }
    }

    /**
     * Bars of the events of one day cell, stacked from [top]; when they do not all fit, the last
     * line says how many more there are.
     */
    fun drawDayEventsOverflow(
        canvas: Canvas, top: Int, events: List<EventInfo>, width: Int, height: Int, left: Float,
        callback: IndexCallback?, progress: Float,
    ) {
        val barHeight = blockTextPaint.textSize * 1.5f
        val gap = DensityUtils.dp(1f)
        val fit = ((height + gap) / (barHeight + gap)).toInt().coerceAtLeast(0)
        // A single line holds a bar with the count of the others at its right.
        val shown = if (events.size > fit) (fit - 1).coerceAtLeast(minOf(fit, 1)) else events.size
        val labelWidth = if (shown == fit && shown < events.size) labelPaint.measureText("+${events.size - shown}") + DensityUtils.dp(4f) else 0f
        for (i in 0 until shown) {
            val event = events[i]
            val rect = callback?.getEventRect(i, event)?.rectF ?: tempRect
            rect.set(left, top + i * (barHeight + gap), left + width - if (i == fit - 1) labelWidth else 0f, top + i * (barHeight + gap) + barHeight)
            drawEventBlock(canvas, rect, event, DensityUtils.dp(2f), null, (0xFF * progress.coerceIn(0f, 1f)).toInt())
        }
        if (shown < events.size) {
            val rect = callback?.getDrawRect(shown, null) ?: tempRect
            val line = if (labelWidth > 0) shown - 1 else shown
            rect.set(left + width - if (labelWidth > 0) labelWidth else width.toFloat(), top + line * (barHeight + gap), left + width, top + line * (barHeight + gap) + barHeight)
            labelPaint.textAlign = Paint.Align.LEFT
            canvas.drawText("+${events.size - shown}", rect.left + DensityUtils.dp(2f), rect.bottom - DensityUtils.dp(3f), labelPaint)
        }
    }

    /**
     * Gives each all-day event of a [columns]-day page the first line that is free in every
     * column it covers: from its [EventInfo.slot] (negative when it began before the page) for
     * [EventInfo.days] days. Lines already set are kept.
     */
    fun layoutAllDayLines(events: List<EventInfo>, columns: Int) {
        val used = Array(columns) { BooleanArray(50) }
        val (placed, open) = events.partition { it.eventData.lineIndex >= 0 }
        for (event in placed + open) {
            val first = event.slot.coerceIn(0, columns - 1)
            val last = (event.slot + event.days - 1).coerceIn(first, columns - 1)
            if (event.eventData.lineIndex < 0) {
                event.eventData.lineIndex = (0 until 50).firstOrNull { line -> (first..last).none { used[it][line] } } ?: -1
            }
            val line = event.eventData.lineIndex
            if (line in 0 until 50) for (column in first..last) used[column][line] = true
        }
    }

    /**
     * The all-day bars of a page of [columns] day columns of [columnWidth], each on its line from
     * [top]; a bar spans the columns of its days. The row shows [rows] lines: a column with events
     * on the lines below says how many at the right of its last line. [alpha] (0..1) fades them in.
     */
    fun drawAllDayEventsForWeek(
        canvas: Canvas, width: Int, rows: Int, columnWidth: Int, events: List<EventInfo>, lineSpan: Int,
        left: Float, top: Float, callback: IndexCallback?, alpha: Float, columns: Int,
    ) {
        val barHeight = blockTextPaint.textSize * 1.6f * lineSpan
        val gap = DensityUtils.dp(1f)
        val start = width - columnWidth * columns + left
        val hidden = IntArray(columns)
        for (event in events) if (event.eventData.lineIndex >= rows) {
            val first = event.slot.coerceIn(0, columns - 1)
            for (column in first..(event.slot + event.days - 1).coerceIn(first, columns - 1)) hidden[column]++
        }
        val lastTop = top + (rows - 1) * (barHeight + gap)
        val labels = (0 until columns).filter { hidden[it] > 0 }.map { column ->
            val right = start + (column + 1) * columnWidth - gap
            "+${hidden[column]}" to RectF(right - labelPaint.measureText("+${hidden[column]}") - DensityUtils.dp(4f), lastTop, right, lastTop + barHeight)
        }
        events.forEachIndexed { index, event ->
            val line = event.eventData.lineIndex
            if (line !in 0 until rows) return@forEachIndexed
            val first = event.slot.coerceIn(0, columns - 1)
            val last = (event.slot + event.days - 1).coerceIn(first, columns - 1)
            val rect = callback?.getDrawRect(index, event) ?: tempRect
            val barTop = top + line * (barHeight + gap)
            rect.set(start + first * columnWidth + gap, barTop, start + (last + 1) * columnWidth - gap, barTop + barHeight)
            canvas.save()
            if (line == rows - 1) labels.forEach { canvas.clipOutRect(it.second) }
            drawEventBlock(canvas, rect, event, DensityUtils.dp(3f), null, (0xFF * alpha.coerceIn(0f, 1f)).toInt())
            canvas.restore()
        }
        labelPaint.textAlign = Paint.Align.LEFT
        for ((text, rect) in labels) canvas.drawText(text, rect.left + DensityUtils.dp(2f), rect.bottom - DensityUtils.dp(3f), labelPaint)
    }

    /** The all-day bars of one day, stacked in the band from [top]; [fade] applies [alpha]. */
    fun drawWeekEvents(
        canvas: Canvas, top: Int, events: List<EventInfo>, width: Int, height: Int, alpha: Float, fade: Boolean,
        callback: IndexCallback?,
    ) = drawDayEventsOverflow(canvas, top, events, width, height, 0f, callback, if (fade) alpha else 1f)

    /** The short name of [month] (1 January to 12 December), drawn in place of a month's first day number. */
    fun getMonthLabel(month: Int): String = java.text.DateFormatSymbols.getInstance().shortMonths[month - 1]

    /** The week-day name and date of row [index] at the left of a gallery page. */
    fun drawWeekDayHeader(canvas: Canvas, scrollY: Number, index: Int, rowHeight: Float, weekDays: Array<String>, calendar: Calendar) {
        val top = scrollY.toFloat() + index * rowHeight
        labelPaint.textAlign = Paint.Align.LEFT
        val name = weekDays.getOrNull(index) ?: ""
        canvas.drawText("$name ${calendar.day}", DensityUtils.dp(6f), top + labelPaint.textSize + DensityUtils.dp(4f), labelPaint)
    }

    companion object {
        /** A text layout of at most [maxLines] lines, cut with [ellipsize] when it is longer. */
        @JvmStatic
        fun createStaticLayout(
            context: Context, text: CharSequence, paint: TextPaint, width: Int, spacingMult: Float,
            gravity: Int, ellipsize: TextUtils.TruncateAt?, maxLines: Int,
        ): StaticLayout {
            val alignment = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
                Gravity.END, Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_NORMAL
            }
            return StaticLayout.Builder.obtain(text, 0, text.length, paint, width.coerceAtLeast(0))
                .setAlignment(alignment)
                .setLineSpacing(0f, spacingMult)
                .setEllipsize(ellipsize)
                .setMaxLines(maxLines)
                .build()
        }
    }
}
