package com.ralrazo.aurora.database

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import app.calendar.model.EventInfo
import app.reminder.EventMessage
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import org.greenrobot.eventbus.EventBus
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import com.google.gson.Gson
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.baselib.bean.ShareEventData
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.utils.WidgetUtils
import wear.sync.WearSyncManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds every event the calendar shows, from all sources, and answers the views' questions about
 * days: which events and tasks fall on a day or a range of days. Sources hand their converted
 * EventBeans in (updateEvents, saveEventBean, deleteEvents); the repeat instances of a window of
 * days around today are kept expanded in EventInstanceCache.
 *
 * Event types posted with the change messages: 1 app events, 2 device calendars, 3 Google,
 * 4 Outlook, 5 iCloud, 6 ICS subscriptions, 7 contact birthdays, 8 CalDAV, 9 Yahoo.
 */
object EventDataCenter {

    /** Source events by syncId; repeat instances live in EventInstanceCache. */
    private val eventMap = ConcurrentHashMap<String, EventBean>()

    /** The window of date codes (yyyymmdd) whose repeat instances are expanded. */
    @Volatile
    private var cacheStart = 0

    @Volatile
    private var cacheEnd = 0

    private val handler = Handler(Looper.getMainLooper())

    fun getHandler(): Handler = handler

    // --- today ------------------------------------------------------------------------------

    /** Today's date as the views read it; a new value each call, so it follows the clock. */
    class Today(val timeMillis: Long) {
        @get:JvmName("calendarValuesValue")
        val calendarValues: CalendarValues = EventDateTime.calendarValuesAt(timeMillis)

        /** yyyymmdd, month 1-based. */
        val dayCode: Int
            get() = dateCodeOf(timeMillis)

        val julianDay: Int
            get() = getDayIndex() + 2440588

        fun getDayIndex(): Int = dayIndexOf(timeMillis)

        fun getCurrentValues(): CalendarValues = calendarValues

        fun requireCalendarValues(): CalendarValues = calendarValues

        fun getCalendarValues(): CalendarValues = calendarValues

        fun getStoredValue(): Int = dayCode

        fun getValues(): CalendarValues = calendarValues

        val todayValues: CalendarValues
            get() = calendarValues

        @get:JvmName("currentValuesValue")
        val currentValues: CalendarValues
            get() = calendarValues

        fun dayInt(): Int = dayCode

        fun dayIndex(): Int = getDayIndex()

        fun dayCode(): Int = dayCode

        fun calendarValues(): CalendarValues = calendarValues

        /** Today's values, for the callers that compute week numbers from a known date. */
        val calendar: CalendarValues
            get() = calendarValues

        fun getLocalCalendar(): CalendarValues = calendarValues
    }

    @get:JvmName("todayValue")
    val today: Today
        get() = Today(System.currentTimeMillis())

    fun getToday(): Today = today

    fun getCurrentDay(): Today = today

    fun getTodayHolder(): Today = today

    fun getDateInfo(): Today = today

    fun getCalendarState(): Today = today

    fun getRepository(): Today = today

    fun todayState(): Today = today

    fun currentDay(): Today = today

    fun calendarValuesProvider(): Today = today

    fun getCalendarCache(): Today = today

    fun getAppWeekCalendar(): Today = today

    fun getCalendarProvider(): Today = today

    /** The date the user last selected in the calendar; today until one is selected. */
    @JvmStatic
    var selected: Today = today

    // --- reading ----------------------------------------------------------------------------

    fun getEventBySyncId(syncId: String?): EventBean? {
        syncId ?: return null
        return eventMap[syncId]
    }

    fun getTaskBySyncId(syncId: String?): TaskBean? = TaskDataCenter.findTaskById(syncId)

    /**
     * All events, sorted by start. includeDone keeps finished ones; filterHidden drops the events
     * of calendars the user has hidden.
     */
    fun getEventList(includeDone: Boolean = false, filterHidden: Boolean = true): List<EventBean> {
        return getEvents(includeDone, filterHidden, false)
    }

    /** Like getEventList; includeDeleted also keeps events marked deleted but not yet synced. */
    fun getEvents(
        includeDone: Boolean = false,
        filterHidden: Boolean = true,
        includeDeleted: Boolean = false,
    ): List<EventBean> {
        val list = ArrayList<EventBean>()
        for (event in ArrayList(eventMap.values)) {
            if (event.delete && !includeDeleted) continue
            if (!includeDone && event.isEventDone() && !event.repeatValid) continue
            if (filterHidden && !isGroupVisible(event)) continue
            list.add(event)
        }
        list.sortWith(::compareEventBeans)
        return list
    }

    private fun isGroupVisible(event: EventBean): Boolean {
        // A device calendar shows while the provider marks it visible and its account's switch
        // on the calendars page is on.
        event.eventLocal?.eventGroupLocal?.let {
            return it.isGroupVisible() && SharedPrefUtils.isCalendarEnabled(it.accountNameType)
        }
        // Contacts' birthdays follow the drawer's birthday filter.
        if (event.isContact) return SharedPrefUtils.isAccountChecked()
        if (!event.isApp) return true
        return EventManagerApp.findGroup(event.groupSyncId)?.isGroupVisible() ?: true
    }

    /** All-day events first, then by start, then the longer event first. */
    fun compareEventBeans(o1: EventBean, o2: EventBean): Int {
        if (o1.allDay != o2.allDay) return if (o1.allDay) -1 else 1
        val byStart = o1.startTime.time.compareTo(o2.startTime.time)
        if (byStart != 0) return byStart
        val byEnd = o2.endTime.time.compareTo(o1.endTime.time)
        if (byEnd != 0) return byEnd
        return o1.title.compareTo(o2.title)
    }

    /** True when the repeat instances for the date codes start..end are expanded. */
    fun isCacheReady(start: Int, end: Int): Boolean {
        val (startCode, endCode) = toCodeRange(start, end)
        return cacheStart != 0 && startCode >= cacheStart && endCode <= cacheEnd
    }

    /**
     * The days from start to end (date codes yyyymmdd, or two years) that hold events or tasks,
     * keyed by date code. Each day lists its EventInfos; an event spanning several days is on
     * each of them.
     */
    fun getCalendarMap(
        start: Int,
        end: Int,
        hideDoneTasks: Boolean = false,
        addTask: Boolean = true,
        addEvent: Boolean = true,
        addYearEvent: Boolean = true,
    ): MutableMap<Int, Calendar> {
        val (startCode, endCode) = toCodeRange(start, end)
        if (!isCacheReady(startCode, endCode)) {
            expandInstances(minOf(startCode, cacheStartOrDefault()), maxOf(endCode, cacheEndOrDefault()))
        }
        val map = HashMap<Int, Calendar>()
        if (addEvent || addYearEvent) {
            // Each day lists its events in order: all-day first, then by start.
            for (instance in getInstances().sortedWith(::compareEventBeans)) {
                if (instance.delete || !isGroupVisible(instance)) continue
                addToMap(map, instance, instance.colorInt ?: CalendarColorManager.parseColor(CalendarColorManager.getColor(instance.groupSyncId)), startCode, endCode)
            }
        }
        if (addTask) {
            for (task in TaskDataCenter.getTaskList()) {
                if (task.dueDateTime == null) continue
                val color = task.colorInt ?: CalendarColorManager.parseColor(CalendarColorManager.getColor(task.taskGroupId))
                // A repeating task is on each day of its rule, as CalendarViewController.buildCalendarMap
                // places it (TaskCache.expandRepeatedTask).
                TaskCache.expandRepeatedTask(task, startCode, endCode) { instance ->
                    val code = dateCodeOf(instance.dueDateTime!!)
                    if (code in startCode..endCode && !(hideDoneTasks && instance.isEventDone())) {
                        map.getOrPut(code) { calendarOf(code) }.addScheme(instance, color, 1, 0)
                    }
                }
            }
        }
        return map
    }

    /**
     * The events of each day from startCode to endCode, keyed by the day's start in millis, for
     * the agenda. All-day events come first on each day.
     */
    fun queryEvents(
        startCode: Int,
        endCode: Int,
        isContactShow: Boolean = true,
        isAllDayEventsShow: Boolean = true,
        isAllDayIncludeInToday: Boolean = true,
        isTasksShow: Boolean = true,
        isHolidaysShow: Boolean = true,
    ): Map<Long, List<EventInfo>> {
        val result = java.util.TreeMap<Long, MutableList<EventInfo>>()
        getCalendarMap(startCode, endCode, false, isTasksShow, true, true).forEach { (code, day) ->
            val infos = day.schemes.filter { info ->
                val data = info.eventData
                when {
                    data is EventBean && data.isContact -> isContactShow
                    data is EventBean && data.isIcs -> isHolidaysShow
                    data is EventBean && data.allDay -> isAllDayEventsShow
                    else -> true
                }
            }
            if (infos.isNotEmpty()) {
                result[millisOf(code)] = infos.toMutableList()
            }
        }
        return result
    }

    // --- writing ----------------------------------------------------------------------------

    /** Loads the app's own events from the database and expands the window around today. */
    fun loadAll() {
        val events = AppDatabase.getInstance().eventBeanDao().getAllEvents()
        updateEvents(ArrayList(events), notify = true)
    }

    /** Adds or replaces one event; a deleted event is removed. */
    fun saveEventBean(eventBean: EventBean, notify: Boolean = true) {
        updateEvents(arrayListOf(eventBean), notify)
    }

    fun updateEventBean(eventBean: EventBean) = saveEventBean(eventBean, true)

    fun onEventChanged(eventBean: EventBean?) {
        eventBean ?: return
        saveEventBean(eventBean, true)
    }

    fun updateOutlookEvents(events: List<OutlookEvent>) {
        updateEvents(ArrayList(events.map { it.convertEventBean() }), true)
    }

    fun onContactDataChanged(contactData: ContactData) {
        EventInstanceCache.removeContact(contactData)
        saveEventBean(contactData.convertEventBean(), true)
    }

    @JvmOverloads
    fun updateEvents(events: List<EventBean>, notify: Boolean = true) {
        // A deleted event stays, marked, so the watch is told to drop it (sendEventsToWear); the
        // views skip it.
        for (event in events) {
            eventMap[event.syncId] = event
        }
        if (cacheStart != 0) {
            EventInstanceCache.refreshEvents(ArrayList(events), cacheStart, cacheEnd)
        }
        if (notify) notifyDataChange(events.firstOrNull()?.let { typeOf(it) } ?: 0)
    }

    /** Removes the events of the given sources' objects (CalDAV, Yahoo, iCloud, Outlook or Google events, or EventBeans). */
    fun deleteEvents(events: List<Any>) {
        for (item in events) {
            when (item) {
                is EventBean -> {
                    eventMap.remove(item.syncId)
                    EventInstanceCache.cacheFor(item).remove(item.syncId)
                }
                is CaldavEvent -> {
                    EventInstanceCache.removeCaldavEvent(item)
                    eventMap.values.removeAll { it.eventCaldav?.uid == item.uid }
                }
                is YahooEvent -> {
                    EventInstanceCache.removeYahooEvent(item)
                    eventMap.values.removeAll { it.eventYahoo?.uid == item.uid }
                }
                is ICloudEvent -> {
                    EventInstanceCache.removeICloudEvent(item)
                    eventMap.values.removeAll { it.eventICloud?.uid == item.uid }
                }
                is OutlookEvent -> {
                    EventInstanceCache.removeOutlookEvent(item)
                    eventMap.values.removeAll { it.eventOutlook?.eventId == item.eventId }
                }
                is GoogleEvent -> {
                    EventInstanceCache.removeGoogleEvent(item)
                    eventMap.values.removeAll { it.eventGoogle?.eventId == item.eventId }
                }
            }
        }
        notifyDataChange(0)
    }

    fun removeEvents(events: List<Any>) = deleteEvents(events)

    /** Re-expands the instances and tells the views; type is the changed source, or true for all. */
    fun refreshEvents(type: Int = 0) {
        if (cacheStart != 0) {
            EventInstanceCache.refreshEvents(ArrayList(eventMap.values), cacheStart, cacheEnd)
        }
        notifyDataChange(type)
    }

    fun refreshEvents(all: Boolean) = refreshEvents(if (all) 0 else 1)

    fun refresh() = refreshEvents(0)

    fun notifyRefresh(type: Int) = refreshEvents(type)

    fun refreshGroups(groups: List<GroupInterface>) = refreshEvents(0)

    fun updateGroup(group: GroupInterface) = refreshEvents(0)

    fun notifyDataChanged(type: Int) = notifyDataChange(type)

    /**
     * Tells the views and the home-screen widgets that data of the given type changed. For tasks
     * (999 one task, 998 a list) the task data centre's map is updated first.
     */
    fun notifyDataChange(
        type: Int,
        taskBean: TaskBean? = null,
        immediatelySave: Boolean = true,
        taskBeans: ArrayList<TaskBean>? = null,
    ) {
        taskBean?.let { TaskDataCenter.applyTaskBeans(arrayListOf(it), postEvent = false) }
        taskBeans?.let { TaskDataCenter.applyTaskBeans(it, postEvent = false) }
        EventBus.getDefault().post(EventMessage(if (taskBean != null || taskBeans != null) 10001 else type))
        // The changes of one turn of the main loop redraw the widgets once (WidgetUtils drops
        // further updates within a second).
        if (!handler.hasCallbacks(widgetRefresh)) handler.post(widgetRefresh)
    }

    private val widgetRefresh = Runnable { WidgetUtils.updateWidgets() }

    // --- Wear OS ------------------------------------------------------------------------------

    /** Sync ids of the events the watch already holds since the last full resend. */
    private val wearSentIds = ConcurrentHashMap.newKeySet<String>()

    /** Makes the next sendEventsToWear send every event again (the watch asked for all data). */
    fun resendAllEvents() {
        wearSentIds.clear()
    }

    /**
     * Puts the events not yet sent, and their groups, on the Wear data layer; deleted events are
     * removed from the watch.
     */
    fun sendEventsToWear() {
        val context = MainApplication.getInstance() ?: return
        val sentGroups = HashSet<String>()
        for (event in eventMap.values) {
            if (event.delete) {
                // After a full resend request the watch may still hold it from before.
                wearSentIds.remove(event.syncId)
                WearSyncManager.deleteEventData(context, event.syncId)
                continue
            }
            if (!wearSentIds.add(event.syncId)) continue
            WearSyncManager.syncEventData(context, event.syncId, toShareEventData(event))
            if (sentGroups.add(event.groupSyncId)) {
                EventRepository.findGroup(event.groupSyncId)?.let {
                    WearSyncManager.syncGroupData(context, event.groupSyncId, it.toShareData())
                }
            }
        }
    }

    /**
     * An event item the watch changed ("/event" with its JSON): a snooze set on the watch is taken
     * over by the phone's copy of the event.
     */
    fun handleDataItem(item: DataItem) {
        // WearSyncManager writes each event under "/event?eventSyncId=..." (the ? kept in the path).
        if (item.uri.path?.substringBefore('?') != "/event") return
        val json = DataMapItem.fromDataItem(item).dataMap.getString("event_json")
        val data = ShareEventData.parseEventData(json) ?: return
        val event = eventMap[data.syncId] ?: return
        if (event.snoozeTime != data.snoozeTime) {
            event.snoozeTime = data.snoozeTime
            if (event.isApp) EventManagerApp.updateEvent(event) else saveEventBean(event, true)
        }
    }

    private fun toShareEventData(event: EventBean): ShareEventData {
        val gson = Gson()
        return ShareEventData(
            version = 1,
            groupType = typeOf(event),
            groupSyncId = event.groupSyncId,
            syncId = event.syncId,
            createTime = event.createTime,
            updateTime = event.updateTime,
            title = event.title,
            description = event.description,
            location = event.location,
            start = gson.toJson(event.start),
            end = gson.toJson(event.end),
            repeat = event.rRuleString,
            reminders = event.reminders?.let { gson.toJson(it) } ?: "",
            delete = event.delete,
            allDay = event.allDay,
            snoozeTime = event.snoozeTime,
            attachmentCount = event.attachments?.mediaBeans?.size ?: 0,
            canEdit = event.canEdit()
        )
    }

    // --- instances --------------------------------------------------------------------------

    private fun cacheStartOrDefault(): Int = if (cacheStart != 0) cacheStart else defaultWindow().first

    private fun cacheEndOrDefault(): Int = if (cacheEnd != 0) cacheEnd else defaultWindow().second

    /** One year before to two years after today. */
    private fun defaultWindow(): Pair<Int, Int> {
        val cal = java.util.Calendar.getInstance()
        val year = cal.get(java.util.Calendar.YEAR)
        return Pair((year - 1) * 10000 + 101, (year + 2) * 10000 + 1231)
    }

    @Synchronized
    private fun expandInstances(start: Int, end: Int) {
        cacheStart = start
        cacheEnd = end
        EventInstanceCache.refreshEvents(ArrayList(eventMap.values), start, end)
    }

    private fun getInstances(): List<EventBean> {
        val list = ArrayList<EventBean>()
        for (value in EventInstanceCache.getAllEvents()) {
            when (value) {
                is EventBean -> list.add(value)
                is List<*> -> value.forEach { if (it is EventBean) list.add(it) }
            }
        }
        return list
    }

    private fun addToMap(map: HashMap<Int, Calendar>, event: EventBean, color: Int, startCode: Int, endCode: Int) {
        val days = event.durationDays()
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = event.startTime.time }
        for (i in 0 until days) {
            val code = dateCodeOf(cal.timeInMillis)
            if (code > endCode) break
            if (code >= startCode) {
                map.getOrPut(code) { calendarOf(code) }.addScheme(event, color, days, i)
            }
            cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }
    }

    private fun calendarOf(code: Int): Calendar = Calendar(code / 10000, code / 100 % 100, code % 100)

    fun typeOf(event: EventBean): Int = when {
        event.isLocal -> 2
        event.isGoogle -> 3
        event.isOutlook -> 4
        event.isICloud -> 5
        event.isIcs -> 6
        event.isContact -> 7
        event.isCaldav -> 8
        event.isYahoo -> 9
        else -> 1
    }

    /**
     * Two values below 10000 are years; they become the codes of 1 Jan and 31 Dec. A bound of -1
     * is none: it stands for the days the data centre holds (by default one year before to two
     * years after today).
     */
    private fun toCodeRange(start: Int, end: Int): Pair<Int, Int> {
        if (start == -1 || end == -1) {
            return Pair(if (start == -1) cacheStartOrDefault() else start, if (end == -1) cacheEndOrDefault() else end)
        }
        return if (start < 10000 && end < 10000) {
            Pair(start * 10000 + 101, end * 10000 + 1231)
        } else {
            Pair(start, end)
        }
    }

    @JvmStatic
    fun dateCodeOf(timeMillis: Long): Int {
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = timeMillis }
        return cal.get(java.util.Calendar.YEAR) * 10000 +
            (cal.get(java.util.Calendar.MONTH) + 1) * 100 + cal.get(java.util.Calendar.DAY_OF_MONTH)
    }

    private fun millisOf(code: Int): Long {
        return java.util.Calendar.getInstance().apply {
            clear()
            set(code / 10000, code / 100 % 100 - 1, code % 100)
        }.timeInMillis
    }

    /**
     * Walks the periods of [repeat] that start from the given date and time (month 0-based),
     * handing each period's start to [onPeriod] for as long as it returns true and the repeat
     * has periods left.
     */
    fun calRepeatDate(
        repeat: com.ralrazo.aurora.database.event.model.EventRepeat,
        year: Int, month: Int, day: Int, weekOfYear: Int,
        hour: Int, minute: Int, second: Int, millisecond: Int,
        onPeriod: (Long) -> Boolean,
    ) {
        val calendar = java.util.Calendar.getInstance()
        calendar.set(year, month, day, hour, minute, second)
        calendar.set(java.util.Calendar.MILLISECOND, millisecond)
        val referenceMillis = calendar.timeInMillis
        var minMillis = referenceMillis
        // A bound on the walk, so a repeat without an end cannot loop forever.
        for (i in 0 until 10_000) {
            val next = com.ralrazo.aurora.database.event.EventRepeatUtils
                .nextRepeatTime(repeat, referenceMillis, minMillis, calendar) ?: return
            if (!onPeriod(next)) return
            minMillis = next + 1
        }
    }

    /** Days since 1970-01-01 of the local date timeMillis falls on. */
    fun dayIndexOf(timeMillis: Long): Int {
        val offset = TimeZone.getDefault().getOffset(timeMillis)
        return Math.floorDiv(timeMillis + offset, DateUtils.DAY_IN_MILLIS).toInt()
    }
}
