package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.DateCalcUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarPageMonthVertical(
    val context: Context,
    val calendarDrawer: CalendarEventDrawer,
) : CalendarPage() {

    var renderer: MonthVerticalRenderer = MonthVerticalRenderer(this)
        private set

    val weeks = mutableListOf<Array<Calendar>>()
    val schemeSet: HashSet<Any> = HashSet<Any>()

    var scrollOffset = 0f
    var targetOffset = 0f
    var weekHeight = 0f
        private set
    private var baseWeekHeight = 0f
    private var defaultWeekHeight = 0f
    private var scrolling = false
    private var loadJob: Job? = null
    /**
     * Single-threaded dispatcher, so scheme loads run one at a time in launch order.
     */
    private val scope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private var visibleWeekCount = 0
    private val maxWeekCount = 30

    override fun onScrolled(dx: Int, dy: Int) {}

    override fun onScrollStateChanged(newState: Int) {}

    override fun onFling(velocityX: Int, velocityY: Int): Boolean = false

    /** 外部设置是否处于滚动状态。 */
    fun setScrolling(scrolling: Boolean) {
        this.scrolling = scrolling
    }

    fun isScrolling(): Boolean = scrolling

    /** 在后台线程计算全部星期的日程数据，完成后切回主线程应用并执行 onDone。 */
    fun updateSchemeForAll(onDone: (() -> Unit)?) {
        if (weeks.isEmpty()) return
        val endIndex = weeks.size - 1
        // The weeks and the date range are captured on the main thread; the background load reads
        // only these values.
        val loadedWeeks = weeks.toList()
        val start = loadedWeeks.first()[0]
        val end = loadedWeeks.last()[6]
        val startMonthDay = CalendarDates.encodeDate(start.year, start.month, start.day)
        val endMonthDay = CalendarDates.encodeDate(end.year, end.month, end.day)
        // Cancelling the earlier job keeps a slower, stale load from overwriting a newer result.
        loadJob?.cancel()
        loadJob = CoroutineScope(scope).launch {
            val map = EventDataCenter.getCalendarMap(
                startMonthDay,
                endMonthDay,
                addTask = SharedPrefUtils.getSchemeFilterFlag() and 1 != 0,
            )
            // A job cancelled while loading must not apply its result on the main thread.
            if (!isActive) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (map != null) {
                    // Weeks may have changed while the load ran on the background thread, so only
                    // weeks that were part of the loaded range receive the result.
                    for (i in weeks.indices) {
                        if (loadedWeeks.any { it === weeks[i] }) applySchemeRange(map, i, i)
                    }
                }
                renderer.updateSelection()
                onDone?.invoke()
            }
        }
    }

    fun setVisibleWeekCount(count: Int) {
        // The visible row count is clamped to 4..6.
        visibleWeekCount = count.coerceIn(4, 6)
    }

    fun setWeekRowCount(count: Int) {
        setVisibleWeekCount(count)
    }

    override fun onSizeChanged(width: Int, top: Int, height: Int, oldHeight: Int) {
        setPageTop(top)
        setPageHeight(height)
        setPageWidth(width)
        contentHeight = height
        val m = calendarDrawer.params
        baseWeekHeight = m.headerSize.toFloat() + m.headerTopPadding
        defaultWeekHeight = baseWeekHeight
        // Row height divides the space below the header by the configured row count, not by a
        // weekday despite the method name.
        val newWeekHeight = (height - baseWeekHeight) / getWeekStartDay()
        // When the row height changes, both offsets are scaled by the same ratio so the same week
        // stays in view; on first layout weekHeight is 0 and nothing is scaled.
        if (weekHeight > 0 && newWeekHeight != weekHeight) {
            val ratio = newWeekHeight / weekHeight
            scrollOffset *= ratio
            targetOffset *= ratio
        }
        weekHeight = newWeekHeight
        // A zero target means no position was set yet, so it defaults to one row down.
        if (targetOffset == 0f) targetOffset = weekHeight
    }

    override fun onDraw(canvas: Canvas, todayTopY: Int) {
        if (weeks.isEmpty() || weekHeight <= 0f) return
        val firstCalendar = weeks.firstOrNull()?.firstOrNull() ?: Calendar()
        renderer.drawPage(canvas, firstCalendar)
    }

    fun initWeeks(targetCalendar: Calendar, delegate: CalendarViewDelegate, refreshSchemes: Boolean = false, deferSchemes: Boolean = false) {
        // Refresh mode keeps the existing dates and only re-initialises every day in place, then
        // reloads schemes.
        if (refreshSchemes && weeks.isNotEmpty()) {
            weeks.forEach { week ->
                val start = week[0]
                val calendar = java.util.Calendar.getInstance()
                calendar.set(start.year, start.month - 1, start.day)
                for (i in 0 until 7) {
                    val dayCal = calendar.clone() as java.util.Calendar
                    dayCal.add(java.util.Calendar.DAY_OF_MONTH, i)
                    val calendarObj = week[i]
                    initDay(calendarObj, dayCal.get(java.util.Calendar.YEAR), dayCal.get(java.util.Calendar.MONTH), dayCal.get(java.util.Calendar.DAY_OF_MONTH), delegate)
                }
                // A week is marked as having a status if any of its seven days has one, and every
                // day in the week carries that flag.
                val hasScheme = week.any { it.moonData != null }
                week.forEach { it.isWeekSelected = hasScheme }
            }
            refreshSchemeRange(0, weeks.size - 1)
            return
        }

        val appCalendar: java.util.Calendar
        weeks.clear()
        scrollOffset = 0f
        // Mode 0, or a deferred scheme load, anchors the grid on the target month's first week;
        // otherwise the grid starts one week before the week containing the target date.
        if (SharedPrefUtils.getMonthStartMode() == 0 || deferSchemes) {
            // 以目标月份为准，推算第一行的起始日期
            appCalendar = java.util.Calendar.getInstance()
            val cache: CalendarValues = EventDataCenter.getCalendarCache().getValues()
            val intersection = DateCalcUtils.getDaysBetween(targetCalendar.year, targetCalendar.month - 1, targetCalendar.day, cache.year, cache.month, cache.day, true)
            val monthFirstAppDay = DateCalcUtils.offsetWeekday(cache.appWeek, intersection)
            val monthFirstDay = DateCalcUtils.offsetWeekday(monthFirstAppDay, 1 - targetCalendar.day)
            val diffTemp = CalendarDates.toWeekNumber(delegate.getWeekStart())
            // Offset in days from the first of the target month back to the first column's
            // weekday, in 0..-6. Example: month starts on weekday 3, week start 1, so (3 - 1 + 7)
            // % 7 = 2 and diff = -2, giving the 2nd-to-last day of the previous month as the first
            // cell.
            val diff = -(monthFirstDay - diffTemp + 7) % 7

            if (diff != 0) {
                var year = targetCalendar.year
                var month = targetCalendar.month - 1
                if (diff > 0) {
                    var days = DateCalcUtils.getMonthDays(year, month)
                    var offset = diff
                    // Moves forward through whole months while the offset does not fit in the
                    // current month.
                    while (offset > days - 1) {
                        offset -= days
                        // Month is kept in 0..11 by carrying into year in both directions,
                        // matching java.util.Calendar's zero-based months.
                        if (++month < 0) { year = year - abs(month) / 12 - 1; month = month % 12 + 12 }
                        else if (month >= 12) { year += month / 12; month %= 12 }
                        days = DateCalcUtils.getMonthDays(year, month)
                    }
                    appCalendar.set(year, month, 1 + offset)
                } else {
                    var offset = diff
                    val nextDay = offset + 1
                    // nextDay is the day-of-month of the first cell when it stays inside the
                    // target month; at zero or below the start falls into an earlier month and is
                    // found by walking back month by month.
                    if (nextDay <= 0) {
                        var days = 1
                        while (abs(offset) >= days) {
                            offset += days
                            if (--month < 0) { year = year - abs(month) / 12 - 1; month = month % 12 + 12 }
                            else if (month >= 12) { year += month / 12; month %= 12 }
                            days = DateCalcUtils.getMonthDays(year, month)
                        }
                        // After the loop, offset is between -(days - 1) and 0 of the month
                        // reached, so days + offset is a valid day in it. Example: diff = -2 from
                        // the 1st of a month after a 31-day month lands on day 30.
                        appCalendar.set(year, month, days + offset)
                    } else {
                        appCalendar.set(year, month, nextDay)
                    }
                }
            } else {
                appCalendar.set(targetCalendar.year, targetCalendar.month - 1, 1)
            }
        } else {
            // 从目标日期所在周的前一周开始
            val monthFirstDay = java.util.Calendar.getInstance()
            monthFirstDay.set(
                targetCalendar.year,
                targetCalendar.month - 1,
                targetCalendar.day,
            )
            var firstMonthDay = monthFirstDay.get(java.util.Calendar.DAY_OF_WEEK)
            val temp = when (delegate.getWeekStart()) {
                2 -> {
                    // With weeks starting on Monday, Sunday (DAY_OF_WEEK 1) is the last column,
                    // index 6.
                    if (firstMonthDay == 1) {
                        6
                    } else {
                        firstMonthDay - 2
                    }
                }
                7 -> {
                    // Week starting on Saturday: Saturday (7) maps to 0 and Sunday (1) to 1.
                    firstMonthDay % 7
                }
                else -> {
                    (firstMonthDay + 6) % 7
                }
            }
            // temp is how many days the target date sits after the week start (0..6); adding 7
            // moves back one more full week so a row of earlier dates sits above the target week.
            firstMonthDay = temp + 7
            appCalendar = monthFirstDay.clone() as java.util.Calendar
            appCalendar.add(java.util.Calendar.DAY_OF_MONTH, -firstMonthDay)
        }
        // Eleven consecutive weeks are built from the computed first cell, each seven days after
        // the previous one.
        repeat(11) {
            weeks.add(buildWeek(appCalendar, it * 7, delegate))
        }
        refreshSchemeRange(0, weeks.size - 1)
        renderer.updateSelection()
        // Resets the target scroll to one week height, the resting position with one row above the
        // focus.
        targetOffset = weekHeight
    }

    fun isAfterEnd(delegate: CalendarViewDelegate): Boolean {
        val first = weeks.firstOrNull() ?: return false
        val cal = first.first()
        // True while the first shown day is after the delegate's min year and month, so weeks can
        // still be added above.
        return cal.year > delegate.getMinYear() || (cal.year == delegate.getMinYear() && cal.month > delegate.getMinMonth())
    }

    fun isBeforeStart(delegate: CalendarViewDelegate): Boolean {
        val last = weeks.lastOrNull() ?: return false
        val cal = last.last()
        // True while the last shown day is before the delegate's max year and month, so weeks can
        // still be added below.
        return cal.year < delegate.getMaxYear() || (cal.year == delegate.getMaxYear() && cal.month < delegate.getMaxMonth())
    }

    fun refreshWeekSchemes(delegate: CalendarViewDelegate) {
        if (weeks.isEmpty()) return
        val startMonthDay = weeks.first().first().dateKey
        val endMonthDay = weeks.last().last().dateKey
        MoonPhaseDataManager.preloadRange(startMonthDay, endMonthDay)
        weeks.forEach { week ->
            val start = week[0]
            val cal = java.util.Calendar.getInstance()
            cal.set(start.year, start.month - 1, start.day)
            for (wk in 0 until 7) {
                val dayCal = cal.clone() as java.util.Calendar
                dayCal.add(java.util.Calendar.DAY_OF_MONTH, wk)
                initDay(week[wk], dayCal.get(java.util.Calendar.YEAR), dayCal.get(java.util.Calendar.MONTH), dayCal.get(java.util.Calendar.DAY_OF_MONTH), delegate)
            }
            val hasScheme = week.any { it.moonData != null }
            week.forEach { it.isWeekSelected = hasScheme }
        }
    }

    fun buildWeek(calendar: java.util.Calendar, offset: Int, delegate: CalendarViewDelegate): Array<Calendar> {
        val week = Array(7) { Calendar() }
        for (i in 0 until 7) {
            val dayCal = calendar.clone() as java.util.Calendar
            dayCal.add(java.util.Calendar.DAY_OF_MONTH, offset + i)
            System.currentTimeMillis()
            initDay(week[i], dayCal.get(java.util.Calendar.YEAR), dayCal.get(java.util.Calendar.MONTH), dayCal.get(java.util.Calendar.DAY_OF_MONTH), delegate)
            System.currentTimeMillis()
        }
        val hasScheme = week.any { it.moonData != null }
        week.forEach { it.isWeekSelected = hasScheme }
        return week
    }

    fun findWeekIndex(year: Int, month: Int, day: Int): Int {
        for (i in weeks.indices) {
            if (weeks[i].any { it.year == year && it.month == month && it.day == day }) return i
        }
        return -1
    }

    fun appendWeeks(
        offsetWeeks: Int,
        delegate: CalendarViewDelegate,
        onSchemesComputed: (() -> Unit)?,
    ): Float {
        if (offsetWeeks <= 0 || weeks.isEmpty()) return 0f
        val last = weeks.last().last()
        val calendar = java.util.Calendar.getInstance()
        calendar.set(last.year, last.month - 1, last.day)
        for (i in 0 until offsetWeeks) {
            // Offset starts at 1 so the first new week begins the day after the last shown day.
            weeks.add(buildWeek(calendar, i * 7 + 1, delegate))
        }
        // The list is capped at maxWeekCount weeks; overflow is dropped from the top.
        val removeCount = (weeks.size - maxWeekCount).coerceAtLeast(0)
        if (removeCount > 0) {
            weeks.subList(0, removeCount).clear()
            // Removing rows from the top shifts content up, so both offsets are reduced by the
            // removed height to keep the view still. The same amount is returned for the caller to
            // adjust its own scroll.
            val delta = removeCount * weekHeight
            scrollOffset -= delta
            targetOffset -= delta
        }
        // Only the newly appended weeks are loaded; if trimming removed some of them, the start is
        // clamped to 0.
        val startIndex = (weeks.size - offsetWeeks).coerceAtLeast(0)
        val endIndex = weeks.size - 1
        if (onSchemesComputed != null) {
            // As in updateSchemeForAll: the weeks and their range are taken on the main thread and
            // only those weeks still shown receive the result.
            val loadedWeeks = weeks.subList(startIndex, endIndex + 1).toList()
            val range = loadedWeeks.first()[0].dateKey to loadedWeeks.last()[6].dateKey
            loadJob?.cancel()
            loadJob = CoroutineScope(scope).launch {
                val map = EventDataCenter.getCalendarMap(range.first, range.second, addTask = SharedPrefUtils.getSchemeFilterFlag() and 1 != 0)
                if (!isActive) {
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    if (map != null) {
                        for (i in weeks.indices) if (loadedWeeks.any { it === weeks[i] }) applySchemeRange(map, i, i)
                    }
                    renderer.updateSelection()
                    onSchemesComputed()
                }
            }
            return removeCount * weekHeight
        }
        refreshSchemeRange(startIndex, endIndex)
        return removeCount * weekHeight
    }

    fun prependWeeks(
        offsetWeeks: Int,
        delegate: CalendarViewDelegate,
        onSchemesComputed: (() -> Unit)?,
    ): Int {
        if (offsetWeeks <= 0 || weeks.isEmpty()) return 0
        val first = weeks.first().first()
        val calendar = java.util.Calendar.getInstance()
        calendar.set(first.year, first.month - 1, first.day)
        val newWeeks = ArrayList<Array<Calendar>>()
        // Weeks are built from the earliest down so newWeeks ends up in date order before being
        // inserted at the front. Example: offsetWeeks = 2 gives offsets -14, then -7.
        for (i in offsetWeeks - 1 downTo 0) {
            newWeeks.add(buildWeek(calendar, -(7 + i * 7), delegate))
        }
        weeks.addAll(0, newWeeks)
        renderer.updateSelection()
        // Trimming from the bottom does not move the rows above, so the offsets stay unchanged.
        val removeCount = (weeks.size - maxWeekCount).coerceAtLeast(0)
        if (removeCount > 0) {
            val start = weeks.size - removeCount
            weeks.subList(start, weeks.size).clear()
        }
        val startIndex = 0
        // The new weeks sit at indices 0..offsetWeeks-1, clamped in case trimming left fewer
        // weeks.
        val endIndex = (offsetWeeks - 1).coerceAtMost(weeks.size - 1)
        if (onSchemesComputed != null) {
            // As in updateSchemeForAll: the weeks and their range are taken on the main thread and
            // only those weeks still shown receive the result.
            val loadedWeeks = weeks.subList(startIndex, endIndex + 1).toList()
            val range = loadedWeeks.first()[0].dateKey to loadedWeeks.last()[6].dateKey
            loadJob?.cancel()
            loadJob = CoroutineScope(scope).launch {
                val map = EventDataCenter.getCalendarMap(range.first, range.second, addTask = SharedPrefUtils.getSchemeFilterFlag() and 1 != 0)
                if (!isActive) {
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    if (map != null) {
                        for (i in weeks.indices) if (loadedWeeks.any { it === weeks[i] }) applySchemeRange(map, i, i)
                    }
                    onSchemesComputed()
                }
            }
        } else {
            refreshSchemeRange(startIndex, endIndex)
        }
        // The returned height is the added content above, which the caller uses to keep the
        // visible rows in place.
        return (offsetWeeks * weekHeight).toInt()
    }

    fun drawDayBackground(canvas: Canvas, left: Float, dayRectF: RectF, calendar: Calendar, indexInWeek: Int, weekHeight: Int) {
        calendarDrawer.params
        calendarDrawer.drawDayEventsOverflow(
            canvas,
            left.toInt(),
            calendar.events,
            dayRectF.width().toInt(),
            weekHeight,
            dayRectF.left,
            null,
            1f
        )
    }

    fun drawDay(canvas: Canvas, dayRectF: RectF, calendar: Calendar, delegateTemp: CalendarViewDelegate): Float {
        val top = dayRectF.top
        val m = calendarDrawer.params
        val hasScheme = calendar.sticker != null
        val isHighlight: Boolean = m.isShowFlag() && delegateTemp.isHighlighted(calendar)
        if (isHighlight) {
            canvas.drawRect(dayRectF, m.selectPaint)
        }
        if (m.isShowFlag()) {
            val textHeight = m.topHeight.toFloat()
            val halfText = textHeight / 2f
            val centerY = dayRectF.top + halfText
            val scaleCx = dayRectF.left + halfText
            val baseLine = m.topHeight / 2f + top + m.bottomTextAscent
            val dayStr: String
            // The 1st of a month shows the month label instead of the number, in today's colour
            // when it is today.
            if (calendar.day == 1 && calendar.isToday()) {
                m.bottomTextPaint.color = m.borderPaint.color
                dayStr = calendarDrawer.getMonthLabel(calendar.month)
            } else if (calendar.day == 1) {
                dayStr = calendarDrawer.getMonthLabel(calendar.month)
                m.bottomTextPaint.color = getDayTextColor(delegateTemp, calendar)
            } else {
                if (calendar.isToday()) {
                    canvas.drawRect(dayRectF.left, top, dayRectF.right, m.topHeight + top, m.borderPaint)
                }
                dayStr = calendar.day.toString()
                m.bottomTextPaint.color = getDayTextColor(delegateTemp, calendar)
            }

            if (isHighlight) {
                val halfStroke = m.strokePaintAlt.strokeWidth / 2f
                m.rectFTemp.set(dayRectF.left + halfStroke, dayRectF.top + halfStroke, dayRectF.right - halfStroke, dayRectF.bottom - halfStroke)
                canvas.drawRect(m.rectFTemp, m.strokePaintAlt)
            }
            canvas.drawText(dayStr, scaleCx, baseLine, m.bottomTextPaint)

            if (renderer.shouldShowExtra()) {
                val physicalDay = calendar.lunarText
                val dayW = m.bottomTextPaint.measureText(calendar.day.toString()) / 2f
                val lunarW = m.bottomTextPaintAlt.measureText(physicalDay) / 2f
                // The lunar text is placed after the day number: half the day width, a four-unit
                // gap, then half the lunar width, since text is drawn centred.
                val lunarX = dayRectF.left + halfText + dayW + m.strokeWidthC * 4 + lunarW
                m.bottomTextPaintAlt.color = getLunarTextColor(delegateTemp, calendar)
                canvas.drawText(
                    physicalDay,
                    lunarX,
                    centerY + m.textBaseline,
                    m.bottomTextPaintAlt)
            }

            val iconSize = (0.75f * textHeight).toInt()
            val iconSizeF = iconSize.toFloat()
            val iconMargin = (textHeight - iconSizeF) / 2f
            val top1 = (dayRectF.top + iconMargin).toInt()
            var fRight = dayRectF.right - m.strokeWidthB

            // 最右侧：状态（status），竖直居中、右 padding m.strokeWidthB
            if (calendar.hasMoon()) {
                val statusId = calendar.moonData
                if (statusId != null) {
                    m.rectFTemp.set(fRight - iconSizeF, dayRectF.top + iconMargin, fRight, dayRectF.top + iconMargin + iconSizeF)
                    with(m) { m.drawMoon(canvas, statusId, m.rectFTemp) }
                    // Each icon drawn moves the right edge left by its size plus padding on both
                    // sides, so the sticker goes left of the status.
                    fRight -= (m.strokeWidthB * 2 + iconSize).toFloat()
                }
            }
            // 次右侧：sticker，与 status 间隔 m.strokeWidthB
            if (hasScheme) {
                val scheme = calendar.sticker!!
                val sticker: Drawable? = StickerManager.getSticker(scheme, iconSize)
                if (sticker != null) {
                    sticker.setBounds(
                        (fRight - iconSizeF - m.strokeWidthB).toInt(),
                        top1,
                        fRight.toInt() - m.strokeWidthB.toInt(),
                        iconSize + top1
                    )
                    sticker.draw(canvas)
                }
            }

            return top + textHeight
        } else {
            // With a sticker, the day text is centred in the left half of the cell so the sticker
            // can take the right side.
            var scaleCx = dayRectF.left + dayRectF.width() / 2.0f / (if (hasScheme) 2 else 1)
            var scaleCy = top + m.topHeight / 2f + m.bottomTextAscent
            var dayStr: String
            if (calendar.day == 1 && calendar.isToday()) {
                m.bottomTextPaint.color = m.borderPaint.color
                dayStr = calendarDrawer.getMonthLabel(calendar.month)
            } else if (calendar.day == 1) {
                dayStr = calendarDrawer.getMonthLabel(calendar.month)
                m.bottomTextPaint.color = getDayTextColor(delegateTemp, calendar)
            } else {
                if (calendar.isToday()) {
                    canvas.drawRect(dayRectF.left, top, dayRectF.right, top + m.topHeight, m.borderPaint)
                }
                dayStr = calendar.day.toString()
                m.bottomTextPaint.color = getDayTextColor(delegateTemp, calendar)
            }

            canvas.drawText(dayStr, scaleCx, scaleCy, m.bottomTextPaint)

            if (hasScheme) {
                val scheme = calendar.sticker!!
                val d: Drawable? = StickerManager.getSticker(scheme, m.topHeight.toInt())
                if (d != null) {
                    val dLeft = (dayRectF.right - m.topHeight - 1).toInt()
                    val dTop = dayRectF.top
                    d.setBounds(dLeft, dTop.toInt(), dayRectF.right.toInt() - 1, dTop.toInt() + m.topHeight.toInt())
                    d.draw(canvas)
                }
            }

            val lineTop = top + m.topHeight
            // Lunar text and status share one line below the day number; each branch returns the y
            // below what it drew.
            if (renderer.shouldShowExtra() && calendar.hasMoon()) {
                m.bottomTextPaintAlt.color = getLunarTextColor(delegateTemp, calendar)
                m.rectFTemp.set(dayRectF.left, lineTop, dayRectF.right, m.topPadding + lineTop)
                with(m) { m.drawTextAndMoon(canvas, calendar.moonData, calendar.lunarText, m.bottomTextPaintAlt, m.rectFTemp) }
                return lineTop + m.topPadding
            } else if (renderer.shouldShowExtra()) {
                scaleCx = dayRectF.left + dayRectF.width() / 2.0f
                scaleCy = m.topPadding / 2.0f + lineTop + m.textBaseline
                dayStr = calendar.lunarText
                m.bottomTextPaintAlt.color = getLunarTextColor(delegateTemp, calendar)
                canvas.drawText(dayStr, scaleCx, scaleCy - m.strokeWidthA, m.bottomTextPaintAlt)
                return lineTop + m.topPadding
            } else if (calendar.hasMoon()) {
                val statusId = calendar.moonData
                if (statusId != null) {
                    m.rectFTemp.set(dayRectF.left, lineTop, dayRectF.right, m.topPadding + lineTop)
                    with(m) { m.drawMoon(canvas, statusId, m.rectFTemp) }
                }
                return lineTop + m.topPadding
            }

            return lineTop
        }
    }

    fun getDayTextColor(delegate: CalendarViewDelegate, calendar: Calendar): Int {
        return when {
            calendar.isToday() -> delegate.getTodayTextColor()
            else -> {
                val c = with(delegate) {
                    getCustomTextColor(
                        calendar.colorKey,
                        calendar.isCurrentMonth(),
                    )
                }
                // A custom colour from the delegate wins; otherwise current-month and other-month
                // colours apply.
                if (c != null) {
                    return c
                } else {
                    if (calendar.isCurrentMonth()) {
                        delegate.getCurrentMonthTextColor()
                    } else {
                        delegate.getOtherMonthTextColor()
                    }
                }
            }
        }
    }

    fun getLunarTextColor(delegate: CalendarViewDelegate, calendar: Calendar): Int {
        // Today skips custom colours and always uses the month-based lunar colour.
        val c = if (!calendar.isToday()) with(delegate) {
            getCustomTextColor(
                calendar.colorKey,
                calendar.isCurrentMonth(),
                true,
            )
        } else null
        return when {
            c != null -> c
            calendar.isCurrentMonth() -> delegate.getCurrentMonthLunarColor()
            else -> delegate.getOtherMonthLunarColor()
        }
    }

    fun refreshSchemeRange(startIndex: Int, endIndex: Int) {
        val map = getSchemeMap(startIndex, endIndex) ?: return
        applySchemeRange(map, startIndex, endIndex)
    }

    private fun applySchemeRange(map: Map<Int, Calendar>, startIndex: Int, endIndex: Int) {
        // The end is clamped to the current list size because the list may have shrunk since the
        // map was requested.
        val last = endIndex.coerceAtMost(weeks.size - 1)
        if (startIndex !in 0..last) return
        for (i in startIndex..last) {
            val week = weeks[i]
            for (day in week) {
                val key = day.dateKey
                val scheme = map[key]
                if (scheme != null) {
                    // Days with no entry in the map are cleared so stale schemes from an earlier
                    // load do not remain.
                    day.copySchemes(scheme)
                } else {
                    day.clearSchemes()
                }
            }
        }
    }

    private fun getSchemeMap(startIndex: Int, endIndex: Int): Map<Int, Calendar>? {
        // An empty or out-of-range request returns null, which callers treat as nothing to apply.
        if (startIndex < 0 || endIndex >= weeks.size || startIndex > endIndex) return null
        val start = weeks[startIndex][0]
        val end = weeks[endIndex][6]
        val startMonthDay = CalendarDates.encodeDate(start.year, start.month, start.day)
        val endMonthDay = CalendarDates.encodeDate(end.year, end.month, end.day)
        return EventDataCenter.getCalendarMap(
            startMonthDay,
            endMonthDay,
            addTask = SharedPrefUtils.getSchemeFilterFlag() and 1 != 0,
        )
    }

    fun clearLineIndex(week: Array<Calendar>) {
        for (j in 0 until 7) {
            val cal = week[j]
            for (eventInfo in cal.events) {
                eventInfo.eventData.lineIndex = -1
            }
        }
    }

    fun getWeekStartDay(): Int {
        val sp = SharedPrefUtils
        val week = sp.getMonthRowCount()
        // A stored row count of 0 means not set; it is computed for the current month and week
        // start, then saved.
        if (week == 0) {
            delegate?.let { delegate ->
                sp.setMonthRowCount(CalendarUtils.getMonthRowCount(delegate.getCurrentDay().year, delegate.getCurrentDay().month, delegate.getWeekStart()))
            }
            return sp.getMonthRowCount()
        }
        return week
    }
}
