package com.ralrazo.aurora.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarCollectionUtils
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.model.EventData
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.setting.CalendarConfig
import com.ralrazo.aurora.widget.CalendarDayWidget
import com.ralrazo.aurora.widget.WidgetMessageActivity
import com.ralrazo.aurora.widget.WidgetSettingInfoManager
import app.calendar.pager.EventTimeSource
import app.calendar.model.AgendaBaseItem
import app.calendar.model.AgendaEmptyItem
import app.calendar.model.DerivedEventTime
import app.calendar.model.EventTimeModel
import com.ralrazo.aurora.widget.WidgetDateState
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.manager.CalendarColorManager
import app.calendar.model.EventInfo
import com.ralrazo.aurora.model.AgendaItem
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.clearTime
import com.ralrazo.aurora.database.event.model.CalendarValues
import java.util.Comparator
import java.util.TimeZone
import java.util.TreeMap
import intent.PendingIntentFlags

class WidgetUtils {

    companion object {

        // region 日历视图数据 - 统一数据获取

        /**
         * 根据日期范围获取日历数据
         */
        fun getCalendarMap(
            startCode: Int,
            endCode: Int,
            appWidgetId: Int
        ) = CalendarConfig.getRangeCalendarMap(
            startCode,
            endCode,
            pastEventDisplay = SharedPrefUtils.getFastPastEventDisplay(appWidgetId)
        )


        /**
         * 根据指定日期获取日历数据
         */
        fun getCalendarMapForDate(
            selectedTime: Long,
            appWidgetId: Int
        ) = CalendarConfig.getDayCalendarMap(
            EventDateTime.calendarValuesAt(selectedTime),
            pastEventDisplay = SharedPrefUtils.getFastPastEventDisplay(appWidgetId)
        )


        /**
         * 获取过滤后的日历数据
         */
        fun getFilteredCalendarMap(
            values: CalendarValues,
            appWidgetId: Int,
            isDateOnly: Boolean
        ): MutableMap<Int, Calendar> {
            val pastEventDisplay = SharedPrefUtils.getFastPastEventDisplay(appWidgetId)
            // Completed tasks are dropped only when both flags are set. The items of each Calendar
            // are replaced in place, so the objects returned by getValuesCalendarMap are changed
            // as well.
            return if (pastEventDisplay && isDateOnly) {
                CalendarConfig.getValuesCalendarMap(values, isDateOnly = true).mapValues {
                    val agendaItems = it.value.agendaItems.filter { item ->
                        item.eventData is EventBean || (item.eventData is TaskBean && !item.eventData.isEventDone())
                    }
                    it.value.agendaItems.clear()
                    it.value.agendaItems.addAll(agendaItems)
                    it.value
                }.toMutableMap()
            } else {
                // Here pastEventDisplay is passed as isDateOnly, so the caller's isDateOnly is
                // ignored on this branch.
                CalendarConfig.getValuesCalendarMap(values, isDateOnly = pastEventDisplay)
            }
        }

        // endregion

        // region 事件数据 - 统一数据处理

        /**
         * 获取指定日期的小部件事件数据
         */
        fun getWidgetEvents(
            date: Int,
            appWidgetId: Int,
            showCompleteTask: Boolean
        ): MutableList<AgendaItem> {
            val pastEventDisplay = SharedPrefUtils.getFastPastEventDisplay(appWidgetId)
            // This mirrors getFilteredCalendarMap: completed tasks are removed only when past
            // events are shown and showCompleteTask is true. Items that are neither EventBean nor
            // TaskBean are removed too.
            return if(pastEventDisplay && showCompleteTask) {
                CalendarCollectionUtils.getDayAgendaItems(date, true).filter {
                    it.eventData is EventBean || (it.eventData is TaskBean && !it.eventData.isEventDone())
                }.toMutableList()
            } else {
                CalendarCollectionUtils.getDayAgendaItems(date, pastEventDisplay)
            }
        }

        /**
         * 获取倒数日事件
         * 重复事件：若原始实例被排除或已结束，则推算出第一个结束时间晚于最小时间的周期实例
         * 排序规则：开始时间不早于最小时间的事件按开始时间升序排在前面，其余事件按开始时间降序排在后面
         * 
         * @param minTimeMillis 最小时间戳（用于区分已过期的事件）
         * @return 按规则排序的倒数日事件列表
         */
        fun getCountdownEvents(minTimeMillis: Long): List<EventBean> {
            val allCountdownEvents = CalendarCollectionUtils.getAllEvents(true)
                .filter { it.countDown }
            
            val countdownEvents = mutableListOf<EventBean>()
            allCountdownEvents.forEach { eventBean ->
                if (eventBean.repeatValid) {
                    // A repeating event whose original instance is neither excluded nor finished
                    // is added unchanged further down.
                    val eventTime = eventBean.start.calendarValues
                    
                    // 原始实例被排除或已结束时，推算后续的重复实例
                    if (eventBean.timeInRepeatExcludeDays(eventTime.getCalendarInt()) ||
                        eventBean.endTime.time <= minTimeMillis) {
                        val year = eventTime.year
                        val month = eventTime.month
                        val day = eventTime.day
                        val hour = eventTime.hour
                        val minute = eventTime.minute
                        val second = eventTime.second
                        val ms = eventTime.millisecond
                        val weekOfYear = eventTime.weekOfYear
                        
                        val startTimeMillis = eventBean.startTime.time
                        val endTimeMillis = eventBean.endTime.time
                        
                        // 返回 true 继续推算下一个周期，返回 false 停止
                        EventDataCenter.calRepeatDate(
                            eventBean.repeat!!,
                            year,
                            month,
                            day,
                            weekOfYear,
                            hour,
                            minute,
                            second,
                            ms
                        ) { periodStartTimeMillis ->
                            // 如果该周期的事件结束时间在最小时间之后，说明这个实例还没过期
                            if (periodStartTimeMillis + endTimeMillis - startTimeMillis > minTimeMillis) {
                                // 创建一个该周期的事件实例
                                val repeatEvent = EventBean(eventBean)
                                repeatEvent.enhance.updateStartTime(periodStartTimeMillis)
                                countdownEvents.add(repeatEvent)
                                // Returning false stops calRepeatDate after the first period that
                                // has not yet ended, so each repeating event adds at most one
                                // instance. If no period qualifies, the event is left out of the
                                // list altogether.
                                false
                            } else {
                                true
                            }
                        }
                        // This skips adding the original bean, because the computed instance, if
                        // one was found, replaces it.
                        return@forEach
                    }
                    countdownEvents.add(eventBean)
                }
                else {
                    // 非重复事件直接使用
                    countdownEvents.add(eventBean)
                }
            }
            
            // 分离未过期和已过期的事件
            val futureEvents = countdownEvents.filter { event ->
                event.startTime.time >= minTimeMillis
            }.sortedWith(StartTimeAscComparator()) // 未过期的按时间升序
            
            val expiredEvents = countdownEvents.filter { event ->
                event.startTime.time < minTimeMillis
            }.sortedWith(StartTimeDescComparator()) // 已过期的按时间降序
            
            // 合并结果：未过期的在前，已过期的在后
            return futureEvents + expiredEvents
        }

        // endregion

        // region 获取日历视图日程, 选项卡插件

        fun getWidgetAgendaData(
            startTime: Int,
            extendRange: Boolean,
            appWidgetDbId: Int,
            showReminder: Boolean
        ): List<AgendaItem> {
            val pastEventDisplay = SharedPrefUtils.getFastPastEventDisplay(appWidgetDbId)
            val calendarMap = CalendarConfig.getAgendaCalendarMap(startTime, extendRange, pastEventDisplay)
            // The TreeMap visits days in ascending key order, so the headers and items come out in
            // date order.
            val sortedPooledCalendarMap = TreeMap(calendarMap)
            val displayCalendarDays = mutableSetOf<Int>()
            val displayEventList = mutableListOf<AgendaItem>()
            sortedPooledCalendarMap.forEach {
                // Days before startTime, which extendRange may include, are skipped entirely.
                if (it.value.dateKey < startTime) return@forEach

                // The sort order is all-day items first, ordered by title, then timed items by
                // initStartTime, with title breaking ties.
                it.value.agendaItems.sortWith { o1, o2 ->
                    val first = o1.eventData
                    val second = o2.eventData

                    when {
                        first.isAllDayType && second.isAllDayType -> {
                            first.eventTitle.compareTo(second.eventTitle) // 同为全天, 按标题升序
                        }
                        first.isAllDayType && !second.isAllDayType -> {
                            -1 // 全天事件在前
                        }
                        !first.isAllDayType && second.isAllDayType -> {
                            1 // 全天事件在前
                        }
                        else -> {
                            // 都是非全天事件, 按开始时间升序
                            if (first.initStartTime == second.initStartTime) {
                                first.eventTitle.compareTo(second.eventTitle) // 开始时间相同, 按标题升序
                            } else {
                                first.initStartTime.compareTo(second.initStartTime)
                            }
                        }
                    }
                }

                it.value.agendaItems.forEach { agendaItem ->
                    // 显示过去事件且开启提醒时, 隐藏已完成的任务
                    val displayEvent = if (!pastEventDisplay || !showReminder || agendaItem.eventData is EventBean) {
                        true
                    }
                    else if (agendaItem.eventData is TaskBean) {
                        !agendaItem.eventData.isEventDone()
                    }
                    else {
                        false
                    }
                    if (displayEvent) {
                        val monthDay = it.key
                        // Only the first displayed item of each day carries the day's timeInMillis
                        // as its header. Later items get -1, so one header is drawn per day. A day
                        // whose items are all hidden gets no header.
                        val offsetDays = if (displayCalendarDays.add(monthDay)) {
                            it.value.getTimeInMillis()
                        }
                        else {
                            -1 // 已经添加过天数, 这里不再添加
                        }
                        agendaItem.headerTime = offsetDays
                        displayEventList.add(agendaItem)
                    }
                }
            }
            return displayEventList
        }

        // endregion

        // region 创建示例日程项

        private fun createSampleItem(context: Context, color: String, base: Long, offset: Int): AgendaItem {
            val timeZone = TimeZone.getDefault().id
            // Sample items start at base plus offset hours plus 8 hours and last one hour. For
            // offset 2 that is 10:00 to 11:00 on the day of base.
            val start = EventDateTime(base + offset * 3600_000L + 8 * 3600_000L, timeZone)
            val end = EventDateTime(base + offset * 3600_000L + 9 * 3600_000L, timeZone)
            val sampleBean = EventBean(
                color,
                base + offset,
                0,
                start,
                end
            ).apply { title = context.getString(R.string.general_sample, offset) }
            // The middle sample (offset 1) is marked all-day, so the placeholder shows both
            // all-day and timed rows.
            if (offset == 1) {
                sampleBean.allDay = true
            }
            val agendaGroupId = CalendarCollectionUtils.getAgendaGroupId(
                sampleBean
            )
            return AgendaItem(
                sampleBean,
                agendaGroupId,
                1,
                0
            )
        }

        // endregion

        // region Widget相关方法

        @JvmStatic
        fun loadWidgetItems(
            context: Context,
            appWidgetId: Int,
            showCompleteTask: Boolean
        ): MutableList<AgendaItem> {
            CalendarPool.obtain().use { pooledCalendar ->
                val todayCalendar = pooledCalendar.calendar
                // The date code is read before clearTime. The sample items then use the cleared
                // midnight value as their base.
                val currentDateCode = CalendarDates.getDateCode(todayCalendar.timeInMillis)
                todayCalendar.clearTime()
                val events = getWidgetEvents(currentDateCode, appWidgetId, showCompleteTask)
                // An empty day shows three sample items instead of a blank widget.
                if (events.isEmpty()) {
                    val now = todayCalendar.timeInMillis
                    val dummyList = mutableListOf(
                        createSampleItem(context,"#434FAF", now, 0),
                        createSampleItem(context,"#97D079", now, 1),
                        createSampleItem(context, "#FF7569", now, 2)
                    )
                    return dummyList
                } else {
                    return events
                }
            }
        }

        // 任务点击Intent参数
        fun createTaskClickIntent(taskId: String, dateClick: Long? = null): Intent {
            return Intent().apply {
                putExtra("click_task_status", true)
                putExtra("task_id", taskId)
                dateClick?.let { putExtra("task_date_click", it) }
            }
        }

        // 事件点击Intent参数
        fun createEventClickIntent(eventData: EventData): Intent {
            val isTask = eventData is TaskBean
            return Intent().apply {
                putExtra("clicl_type", if(isTask) 1 else 0)
                putExtra("click_task_status", false)
                if(isTask) {
                    // 任务点击
                    putExtra("task_id", eventData.taskSyncId)
                    eventData.dueDateTime?.let {
                        // The value is re-read with !! inside let; this relies on dueDateTime not
                        // changing between the two reads.
                        putExtra("task_date_click", eventData.dueDateTime!!)
                    }
                } else {
                    // 事件点击
                    putExtra("event_sync_id", eventData.uniqueId)
                    putExtra("group_sync_id", eventData.groupId)
                    putExtra("event_date_click", eventData.initStartTime)
                }
            }
        }

        /**
         * 创建Widget快捷操作的Intent
         * @param context 上下文
         * @param appWidgetId 组件ID
         * @param actionType 操作类型
         * @param eventTime 事件时间
         * @return Intent
         */
        private fun createWidgetActivityIntent(
            context: Context,
            appWidgetId: Int,
            actionType: Int,
            eventTime: Long,
            tapDateOpen: Int
        ): Intent {
            return Intent(context, WidgetMessageActivity::class.java).apply {
                putExtra("widget_action_type", actionType)
                putExtra("app_widget_id", appWidgetId)
                putExtra("app_widget_select_time", eventTime)
                putExtra("widget_tap_date_open", tapDateOpen)
                // NEW_TASK is needed because the activity is started from outside an activity
                // context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        fun createWidgetPendingIntent(
            context: Context,
            appWidgetId: Int,
            actionType: Int,
            eventTime: Long = System.currentTimeMillis(),
            tapDateOpen: Int = 0
        ): android.app.PendingIntent {
            val intent = createWidgetActivityIntent(context, appWidgetId, actionType, eventTime, tapDateOpen)
            intent.data = android.net.Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

            // actionType is used as the request code, and the intent's data carries its extras,
            // so each widget, action type and time gets its own PendingIntent.
            return android.app.PendingIntent.getActivity(
                context,
                actionType,
                intent,
                PendingIntentFlags.defaultFlags()
            )
        }

        /**
         * This value is process-wide and held in memory only, so it resets to 0 when the process
         * restarts.
         */
        private var lastUpdateTime: Long = 0
        /**
         * 设置最后更新时间
         */
        fun setLastUpdateTime(time: Long) {
            lastUpdateTime = time
        }
        /**
         * 获取最后更新时间
         */
        fun getLastUpdateTime(): Long {
            return lastUpdateTime
        }

        fun updateWidgets() {
            val currentTime = System.currentTimeMillis()
            // Calls that land within 1000 ms of the last accepted one are dropped, so a burst of
            // data changes sends a single update broadcast. Math.abs also lets a call through
            // after the clock has moved backwards by more than a second.
            if (Math.abs(currentTime - getLastUpdateTime()) < 1000) {
                return
            }
            setLastUpdateTime(currentTime)
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            // No broadcast is sent when the application instance is null. The timestamp has
            // already been updated by then, though.
            MainApplication.instance?.let {
                intent.setPackage(it.packageName)
                it.sendBroadcast(intent)
            }
        }

        /**
         * Redraws every placed widget. With refreshData the throttle of updateWidgets is reset
         * first, so a data change right after another update is not dropped.
         */
        @JvmStatic
        @JvmOverloads
        fun notifyWidgetUpdate(refreshData: Boolean = true) {
            if (refreshData) clearCache()
            updateWidgets()
        }

        fun updateAllWidgets() = notifyWidgetUpdate(true)

        /** Forgets the last update time, so the next updateWidgets call always broadcasts. */
        fun clearCache() {
            setLastUpdateTime(0)
        }

        /** Pinning from the app needs API 26 and a launcher that supports it. */
        fun isPinSupported(context: Context): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                AppWidgetManager.getInstance(context)?.isRequestPinAppWidgetSupported == true
        }

        /**
         * The events and tasks of one day (yyyymmdd) for a day widget, by start time. The widget's
         * setting (type) decides whether completed tasks go to the bottom.
         */
        fun loadDayItems(dayCode: Int, type: Int, hideCompleted: Boolean): List<EventTimeSource> {
            val infos = EventDataCenter.getCalendarMap(dayCode, dayCode, hideCompleted)[dayCode]?.schemes ?: emptyList()
            val sorted = infos.sortedBy { it.eventData.initStartTime }
            val setting = WidgetSettingInfoManager.instance.getWidgetSettingInfo(type)
            val ordered = if (setting.putCompletedTaskBottom) {
                sorted.sortedBy { (it.eventData as? TaskBean)?.isEventDone() == true }
            } else {
                sorted
            }
            return ordered.map { EventTimeSource(it) }
        }

        /** Countdown events from minTimeMillis on; upcomingType 1 keeps only those still to come. */
        fun loadCountdownEvents(minTimeMillis: Long, upcomingType: Int): List<EventBean> {
            val events = getCountdownEvents(minTimeMillis)
            return if (upcomingType == 1) events.filter { it.startTime.time >= minTimeMillis } else events
        }

        /**
         * The agenda widget's rows: the events of the 30 days from the state's day, each day's
         * first row marked as the day's start; an empty agenda shows the empty row of that day.
         */
        fun loadTodayEvents(state: WidgetDateState, hideCompleted: Boolean): List<AgendaBaseItem> {
            val endCode = EventDataCenter.dateCodeOf(state.dayMillis + 30 * DateUtils.DAY_IN_MILLIS)
            val rows = ArrayList<AgendaBaseItem>()
            EventDataCenter.queryEvents(state.dayCode, endCode).forEach { (dayMillis, infos) ->
                infos.filter { !hideCompleted || (it.eventData as? TaskBean)?.isEventDone() != true }
                    .forEachIndexed { index, info ->
                        rows.add(if (index == 0) DerivedEventTime(info, dayMillis) else EventTimeModel(info, dayMillis))
                    }
            }
            if (rows.isEmpty()) rows.add(AgendaEmptyItem(state.dayMillis))
            return rows
        }

        /**
         * The task widget's rows: a header (Pair of its label and row count) before each group of
         * tasks, overdue ones first when the setting shows them, then the day's, then those
         * without a date unless the setting hides them. Completed tasks are left out or moved to
         * the end of their group as the setting says.
         */
        fun loadTaskList(dayCode: Int, setting: WidgetSettingInfo): List<Any> {
            val tasks = TaskDataCenter.getTaskList().filter { !setting.widgetHideCompletedTask || !it.isEventDone() }
            val overdue = ArrayList<TaskBean>()
            val ofDay = ArrayList<TaskBean>()
            val noDate = ArrayList<TaskBean>()
            for (task in tasks) {
                val due = task.dueDateTime
                when {
                    due == null -> noDate.add(task)
                    EventDataCenter.dateCodeOf(due) == dayCode -> ofDay.add(task)
                    EventDataCenter.dateCodeOf(due) < dayCode && !task.isEventDone() -> overdue.add(task)
                }
            }
            val rows = ArrayList<Any>()
            fun addGroup(labelRes: Int, group: List<TaskBean>) {
                if (group.isEmpty()) return
                val ordered = group.sortedBy { it.dueDateTime ?: 0L }.let { list ->
                    if (setting.putCompletedTaskBottom) list.sortedBy { it.isEventDone() } else list
                }
                rows.add(Pair(MainApplication.getLocalizedString(labelRes), ordered.size))
                ordered.forEach {
                    rows.add(EventInfo(it, it.colorInt ?: CalendarColorManager.parseColor(CalendarColorManager.getColor(it.taskGroupId)), 1, 0))
                }
            }
            if (setting.showOverdueTask) addGroup(R.string.task_overdue, overdue)
            addGroup(R.string.general_today, ofDay)
            if (!setting.hideWithoutDateTask) addGroup(R.string.task_without_date, noDate)
            return rows
        }

        /** The events and tasks of the seven days from dateCode, day by day, for the week list. */
        fun loadTaskItems(dateCode: Int, appWidgetId: Int, hideCompleted: Boolean): List<EventInfo> {
            val start = java.util.Calendar.getInstance().apply {
                clear()
                set(dateCode / 10000, dateCode / 100 % 100 - 1, dateCode % 100)
            }.timeInMillis
            val endCode = EventDataCenter.dateCodeOf(start + 6 * DateUtils.DAY_IN_MILLIS)
            val showPast = SharedPrefUtils.getFastPastEventDisplay(appWidgetId)
            val now = System.currentTimeMillis()
            return EventDataCenter.getCalendarMap(dateCode, endCode, hideCompleted).toSortedMap().values
                .flatMap { day -> day.schemes.sortedBy { it.eventData.initStartTime } }
                .filter { showPast || it.endMillis >= now || it.eventData is TaskBean }
        }

        /**
         * The days from start on (requestDays more), keyed by yyyymmdd, each with its events and
         * tasks; completed tasks are left out when hideComplete.
         */
        fun loadCalendarMap(start: CalendarValues, requestDays: Int, hideComplete: Boolean): MutableMap<Int, Calendar> {
            val startMillis = start.toTimeMills(false)
            val endCode = EventDataCenter.dateCodeOf(startMillis + requestDays * DateUtils.DAY_IN_MILLIS)
            return EventDataCenter.getCalendarMap(start.getCalendarInt(), endCode, hideComplete)
        }

        /** Re-reads the events of every source, the Google calendars among them, and tells the views. */
        fun refreshGoogleData() {
            EventDataCenter.refreshEvents(true)
        }

        fun isDayWidgetInstalled(context: Context?): Boolean {
            if (context == null) return false

            // Android 8.0 (API 26) 以下不支持小部件固定功能
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false
            }

            val appWidgetManager = AppWidgetManager.getInstance(context)
            if (appWidgetManager == null || !appWidgetManager.isRequestPinAppWidgetSupported) {
                return false
            }
            val installedProviders = appWidgetManager.installedProviders
            if (installedProviders == null || installedProviders.size <= 0) return false
            installedProviders.forEach {
                // Providers are matched by CalendarDayWidget's class name. The method checks that
                // this provider is listed, not that a widget instance has been placed.
                if (CalendarDayWidget::class.java.name == it.provider.className) {
                    return true
                }
            }
            return false
        }

        // endregion

        // region 比较器

        private class StartTimeAscComparator : Comparator<EventBean> {
            override fun compare(o1: EventBean, o2: EventBean): Int {
                return o1.startTime.time.compareTo(o2.startTime.time)
            }
        }

        /**
         * The arguments are swapped, which gives newest first, so the most recently expired events
         * come first.
         */
        private class StartTimeDescComparator : Comparator<EventBean> {
            override fun compare(o1: EventBean, o2: EventBean): Int {
                return o2.startTime.time.compareTo(o1.startTime.time)
            }
        }

        // endregion
    }
}
