package com.ralrazo.aurora.database.icloud

import app.icloud.ical.VAlarmData
import app.icloud.ical.VEventData
import app.reminder.EventMessage
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.icloud.model.ICloudAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import app.calendar.model.BaseResult
import db.SyncCallback
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Start-up and foreground entry to iCloud sync, and the iCloud calendars and events held in memory
 * (loaded from the database on first use). The accounts, their sync locks and the network work live
 * in ICloudCalendarHelper. An event's sortOrder is its pending upload: 0 none, 1 create, 2 update,
 * 3 delete.
 */
class ICloudManager private constructor() {

    private val calendars = arrayListOf<ICloudCalendar>()
    private val events = arrayListOf<ICloudEvent>()

    init {
        val db = AppDatabase.getInstance()
        calendars.addAll(db.getICloudCalendarDao().getAllCalendars())
        events.addAll(db.getICloudEventDao().getAllEvents())
    }

    /** Writes events and calendars to the database and keeps the in-memory lists in step. */
    class DbHelper internal constructor() {

        fun queryCalendars(): List<ICloudCalendar> = synchronized(instance) { ArrayList(instance.calendars) }

        fun queryEvents(includeDeleted: Boolean): List<ICloudEvent> = synchronized(instance) {
            if (includeDeleted) ArrayList(instance.events) else instance.events.filter { it.sortOrder != 3 }
        }

        fun updateEvent(event: ICloudEvent) {
            event.sortOrder = 0
            cacheEvent(event)
            CoroutineScope(Dispatchers.IO).launch {
                CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getICloudEventDao(), event)
            }
        }

        fun deleteEvent(event: ICloudEvent) {
            synchronized(instance) { instance.events.remove(event) }
            CoroutineScope(Dispatchers.IO).launch {
                if (event.dbId != 0L) AppDatabase.getInstance().getICloudEventDao().deleteEvent(event)
            }
            EventDataCenter.removeEvents(listOf(event))
        }

        /**
         * Replaces the account's calendars and events with what the server returned. An event with
         * blank icsLines did not change on the server, so the stored copy stays; a stored event with
         * a pending upload also wins. Calendars keep their local visibility.
         */
        fun saveCalendarsAndEvents(account: ICloudAccount, calendarList: List<ICloudCalendar>, eventList: List<ICloudEvent>) {
            val newEvents = arrayListOf<ICloudEvent>()
            val removedEvents: List<ICloudEvent>
            val removedCalendars: List<ICloudCalendar>
            synchronized(instance) {
                val oldCalendars = instance.calendars.filter { it.userName == account.userName }
                val oldEvents = instance.events.filter { it.userName == account.userName }
                val oldByFile = oldEvents.associateBy { it.icsFileName }
                for (calendar in calendarList) {
                    oldCalendars.find { it.icsUrl == calendar.icsUrl }?.let {
                        calendar.checked = it.checked
                        calendar.id = it.id
                    }
                }
                for (event in eventList) {
                    val old = oldByFile[event.icsFileName]
                    if (old != null && (old.sortOrder != 0 || event.icsLines.isBlank())) {
                        newEvents.add(old)
                    } else {
                        old?.let { event.dbId = it.dbId }
                        newEvents.add(event)
                    }
                }
                oldEvents.filter { it.sortOrder != 0 && !newEvents.contains(it) }.forEach { newEvents.add(it) }
                removedEvents = oldEvents.filter { !newEvents.contains(it) }
                removedCalendars = oldCalendars.filter { old -> calendarList.none { it.icsUrl == old.icsUrl } }
                instance.calendars.removeAll(oldCalendars.toSet())
                instance.calendars.addAll(calendarList)
                instance.events.removeAll(oldEvents.toSet())
                instance.events.addAll(newEvents)
            }
            CoroutineScope(Dispatchers.IO).launch {
                val db = AppDatabase.getInstance()
                CaldavDbHelper.insertOrUpdateAll(db.getICloudCalendarDao(), calendarList)
                CaldavDbHelper.insertOrUpdateAll(db.getICloudEventDao(), newEvents)
                db.getICloudCalendarDao().deleteEntities(removedCalendars.filter { it.dbId != 0L })
                db.getICloudEventDao().deleteEntities(removedEvents.filter { it.dbId != 0L })
            }
            EventDataCenter.removeEvents(removedEvents)
            notifyChanged()
        }
    }

    companion object {
        private val mLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ICloudManager() }

        val instance: ICloudManager
            get() = mLazy.value

        val dbHelper = DbHelper()

        /**
         * forceSync syncs every account now; otherwise hourlySync syncs accounts not synced for an
         * hour, and neither syncs accounts not synced for a day. Runs off the main thread.
         */
        fun sync(forceSync: Boolean = false, hourlySync: Boolean = false) {
            ThreadPoolManager.getCachePool().execute {
                ICloudCalendarHelper.syncAllAccounts(forceSync, hourlySync)
            }
        }

        /**
         * Each launch (the splash screen) checks the daily rule; other screens opening check the
         * hourly rule.
         */
        fun autoSync(isSplash: Boolean) {
            sync(false, !isSplash)
        }

        /** Signing out: the account's calendars and events leave memory, the database and the views. */
        fun removeAccount(userName: String) {
            val removedCalendars: List<ICloudCalendar>
            val removedEvents: List<ICloudEvent>
            synchronized(instance) {
                removedCalendars = instance.calendars.filter { it.userName == userName }
                removedEvents = instance.events.filter { it.userName == userName }
                instance.calendars.removeAll(removedCalendars.toSet())
                instance.events.removeAll(removedEvents.toSet())
            }
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getICloudCalendarDao().deleteEntities(removedCalendars.filter { it.dbId != 0L })
                AppDatabase.getInstance().getICloudEventDao().deleteEntities(removedEvents.filter { it.dbId != 0L })
            }
            ICloudCalendarHelper.removeAccount(userName)
            EventDataCenter.removeEvents(removedEvents)
        }

        /** Hands the events (less those deleted and not yet uploaded) to the views and tells them. */
        private fun notifyChanged() {
            EventDataCenter.updateEvents(dbHelper.queryEvents(false).flatMap { it.toEventBeans() }, false)
            EventDataCenter.refreshEvents(4)
            EventBus.getDefault().post(EventMessage(10004))
        }

        fun getCalendars(includeDeleted: Boolean): List<ICloudCalendar> {
            val all = dbHelper.queryCalendars()
            return if (includeDeleted) all else all.filter { !it.isGroupDelete() }
        }

        fun getCalendarList(): List<ICloudCalendar> = getCalendars(false)

        fun findCalendar(id: String?): ICloudCalendar? = dbHelper.queryCalendars().find { it.groupUniqueId == id }

        fun getCalendarById(calendarId: String?): ICloudCalendar? =
            dbHelper.queryCalendars().find { it.icsUrl == calendarId }

        fun getEvents(includeDeleted: Boolean): List<ICloudEvent> = dbHelper.queryEvents(includeDeleted)

        fun setCalendarVisible(calendar: ICloudCalendar, visible: Boolean) {
            calendar.checked = visible
            if (calendar.id != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getICloudCalendarDao(), calendar)
                }
            }
            EventDataCenter.refreshEvents(4)
        }

        private fun cacheEvent(event: ICloudEvent) {
            synchronized(instance) {
                val index = instance.events.indexOf(event)
                if (index == -1) instance.events.add(event) else instance.events[index] = event
            }
        }

        /**
         * Keeps the edited event (status 0 becomes 2, updated) in memory and database and uploads
         * it; statuses 1 and 3 are kept so a pending create or delete is not downgraded.
         */
        private fun save(event: ICloudEvent, notify: Boolean = true) {
            if (event.sortOrder == 0) {
                event.sortOrder = 2
            }
            cacheEvent(event)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getICloudEventDao(), event)
                    if (notify) notifyChanged()
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
            upload(event)
        }

        /**
         * Uploads the event's pending change. An upload never overlaps a read of the same account
         * (checkEventUploadICloud skips it), so while one runs the upload waits for its end.
         */
        private fun upload(event: ICloudEvent) {
            val account = ICloudCalendarHelper.findAccount(event.userName) ?: return
            val queue = ICloudCalendarHelper.getAccountQueue(account)
            if (queue.isRunning()) {
                queue.addListener(object : SyncCallback {
                    override fun onSyncResult(syncResult: BaseResult, name: String) {
                        upload(event)
                    }
                })
                return
            }
            ICloudCalendarHelper.checkEventUploadICloud(event, account)
        }

        fun addEvent(event: ICloudEvent, notify: Boolean) {
            event.sortOrder = 1
            save(event, notify)
        }

        /** A copied event was written to the database already; it joins memory and is uploaded. */
        fun publishCopiedEvent(event: ICloudEvent) {
            event.sortOrder = 1
            cacheEvent(event)
            notifyChanged()
            upload(event)
        }

        fun deleteEvent(event: ICloudEvent) {
            event.sortOrder = 3
            save(event)
            EventDataCenter.removeEvents(listOf(event))
        }

        fun saveEventWithSyncId(event: ICloudEvent, syncId: String, eventBean: EventBean, updateView: Boolean) {
            event.addOrUpdateRepeatSingle(syncId, eventBean)
            save(event, updateView)
        }

        /** Applies the bean to the whole series (the main VEVENT). */
        fun updateEvent(event: ICloudEvent, eventBean: EventBean) {
            val parseInfo = event.getParseInfo() ?: return
            val main = parseInfo.currentEvent ?: return
            main.applyEventBean(eventBean)
            main.applyRRule(eventBean)
            main.incrementSequence()
            main.updateLastModified()
            event.icsLines = parseInfo.toJsonString()
            event.addOrUpdateRepeatSingle(main.uniqueId, eventBean)
            save(event)
        }

        /**
         * Saves an edit made from one occurrence: an edit of the main VEVENT (or with none given)
         * changes the series, any other becomes a new exception at instanceTime.
         */
        fun saveEvent(event: ICloudEvent, instanceTime: Long, vEventData: VEventData?, eventBean: EventBean) {
            val parseInfo = event.getParseInfo() ?: return
            val main = parseInfo.currentEvent
            if (vEventData == null || vEventData == main) {
                updateEvent(event, eventBean)
                return
            }
            vEventData.applyEventBean(eventBean)
            vEventData.incrementSequence()
            vEventData.updateLastModified()
            event.icsLines = parseInfo.toJsonString()
            event.addOrUpdateRepeatSingle(vEventData.uniqueId, eventBean)
            save(event)
        }

        /**
         * Adds an exception VEVENT for one occurrence: the main UID and a RECURRENCE-ID in the
         * device's zone, without a rule of its own.
         */
        fun editSingleInstance(event: ICloudEvent, editingEvent: EventBean, selectedTime: Long) {
            try {
                val parseInfo = event.getParseInfo() ?: return
                val main = parseInfo.currentEvent ?: return
                editingEvent.repeat?.clearData()
                val lines = EventSyncConverter.buildEventLines(main.uid, editingEvent)
                val zoneId = ZoneId.systemDefault().id
                val recurrenceId = "RECURRENCE-ID;TZID=$zoneId:${EventSyncConverter.formatIcsDateTime(selectedTime, zoneId)}"
                lines.add(1, recurrenceId)
                lines.add(1, "UID:${main.uid}")
                val exception = VEventData(lines, arrayListOf<VAlarmData>())
                parseInfo.eventBlocks.add(exception)
                event.icsLines = parseInfo.toJsonString()
                event.addOrUpdateRepeatSingle(exception.uniqueId, editingEvent)
                save(event)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }

        /**
         * Excludes one occurrence. An occurrence that was an exception loses its VEVENT and its own
         * RECURRENCE-ID becomes the EXDATE.
         */
        fun deleteRepeatInstance(event: ICloudEvent, instanceTime: Long, vEventData: VEventData?) {
            val parseInfo = event.getParseInfo() ?: return
            val main = parseInfo.currentEvent ?: return
            val zoneId = ZoneId.systemDefault().id
            var exDate = ";TZID=$zoneId:${EventSyncConverter.formatIcsDateTime(instanceTime, zoneId)}"
            if (vEventData != null && vEventData != main) {
                parseInfo.eventBlocks.remove(vEventData)
                vEventData.recurrenceId?.let { exDate = it }
            }
            main.addExDate(exDate)
            main.incrementSequence()
            main.updateLastModified()
            event.icsLines = parseInfo.toJsonString()
            save(event)
        }
    }
}
