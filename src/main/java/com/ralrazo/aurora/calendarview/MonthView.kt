package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils.getDaysInMonth
import com.ralrazo.aurora.database.event.CalendarMonthUtils.getFirstDayOffset
import com.ralrazo.aurora.database.event.CalendarMonthUtils.getWeekdayOffset
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.TaskDialogHelper
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.utils.SharedPrefUtils

import app.astro.AlternateCalendarFormatter
import intent.ColorUtils
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import app.calendar.model.Pair2
import numbers.NumberUtils

import kotlin.math.abs

class MonthView(
    context: Context, drawView: View,
    minuteTimer: TimeTicker, calendarDrawer: CalendarEventDrawer
) : WeekView(context, drawView, minuteTimer, calendarDrawer), ValueCurve,
    EventEditHelper.EventEditCallback, TaskDialogHelper.TaskUpdateCallback {

    val dayCells: Array<Calendar> = Array(42) { Calendar() }

    val eventProvider: CalendarEventDrawer.IndexCallback

    val touchSlop: Int

    init {
        dayPages.clear()
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))
        dayPages.add(DayEventLayer(context, drawView, minuteTimer, calendarDrawer))

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop()
        // Keeps one EventDrawState per draw index so rects are reused from frame to frame. Each
        // call also re-links the rect to the event now drawn there, and onDownEvent uses that link
        // for hit testing.
        eventProvider = object : CalendarEventDrawer.IndexCallback {
            override fun getEventRect(index: Int, event: EventInfo): EventDrawState {
                var rect = layoutsByIndex[index]
                if (rect == null) {
                    rect = EventDrawState()
                    layoutsByIndex[index] = rect
                }
                eventsByLayout[rect] = event
                return rect
            }

            override fun getDrawRect(index: Int, event: Any?): RectF {
                var rect = layoutsByIndex[index]
                if (rect == null) {
                    rect = EventDrawState()
                    layoutsByIndex[index] = rect
                }

                // A null event links the rect to the delegate's selected event. Any value that is
                // not an EventInfo leaves the old link in place.
                if (event == null) {
                    eventsByLayout[rect] = delegate?.selectedEvent
                } else if (event is EventInfo) {
                    eventsByLayout[rect] = event
                }
                return rect.rectF
            }
        }
    }

    /**
     * Returns true only when an edit was in progress and its press, selection and long-press state
     * was cleared.
     */
    private fun resetPressedEvent(): Boolean {
        if (isEditing) {
            setPressedLayout(null)
            setSelectedEvent(null)
            setSelectedIndex(0)
            setLongPressIndex(0)
            setEditing(false)
            return true
        }
        return false
    }

    override fun refresh() {
        requestRefresh()
    }

    /**
     * Maps a pixel offset to a grid row and adds that row's two extra sizes. With the default
     * segmentSizes, every row gives 0.
     */
    override fun getExtraHeight(day: Int): Int {
        val row = (day / cellSize).toInt()
        if (segmentSizes.keys.contains(row)) {
            val sizePair = segmentSizes[row]!!
            return sizePair.first + sizePair.second
        }
        return 0
    }

    /**
     * Two day columns share the width, with one thin divider stroke between them.
     */
    override fun getDayWidth(): Int =
        ((width - calendarDrawer.getParams().thinStroke) / 2).toInt()

    override fun contentViewTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun refreshView(deep: Boolean) {
        updateExampleEvents()
        resetPressedEvent()
        if (deep) {
            drawView.requestLayout()
        } else {
            drawView.invalidate()
        }
    }

    override fun updateDayPages(
        year: Int, month: Int, dayOfMonth: Int, delegate: CalendarViewDelegate
    ) {
        // One page per consecutive day, starting at the given date
        dayPages.forEachIndexed { index, dayEventLayer ->
            var offset = index
            if (offset == 0) {
                dayEventLayer.layoutEvents(year, month, dayOfMonth, delegate)
            } else if (offset > 0) {
                var offsetDate = dayOfMonth
                var offsetMonth = month
                var offsetYear = year
                var d: Int = getDaysInMonth(offsetYear, offsetMonth)
                // Walks forward month by month while the offset runs past the days left in the
                // current month. Months are 0-based (0..11), so a step past 11 rolls into the next
                // year. For example, day 30 of a 31-day month with offset 3 uses up 2 days and
                // lands on day 1 of the next month with 1 left, giving day 2.
                while (offset > d - offsetDate) {
                    offset -= (d - offsetDate + 1)
                    offsetDate = 1

                    offsetMonth += 1
                    if (offsetMonth < 0) {
                        offsetYear -= (abs(offsetMonth) / 12 + 1)
                        offsetMonth = 12 + offsetMonth % 12
                    } else if (offsetMonth >= 12) {
                        offsetYear += offsetMonth / 12
                        offsetMonth %= 12
                    }
                    d = getDaysInMonth(offsetYear, offsetMonth)
                }
                dayEventLayer.layoutEvents(offsetYear, offsetMonth, offsetDate + offset, delegate)
            } else {
                var offsetDate = dayOfMonth + offset
                if (offsetDate > 0) {
                    dayEventLayer.layoutEvents(year, month, offsetDate, delegate)
                } else {
                    var offsetMonth = month
                    var offsetYear = year
                    offsetDate = dayOfMonth
                    // Walks back while the remaining offset reaches or passes the start of the
                    // current month, then counts back from the end of the earlier month. For
                    // example, day 2 with offset -3 steps into a 30-day month with -1 left, giving
                    // day 29.
                    while (abs(offset) >= offsetDate) {
                        offset += offsetDate

                        offsetMonth -= 1
                        // A month of -1 becomes 11 of the previous year: the year drops by 1/12 +
                        // 1 = 1, and the month is 12 + (-1 % 12) = 11.
                        if (offsetMonth < 0) {
                            offsetYear -= (abs(offsetMonth) / 12 + 1)
                            offsetMonth = 12 + (offsetMonth % 12)
                        } else if (offsetMonth >= 12) {
                            offsetYear += (offsetMonth / 12)
                            offsetMonth %= 12
                        }
                        offsetDate = getDaysInMonth(offsetYear, offsetMonth)
                    }
                    dayEventLayer.layoutEvents(offsetYear, offsetMonth, offsetDate + offset, delegate)
                }
            }
        }

        val weekDayStart = SharedPrefUtils.getFirstDayOfWeek()
        val selectCalendar = EventDataCenter.getTodayHolder().getValues()
        val baseFoffset: Int = getWeekdayOffset(selectCalendar.appWeek,
            getFirstDayOffset(year, month, dayOfMonth, selectCalendar.year, selectCalendar.month, selectCalendar.day, true))
        // Offset of the first grid cell relative to the first day of the month
        var offset = -(getWeekdayOffset(baseFoffset, 1 - dayOfMonth) - CalendarDates.toWeekNumber(weekDayStart) + 7) % 7

        // Cell 0 of the 42-cell (6 x 7) grid is day 1. Each later cell adds its index in days,
        // using the same forward walk as the day pages.
        if (offset == 0) {
            var cellIndex = 0
            for (cell in dayCells) {
                var index = cellIndex
                cellIndex++
                if (index == 0) {
                    CalendarViewBase.initDay(cell, year, month, 1, delegate)
                } else if (index > 0) {
                    var offsetDate = 1
                    var offsetMonth = month
                    var offsetYear = year
                    var d: Int = getDaysInMonth(offsetYear, offsetMonth)
                    while (index > d - offsetDate) {
                        index -= (d - offsetDate + 1)
                        offsetDate = 1

                        offsetMonth += 1
                        if (offsetMonth < 0) {
                            offsetYear -= (abs(offsetMonth) / 12 + 1)
                            offsetMonth = 12 + offsetMonth % 12
                        } else if (offsetMonth >= 12) {
                            offsetYear += offsetMonth / 12
                            offsetMonth %= 12
                        }
                        d = getDaysInMonth(offsetYear, offsetMonth)
                    }
                    CalendarViewBase.initDay(cell, offsetYear, offsetMonth, offsetDate + index, delegate)
                } else {
                    val newIndex = 1 + index
                    if (newIndex > 0) {
                        CalendarViewBase.initDay(cell, year, month, newIndex, delegate)
                    } else {
                        var offsetMonth = month
                        var offsetYear = year
                        var d = 1
                        while (abs(index) >= d) {
                            index += d

                            offsetMonth -= 1
                            if (offsetMonth < 0) {
                                offsetYear -= (abs(offsetMonth) / 12 + 1)
                                offsetMonth = 12 + (offsetMonth % 12)
                            } else if (offsetMonth >= 12) {
                                offsetYear += (offsetMonth / 12)
                                offsetMonth %= 12
                            }
                            d = getDaysInMonth(offsetYear, offsetMonth)
                        }
                        CalendarViewBase.initDay(cell, offsetYear, offsetMonth, d + index, delegate)
                    }
                }
            }
        } else if (offset > 0) {
            // First finds the start date `offset` days after the 1st, then fills each cell by
            // counting forward from that start.
            var startDate = 1
            var startMonth = month
            var startYear = year
            var d: Int = getDaysInMonth(startYear, startMonth)
            while (offset > d - startDate) {
                offset -= (d - startDate + 1)
                startDate = 1

                startMonth += 1
                if (startMonth < 0) {
                    startYear -= (abs(startMonth) / 12 + 1)
                    startMonth = 12 + startMonth % 12
                } else if (startMonth >= 12) {
                    startYear += startMonth / 12
                    startMonth %= 12
                }
                d = getDaysInMonth(startYear, startMonth)
            }
            startDate += offset

            var cellIndex = 0
            for (cell in dayCells) {
                var index = cellIndex
                cellIndex++
                if (index == 0) {
                    CalendarViewBase.initDay(cell, startYear, startMonth, startDate, delegate)
                } else if (index > 0) {
                    var offsetDate = startDate
                    var offsetMonth = startMonth
                    var offsetYear = startYear
                    var days: Int = getDaysInMonth(offsetYear, offsetMonth)
                    while (index > days - offsetDate) {
                        index -= (days - offsetDate + 1)
                        offsetDate = 1

                        offsetMonth += 1
                        if (offsetMonth < 0) {
                            offsetYear -= (abs(offsetMonth) / 12 + 1)
                            offsetMonth = 12 + offsetMonth % 12
                        } else if (offsetMonth >= 12) {
                            offsetYear += offsetMonth / 12
                            offsetMonth %= 12
                        }
                        days = getDaysInMonth(offsetYear, offsetMonth)
                    }
                    CalendarViewBase.initDay(cell, offsetYear, offsetMonth, offsetDate + index, delegate)
                } else {
                    val newIndex = startDate + index
                    if (newIndex > 0) {
                        CalendarViewBase.initDay(cell, startYear, startMonth, newIndex, delegate)
                    } else {
                        var offsetMonth = startMonth
                        var offsetYear = startYear
                        var days = startDate
                        while (abs(index) >= days) {
                            index += days

                            offsetMonth -= 1
                            if (offsetMonth < 0) {
                                offsetYear -= (abs(offsetMonth) / 12 + 1)
                                offsetMonth = 12 + (offsetMonth % 12)
                            } else if (offsetMonth >= 12) {
                                offsetYear += (offsetMonth / 12)
                                offsetMonth %= 12
                            }
                            days = getDaysInMonth(offsetYear, offsetMonth)
                        }
                        CalendarViewBase.initDay(cell, offsetYear, offsetMonth, days + index, delegate)
                    }
                }
            }
        } else {
            // newOffset is the day of the month for cell 0 when it still falls inside this month
            // (offset -3 gives the 4th is not possible here; offset 0 is handled above, so this is
            // offset + 1 ≤ 0 only when cell 0 is in the previous month).
            val newOffset = offset + 1
            if (newOffset > 0) {
                var cellIndex = 0
                for (cell in dayCells) {
                    var index = cellIndex
                    cellIndex++
                    if (index == 0) {
                        CalendarViewBase.initDay(cell, year, month, newOffset, delegate)
                    } else if (index > 0) {
                        var offsetDate = newOffset
                        var offsetMonth = month
                        var offsetYear = year
                        var d: Int = getDaysInMonth(offsetYear, offsetMonth)
                        while (index > d - offsetDate) {
                            index -= (d - offsetDate + 1)
                            offsetDate = 1

                            offsetMonth += 1
                            if (offsetMonth < 0) {
                                offsetYear -= (abs(offsetMonth) / 12 + 1)
                                offsetMonth = 12 + offsetMonth % 12
                            } else if (offsetMonth >= 12) {
                                offsetYear += offsetMonth / 12
                                offsetMonth %= 12
                            }
                            d = getDaysInMonth(offsetYear, offsetMonth)
                        }
                        CalendarViewBase.initDay(cell, offsetYear, offsetMonth, offsetDate + index, delegate)
                    } else {
                        val newIndex = newOffset + index
                        if (newIndex > 0) {
                            CalendarViewBase.initDay(cell, year, month, newIndex, delegate)
                        } else {
                            var offsetMonth = month
                            var offsetYear = year
                            var d = newOffset
                            while (abs(index) >= d) {
                                index += d

                                offsetMonth -= 1
                                if (offsetMonth < 0) {
                                    offsetYear -= (abs(offsetMonth) / 12 + 1)
                                    offsetMonth = 12 + (offsetMonth % 12)
                                } else if (offsetMonth >= 12) {
                                    offsetYear += (offsetMonth / 12)
                                    offsetMonth %= 12
                                }
                                d = getDaysInMonth(offsetYear, offsetMonth)
                            }
                            CalendarViewBase.initDay(cell, offsetYear, offsetMonth, d + index, delegate)
                        }
                    }
                }
            } else {
                // Starting from day 1 (d = 1), steps back into the previous month. For example,
                // offset -3 with a 31-day previous month leaves -2, so cell 0 is the 29th,
                // followed by the 30th, the 31st and then the 1st.
                var startMonth = month
                var startYear = year
                var d = 1
                while (abs(offset) >= d) {
                    offset += d

                    startMonth -= 1
                    if (startMonth < 0) {
                        startYear -= (abs(startMonth) / 12 + 1)
                        startMonth = 12 + (startMonth % 12)
                    } else if (startMonth >= 12) {
                        startYear += (startMonth / 12)
                        startMonth %= 12
                    }
                    d = getDaysInMonth(startYear, startMonth)
                }

                val newDayOfMonth = d + offset
                var cellIndex = 0
                for (cell in dayCells) {
                    var index = cellIndex
                    cellIndex++
                    if (index == 0) {
                        CalendarViewBase.initDay(cell, startYear, startMonth, newDayOfMonth, delegate)
                    } else if (index > 0) {
                        var offsetDate = newDayOfMonth
                        var offsetMonth = startMonth
                        var offsetYear = startYear
                        var days: Int = getDaysInMonth(offsetYear, offsetMonth)
                        while (index > days - offsetDate) {
                            index -= (days - offsetDate + 1)
                            offsetDate = 1

                            offsetMonth += 1
                            if (offsetMonth < 0) {
                                offsetYear -= (abs(offsetMonth) / 12 + 1)
                                offsetMonth = 12 + offsetMonth % 12
                            } else if (offsetMonth >= 12) {
                                offsetYear += offsetMonth / 12
                                offsetMonth %= 12
                            }
                            days = getDaysInMonth(offsetYear, offsetMonth)
                        }
                        CalendarViewBase.initDay(cell, offsetYear, offsetMonth, offsetDate + index, delegate)
                    } else {
                        val newIndex = newDayOfMonth + index
                        if (newIndex > 0) {
                            CalendarViewBase.initDay(cell, startYear, startMonth, newIndex, delegate)
                        } else {
                            var offsetMonth = startMonth
                            var offsetYear = startYear
                            var days = newDayOfMonth
                            while (abs(index) >= days) {
                                index += days

                                offsetMonth -= 1
                                if (offsetMonth < 0) {
                                    offsetYear -= (abs(offsetMonth) / 12 + 1)
                                    offsetMonth = 12 + (offsetMonth % 12)
                                } else if (offsetMonth >= 12) {
                                    offsetYear += (offsetMonth / 12)
                                    offsetMonth %= 12
                                }
                                days = getDaysInMonth(offsetYear, offsetMonth)
                            }
                            CalendarViewBase.initDay(cell, offsetYear, offsetMonth, days + index, delegate)
                        }
                    }
                }
            }
        }

        // The first and last day pages bound the range used to decide whether the selected date is
        // visible in the mini month.
        firstDayCalendar.copyFrom(dayPages[0].calendar)
        lastDayCalendar.copyFrom(dayPages[6].calendar)
        // Drops the rect-to-event links from the previous layout, so touches cannot hit events
        // that are no longer shown.
        eventsByLayout.clear()
    }

    override fun getCurrentOffset(): Int {
        val cellHeight: Int = calendarDrawer.getParams().cellHeight
        // Offsets the scroll by two cell heights before the current time of day.
        return ((minuteTimer.dayProgress - 2) * cellHeight).toInt()
    }

    override fun onResult(year: Int) {
        requestRefresh()
    }

    override fun onDismiss() {
        requestRefresh()
    }

    /**
     * The end time is start + duration hours. timeZoneId!! throws if the zone has no ID. The
     * colour is taken from the event type string.
     */
    fun createEventBean(
        eventType: String,
        startTime: Long,
        title: String,
        allDay: Boolean,
        duration: Int = 1
    ): EventInfo {
        val timeZoneId = MainApplication.getTimeZone().getID()
        val startDateTime = EventDateTime(startTime, timeZoneId!!)
        val endDateTime = EventDateTime(startTime + (duration * DateUtils.HOUR_IN_MILLIS), timeZoneId)
        val eventBean = EventBean(eventType, startTime, 0, startDateTime, endDateTime)
        eventBean.allDay = allDay
        eventBean.title = title
        val color = EventReminderHelper.getEventColorInt(eventBean)
        return EventInfo(eventBean, color, 1, 0)
    }

    /**
     * For a non-negative scroll, this rounds scrollOffset / cellHeight to the nearest whole cell.
     * For example, with cellHeight 100 and scrollOffset 160: (3.2 + 1) / 2 = 2.1, which truncates
     * to 2, giving 200.
     */
    override fun transform(day: Float): Float {
        val params = calendarDrawer.getParams()
        val cellHeight: Float = params.cellHeight * params.density

        val extraOffset: Float = (scrollOffset * 2f)
        val rate: Int = ((extraOffset / cellHeight + 1) / 2).toInt()

        return (rate * cellHeight).toFloat()
    }

    override fun onDataChanged() {
        requestRefresh()
    }

    override fun onEditEventAt(index: Int) {
    }

    override fun updateLayout(scrollX: Int, clipLeft: Int, scrollY: Int, clipTop: Int) {
        setLayoutWidth(clipLeft)
        setLayoutHeight(scrollY)
        calendarDrawer.getParams()
        setLayoutX(clipLeft)
        setLayoutY(scrollY)

        val dayWidth = dayWidth
        for (dayEventLayer in dayPages) {
            dayEventLayer.layoutItem(dayWidth, clipLeft, scrollY, clipTop)
        }
    }

    override fun setDelegate(delegate: CalendarViewDelegate) {
        super.setDelegate(delegate)
        for (cell in dayPages) {
            cell.setDelegate(delegate)
        }
    }

    fun getDayTextColor(
        delegate: CalendarViewDelegate, sameMonth: Boolean,
        calendar: Calendar, isSelectedDay: Boolean, primary: Int
    ): Int {
        return when {
            sameMonth && calendar.isToday -> delegate.selectedTextColor
            calendar.isHoliday -> primary
            else -> delegate.defaultTextColor
        }
    }

    /**
     * Clamps x to [cellWidth, contentWidth - itemWidth], then snaps it to the nearest day column,
     * capped at column 6. For example, with cellWidth 40, dayWidth 100 and x 190: 150 / 100 + 0.5
     * = 2.0, giving 240.
     */
    override fun transformWith(x: Float, itemWidth: Float): Float {
        val params = calendarDrawer.getParams()
        var newX = x
        if (newX < params.cellWidth) {
            newX = params.cellWidth.toFloat()
        } else if (newX > contentWidth - itemWidth) {
            newX = contentWidth - itemWidth
        }

        val dayWidth = dayWidth
        val shouldMiddle = (((newX - params.cellWidth) / dayWidth) + 0.5f).toInt()

        val day = if (shouldMiddle >= 7) 6 else shouldMiddle
        return (params.cellWidth + day * dayWidth).toFloat()
    }

    /**
     * Returns true as soon as the down point lies inside a drawn rect linked to an EventInfo.
     */
    override fun onDownEvent(x: Int, y: Int): Boolean {
        val it = eventsByLayout.keys.iterator()
        while (it.hasNext()) {
            val layout = it.next()
            if (layout.rectF.contains(x.toFloat(), y.toFloat()) && eventsByLayout[layout] is EventInfo) {
                DataReportUtils.reportEvent("galleryview_longpress_event")
                return true
            }
        }
        return false
    }

    override fun onPageTransition(offset: Int) {
        requestRefresh()
    }

    /**
     * The page is split into four equal rows, each losing one thin stroke.
     */
    val cellSize: Float
        get() = (height - 4 * calendarDrawer.getParams().thinStroke) / 4f

    override fun onScroll(distanceX: Int, distanceY: Int) {
    }

    val isTwoColumnLayout: Boolean
        get() {
            val style: Int = SharedPrefUtils.getMonthLayoutStyle()
            return style == 1
        }

    var vacationEvent: EventInfo? = null
    var styleTitle6Event: EventInfo? = null
    var styleTitle2Event: EventInfo? = null
    var birthdayEvent: EventInfo? = null
    var deckEvent4: EventInfo? = null
    var styleTitle4Event: EventInfo? = null
    var deckEvent2: EventInfo? = null
    var deckEvent8: EventInfo? = null
    var themeText11Event: EventInfo? = null
    var deckEvent5: EventInfo? = null

    // Shows sample events on empty days for non-pro users and removes them for pro users
    fun updateExampleEvents() {
        if (BillingManager.isProUser) {
            if (vacationEvent != null && dayPages[0].calendar.events.contains(vacationEvent)) {
                dayPages[0].calendar.events.remove(vacationEvent)
            }
            if (styleTitle6Event != null && dayPages[0].calendar.events.contains(styleTitle6Event)) {
                dayPages[0].calendar.events.remove(styleTitle6Event)
            }
            if (styleTitle2Event != null && dayPages[0].calendar.events.contains(styleTitle2Event)) {
                dayPages[0].calendar.events.remove(styleTitle2Event)
            }
            if (birthdayEvent != null && dayPages[4].calendar.events.contains(birthdayEvent)) {
                dayPages[4].calendar.events.remove(birthdayEvent)
            }
            if (deckEvent4 != null && dayPages[4].calendar.events.contains(deckEvent4)) {
                dayPages[4].calendar.events.remove(deckEvent4)
            }
            if (styleTitle4Event != null && dayPages[4].calendar.events.contains(styleTitle4Event)) {
                dayPages[4].calendar.events.remove(styleTitle4Event)
            }
            if (deckEvent2 != null && dayPages[4].calendar.events.contains(deckEvent2)) {
                dayPages[4].calendar.events.remove(deckEvent2)
            }
            if (deckEvent8 != null && dayPages[1].calendar.events.contains(deckEvent8)) {
                dayPages[1].calendar.events.remove(deckEvent8)
            }
            if (themeText11Event != null && dayPages[1].calendar.events.contains(themeText11Event)) {
                dayPages[1].calendar.events.remove(themeText11Event)
            }
            if (deckEvent5 != null && dayPages[5].calendar.events.contains(deckEvent5)) {
                dayPages[5].calendar.events.remove(deckEvent5)
            }
        } else {
            // Samples are added only while pages 0–2 are all empty. After one pass, page 0 holds
            // the vacation sample, so repeated calls do not add the samples twice.
            if (dayPages[0].calendar.events.isEmpty() && dayPages[1].calendar.events.isEmpty() && dayPages[2].calendar.events.isEmpty()) {
                if (vacationEvent == null) {
                    vacationEvent = createEventBean("#54D5FF", dayPages[0].calendar.timeMillis, context.getString(R.string.event_hint_vacation), true)
                }
                dayPages[0].calendar.events.add(vacationEvent!!)
                if (styleTitle6Event == null) {
                    styleTitle6Event = createEventBean("#F83490", dayPages[0].calendar.timeMillis + 10 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.event_style_title6), false)
                }
                dayPages[0].calendar.events.add(styleTitle6Event!!)
                if (styleTitle2Event == null) {
                    styleTitle2Event = createEventBean("#35C759", dayPages[0].calendar.timeMillis + 12 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.event_style_title2), false,
                        3)
                }
                dayPages[0].calendar.events.add(styleTitle2Event!!)
                if (birthdayEvent == null) {
                    birthdayEvent = createEventBean("GoodCalendarBirthday", dayPages[4].calendar.timeMillis, context.getString(R.string.deck_example_event_title1), true)
                }
                dayPages[4].calendar.events.add(birthdayEvent!!)
                if (deckEvent4 == null) {
                    deckEvent4 = createEventBean("#35C759", dayPages[4].calendar.timeMillis + 9 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.deck_example_event_title4), false)
                }
                dayPages[4].calendar.events.add(deckEvent4!!)
                if (styleTitle4Event == null) {
                    styleTitle4Event = createEventBean("#FFE02A", dayPages[4].calendar.timeMillis + 10 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.event_style_title4), false)
                }
                dayPages[4].calendar.events.add(styleTitle4Event!!)
                if (deckEvent2 == null) {
                    deckEvent2 = createTaskItem("#5E99FE", dayPages[4].calendar.timeMillis + 18 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.deck_example_event_title2), false)
                }
                dayPages[4].calendar.events.add(deckEvent2!!)
                if (deckEvent8 == null) {
                    deckEvent8 = createEventBean("#FFE02A", dayPages[1].calendar.timeMillis + 9 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.deck_example_event_title8), false)
                }
                dayPages[1].calendar.events.add(deckEvent8!!)
                if (themeText11Event == null) {
                    themeText11Event = createEventBean("#F83490", dayPages[1].calendar.timeMillis + 23 * DateUtils.HOUR_IN_MILLIS / 2, context.getString(R.string.theme_text11), false)
                }
                dayPages[1].calendar.events.add(themeText11Event!!)
                if (deckEvent5 == null) {
                    deckEvent5 = createEventBean("#CB54FF", dayPages[5].calendar.timeMillis + 6 * DateUtils.HOUR_IN_MILLIS, context.getString(R.string.deck_example_event_title5), false)
                }
                dayPages[5].calendar.events.add(deckEvent5!!)
            }
        }
    }

    /**
     * The task starts and ends at the same instant. Its colour comes from the task colour helper
     * rather than the event colour helper.
     */
    fun createTaskItem(eventType: String, startDay: Long, title: String, allDay: Boolean): EventInfo {
        val task = TaskBean(eventType, startDay, startDay)
        task.allDay = allDay
        task.title = title
        val color = EventReminderHelper.getTaskColorInt(task)
        return EventInfo(task, color, 1, 0)
    }

    fun drawStickerIcon(params: CalendarDayStyle, calendar: Calendar, canvas: Canvas, iconSizeA: Float) {
        // Callers reach this only after checking that stickerName is not null. A sticker with no
        // drawable is skipped.
        val stickerName = calendar.stickerName!!
        val drawable: Drawable = StickerManager.getDrawable(stickerName, params.cellPadding)?: return
        // The square is cellPadding wide, sits at the top of the cell, and ends iconSizeA left of
        // the cell's right edge.
        drawable.setBounds(
            (params.rectFTemp.right - iconSizeA - params.cellPadding).toInt(), params.rectFTemp.top.toInt(),
            (params.rectFTemp.right - iconSizeA).toInt(), (params.rectFTemp.top + params.cellPadding).toInt()
        )
        drawable.draw(canvas)
    }

    override fun drawWeek(canvas: Canvas, startY: Int) {
        if (delegate == null) {
            return
        }
        val params = calendarDrawer.getParams()
        // An 8-column mini month adds a week-number column before the seven weekday columns.
        val daysWidth = if (delegate!!.flags[2]) 8 else 7

        val dayWidth = dayWidth
        val cellSize = cellSize

        params.tempRect[0, startY, width] = height
        params.rectFTemp.set(params.tempRect)
        // Everything is drawn into one offscreen layer, which restoreToCount at the end must
        // close.
        val layerId = canvas.saveLayer(params.rectFTemp, null)
        val lineY = startY + NumberUtils.roundToInt(params.strokeWidthA)

        calendarDrawer.drawHorizontalLines(canvas, (lineY + cellSize).toInt(), 0, cellSize, width, 3)
        params.clipPath.rewind()
        params.clipPath.moveTo(dayWidth.toFloat(), 0f)
        params.clipPath.lineTo(dayWidth.toFloat(), height.toFloat())
        canvas.drawPath(params.clipPath, params.strokePaintThin)
        params.bottomPaintSmall.textAlign = Paint.Align.LEFT
        var offset = 0
        for (dayEventLayer in dayPages) {
            val into = offset
            offset++

            if (isTwoColumnLayout) {
                params.rectFTemp[(dayWidth * (into % 2)).toFloat(), cellSize * (into / 2), (dayWidth * (into % 2 + 1)).toFloat()] =
                    cellSize * (into / 2 + 1)
            } else {
                params.rectFTemp[(dayWidth * (into / 4)).toFloat(), cellSize * (into % 4), (dayWidth * (into / 4 + 1)).toFloat()] =
                    cellSize * (into % 4 + 1)
            }

            // Rebuilt on every draw. In compact mode, finished tasks are left out.
            dayEventLayer.visibleEvents.clear()
            for (event in dayEventLayer.calendar.events) {
                val eventData = event.eventData
                if (params.isCompactFlag && eventData is TaskBean && eventData.isEventDone()) {
                    continue
                }
                dayEventLayer.visibleEvents.add(event)
            }

            val baseLine = params.cellPadding / 2f + lineY + params.smallRadius + params.rectFTemp.top
            val showText = dayEventLayer.calendar.dayNumber.toString()
            val isToday = dayEventLayer.calendar.isToday
            params.weekTextPaint.color = if (isToday) params.primaryColor else params.textColor87
            var startX = params.rectFTemp.left + params.moonSizeB
            canvas.drawText(showText, startX, baseLine, params.weekTextPaint)
            startX += (params.weekTextPaint.measureText(showText) + params.strokeWidthC)

            val weekText = delegate!!.weekDayNames[into]
            // The small paint is shared, so its colour is saved and restored to keep later text
            // unaffected.
            val dayTextColor = params.bottomPaintSmall.color
            params.bottomPaintSmall.color = if (isToday) params.primaryColor else params.textColor70
            canvas.drawText(weekText, startX, baseLine, params.bottomPaintSmall)
            params.bottomPaintSmall.color = dayTextColor

            startX += (params.bottomPaintSmall.measureText(weekText) + params.strokeWidthC)
            if (AlternateCalendarFormatter.getCalendarType() > 0) {
                canvas.drawText(dayEventLayer.calendar.lunarText, startX, baseLine, params.timeTextPaint)
            }
            val hasSticker = dayEventLayer.calendar.stickerName != null

            val localCalendar = dayEventLayer.calendar
            val moonPhase = localCalendar.moonPhase
            if (moonPhase != null) {
                moonPhase.drawInBounds(
                    canvas,
                    params.cellPadding - 2 * params.moonSizeC,
                    params.rectFTemp.right - params.moonSizeB - params.cellPadding + params.moonSizeC,
                    params.rectFTemp.top + params.moonSizeC,
                    params.rectFTemp.right - params.moonSizeB - params.moonSizeC,
                    params.rectFTemp.top + params.cellPadding - params.moonSizeC
                )
                if (hasSticker) {
                    drawStickerIcon(params, localCalendar, canvas, params.iconSizeA + params.cellPadding - params.moonSizeC)
                }
            } else if (hasSticker) {
                drawStickerIcon(params, localCalendar, canvas, params.moonSizeB)
            }

            params.rectFTemp.top += params.cellPadding.toFloat()
            if (!dayEventLayer.visibleEvents.isEmpty()) {
                calendarDrawer.drawDayEventsOverflow(
                    canvas, params.rectFTemp.top.toInt(), dayEventLayer.visibleEvents, (params.rectFTemp.width() - params.strokeWidthA).toInt(),
                    params.rectFTemp.height().toInt(), params.rectFTemp.left, eventProvider, params.animProgress
                )
            }
        }

        // The empty slot at column 1, row 3 holds the mini month.
        params.rectFTemp[dayWidth.toFloat(), cellSize * 3, (dayWidth * 2).toFloat()] = cellSize * 4
        params.weekTextPaint.color = params.textColor87
        canvas.drawText(
            delegate!!.monthNames[CalendarDates.getMonth(dayPages[0].calendar.timeMillis)],
            params.rectFTemp.left + params.moonSizeB, lineY + params.cellPadding / 2f + params.smallRadius + params.rectFTemp.top, params.weekTextPaint
        )
        params.rectFTemp.top += params.cellPadding.toFloat()
        params.rectFTemp.bottom -= params.strokeWidthC
        params.rectFTemp.left += params.strokeWidthC
        params.rectFTemp.right -= params.strokeWidthC
        // The month grid has six rows below a label strip of height monthRowHeight.
        val cell_width = ((dayWidth.toFloat() - params.strokeWidthC * 2) / daysWidth)
        val cell_height = (params.rectFTemp.height() - params.monthRowHeight) / 6
        params.bottomPaintSmall.textAlign = Paint.Align.CENTER
        val selectDate = firstDayCalendar
        val selectedEndPos = lastDayCalendar
        val selectedDate = delegate!!.selectedDate
        val hasSelect = selectedDate >= selectDate && selectedDate <= selectedEndPos
        offset = 0
        for (who in delegate!!.dayLabels) {
            val into = offset++
            params.tempRect.left = (params.rectFTemp.left + (into + (if (daysWidth == 8) 1 else 0)) * cell_width).toInt()
            params.tempRect.top = params.rectFTemp.top.toInt()
            params.tempRect.right = (params.tempRect.left + cell_width).toInt()
            params.tempRect.bottom = (params.tempRect.top + params.monthRowHeight).toInt()

            val dayTextColor = params.bottomPaintSmall.color
            params.bottomPaintSmall.color = if (hasSelect) {
                val selectValue = delegate!!.selectedDate.weekday
                // Weekday number of this label column for the configured week start
                val lefty = when (delegate!!.weekStart) {
                    2 -> if (into > 5) 1 else into + 2
                    7 -> if (into == 0) 7 else into
                    else -> into + 1
                }
                if (selectValue == lefty) params.primaryColor else params.accentColorA
            } else {
                params.accentColorA
            }
            canvas.drawText(
                who, (params.tempRect.centerX()).toFloat(),
                params.tempRect.centerY() + params.ascentTiny, params.bottomPaintSmall
            )
            params.bottomPaintSmall.color = dayTextColor
        }
        params.rectFTemp.top += params.monthRowHeight.toFloat()

        // The week number column shows the week of the first cell in each row.
        if (daysWidth == 8) {
            for (into in 0..5) {
                params.tempRect.left = params.rectFTemp.left.toInt()
                params.tempRect.top = (params.rectFTemp.top + into * cell_height).toInt()
                params.tempRect.right = (params.tempRect.left + cell_width).toInt()
                params.tempRect.bottom = (params.tempRect.top + cell_height).toInt()
                canvas.drawText(
                    dayCells[into * 7].weekNumberText, (params.tempRect.centerX()).toFloat(),
                    params.tempRect.top + params.ascentLabel + cell_height / 2f, params.tinyPaint
                )
            }
            // Shifts the day columns right so they clear the week-number column.
            params.rectFTemp.left += cell_width
        }

        val halfHeight: Float = (cell_height / 2f)
        for (i in 0..5) {
            val dayStartOffset = i * 7

            // Highlights the row whose first cell is the first shown day page.
            val isRowSelected = dayCells[dayStartOffset].isSameDay(selectDate)
            if (isRowSelected) {
                params.rectFMain[params.rectFTemp.left - if (daysWidth == 8) cell_width else 0 + params.strokeWidthA, params.rectFTemp.top + i * cell_height, params.rectFTemp.right - params.strokeWidthA] =
                    params.rectFTemp.top + (i + 1) * cell_height
                val dayColor = params.borderPaint.color
                params.borderPaint.color = ColorUtils.withAlpha(params.primaryColor, 10)
                canvas.drawRoundRect(params.rectFMain, halfHeight, halfHeight, params.borderPaint)
                params.borderPaint.color = dayColor
            }
            for (j in 0..6) {
                params.tempRect.left = (params.rectFTemp.left + j * cell_width).toInt()
                params.tempRect.top = (params.rectFTemp.top + i * cell_height).toInt()
                params.tempRect.right = (params.tempRect.left + cell_width).toInt()
                params.tempRect.bottom = (params.tempRect.top + cell_height).toInt()
                val day = dayCells[dayStartOffset + j]
                val dayLeft = params.tempRect.centerX()
                day.setPosition(i, j)
                val dayBaseline = params.tempRect.top + params.ascentSmall + halfHeight

                val dayTextColor = params.bottomPaintSmall.color
                // Today's colour is used only in the highlighted row. Holidays use accentColorA.
                params.bottomPaintSmall.color = getDayTextColor(
                    delegate!!, isRowSelected, day, j == 0, params.accentColorA
                )
                canvas.drawText(day.getDayText(), dayLeft.toFloat(), dayBaseline, params.bottomPaintSmall)
                params.bottomPaintSmall.color = dayTextColor
            }
        }

        canvas.restoreToCount(layerId)
    }

    var segmentSizes: Map<Int, Pair2<Int, Int>> = mapOf(
        0 to Pair2(0, 0),
        1 to Pair2(0, 0),
        2 to Pair2(0, 0),
        3 to Pair2(0, 0),
        4 to Pair2(0, 0),
        5 to Pair2(0, 0),
        6 to Pair2(0, 0)
    )
}
