package app.calendar.view

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.astro.AlternateCalendarFormatter
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.calendar.model.EventInfo
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarLayout
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.EventInstanceCache
import com.ralrazo.aurora.database.TaskCache
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.fragment.BaseFragment
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.VisibilityCallback
import intent.StringUtils
import kotlin.math.abs
import kotlin.math.min

open class CalendarViewController(
    private var listener: CalendarSelectListener?,
) : DefaultLifecycleObserver {

    var calendarLayout: CalendarLayout? = null
    /**
     * Setting the view applies the stored week start and reports the visible week range right
     * away.
     */
    var calendarView: CalendarView? = null
        set(value) {
            field = value
            updateWeekStart()
            notifyWeekRange()
        }
    private var lastTimeMillis: Long = 0
    private var weekStart: Int? = null
    private var lastDayIndex = 0

    init {
        // Attaches to the listener's lifecycle, so the state refreshes on its own when the host
        // starts.
        if (listener is BaseActivity) {
            (listener as BaseActivity).lifecycle.addObserver(this)
        }
        if (listener is BaseFragment) {
            (listener as BaseFragment).run {
                lifecycle.addObserver(this@CalendarViewController)
                // Fragments also refresh when they become visible again, since a hidden fragment
                // may miss changes made while it was hidden.
                setVisibilityCallback(object : VisibilityCallback {
                    override fun onVisibilityChanged(visible: Boolean) {
                        if (visible) {
                            refreshState()
                        }
                    }
                })
            }
        }
        // -1 never matches a calendar type index, so the first refreshState always reports the
        // current type to the listener.
        lastDayIndex = -1
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        refreshState()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        refreshState()
    }

    private fun refreshState() {
        updateWeekStart()
        val currentIndex = AlternateCalendarFormatter.getCalendarType()
        if (lastDayIndex != currentIndex) {
            lastDayIndex = currentIndex
            listener?.onCalendarTypeChanged(currentIndex, null)
        }
        calendarView?.refreshView()
    }

    fun refreshToday(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // The pagers and selection are reset only when the day has changed since the last call.
        // The return value tells the caller whether that happened.
        if (!CalendarDates.isSameDay(lastTimeMillis, currentTimeMillis)) {
            lastTimeMillis = currentTimeMillis
            val calendar = CalendarUtils.fromMillis(currentTimeMillis)
            calendarView?.run {
                selectedCalendar = calendar
                updateMonthPager()
                updateWeekPager()
                notifySelectedChanged()
            }
            return true
        } else {
            // The time is still stored, so the next call compares against the latest check.
            lastTimeMillis = currentTimeMillis
            return false
        }
    }

    fun notifyWeekRange() {
        calendarView?.run {
            // The listener is re-attached to the view's delegate before it receives the first and
            // last days of the current week.
            delegate.setCalendarListener(listener)
            currentWeekCalendars?.run {
                listener?.onWeekRangeChanged(first(), last())
            }
        }
    }

    fun scrollToToday() {
        val curMillis = System.currentTimeMillis()
        val calendar = CalendarUtils.fromMillis(curMillis)
        calendarView?.run {
            selectedCalendar = calendar
            updateMonthPager()
            updateWeekPager()
            scrollToCurrent(true, true)
        }
    }

    open fun reloadSchemeList(): MutableList<Long> {
        return SharedPrefUtils.getSchemeDates().also {
            calendarView?.run {
                delegate.setSchemeDates(it)
                invalidate()
            }
        }
    }

    open fun selectDateIfChanged(millis: Long) {
        calendarView?.run {
            // The pooled instance is handed back when the use block ends, so the calendar must not
            // be kept after the block.
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                calendar.timeInMillis = millis

                // Create Calendar object from timeMillis
                val selectedCalendar = Calendar().apply {
                    year = calendar.get(java.util.Calendar.YEAR)
                    // java.util.Calendar months start at 0, while Calendar here uses 1-based
                    // months.
                    month = calendar.get(java.util.Calendar.MONTH) + 1
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                }

                // Check if the selected date is different from the currently selected one
                if (selectedCalendar != this.selectedCalendar) {
                    this.selectedCalendar = selectedCalendar
                    updateMonthPager()
                    updateWeekPager()
                    notifySelectedChanged()
                }
                listener?.onCalendarSelected(this.selectedCalendar, false)
            }
        }
    }

    open fun selectAndScrollToDate(millis: Long) {
        calendarView?.run {
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                calendar.timeInMillis = millis

                // Create Calendar object from timeMillis
                val selectedCalendar = Calendar().apply {
                    year = calendar.get(java.util.Calendar.YEAR)
                    month = calendar.get(java.util.Calendar.MONTH) + 1
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                }

                // Update the selection and scroll to the new date
                this.selectedCalendar = selectedCalendar
                updateMonthPager()
                updateWeekPager()
                scrollToSelected(true)

                listener?.onCalendarSelected(this.selectedCalendar, false)
            }
        }
    }

    open fun selectDate(millis: Long) {
        calendarView?.run {
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                // A millis of zero or less leaves the pooled calendar at whatever time it already
                // holds, and also skips the scroll below.
                if (millis > 0) calendar.timeInMillis = millis

                // Create Calendar object from timeMillis
                val selectedCalendar = Calendar().apply {
                    year = calendar.get(java.util.Calendar.YEAR)
                    month = calendar.get(java.util.Calendar.MONTH) + 1
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                }

                // Check if the selected date is different from the currently selected one
                if (selectedCalendar != this.selectedCalendar) {
                    // Update the selection and scroll to the new date
                    this.selectedCalendar = selectedCalendar
                    updateMonthPager()
                    updateWeekPager()
                    if (millis > 0) {
                        scrollToSelected(true)
                    }
                }
            }
        }
    }

    open fun updateWeekStart() {
        SharedPrefUtils.getFirstDayOfWeek().let { new ->
            if (weekStart == null || weekStart != new) {
                weekStart = new
                calendarView?.weekStart = new
            }
        }
    }

    companion object CalendarEventLoader {

        /**
         * Builds a map from date code to calendar day holding the events and tasks between [start] and [end]
         */
        fun buildCalendarMap(
            eventlist: List<EventBean>?,
            taskList: List<TaskBean>?,
            start: Int,
            end: Int,
        ): MutableMap<Int, Calendar> {

            // Keyed by the encoded date. A day appears only if at least one event or task lands on
            // it.
            val map = HashMap<Int, Calendar>()

            if (eventlist != null) {
                for (bean: EventBean in eventlist) {
                    //重复日历事件
                    val color: Int = EventReminderHelper.getEventColorInt(bean)
                    EventInstanceCache.expandEventInstances(bean, start, end) { event ->
                        addEventToMap(map, event, color)
                    }
                }
            }

            // Load tasks, including the instances of repeating tasks
            if (taskList != null) {
                for (task in taskList) {
                    TaskCache.expandRepeatedTask(task, start, end) { taskInstance: TaskBean ->
                        addTaskToMap(map, taskInstance)
                    }
                }
            }

            // Each day's list is sorted once after every event and task has been added, rather
            // than on every insert.
            map.values.forEach {
                it.events.sortWith(::compareEvents)
            }

            // Moon-phase data is preloaded for the same range, so cells built from this map can
            // draw phases without a further load.
            MoonPhaseDataManager.preloadRange(start, end)

            return map
        }

        // Comparison function for EventInfo
        private fun compareEvents(event1: EventInfo, event2: EventInfo): Int {
            val bean1 = event1.eventData
            val bean2 = event2.eventData
            return when {
                // EventBeans sort before other items, and two non-EventBean items count as equal.
                bean1 !is EventBean -> if (bean2 !is EventBean) 0 else 1
                bean2 !is EventBean -> -1
                else -> EventDataCenter.compareEventBeans(bean1, bean2)
            }
        }

        fun addEventToMap(
            map: MutableMap<Int, Calendar>,
            event: EventData,
            color: Int,
        ) {
            if (event is EventBean) {
                var dayDurations = event.durationDays()
                // Events that have a valid repeat are capped at 31 spanned days, so a long
                // repeating event adds at most 31 day entries per instance.
                if (event.repeatValid && dayDurations > 31) {
                    dayDurations = 31
                }
                val start = event.start.calendarValues

                var years = start.year
                var months = start.month
                var days = start.day

                // Every spanned day gets the same event, along with the total span and its
                // position i. This lets the cell know whether it is the first, middle or last day
                // of a multi-day event.
                for (i in 0 until dayDurations) {
                    val calendarInt = CalendarDates.encodeDate(years, months + 1, days)
                    var calendar = map[calendarInt]
                    if (calendar == null) {
                        calendar = Calendar(years, months + 1, days)
                        map[calendarInt] = calendar
                    }
                    calendar.addScheme(event, color, dayDurations, i)

                    // Move on to the next day
                    var dayOffset = 1
                    var thisMonthDays = CalendarMonthUtils.daysInMonth(years, months)
                    // Steps one day forward and rolls into the next month when the current day is
                    // the month's last day. The month index is zero-based here and becomes
                    // one-based only when encoded, with +1.
                    while (dayOffset > thisMonthDays - days) {
                        dayOffset -= thisMonthDays - days + 1
                        months++
                        if (months < 0) {
                            years -= abs(months) / 12 + 1
                            months = months % 12 + 12
                        } else if (months >= 12) {
                            years += months / 12
                            months %= 12
                        }
                        thisMonthDays = CalendarMonthUtils.daysInMonth(years, months)
                        days = 1
                    }
                    days += dayOffset
                }
            } else if (event is TaskBean) {
                val values = event.calendarValues
                if (values != null) {
                    // A task lands on a single day, given by its calendarValues. Tasks without
                    // values are skipped.
                    val calendarInt = CalendarDates.encodeDate(values.year, values.month + 1, values.day)
                    var calendar = map[calendarInt]
                    if (calendar == null) {
                        calendar = Calendar(values.year, values.month + 1, values.day)
                        map[calendarInt] = calendar
                    }
                    calendar.addScheme(event, color, 1, 0)
                }
            }
        }

        private inline fun addTaskToMap(
            map: MutableMap<Int, Calendar>,
            task: TaskBean,
        ) {
            val color: Int = EventReminderHelper.getTaskColorInt(task)
            addEventToMap(map, task, color)
        }

        fun loadMonthMap(
            startCode: Int,
            needMonthEvent: Boolean,
            needTaskList: Boolean,
            needYearEvent: Boolean,
            hideDoneTasks: Boolean,
        ): MutableMap<Int, Calendar> {
            // Covers the start code through 14 days later.
            val endCode = CalendarDates.addDaysToCode(startCode, 14)

            if (needMonthEvent) {
                // The cached map is used only when month events are requested. Otherwise the map
                // is always rebuilt, even if the cache is ready.
                if (EventDataCenter.isCacheReady(startCode, endCode)) {
                    return EventDataCenter.getCalendarMap(
                        startCode, endCode, addTask = needTaskList,
                        addEvent = needYearEvent, hideDoneTasks = hideDoneTasks
                    )
                }
            }

            val map = buildCalendarMap(
                eventlist = if (needYearEvent) EventReminderHelper.getEvents() else null,
                taskList = if (needTaskList) EventReminderHelper.getTasks(false) else null,
                start = startCode,
                end = endCode
            )
            // Tasks that are done are stripped after the build because getTasks(false) is asked
            // for all tasks. Days left with no events are then removed, so the map holds only days
            // with something to show.
            if (hideDoneTasks) {
                if (needTaskList) {
                    map.values.forEach {
                        it.events.removeIf(::isTaskDone)
                    }
                    // The keys are collected into a filtered copy first, so removing from the map
                    // does not change the collection being iterated.
                    map.filter { it.value.events.isEmpty() }.keys.forEach {
                        map.remove(it)
                    }
                }
            }
            return map
        }

        fun loadYear(
            year: Int,
            checkCache: Boolean = true,
            hideDoneTasks: Boolean = false,
            addTask: Boolean = SharedPrefUtils.isTaskShown(),
            needYearEvent: Boolean = true,
            needEventList: Boolean = true,
        ): MutableMap<Int, Calendar> {

            if (checkCache) {
                if (EventDataCenter.isCacheReady(year, year)) {
                    return EventDataCenter.getCalendarMap(
                        year, year, hideDoneTasks, addTask,
                        needEventList, needYearEvent
                    )
                }
            }
            return buildCalendarMap(
                eventlist = if (needEventList) EventReminderHelper.getYearEvents(
                    hideDoneTasks,
                    needYearEvent
                ) else null,
                taskList = if (addTask) EventReminderHelper.getTasks(hideDoneTasks) else null,
                start = year,
                end = year
            )
        }

        private fun isTaskDone(event: EventInfo) =
            event.eventData.let { it is TaskBean && it.isEventDone() }

        fun loadDateRange(
            startMonth: Int,
            endMonth: Int,
            hideDoneTasks: Boolean = false,
            addTask: Boolean = SharedPrefUtils.isTaskShown(),
            addBirthday: Boolean = true,
        ): MutableMap<Int, Calendar> {
            val curMonthBeforeDays = -7
            val curMonthAfterDays = 14
            // The range starts 7 days before the month and ends 14 days after the following month
            // offset, covering cells from neighbouring months.
            val start = CalendarDates.offsetDateCode(startMonth, endMonth, dayOffset = curMonthBeforeDays)
            val end = CalendarDates.offsetDateCode(startMonth, endMonth, monthOffset = 1, dayOffset = curMonthAfterDays)

            return if (EventDataCenter.isCacheReady(start, end)) {
                EventDataCenter.getCalendarMap(
                    start, end, hideDoneTasks, addTask, addBirthday
                )
            } else {
                buildCalendarMap(
                    eventlist = if (addBirthday) EventReminderHelper.getEvents(
                        hideDoneTasks
                    ) else null,
                    taskList = if (addTask) EventReminderHelper.getTasks(
                        hideDoneTasks
                    ) else null,
                    start = start,
                    end = end
                )
            }
        }

        fun loadMonthView(
            calendar: Calendar,
            hideDoneTasks: Boolean = false,
            addTask: Boolean = SharedPrefUtils.isTaskShown(),
        ) = loadDateRange(calendar.year, calendar.month - 1, hideDoneTasks, addTask)

        fun loadCalendarPage(
            calendar: Calendar,
            addTask: Boolean = SharedPrefUtils.isTaskShown(),
            addYearEvent: Boolean = true,
        ): MutableMap<Int, Calendar> {
            val curMonthBeforeDays = -7
            // The page range spans from the previous month minus 7 days to the next month plus 42
            // days.
            val curMonthAfterDays = 42
            val start = CalendarDates.offsetDateCode(
                calendar.year, calendar.month - 1, monthOffset = -1, dayOffset = curMonthBeforeDays
            )
            val end = CalendarDates.offsetDateCode(
                calendar.year, calendar.month - 1, monthOffset = 1, dayOffset = curMonthAfterDays
            )

            return if (EventDataCenter.isCacheReady(start, end)) {
                EventDataCenter.getCalendarMap(
                    start, end, addTask = addTask, addYearEvent = addYearEvent
                )
            } else {
                buildCalendarMap(
                    eventlist = EventReminderHelper.getEvents(),
                    taskList = if (addTask) EventReminderHelper.getTasks() else null,
                    start = start,
                    end = end
                )
            }
        }

        fun loadMonth(calendar: Calendar): MutableMap<Int, Calendar> {
            // encodeDate takes a 1-based month, while daysInMonth takes a zero-based one, hence
            // the -1.
            val start = CalendarDates.encodeDate(calendar.year, calendar.month, 1)
            val endDay = CalendarMonthUtils.daysInMonth(calendar.year, calendar.month - 1)
            val end = CalendarDates.encodeDate(calendar.year, calendar.month, endDay)

            return buildCalendarMap(
                eventlist = EventReminderHelper.getEvents(
                    false
                ),
                taskList = EventReminderHelper.getTasks(
                    false
                ),
                start = start,
                end = end
            )
        }

        fun loadWeekOf(
            values: CalendarValues,
            addYearEvent: Boolean = true,
            addTask: Boolean = true,
            addBirthday: Boolean = true,
        ): MutableMap<Int, Calendar> {
            var map: MutableMap<Int, Calendar>? = null
            val weekStart = CalendarDates.toWeekNumber(SharedPrefUtils.getFirstDayOfWeek())
            var years: Int = values.year
            var months: Int = values.month
            var days: Int = values.day
            // Number of days to step back from the given day to the first day of the user's week,
            // in the range -6..0. Adding 7 before the remainder keeps the left side non-negative,
            // so with appWeek 2 and weekStart 4 the sum is 5 and the offset is -5. Because of this
            // range, the positive-offset branch below is never reached from this expression.
            var dayOffset: Int = -(values.appWeek - weekStart + 7) % 7
            // When the day is already the week start, the range is that day through six days
            // later, seven days in all.
            if (dayOffset == 0) {
                val start: Int =
                    CalendarDates.encodeDate(years, months + 1, days)
                val end: Int =
                    CalendarMonthUtils.offsetDays(years, months, days, 6)
                // The cache is used only when year events are requested and the whole range is
                // ready.
                if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                    map = EventDataCenter.getCalendarMap(
                        start, end, false, addTask, addBirthday
                    )
                } else {
                    map = buildCalendarMap(
                        eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                        taskList = if (addTask) EventReminderHelper.getTasks(
                            false
                        ) else null,
                        start = start,
                        end = end
                    )
                }
            } else {
                if (dayOffset <= 0) {
                    if (days + dayOffset > 0) {
                        days += dayOffset
                        val start: Int =
                            CalendarDates.encodeDate(years, months + 1, days)
                        val end: Int =
                            CalendarMonthUtils.offsetDays(years, months, days, 6)
                        if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                            map = EventDataCenter.getCalendarMap(
                                start, end, false, addTask, addBirthday
                            )
                        } else {
                            map = buildCalendarMap(
                                eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                                taskList = if (addTask) EventReminderHelper.getTasks(
                                    false
                                ) else null,
                                start = start,
                                end = end
                            )
                        }
                    } else {
                        // Walks back across month boundaries until the remaining offset fits
                        // inside the current month. For example, day 3 with offset -5 moves to the
                        // previous month and leaves offset -2 against that month's last day, so
                        // day 30 of a 30-day month becomes day 28.
                        while (abs(dayOffset) >= days) {
                            dayOffset += days
                            months -= 1
                            // months only ever drops to -1 here. That gives years -= 1 and months
                            // = -1 % 12 + 12 = 11, which is December of the previous year.
                            if (months < 0) {
                                years -= abs(months) / 12 + 1
                                months = months % 12 + 12
                            } else if (months >= 12) {
                                years += months / 12
                                months %= 12
                            }
                            days = CalendarMonthUtils.daysInMonth(
                                years, months
                            )
                        }
                        // At this point abs(dayOffset) is less than days, so the result is a valid
                        // day of at least 1 in the current month.
                        days = days + dayOffset
                        val start: Int =
                            CalendarDates.encodeDate(years, months + 1, days)
                        val end: Int =
                            CalendarMonthUtils.offsetDays(years, months, days, 6)
                        if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                            map = EventDataCenter.getCalendarMap(
                                start, end, false, addTask, addBirthday
                            )
                        } else {
                            map = buildCalendarMap(
                                eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                                taskList = if (addTask) EventReminderHelper.getTasks(
                                    false
                                ) else null,
                                start = start,
                                end = end
                            )
                        }
                    }
                } else {
                    var thisMonthDays: Int
                    thisMonthDays = CalendarMonthUtils.daysInMonth(
                        years, months
                    )
                    while (dayOffset > (thisMonthDays - days)) {
                        dayOffset -= thisMonthDays - days + 1
                        months += 1
                        if (months < 0) {
                            years -= abs(months) / 12 + 1
                            months = months % 12 + 12
                        } else if (months >= 12) {
                            years += months / 12
                            months %= 12
                        }
                        thisMonthDays = CalendarMonthUtils.daysInMonth(
                            years, months
                        )
                        days = 1
                    }
                    days = days + dayOffset
                    val start: Int =
                        CalendarDates.encodeDate(years, months + 1, days)
                    val end: Int =
                        CalendarMonthUtils.offsetDays(years, months, days, 6)
                    if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                        map = EventDataCenter.getCalendarMap(
                            start, end, false, addTask, addBirthday
                        )
                    } else {
                        map = buildCalendarMap(
                            eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                            taskList = if (addTask) EventReminderHelper.getTasks(
                                false
                            ) else null,
                            start = start,
                            end = end
                        )
                    }
                }
            }
            // Every branch assigns map, so this fallback yields an empty map only if none of them
            // did.
            return map ?: HashMap()
        }

        fun loadWeekOfMillis(
            timeMillis: Long,
            addBirthday: Boolean,
            addYearEvent: Boolean,
            addTask: Boolean,
        ): MutableMap<Int, Calendar> {
            var map: MutableMap<Int, Calendar>? = null
            val weekStart = CalendarDates.toWeekNumber(SharedPrefUtils.getFirstDayOfWeek())
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                calendar.timeInMillis = timeMillis
                var years: Int = calendar.get(java.util.Calendar.YEAR)
                var months: Int = calendar.get(java.util.Calendar.MONTH)
                var days: Int = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                val week = CalendarDates.toWeekNumber(calendar.get(java.util.Calendar.DAY_OF_WEEK))
                // Same week-start offset as in loadWeekOf, but the weekday comes from the millis
                // and is mapped through toWeekNumber first. The result is again in -6..0, so only
                // the zero and negative branches can run.
                var dayOffset: Int = -(week - weekStart + 7) % 7
                if (dayOffset == 0) {
                    // The range runs from one day before to seven days after the week start, nine
                    // days in all. This gives a day of margin on both sides of the seven visible
                    // days.
                    val start: Int =
                        CalendarMonthUtils.offsetDays(years, months, days, -1)
                    val end: Int =
                        CalendarMonthUtils.offsetDays(years, months, days, 7)
                    if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                        map = EventDataCenter.getCalendarMap(
                            start, end, false, addTask, addBirthday
                        )
                    } else {
                        map = buildCalendarMap(
                            eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                            taskList = if (addTask) EventReminderHelper.getTasks() else null,
                            start = start,
                            end = end
                        )
                    }
                } else {
                    if (dayOffset <= 0) {
                        if (days + dayOffset > 0) {
                            days += dayOffset
                            val start: Int =
                                CalendarMonthUtils.offsetDays(years, months, days, -1)
                            val end: Int =
                                CalendarMonthUtils.offsetDays(years, months, days, 7)
                            if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                                map = EventDataCenter.getCalendarMap(
                                    start, end, false, addTask, addBirthday
                                )
                            } else {
                                map = buildCalendarMap(
                                    eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                                    taskList = if (addTask) EventReminderHelper.getTasks() else null,
                                    start = start,
                                    end = end
                                )
                            }
                        } else {
                            // Same month-crossing walk as in loadWeekOf. The resulting day then
                            // becomes the centre of a range padded by one day on each side.
                            while (abs(dayOffset) >= days) {
                                dayOffset += days
                                months -= 1
                                if (months < 0) {
                                    years -= abs(months) / 12 + 1
                                    months = months % 12 + 12
                                } else if (months >= 12) {
                                    years += months / 12
                                    months %= 12
                                }
                                days = CalendarMonthUtils.daysInMonth(
                                    years, months
                                )
                            }
                            days = days + dayOffset
                            val start: Int =
                                CalendarMonthUtils.offsetDays(years, months, days, -1)
                            val end: Int =
                                CalendarMonthUtils.offsetDays(years, months, days, 7)
                            if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                                map = EventDataCenter.getCalendarMap(
                                    start, end, false, addTask, addBirthday
                                )
                            } else {
                                map = buildCalendarMap(
                                    eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                                    taskList = if (addTask) EventReminderHelper.getTasks() else null,
                                    start = start,
                                    end = end
                                )
                            }
                        }
                    } else {
                        var thisMonthDays: Int
                        thisMonthDays = CalendarMonthUtils.daysInMonth(
                            years, months
                        )
                        while (dayOffset > (thisMonthDays - days)) {
                            dayOffset -= thisMonthDays - days + 1
                            months += 1
                            if (months < 0) {
                                years -= abs(months) / 12 + 1
                                months = months % 12 + 12
                            } else if (months >= 12) {
                                years += months / 12
                                months %= 12
                            }
                            thisMonthDays = CalendarMonthUtils.daysInMonth(
                                years, months
                            )
                            days = 1
                        }
                        days = days + dayOffset
                        val start: Int =
                            CalendarMonthUtils.offsetDays(years, months, days, -1)
                        val end: Int =
                            CalendarMonthUtils.offsetDays(years, months, days, 7)
                        if (addYearEvent && EventDataCenter.isCacheReady(start, end)) {
                            map = EventDataCenter.getCalendarMap(
                                start, end, false, addTask, addBirthday
                            )
                        } else {
                            map = buildCalendarMap(
                                eventlist = if (addBirthday) EventReminderHelper.getEvents() else null,
                                taskList = if (addTask) EventReminderHelper.getTasks() else null,
                                start = start,
                                end = end
                            )
                        }
                    }
                }
            }
            return map ?: HashMap()
        }

        fun loadYearRange(
            startYear: Int,
            endYear: Int,
            addYearEvent: Boolean = SharedPrefUtils.isTaskShown(),
            addAni: Boolean = true,
        ): MutableMap<Int, Calendar> {
            return if (EventDataCenter.isCacheReady(startYear, endYear)) {
                EventDataCenter.getCalendarMap(
                    startYear, endYear, addAni,
                    addYearEvent
                )
            } else {
                buildCalendarMap(
                    eventlist = EventReminderHelper.getEvents(
                        addAni
                    ),
                    taskList = if (addYearEvent) EventReminderHelper.getTasks(
                        addAni
                    ) else null,
                    start = startYear,
                    end = endYear
                )
            }
        }

        fun hasConflict(leftEvents: List<EventInfo>, rightEvents: List<EventInfo>): Boolean {
            // Only the first 10 items of each day's list are compared, which caps the work at 100
            // pair checks. An overlap further down the lists is not reported.
            for (i in 0..<min(leftEvents.size, 10)) {
                val lEvent: EventInfo = leftEvents[i]
                for (j in 0..<min(rightEvents.size, 10)) {
                    val rEvent: EventInfo = rightEvents[j]
                    // An item is never compared with itself, or with another instance that has the
                    // same uniqueId.
                    if (!StringUtils.equalsNullable(lEvent.eventData.uniqueId, rEvent.eventData.uniqueId)) {
                        var lStart: Long = lEvent.startMillis
                        var lEnd: Long = lEvent.endMillis
                        var rStart: Long = rEvent.startMillis
                        var rEnd: Long = rEvent.endMillis
                        // Items that span more than one day are widened to whole days before the
                        // overlap test.
                        if (lEvent.days > 1) {
                            lStart = CalendarDates.getDayStartMillis(lStart)
                            lEnd = CalendarDates.dayEnd(lEnd)
                        }
                        if (rEvent.days > 1) {
                            rStart = CalendarDates.getDayStartMillis(rStart)
                            rEnd = CalendarDates.dayEnd(rEnd)
                        }
                        if (CalendarUtils.isRangeOverlapping(lStart, lEnd, rStart, rEnd)) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }
}
