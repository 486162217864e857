package com.ralrazo.aurora.calendarview

import android.app.AlarmManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.EventInfo
import app.calendar.model.Pair2
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.TaskDialogHelper
import com.ralrazo.aurora.manager.BillingManager
import kotlin.math.abs

class CalendarGalleryView(context: Context, drawView: View, minuterTimer: TimeTicker, calendarDrawer: CalendarEventDrawer
)  : WeekView(context, drawView, minuterTimer, calendarDrawer)
    , ValueCurve
    , EventEditHelper.EventEditCallback
    , TaskDialogHelper.TaskUpdateCallback {

    private var birthdayEvent: EventInfo? = null
    private var vacationEvent: EventInfo? = null
    private var taskEvent: EventInfo? = null

    private var styleEvent6: EventInfo? = null
    private var styleEvent2: EventInfo? = null
    private var styleEvent4: EventInfo? = null

    private var exampleEvent4: EventInfo? = null
    private var exampleEvent5: EventInfo? = null
    private var exampleEvent8: EventInfo? = null

    private var themeEvent11: EventInfo? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var hasScrolled = false
    private var downX = 0
    private var downY = 0

    var columnOffsets = mapOf(
        0 to Pair2(0, 0),
        1 to Pair2(0, 0),
        2 to Pair2(0, 0),
        3 to Pair2(0, 0),
        4 to Pair2(0, 0),
        5 to Pair2(0, 0),
        6 to Pair2(0, 0)
    )
        private set

    // One event layer per day of the week
    init {
        getDayPages().clear()
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        getDayPages().add(DayEventLayer(context, drawView, minuterTimer, calendarDrawer))
        // Allocates 24 rects per day, 168 in all. The drag guide later reads only the first 35.
        repeat(getDayPages().size * 24) {
            getDayRects().add(RectF())
        }
    }

    private fun updateSampleEvents() {
        // Sample events appear only for non-pro users whose first three days have no events of
        // their own. They are created once and reused, but each call adds them again to the day
        // lists.
        if (!BillingManager.isProUser && getDayPages()[0].calendar.events.isEmpty()
            && getDayPages()[1].calendar.events.isEmpty()
            && getDayPages()[2].calendar.events.isEmpty()) {

            if (getDayPages()[1].calendar.sticker == null) {
                getDayPages()[1].calendar.sticker = "sticker_birthday"
            }

            if (vacationEvent == null) {
                vacationEvent = createEvent("#54D5FF",
                    getDayPages()[0].calendar.startTime,
                    context.getString(R.string.event_hint_vacation), true)
            }
            // The event is added on every refresh, and nothing here checks for a duplicate before
            // adding it.
            getDayPages()[0].calendar.events.add(vacationEvent!!)

            if (styleEvent6 == null) {
                styleEvent6 = createEvent("#F83490",
                    getDayPages()[0].calendar.startTime + 10 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.event_style_title6), false)
            }
            getDayPages()[0].calendar.events.add(styleEvent6!!)

            if (styleEvent2 == null) {
                styleEvent2 = createEvent("#35C759",
                    getDayPages()[0].calendar.startTime + 12 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.event_style_title2), false, 3)
            }
            getDayPages()[0].calendar.events.add(styleEvent2!!)

            if (birthdayEvent == null) {
                birthdayEvent = createEvent("GoodCalendarBirthday",
                    getDayPages()[1].calendar.startTime,
                    context.getString(R.string.deck_example_event_title1), true)
            }
            getDayPages()[1].calendar.events.add(birthdayEvent!!)

            if (exampleEvent4 == null) {
                exampleEvent4 = createEvent("#35C759",
                    getDayPages()[1].calendar.startTime + 9 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.deck_example_event_title4), false)
            }
            getDayPages()[1].calendar.events.add(exampleEvent4!!)

            if (styleEvent4 == null) {
                styleEvent4 = createEvent("#FFE02A",
                    getDayPages()[1].calendar.startTime + 10 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.event_style_title4), false)
            }
            getDayPages()[1].calendar.events.add(styleEvent4!!)

            if (taskEvent == null) {
                taskEvent = createTaskEvent("#5E99FE",
                    getDayPages()[1].calendar.startTime + 18 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.deck_example_event_title2), false)
            }
            getDayPages()[1].calendar.events.add(taskEvent!!)

            if (exampleEvent8 == null) {
                exampleEvent8 = createEvent("#FFE02A",
                    getDayPages()[2].calendar.startTime + 9 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.deck_example_event_title8), false)
            }
            getDayPages()[2].calendar.events.add(exampleEvent8!!)

            if (themeEvent11 == null) {
                themeEvent11 = createEvent("#F83490",
                    getDayPages()[2].calendar.startTime + 11 * AlarmManager.INTERVAL_HOUR + AlarmManager.INTERVAL_HALF_HOUR,
                    context.getString(R.string.theme_text11), false)
            }
            getDayPages()[2].calendar.events.add(themeEvent11!!)

            if (exampleEvent5 == null) {
                exampleEvent5 = createEvent("#CB54FF",
                    getDayPages()[3].calendar.startTime + 6 * AlarmManager.INTERVAL_HOUR,
                    context.getString(R.string.deck_example_event_title5), false)
            }
            getDayPages()[3].calendar.events.add(exampleEvent5!!)
        } else if (BillingManager.isProUser) {
            if (vacationEvent != null && getDayPages()[0].calendar.events.contains(vacationEvent)) {
                getDayPages()[0].calendar.events.remove(vacationEvent!!)
            }
            if (styleEvent6 != null && getDayPages()[0].calendar.events.contains(styleEvent6)) {
                getDayPages()[0].calendar.events.remove(styleEvent6!!)
            }
            if (styleEvent2 != null && getDayPages()[0].calendar.events.contains(styleEvent2)) {
                getDayPages()[0].calendar.events.remove(styleEvent2!!)
            }
            if (birthdayEvent != null && getDayPages()[1].calendar.events.contains(birthdayEvent)) {
                getDayPages()[1].calendar.events.remove(birthdayEvent!!)
            }
            if (exampleEvent4 != null && getDayPages()[1].calendar.events.contains(exampleEvent4)) {
                getDayPages()[1].calendar.events.remove(exampleEvent4!!)
            }
            if (styleEvent4 != null && getDayPages()[1].calendar.events.contains(styleEvent4)) {
                getDayPages()[1].calendar.events.remove(styleEvent4!!)
            }
            if (taskEvent != null && getDayPages()[1].calendar.events.contains(taskEvent)) {
                getDayPages()[1].calendar.events.remove(taskEvent!!)
            }
            if (exampleEvent8 != null && getDayPages()[2].calendar.events.contains(exampleEvent8)) {
                getDayPages()[2].calendar.events.remove(exampleEvent8!!)
            }
            if (themeEvent11 != null && getDayPages()[2].calendar.events.contains(themeEvent11)) {
                getDayPages()[2].calendar.events.remove(themeEvent11!!)
            }
            if (exampleEvent5 != null && getDayPages()[3].calendar.events.contains(exampleEvent5)) {
                getDayPages()[3].calendar.events.remove(exampleEvent5!!)
            }
        }
    }
    // The event ends `hour` hours after startTime, with a default of one hour. Example: hour = 3
    // with a start at 12:00 gives an end at 15:00.
    private fun createEvent(color: String, startTime: Long, title: String, allDay: Boolean, hour: Int = 1): EventInfo {
        val accountId = MainApplication.systemZoneId
        var startDateTime = EventDateTime(startTime, accountId)
        var endDateTime = EventDateTime(startTime + hour * AlarmManager.INTERVAL_HOUR, accountId)
        val eventBean = EventBean(color, startTime, 0, startDateTime, endDateTime)
        eventBean.allDay = allDay
        eventBean.title = title
        val mColor = EventReminderHelper.getEventColorInt(eventBean)
        return EventInfo(eventBean, mColor, 1, 0)
    }
    private fun createTaskEvent(color: String, startTime: Long, title: String, allDay: Boolean): EventInfo {
        // A task uses the same time for both of its timestamps, so it occupies a single point in
        // time.
        val taskBean = TaskBean(color, startTime, startTime)
        taskBean.allDay = allDay
        taskBean.title = title
        val tColor = EventReminderHelper.getTaskColorInt(taskBean)
        return EventInfo(taskBean, tColor, 1, 0)
    }
    override fun updateDayPages(year: Int, month: Int, day: Int, delegate: CalendarViewDelegate) {
        getDayPages().forEachIndexed { index, dayEventLayer ->
            var dayOffset = index
            when {
                index == 0 -> dayEventLayer.layoutEvents(year, month, day, delegate)

                index > 0 -> {
                    var dYear = year; var dMonth = month; var dIndex = day

                    var daysInMonth = CalendarMonthUtils.getDaysInMonth(dYear, dMonth)

                    // Walks forward one month at a time until the offset fits in the current
                    // month. Example: day 30 of a 31-day month with offset 3 uses 2 days to reach
                    // the month end, leaving offset 1 at dIndex 1, so the result is day 2 of the
                    // next month.
                    while (dayOffset > daysInMonth - dIndex) {
                        // Using up the days left through the end of the month plus one moves the
                        // position to day 1 of the next month.
                        dayOffset -= daysInMonth - dIndex + 1
                        dMonth++
                        if (dMonth < 0) {
                            dYear -= abs(dMonth) / 12 + 1
                            dMonth = dMonth % 12 + 12
                        } else if (dMonth >= 12) {
                            // Carries month overflow into the year, so month 12 becomes month 0 of
                            // the next year.
                            dYear += (dMonth / 12)
                            dMonth %= 12
                        }
                        daysInMonth = CalendarMonthUtils.getDaysInMonth(dYear, dMonth)
                        dIndex = 1
                    }

                    dIndex += dayOffset

                    dayEventLayer.layoutEvents(dYear, dMonth, dIndex, delegate)
                }

                else -> {
                    var dYear = year
                    var dMonth = month
                    var dIndex = day

                    var dIndexMonth = dIndex + dayOffset
                    if (dIndexMonth > 0) {
                        dayEventLayer.layoutEvents(dYear, dMonth, dIndexMonth, delegate)
                    } else {
                        var daysInMonth = dIndex
                        // The branch for negative indexes walks back through whole months while
                        // the offset still reaches past the current position. Example: day 3 with
                        // offset -5 steps into the previous month with offset -2, and a 30-day
                        // month then gives day 28.
                        while (abs(dayOffset) >= daysInMonth) {
                            dayOffset += daysInMonth
                            dMonth--
                            if (dMonth < 0) {
                                // Borrows a year when the month drops below 0, so month -1 becomes
                                // month 11 of the year before.
                                dYear -= abs(dMonth) / 12 + 1
                                dMonth = dMonth % 12 + 12
                            } else if (dMonth >= 12) {
                                dYear += (dMonth / 12)
                                dMonth %= 12
                            }
                            daysInMonth = CalendarMonthUtils.getDaysInMonth(dYear, dMonth)
                        }
                        dIndex = daysInMonth + dayOffset
                        dayEventLayer.layoutEvents(dYear, dMonth, dIndex, delegate)
                    }
                }
            }
        }

        // Update our central references to the calendar on this page
        firstDayCalendar.copyFrom(getDayPages()[0].calendar)
        lastDayCalendar.copyFrom(getDayPages()[6].calendar)
        getEventsByLayout().clear()
    }
    override fun getCurrentOffset(): Int {
        val cellHeight = calendarDrawer.params.cellHeight
        // Subtracting 2 scrolls the view so that the current time sits two cells below the top
        // instead of at the top edge.
        val dayProgress = minuterTimer.dayProgress - 2
        return (cellHeight * dayProgress).toInt()
    }
    override fun updateLayout(x: Int, width: Int, height: Int, y: Int) {
        viewWidth = width; viewHeight = height

        val params = calendarDrawer.params
        // Example: with width 1080 and cellWidth 90, the spacing is 990 * 2 / 9 = 220.
        params.dayLabelSpacing = (width - params.cellWidth) * 2 / 9

        setLastWidth(width); setLastHeight(height)

        val dayWidth = getDayWidth()
        getDayPages().forEach { it.layoutItem(dayWidth, width, height, y) }
    }
    override fun drawWeek(canvas: Canvas, scrollY: Int) {
        val delegate = delegate ?: return
        val params = calendarDrawer.params

        val dayWidth = getDayWidth()

        val r = params.tempRect
        r[0, scrollY, dayWidth] = viewHeight
        params.rectFTemp.set(r)

        val layer = canvas.saveLayer(params.rectFTemp, null)
        val cellWidth = params.cellWidth.toInt()
        // Draw days
        getDayPages().forEachIndexed { index, page ->
            // Filter the page's event list
            page.visibleEvents.clear()
            page.calendar.events.forEach { event ->
                if (!params.isCompactFlag() || event.eventData !is TaskBean || !event.eventData.isEventDone()) {
                    page.visibleEvents.add(event)
                }
            }
            // Draw events
            maxScrollOffsets[index] = if (page.visibleEvents.size >= 5) {
                (-params.moonCellHeight * (page.visibleEvents.size - 4.5)).toInt()
            } else {
                0
            }

            val saved = canvas.save()
            try {
                // The column's current drag offset is the in-progress drag delta (first) plus the
                // committed offset (second).
                val offset = if (columnOffsets.keys.contains(index)) {
                    (columnOffsets[index]!!.first + columnOffsets[index]!!.second).toFloat().also {
                        canvas.translate(it, 0f)
                    }
                } else {
                    0f
                }
                val top = scrollY + index * getDayRowHeight()
                // The clip is shifted by the offset so that the drawn row stays in view while its
                // content is translated.
                r[cellWidth - offset.toInt(), top.toInt(), (viewWidth - offset).toInt()] = (top + getDayRowHeight()).toInt()
                params.rectFTemp.set(r)
                canvas.clipRect(params.rectFTemp)

                calendarDrawer.drawEventBlocks(
                    canvas,
                    scrollY,
                    index,
                    (index + 1) * params.rowTotal,
                    offset,
                    getDayRowHeight(),
                    eventDrawListener,
                    page.visibleEvents, params.animProgress
                )
            } finally {
                // Restoring inside finally keeps the translate and clip from leaking into the
                // header drawn next, even if drawing throws.
                canvas.restoreToCount(saved)
            }
            // Draw day header
            calendarDrawer.drawWeekDayHeader(
                canvas,
                scrollY,
                index,
                getDayRowHeight(),
                delegate.weekDays,
                page.calendar
            )
        }
        calendarDrawer.drawHorizontalLines(canvas, scrollY, 0, getDayRowHeight(), dayWidth, 7)
        canvas.restoreToCount(layer)
        // Draw drag guide
        try {
            if (!isRectsInitialized()) {
                // The 35 rects form a 5 x 7 grid. Example: rect 12 is at column 2, row 2.
                repeat(35) {
                    val rect = getDayRects()[it]
                    val left = (it % 5) * params.moonCellHeight + params.cellWidth
                    val top = scrollY + (it / 5) * getDayRowHeight()
                    rect[(left + 2 * params.strokeWidthA).toFloat(), top, (left + params.moonCellHeight).toFloat()] = top + getDayRowHeight() - params.strokeWidthA
                }
            }
            highlightRect?.let {
                calendarDrawer.drawCreateGuide(canvas, it, 5f, true)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }
    override fun getExtraHeight(rowIndex: Int): Int {
        // Rows are stacked vertically, one per day, so dividing the y position by the row height
        // gives the day index.
        val col = (rowIndex / getDayRowHeight()).toInt()
        return if (columnOffsets.containsKey(col)) {
            columnOffsets[col]!!.let { it.first + it.second }
        } else {
            0
        }
    }
    override fun getDayWidth(): Int {
        return viewWidth
    }
    override fun setDelegate(delegate: CalendarViewDelegate) {
        super.setDelegate(delegate)
        getDayPages().forEach { it.setDelegate(delegate) }
    }
    override fun refresh() {
        refreshView()
    }
    override fun refreshView(needUpdateLayout: Boolean) {
        updateSampleEvents()
        clearPressedState()
        if (needUpdateLayout) {
            getDrawView().requestLayout()
        } else {
            getDrawView().invalidate()
        }
    }
    override fun onPageTransition(direction: Int) {
        refreshView()
    }
    override fun onDownEvent(x: Int, y: Int): Boolean {
        getEventsByLayout().forEach {
            // Returns at the first layout that contains the point and maps to an EventInfo, and
            // reports the long press once.
            if (it.key.rectF.contains(x.toFloat(), y.toFloat()) && getEventsByLayout()[it.key] is EventInfo) {
                DataReportUtils.reportEvent("galleryview_longpress_event")
                return true
            }
        }
        return false
    }
    override fun onEditEventAt(rowIndex: Int) {

    }
    override fun onResult(tag: Int) {
        refreshView()
    }
    override fun transform(value: Float): Float {
        val params = calendarDrawer.params
        val cellHeight = (params.cellHeight * params.density)

        // Rounds half the visible height to whole cells. Example: a scroll height of 1000 with a
        // cell of 100 gives ((20 + 1) / 2).toInt() = 10 cells, which is 1000.
        return ((getScrollViewHeight() * 2f / cellHeight + 1) / 2).toInt() * cellHeight
    }
    fun getDayRowHeight(): Float {
        // Splits the view height into 7 equal rows after subtracting 7 thin strokes. Example:
        // height 707 with a stroke of 1 gives 100 per row.
        return (viewHeight - 7 * calendarDrawer.params.thinStroke) / 7f
    }
    override fun onScroll(x: Int, y: Int) {

    }
    override fun transformWith(value: Float, width: Float): Float {
        val evt = calendarDrawer.params
        // Clamps the value to the range from cellWidth to contentWidth minus width, then snaps it
        // to the nearest column. Column 6 is the highest allowed.
        val clampedValue = if (value < evt.cellWidth) evt.cellWidth.toFloat()
        else if (value > contentWidth - width) {
            (contentWidth - width).toFloat()
        } else value

        var dayWidth = getDayWidth()
        // The added 0.5 rounds to the nearest column instead of truncating.
        val col = ((clampedValue - evt.cellWidth) / dayWidth + 0.5f).toInt()
        val clampedCol = if (col >= 7) 6 else col

        return (clampedCol * dayWidth + evt.cellWidth).toFloat()
    }
    override fun onDismiss() {
        refreshView()
    }
    // Filled in by drawWeek. Before the first draw, the map has no entry and drags are not limited
    // on the negative side.
    private var maxScrollOffsets = mutableMapOf<Int, Int>()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = getTouchX(event)
                downY = getTouchY(event)
                hasScrolled = false
                false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = getTouchX(event)
                val y = getTouchY(event)
                val dx = x - downX
                val dy = y - downY
                // A movement inside the touch slop is treated as a tap, and the offset is left
                // unchanged.
                if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    // The row comes from the down position, so a drag keeps acting on the row
                    // where it started.
                    val rowIndex = (downY / getDayRowHeight()).toInt()
                    if (columnOffsets.keys.contains(rowIndex)) {
                        val offset = columnOffsets[rowIndex]
                        if (offset != null) {
                            // hasScrolled is set only for a leftward drag that stays within the
                            // limit, and once set it stays set until the next down event.
                            if (!hasScrolled && dx + offset.second < 0) {
                                if (maxScrollOffsets[rowIndex] != null && maxScrollOffsets[rowIndex]!! < dx + offset.second) {
                                    hasScrolled = true
                                }
                            }

                            // Clamp the row offset between the maximum scroll offset and zero
                            offset.first = dx
                            // A drag past zero snaps the row back to its origin and also drops the
                            // committed offset.
                            if (dx + offset.second > 0) {
                                offset.first = 0
                                offset.second = 0
                            }

                            // A drag past the limit pins the committed offset at the limit and
                            // discards the delta.
                            if (maxScrollOffsets[rowIndex] != null && maxScrollOffsets[rowIndex]!! > dx + offset.second) {
                                offset.first = 0
                                offset.second = maxScrollOffsets[rowIndex]!!
                            }

                            getDrawView().invalidate()
                        }
                    }
                }
                // Returning true lets this view consume the move once a real scroll has begun.
                hasScrolled
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                val rowIndex = (downY / getDayRowHeight()).toInt()
                val offset = columnOffsets[rowIndex]
                if (offset != null) {
                    // Commits the drag delta into the stored offset so that the next drag
                    // continues from it.
                    offset.second += offset.first
                    offset.first = 0
                }

                getDrawView().invalidate()
                hasScrolled
            }
            else -> {
                hasScrolled
            }
        }
    }
    // Adding 0.5 before truncating rounds non-negative coordinates to the nearest pixel.
    fun getTouchX(event: MotionEvent) = (event.x + 0.5f).toInt()
    fun getTouchY(event: MotionEvent) = (event.y + 0.5f).toInt()
    private fun clearPressedState(): Boolean {
        return if (isEditing()) {
            setPressedLayout(null)
            setSelectedEvent(null)
            setTouchDownX(0)
            setTouchDownY(0)
            setEditing(false)
            true
        } else {
            false
        }
    }
    private val eventDrawListener = object : CalendarEventDrawer.IndexCallback {
        override fun getEventRect(i: Int, eventInfo: EventInfo): EventDrawState {
            // Layout states are created lazily per index and then reused across draws, so no new
            // objects are allocated on each frame.
            var value = getLayoutsByIndex()[i]
            if (value == null) {
                value = EventDrawState()
                getLayoutsByIndex()[i] = value
            }
            getEventsByLayout()[value] = eventInfo
            return value
        }
        override fun getDrawRect(i: Int, s: Any?): RectF {
            var value = getLayoutsByIndex().get(i)
            if (value == null) {
                value = EventDrawState()
                getLayoutsByIndex()[i] = value
            }
            if (s == null) {
                // A null argument maps the layout to the delegate's current eventInfo.
                getEventsByLayout()[value] = delegate?.eventInfo
            } else if (s is EventInfo) {
                getEventsByLayout()[value] = s
            }
            return value.rectF
        }
    }

}
