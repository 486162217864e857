package com.ralrazo.aurora.calendarview

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextUtils
import android.view.Gravity
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.getContentAlpha
import com.ralrazo.aurora.view.getThemeAlphaColor
import com.ralrazo.aurora.view.getOperationAlpha
import app.calendar.model.EventInfo
import text.pool.StringBuilderPool
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class CalendarEventDrawer2(drawerParams: CalendarDayStyle) : CalendarEventDrawer(drawerParams) {
    @JvmField
    var leftOffset: Int = 0
    @JvmField
    val clickTargets: HashMap<EventDrawState, Any> = HashMap()
    @JvmField
    val rectCache: HashMap<Int, EventDrawState> = HashMap()
    // event level store at 0 ~ 49
    @JvmField
    val lineUsed: BooleanArray = BooleanArray(50)
    private val lazyMonthNames: Array<String> by lazy { createMonthNames() }
    @JvmField
    val visibleEvents: ArrayList<EventInfo> = ArrayList()
    /**
     * Assigns each non-hidden event the first free line below the limit and adds its key to
     * hideMap when no line is free or its stored line is past the limit. Line indexes already set
     * are kept, so an event spanning several days stays on the same line.
     */
    fun markHiddenEvents(eventInfoList: List<EventInfo>, maxHeight: Int, hideMap: HashSet<String>) {
        val p = getDrawerParams()
        var maxLevelPossible = calcLineCount(maxHeight, p.dayNumberSize, p.cornerRadius)
        for (i in lineUsed.indices) {
            lineUsed[i] = false
        }
        // keep the last line free for the "more" label
        if (maxLevelPossible < eventInfoList.size) {
            maxLevelPossible--
        }
        for (i in eventInfoList.indices) {
            val eventInfo = eventInfoList[i]
            if (!hideMap.contains(eventInfo.uniqueKey)) {
                if (eventInfo.eventData.lineIndex == -1) {
                    for (j in 0 until maxLevelPossible) {
                        if (!lineUsed[j]) {
                            eventInfo.eventData.lineIndex = j
                            break
                        }
                    }
                }
                val level = eventInfo.eventData.lineIndex
                // Stored indexes outside the 50-slot array are not marked, so they cannot throw
                // here.
                if (level >= 0 && level < lineUsed.size) {
                    lineUsed[level] = true
                }
                if (level >= maxLevelPossible || eventInfo.eventData.lineIndex == -1) {
                    hideMap.add(eventInfo.uniqueKey)
                }
            }
        }
    }

    fun clearClickTargets() {
        clickTargets.clear()
    }

    /** Drops the rects laid out for the old size. */
    fun refreshLayout() {
        clickTargets.clear()
        rectCache.clear()
    }

    /**
     * Draws one event bar and its text. Returns true when the text was laid out over two lines,
     * which makes the bar take the next line too.
     */
    fun drawEventItem(
        canvas: Canvas,
        gridRect: RectF,
        originalContent: String,
        isToday: Boolean,
        eventInfo: EventInfo,
        overlapsNext: Boolean,
        nextLineTop: Float
    ): Boolean {
        val eventCustomColor = eventInfo.eventData.colorInt
        val baseColor = eventCustomColor ?: eventInfo.color
        val p = getDrawerParams()
        val isTask = eventInfo.eventData is TaskBean
        val isBirthday = eventInfo.eventData.isBirthdayType
        val hasInnerIcon = isTask || isBirthday
        val leftTextOffset =
            if (hasInnerIcon) p.animTarget + p.moonGapValue else p.moonMarginC
        var wrappedLayout: StaticLayout? = null
        if (overlapsNext) {
            p.rectFTemp.set(gridRect)
            p.rectFTemp.left += leftTextOffset + p.strokeWidthA
            p.rectFTemp.bottom += nextLineTop
            val maxChars = 20
            val rowIndex = eventInfo.rowIndex
            // The wrapped layout is measured again only for a new row or changed text; otherwise
            // the row index and end label stored on the event are reused, so repeated draws give
            // the same height.
            if (rowIndex == 0 || eventInfo.startLabel != originalContent) {
                var content: String
                if (originalContent.length > maxChars) {
                    content = originalContent.substring(0, maxChars)
                    content = content.replace("\n", " ")
                } else {
                    content = originalContent.replace("\n", " ")
                }
                eventInfo.endLabel = content
                wrappedLayout = CalendarEventDrawer.createStaticLayout(
                    p.context,
                    content,
                    p.smallCaptionPaint,
                    p.rectFTemp.width().toInt(),
                    1f,
                    Gravity.START or Gravity.CENTER_VERTICAL,
                    TextUtils.TruncateAt.END,
                    2
                )
                // Text cut at 20 characters is always given two lines, even when it would fit on
                // one.
                if (originalContent.length > maxChars) {
                    // override too long content
                    eventInfo.rowIndex = 2
                } else if ((wrappedLayout?.lineCount ?: 0) > 1) {
                    eventInfo.rowIndex = 2
                } else {
                    // Text that fits on one line is drawn by the single-line path below.
                    wrappedLayout = null
                    eventInfo.rowIndex = 1
                }
                eventInfo.startLabel = originalContent
            } else {
                if (rowIndex > 1) {
                    val endLabel = eventInfo.endLabel
                    wrappedLayout = CalendarEventDrawer.createStaticLayout(
                        p.context,
                        endLabel ?: originalContent,
                        p.smallCaptionPaint,
                        p.rectFTemp.width().toInt(),
                        1f,
                        Gravity.START or Gravity.CENTER_VERTICAL,
                        TextUtils.TruncateAt.END,
                        2
                    )
                }
            }
        }

        p.highlightPaint.color = baseColor
        p.highlightPaint.alpha =
            getOperationAlpha(p.isFlagEnabled(), isToday, eventCustomColor != null, SharedPrefUtils.getEventColorStyle()) * 255 / 100
        p.rectFTemp.set(gridRect)
        // A two-line event's background runs down over the next line's height.
        p.rectFTemp.bottom += if (wrappedLayout == null) 0f else nextLineTop
        canvas.drawRoundRect(
            p.rectFTemp,
            p.moonMarginE,
            p.moonMarginE,
            p.highlightPaint
        )

        val originalTextColor = p.smallCaptionPaint.color
        var backgroundColor: Int? = null
        if (!p.isFlagEnabled() && (SharedPrefUtils.getEventColorStyle() == 0)) {
            backgroundColor = CalendarColorManager.blendColor(baseColor, Color.WHITE, 30)
        }
        val eventTextColor = getThemeAlphaColor(p.isFlagEnabled(), isToday, baseColor, backgroundColor)
        p.smallCaptionPaint.color = eventTextColor

        if (isTask) {
            val taskIcon =
                if (eventInfo.eventData.isEventDone()) p.checkboxSelectedDrawable else p.checkboxNormalDrawable
            taskIcon.setBounds(
                (p.rectFTemp.left + p.moonGapValue).toInt(),
                (p.rectFTemp.top + (p.rectFTemp.height() - p.animTarget) / 2).toInt(),
                (p.rectFTemp.left + p.animTarget + p.moonGapValue).toInt(),
                (p.rectFTemp.top + (p.rectFTemp.height() + p.animTarget) / 2).toInt()
            )
            taskIcon.setTint(eventTextColor)
            taskIcon.draw(canvas)
            // Icon events move the left edge back by the gap, so that with the shared += below the
            // text rectangle begins at the same place for every event type.
            gridRect.left -= p.moonGapValue
        } else if (isBirthday) {
            val birthdayIcon = p.birthdayDrawable
            birthdayIcon.setBounds(
                (p.rectFTemp.left + p.moonGapValue).toInt(),
                (p.rectFTemp.top + (p.rectFTemp.height() - p.animTarget) / 2).toInt(),
                (p.rectFTemp.left + p.animTarget + p.moonGapValue).toInt(),
                (p.rectFTemp.top + (p.rectFTemp.height() + p.animTarget) / 2).toInt()
            )
            p.birthdayDrawable.setTint(eventTextColor)
            p.birthdayDrawable.draw(canvas)
            gridRect.left -= p.moonGapValue
        } else if (eventInfo.eventData.isAllDayType) {
            p.highlightPaint.color = eventInfo.getOffset(baseColor)
            p.highlightPaint.alpha = getContentAlpha(
                p.isFlagEnabled(),
                isToday,
                SharedPrefUtils.getEventColorStyle(),
            ) * 255 / 100
            p.rectFTemp.right = p.rectFTemp.left + p.moonMarginC
            canvas.drawRect(p.rectFTemp, p.highlightPaint)
        }
        gridRect.left += p.moonGapValue
        gridRect.right -= p.moonGapValue

        if (wrappedLayout != null) {
            p.rectFTemp.set(gridRect)
            p.rectFTemp.left += leftTextOffset
            p.rectFTemp.bottom += nextLineTop
            val offsetX: Float = p.rectFTemp.left
            val offsetY: Float
            if (wrappedLayout.height <= p.rectFTemp.height()) {
                offsetY =
                    p.rectFTemp.top + (p.rectFTemp.height() - wrappedLayout.height) / 2f
            } else {
                offsetY = p.rectFTemp.top
            }
            // saveLayer limits the translated layout to the bar's bounds; restoreToCount undoes
            // the translation as well.
            val saveCount = canvas.saveLayer(p.rectFTemp, null)
            canvas.translate(offsetX, offsetY)
            wrappedLayout.draw(canvas)
            canvas.restoreToCount(saveCount)
        } else {
            val baseY = gridRect.top + gridRect.height() / 2f + p.ascentSubAlt
            canvas.save()
            canvas.clipRect(gridRect)
            canvas.drawText(
                originalContent,
                gridRect.left + leftTextOffset,
                baseY,
                p.smallCaptionPaint
            )
            canvas.restore()
        }

        // The shared paint's colour and alpha are reset so later text drawn with it is not tinted
        // by this event.
        p.smallCaptionPaint.alpha = 255
        p.smallCaptionPaint.color = originalTextColor
        return wrappedLayout != null
    }

    fun drawDayEvents(
        canvas: Canvas,
        gridTop: Int,
        calendar: Calendar,
        eventInfoList: List<EventInfo>,
        cellWidth: Float,
        gridHeight: Int,
        maxDays: Int,
        startDay: Int = 0,
        isSelect: Boolean = false,
        excludeEventKeys: HashSet<String>? = null
    ) {
        val p = getDrawerParams()
        val gridLeft = calendar.weekDayIndex * cellWidth + leftOffset + startDay
        val maxLineCount = calcLineCount(gridHeight, p.dayNumberSize, p.cornerRadius)
        visibleEvents.clear()
        for (i in lineUsed.indices) {
            lineUsed[i] = false
        }
        // 空出一行显示 More
        val maxLevelPossible = if (maxLineCount < eventInfoList.size) maxLineCount - 1 else maxLineCount
        var hiddenContent = 0
        var maxMultiDayLevel = -1
        for (i in eventInfoList.indices) {
            val eventInfo = eventInfoList[i]
            if (excludeEventKeys != null && excludeEventKeys.contains(eventInfo.uniqueKey)) {
                hiddenContent++
                continue
            }
            if (eventInfo.eventData.lineIndex == -1) {
                for (j in 0 until maxLevelPossible) {
                    if (!lineUsed[j]) {
                        eventInfo.eventData.lineIndex = j
                        break
                    }
                }
            }
            val level = eventInfo.eventData.lineIndex
            // Tracks the deepest line used by a multi-day bar, so that two-line text is only
            // allowed at or below it and cannot run into a bar from a neighbouring day.
            if (eventInfo.days > 1) {
                maxMultiDayLevel = max(maxMultiDayLevel, level)
            }
            if (level > -1) {
                // The last line shows an event only when the list exactly fills every line;
                // otherwise it stays for the "more" label.
                if (level < maxLineCount - 1 || (level == maxLineCount - 1 && eventInfoList.size == maxLineCount)) {
                    lineUsed[level] = true
                    visibleEvents.add(eventInfo)
                } else {
                    hiddenContent++
                }
            } else {
                hiddenContent++
            }
        }

        // Line height is the grid height minus the gaps between lines, divided by the line count;
        // e.g. 100 px, 4 lines and 4 px gaps give (100 - 12) / 4 = 22.
        val contentRealHeight = gridHeight - p.cornerRadius * (maxLineCount - 1)
        val baseHeight = contentRealHeight / maxLineCount
        val animMaxHeight = baseHeight - p.ascentSub
        // Caps the icon size so it fits inside one line.
        if (p.animTarget > animMaxHeight) {
            p.animTarget = animMaxHeight
        }

        // Spare lines exist only when nothing is hidden; each two-line event uses one of them.
        var availableMax = if (hiddenContent == 0 && visibleEvents.size < maxLineCount)
            maxLineCount - visibleEvents.size
        else
            0
        val iterator = visibleEvents.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val eventInfo = iterator.next()
            // Every event that took two lines pushes all later events down by one line, so the
            // stored line index is shifted by the number of such events drawn so far.
            eventInfo.eventData.lineIndex = eventInfo.eventData.lineIndex + index
            val useLayout =
                ((SharedPrefUtils.getMonthEventLines().value as Number).toInt() > 1
                        && eventInfo.days == 1
                        && availableMax > 0
                        && eventInfo.eventData.lineIndex >= maxMultiDayLevel)
            val showContent = drawEventLine(
                canvas,
                gridTop,
                eventInfo,
                baseHeight.toFloat(),
                p.cornerRadius,
                calendar,
                maxDays,
                cellWidth,
                startDay,
                gridLeft,
                isSelect,
                useLayout
            )
            if (showContent) {
                availableMax--
                index++
            }
        }

        if (hiddenContent > 0) {
            // Cache keys are cell index * 10 plus line index, so event rectangles use keys 0-9 of
            // each cell; the "more" rectangle uses maxLineCount + cell * 10, which can coincide
            // with an event key when maxLineCount is below 10.
            val offsetIndex = calendar.weekIndex * 7 + calendar.weekDayIndex
            val rectState = getEventRect(maxLineCount + offsetIndex * 10)
            rectState.getRectF().set(
                gridLeft + p.cornerRadius,
                gridTop + gridHeight - baseHeight.toFloat(),
                gridLeft + cellWidth - p.cornerRadius,
                (gridTop + gridHeight).toFloat()
            )
            drawMoreText(
                canvas,
                rectState.getRectF(),
                StringBuilderPool.suffixFor(hiddenContent),
                calendar.isToday()
            )
            clickTargets[rectState] = calendar
        }
    }

    fun drawEventLine(
        canvas: Canvas,
        gridTop: Int,
        eventInfo: EventInfo,
        baseHeight: Float,
        spaceHeight: Float,
        calendar: Calendar,
        maxDays: Int,
        cellWidth: Float,
        startDay: Int,
        gridLeft: Float,
        isSelect: Boolean,
        useLayout: Boolean
    ): Boolean {
        val lineIndex = eventInfo.eventData.lineIndex
        val topBase = gridTop + lineIndex * (baseHeight + spaceHeight)
        val rectIndex = calendar.weekIndex * 7 + calendar.weekDayIndex
        // only drawn on the event's first day or at the start of a week row
        if (eventInfo.dayIndex == 0 || calendar.weekDayIndex == 0) {
            val eventDay = min(
                calendar.weekDayIndex + eventInfo.days - eventInfo.dayIndex,
                maxDays
            )
            // A bar is always at least one cell wide.
            val gridRight =
                (if (eventDay > 0) eventDay else 1) * cellWidth + leftOffset + startDay
            val rectState =
                getEventRect(rectIndex * 10 + lineIndex)
            rectState.getRectF()
                .set(gridLeft + spaceHeight, topBase, gridRight - spaceHeight, topBase + baseHeight)
            val rawContent: String = if (isSelect) {
                (if (eventInfo.isSpanning) "" else eventInfo.getFormattedText(
                    DateFormatUtils.datePattern
                )) + eventInfo.eventData.eventTitle
            } else {
                eventInfo.eventData.eventTitle
            }
            val drawSingleLine = drawEventItem(
                canvas, rectState.getRectF(), rawContent,
                calendar.isToday(), eventInfo, useLayout, baseHeight + spaceHeight
            )
            clickTargets[rectState] = eventInfo.eventData
            return drawSingleLine
        }
        return false
    }

    fun drawMoreText(
        canvas: Canvas,
        rect: RectF,
        content: String,
        isSelect: Boolean
    ) {
        val p = getDrawerParams()
        rect.left += p.moonGapValue
        rect.right -= p.moonGapValue
        val baseY = rect.top + rect.height() / 2f + p.ascentSubAlt
        canvas.save()
        canvas.clipRect(rect)
        canvas.drawText(content, rect.left + p.moonMarginC, baseY, p.weekdayPaint)
        canvas.restore()
    }

    fun drawGrid(
        canvas: Canvas,
        lineHeight: Int,
        width: Int,
        height: Int,
        cellWidth: Float,
        gridTop: Int,
        weekBackground: String
    ) {
        val p = getDrawerParams()
        // Runs i = 0 to 7 to draw 8 vertical lines around 7 columns; a column is filled when its
        // digit appears in weekBackground.
        for (i in 0..7) {
            val x = i * cellWidth + leftOffset
            if (weekBackground.contains(i.toString())) {
                canvas.drawRect(x, 0f, (i + 1) * cellWidth + leftOffset, height.toFloat(), p.fillPaintSolid)
            }
            canvas.drawLine(x, 0f, x, height.toFloat(), p.strokePaint)
        }
        for (i in 1..lineHeight) {
            val y = (i * gridTop).toFloat()
            canvas.drawLine(0f, y, width.toFloat(), y, p.strokePaint)
        }
    }

    /**
     * Returns the same state object for the same key on every frame, so click targets keep using
     * stable objects.
     */
    fun getEventRect(offsetIndex: Int): EventDrawState {
        var rectState = rectCache[offsetIndex]
        if (rectState == null) {
            rectState = EventDrawState()
            rectCache[offsetIndex] = rectState
        }
        return rectState
    }

    fun getMonthName(month: Int): String {
        // Months are 1-based here; values outside 1 to 12 give an empty string.
        return if (month in 1..12) getMonthNames()[month - 1] else ""
    }

    fun getMonthNames(): Array<String> = lazyMonthNames

    fun calcLineCount(height: Int, dayNumberSize: Int, cornerRadius: Float): Int {
        // The first line takes dayNumberSize; each further line takes dayNumberSize plus the gap.
        return CalendarUtils.floorDiv(height - dayNumberSize, (cornerRadius + dayNumberSize).toInt()) + 1
    }

    private fun createMonthNames(): Array<String> {
        val format = SimpleDateFormat("MMM", Locale.getDefault())
        val instance = java.util.Calendar.getInstance()
        return Array(12) { i ->
            instance.set(2000, i, 1)
            format.format(instance.time)
        }
    }
}
