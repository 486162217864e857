package com.ralrazo.aurora.database.event

import android.content.Context
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * The app's own calendars (EventGroup rows) and their events (EventBean rows). Both are kept in
 * memory after preloadEvents and written through to the database; every change is handed to
 * EventDataCenter so the views show it.
 */
class EventManagerApp private constructor() {

    companion object {
        /** The calendar new events go to when the user has none. */
        const val DEFAULT_GROUP_ID = "GoodCalendarEvent"
        private const val DEFAULT_COLOR = "#434faf"

        private val events = CopyOnWriteArrayList<EventBean>()
        private val groups = CopyOnWriteArrayList<EventGroup>()

        @Volatile
        private var loaded = false

        private fun database() = AppDatabase.getInstance()

        /** Reads the calendars and events from the database and hands the events to the data centre. */
        @JvmStatic
        @Synchronized
        fun preloadEvents() {
            groups.clear()
            groups.addAll(database().eventGroupDao().getAllGroups())
            events.clear()
            events.addAll(database().eventBeanDao().getAllEvents())
            loaded = true
            EventDataCenter.updateEvents(ArrayList(events), notify = true)
        }

        private fun ensureLoaded() {
            if (!loaded) preloadEvents()
        }

        /** Every app event; includeDeleted keeps the ones deleted but not yet synced away. */
        @JvmStatic
        fun getAllEvents(includeDeleted: Boolean): List<EventBean> {
            ensureLoaded()
            return events.filter { includeDeleted || !it.delete }
        }

        @JvmStatic
        fun getEventList(includeDeleted: Boolean = false): List<EventBean> = getAllEvents(includeDeleted)

        /**
         * Stores a new or changed event. A new event gets its createTime (the row's unique key)
         * and random part here; the stored row id is written back into the event.
         */
        @JvmStatic
        @JvmOverloads
        fun saveEvent(event: EventBean, notify: Boolean = true) {
            ensureLoaded()
            if (event.createTime <= 0L) {
                event.createTime = System.currentTimeMillis()
                event.randomInt = Random.nextInt(0, Int.MAX_VALUE)
            }
            if (event.groupSyncId.isBlank()) {
                event.groupSyncId = getDefaultGroup(null).groupSyncId
            }
            event.updateTime = System.currentTimeMillis()
            event.id = database().eventBeanDao().insert(event)
            val index = events.indexOfFirst { it.createTime == event.createTime }
            if (index >= 0) events[index] = event else events.add(event)
            EventDataCenter.saveEventBean(event, notify)
        }

        @JvmStatic
        fun addEvent(event: EventBean, notify: Boolean) = saveEvent(event, notify)

        @JvmStatic
        fun updateEvent(event: EventBean) = saveEvent(event, true)

        /** Stores events imported from a file into the given calendar, all in one transaction. */
        @JvmStatic
        fun insertEvents(context: Context, group: EventGroup, eventList: List<EventBean>) {
            ensureLoaded()
            val now = System.currentTimeMillis()
            eventList.forEachIndexed { index, event ->
                event.groupSyncId = group.groupSyncId
                // createTime is the table's unique key, so each imported event gets its own.
                if (event.createTime <= 0L || events.any { it.createTime == event.createTime }) {
                    event.createTime = now + index
                }
                event.randomInt = Random.nextInt(0, Int.MAX_VALUE)
                event.updateTime = now
                event.fromImportFile = true
            }
            val ids = database().eventBeanDao().insertAll(eventList)
            eventList.forEachIndexed { index, event -> event.id = ids.getOrNull(index) }
            events.addAll(eventList)
            EventDataCenter.updateEvents(eventList, notify = true)
        }

        // --- calendars ----------------------------------------------------------------------

        @JvmStatic
        fun getGroupList(includeDeleted: Boolean): List<EventGroup> {
            ensureLoaded()
            return groups.filter { includeDeleted || !it.delete }
        }

        @JvmStatic
        fun getGroups(includeDeleted: Boolean): List<EventGroup> = getGroupList(includeDeleted)

        @JvmStatic
        fun getEventGroups(includeDeleted: Boolean): List<EventGroup> = getGroupList(includeDeleted)

        @JvmStatic
        fun findGroup(groupSyncId: String?): EventGroup? {
            groupSyncId ?: return null
            ensureLoaded()
            return groups.firstOrNull { it.groupSyncId == groupSyncId }
        }

        /** The calendar, or the default calendar when it is unknown. */
        @JvmStatic
        fun findGroupOrDefault(groupSyncId: String?): EventGroup {
            return findGroup(groupSyncId)?.takeIf { !it.delete } ?: getDefaultGroup(null)
        }

        /**
         * The first visible calendar that is not deleted; the default calendar is created the
         * first time none exists.
         */
        @JvmStatic
        fun getDefaultGroup(context: Context?): EventGroup {
            ensureLoaded()
            groups.firstOrNull { it.groupSyncId == DEFAULT_GROUP_ID && !it.delete }?.let { return it }
            groups.firstOrNull { !it.delete }?.let { return it }
            val name = (context ?: MainApplication.appContext)?.getString(R.string.general_events).orEmpty()
            val group = EventGroup(DEFAULT_GROUP_ID, System.currentTimeMillis(), name, DEFAULT_COLOR, true)
            saveGroup(group)
            return group
        }

        @JvmStatic
        fun saveGroup(group: EventGroup) {
            group.updateTime = System.currentTimeMillis()
            group.id = database().eventGroupDao().insertGroup(group)
            val index = groups.indexOfFirst { it.groupSyncId == group.groupSyncId }
            if (index >= 0) groups[index] = group else groups.add(group)
            EventDataCenter.updateGroup(group)
        }

        @JvmStatic
        fun setGroupVisible(group: EventGroup, visible: Boolean) {
            group.checked = visible
            saveGroup(group)
        }

        /**
         * Birthdays in the 30 days from the given day on: the contact birthdays and the app events
         * of birthday calendars the data centre holds, one entry per event.
         */
        @JvmStatic
        fun getUpcomingBirthdays(todayMillis: Long): ArrayList<EventBean> {
            val end = todayMillis + 30L * 24 * 60 * 60 * 1000
            val result = ArrayList<EventBean>()
            val seen = HashSet<String>()
            val startCode = EventDataCenter.dateCodeOf(todayMillis)
            val endCode = EventDataCenter.dateCodeOf(end)
            EventDataCenter.getCalendarMap(startCode, endCode, addTask = false).toSortedMap().values.forEach { day ->
                day.schemes.forEach { info ->
                    val data = info.eventData
                    if (data is EventBean && data.isBirthdayType && seen.add(data.syncId)) {
                        result.add(data)
                    }
                }
            }
            return result
        }
    }
}
