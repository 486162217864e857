package com.ralrazo.aurora.database.caldav

import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.BaseDao
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.caldav.discovery.DiscoveryLog
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.database.caldav.model.CaldavEventParseInfo
import com.ralrazo.aurora.database.caldav.model.CaldavRepeatSingle
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import db.ProgressListener
import db.SyncCallback
import org.greenrobot.eventbus.EventBus
import app.caldav.ical.CaldavVEvent
import intent.AppLogger
import java.time.ZoneId
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.reminder.EventMessage
import wear.sync.WearSyncManager

class CaldavManager {

    private val calendarList: ArrayList<CaldavCalendar> = arrayListOf()
    private val eventList: ArrayList<CaldavEvent> = arrayListOf()
    private val accountCaches: HashMap<String, AccountCache> = hashMapOf()

    companion object {
        private val instanceLazy: Lazy<CaldavManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CaldavManager()
        }

        fun init() {
            getManager()
        }

        private fun getManager(): CaldavManager = instanceLazy.value

        val calendarList: List<CaldavCalendar>
            get() = ArrayList(getManager().calendarList)

        fun getAllCalendars(): List<CaldavCalendar> = calendarList

        fun getCalendars(): List<CaldavCalendar> = calendarList

        fun getCalendars(includeDeleted: Boolean): List<CaldavCalendar> =
            if (includeDeleted) calendarList else calendarList.filter { !it.isGroupDelete() }

        fun findCalendar(uniqueId: String?): CaldavCalendar? = uniqueId?.let { findCalendarByAccount(it) }

        /** The splash screen syncs every account due a sync; other screens do the same check. */
        fun autoSync(isSplash: Boolean) {
            ThreadPoolManager.getCachePool().execute {
                CaldavCalendarHelper.syncAllAccounts(isSplash)
            }
        }

        /** A new event (status 1) is kept and uploaded. */
        fun addEvent(caldavEvent: CaldavEvent, notify: Boolean) {
            caldavEvent.syncStatus = 1
            saveEvent(caldavEvent, notify)
        }

        /** A copied event was written to the database already; it joins memory and is uploaded. */
        fun publishCopiedEvent(caldavEvent: CaldavEvent) {
            caldavEvent.syncStatus = 1
            saveEventLocal(caldavEvent)
        }

        fun getEvents(includeDeleted: Boolean): List<CaldavEvent> {
            return if (includeDeleted) {
                ArrayList(getManager().eventList)
            } else {
                // syncStatus 3 marks events deleted locally but not yet removed on the server.
                getManager().eventList.filter { it.syncStatus != 3 }
            }
        }

        fun removeAccount(userName: String, caldavServerUrl: String) {
            // Both keys blank is ignored so a blank account cannot match every calendar stored
            // with empty fields.
            if (userName.isBlank() && caldavServerUrl.isBlank()) return
            val newCalendarList = arrayListOf<CaldavCalendar>()
            val newEventList = arrayListOf<CaldavEvent>()
            val removedCalendars = arrayListOf<CaldavCalendar>()
            val removedEvents = arrayListOf<CaldavEvent>()
            getManager().calendarList.forEach {
                if (it.userName == userName && it.serverUrl == caldavServerUrl) {
                    removedCalendars.add(it)
                } else {
                    newCalendarList.add(it)
                }
            }
            // Events belong to a removed calendar when their calendarId equals that calendar's
            // icsUrl; the userName must match too.
            val removedCalendarKeys = removedCalendars.map { it.icsUrl }
            getManager().eventList.forEach {
                if (it.userName == userName && removedCalendarKeys.contains(it.calendarId)) {
                    removedEvents.add(it)
                } else {
                    newEventList.add(it)
                }
            }
            EventDataCenter.deleteEvents(removedEvents)
            // Rows are deleted on IO while the in-memory lists are swapped at once via loadData,
            // so the UI drops them before the database does.
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getCaldavCalendarDao().deleteAll(removedCalendars)
                AppDatabase.getInstance().getCaldavEventDao().deleteAll(removedEvents)
            }
            getManager().loadData(newCalendarList, newEventList)
            CaldavCalendarHelper.removeAccount(userName, caldavServerUrl)
            // Wear cleanup failures are swallowed so they cannot undo the account removal above.
            try {
                val deletedGroupIds = removedCalendars.map { it.groupUniqueId }
                WearSyncManager.deleteGroupDataBatch(MainApplication.instance!!, deletedGroupIds)
                val deletedChildIds = removedEvents.flatMap { event ->
                    event.getParseInfo()?.events?.mapNotNull {
                        it.eventKey.takeIf { key -> key.isNotBlank() }
                    } ?: emptyList()
                }
                WearSyncManager.deleteEventDataBatch(MainApplication.instance!!, deletedChildIds)
            } catch (ignored: Exception) {
            }
        }

        fun findCalendarByAccount(uniqueId: String): CaldavCalendar? {
            return getManager().findCalendarById(uniqueId)
        }

        fun saveEvent(caldavEvent: CaldavEvent, notify: Boolean = true) {
            // Only a clean event (0) is marked as edited (2); a pending status such as 3 (deleted)
            // is kept.
            if (caldavEvent.syncStatus == 0) {
                caldavEvent.syncStatus = 2
            }
            // The cache is updated before the async save so uploadEditedEvents below already sees
            // the new status.
            getManager().updateEventCache(caldavEvent)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    CaldavDbHelper.insertOrUpdate(
                        AppDatabase.getInstance().getCaldavEventDao(), caldavEvent
                    )
                    if (notify) {
                        EventDataCenter.updateEvents(caldavEvent.buildEventBeans())
                    }
                    AppLogger.error("CaldavManager", "saveCaldavEvent ${caldavEvent.dbId}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.error("CaldavManager", "saveCaldavEvent $e")
                }
            }
            getManager().uploadEditedEvents()
        }

        fun saveEventLocal(event: CaldavEvent) {
            getManager().updateEventCache(event)
            EventDataCenter.updateEvents(event.buildEventBeans())
            getManager().uploadEditedEvents()
        }

        fun syncAccount(
            caldavAccount: CaldavAccount,
            syncCallback: SyncCallback?,
            listener: ProgressListener?
        ) {
            CaldavCalendarHelper.syncAccount(caldavAccount, syncCallback, listener)
        }

        fun syncData(
            account: CaldavAccount,
            caldavCalendarList: ArrayList<CaldavCalendar>,
            caldavEventList: ArrayList<CaldavEvent>
        ) {
            getManager().syncData(account, caldavCalendarList, caldavEventList)
        }

        // Status 0 means in sync; the event is then skipped by uploadEditedEvents.
        fun updateEvent(caldavEvent: CaldavEvent) {
            caldavEvent.syncStatus = 0
            getManager().updateEventCache(caldavEvent)
            CoroutineScope(Dispatchers.IO).launch {
                CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getCaldavEventDao(), caldavEvent)
            }
        }

        fun updateEventUid(
            caldavEvent: CaldavEvent,
            uid: String,
            eventBean: EventBean,
            notify: Boolean
        ) {
            caldavEvent.putRepeatSingle(uid, eventBean)
            saveEvent(caldavEvent, notify)
        }

        fun updateEvent(caldavEvent: CaldavEvent, eventBean: EventBean) {
            val parseInfo = caldavEvent.getParseInfo() ?: return
            val primaryEvent = parseInfo.primaryEvent ?: return
            primaryEvent.applyEventBean(eventBean)
            primaryEvent.applyRRule(eventBean)
            primaryEvent.incrementSequence()
            primaryEvent.updateLastModified()
            caldavEvent.icsLines = parseInfo.serializeLines()
            caldavEvent.putRepeatSingle(primaryEvent.eventKey, eventBean)
            saveEvent(caldavEvent)
            getManager().uploadEditedEvents()
        }

        fun applyEventChange(
            caldavEvent: CaldavEvent,
            key: Long,
            targetEvent: CaldavVEvent?,
            eventBean: EventBean
        ) {
            val parseInfo = caldavEvent.getParseInfo() ?: return
            val primaryEvent = parseInfo.primaryEvent ?: return
            // Editing the primary VEVENT changes the whole series; any other target becomes a new
            // override for the instance at key.
            if (targetEvent == primaryEvent) {
                targetEvent.applyEventBean(eventBean)
                targetEvent.incrementSequence()
                targetEvent.updateLastModified()
                caldavEvent.icsLines = parseInfo.serializeLines()
                caldavEvent.putRepeatSingle(targetEvent.eventKey, eventBean)
                saveEvent(caldavEvent)
                getManager().uploadEditedEvents()
            } else {
                editSingleInstance(caldavEvent, eventBean, key)
            }
        }

        fun editSingleInstance(
            caldavEvent: CaldavEvent,
            eventBean: EventBean,
            timestamp: Long
        ) {
            try {
                val parseInfo = caldavEvent.getParseInfo() ?: return
                val primaryUid = parseInfo.primaryEvent!!.uid
                // The override is a single occurrence, so any repeat data copied from the series
                // is cleared first.
                eventBean.repeat?.clearData()
                val exLines = EventSyncConverter.buildEventLines(primaryUid, eventBean)
                val timeZoneId = ZoneId.systemDefault().id
                val utcTime = EventSyncConverter.convertToUtcTime(timestamp, timeZoneId)
                // Example: timestamp in zone Europe/Paris gives "RECURRENCE-ID;TZID=Europe/Paris:"
                // followed by the converted time.
                val recurrenceId = "RECURRENCE-ID;TZID=$timeZoneId:$utcTime"
                // Inserting at index 1 twice leaves UID at 1 and RECURRENCE-ID at 2, both right
                // after the first line of the built block.
                exLines.add(1, recurrenceId)
                exLines.add(1, "UID:$primaryUid")
                val exEvent = CaldavVEvent(exLines, arrayListOf())
                parseInfo.events.add(exEvent)
                caldavEvent.icsLines = parseInfo.serializeLines()
                // The repeat single is keyed by the full RECURRENCE-ID line, matching the
                // re-keying done on load.
                caldavEvent.putRepeatSingle(recurrenceId, eventBean)
                EventDataCenter.updateEvents(caldavEvent.buildEventBeans())
                saveEvent(caldavEvent)
                getManager().uploadEditedEvents()
            } catch (e: Exception) {
                DataReportUtils.logException(e)
            }
        }

        fun deleteRepeatInstance(
            caldavEvent: CaldavEvent,
            timestamp: Long,
            targetEvent: CaldavVEvent?
        ) {
            val parseInfo = caldavEvent.getParseInfo() ?: return
            val primaryEvent = parseInfo.primaryEvent ?: return
            val timeZoneId = ZoneId.systemDefault().id
            val utcTime = EventSyncConverter.convertToUtcTime(timestamp, timeZoneId)
            // By default the excluded date is the given instance in the device zone; a removed
            // override reuses its own RECURRENCE-ID value so the EXDATE matches it exactly.
            var exDateLabel = ";TZID=$timeZoneId:$utcTime"
            if (targetEvent != null && targetEvent != primaryEvent) {
                parseInfo.events.remove(targetEvent)
                targetEvent.getRecurrenceIdValue()?.let {
                    exDateLabel = it
                }
            }
            primaryEvent.addExDate(exDateLabel)
            primaryEvent.incrementSequence()
            primaryEvent.updateLastModified()
            caldavEvent.icsLines = parseInfo.serializeLines()
            saveEvent(caldavEvent)
            getManager().uploadEditedEvents()
        }

        fun setCalendarVisible(CaldavCalendar: CaldavCalendar, visible: Boolean) {
            CaldavCalendar.checked = visible
            // A calendar with no id has no database row yet, so only the in-memory flag changes.
            if (CaldavCalendar.id != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getCaldavCalendarDao(), CaldavCalendar)
                }
            }
        }

        fun removeEvent(caldavEvent: CaldavEvent) {
            getManager().removeEventFromCache(caldavEvent)
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getCaldavEventDao().delete(caldavEvent)
                EventDataCenter.deleteEvents(arrayListOf(caldavEvent))
            }
        }

        fun markEventDeleted(caldavEvent: CaldavEvent) {
            // Deletion is a status change, not a removal; the event is uploaded as a delete and
            // stays in eventList until removed.
            caldavEvent.syncStatus = 3
            saveEvent(caldavEvent)
            getManager().uploadEditedEvents()
        }

        fun setSyncEnabled(enabled: Boolean) {
            CaldavCalendarHelper.syncAllAccounts(enabled)
        }
    }

    init {
        val caldavCalendarRepository = AppDatabase.getInstance().getCaldavCalendarDao()
        val caldavEventRepository = AppDatabase.getInstance().getCaldavEventDao()
        val caldavCalendarList = caldavCalendarRepository.all
        val caldavEventList = caldavEventRepository.all

        AppLogger.info("CaldavManager", "initData", "caldavCalendarList ${caldavCalendarList.size}")
        AppLogger.info("CaldavManager", "initData", "caldavEventList ${caldavEventList.size}")
        // Re-key repeat singles of overridden instances by their RECURRENCE-ID and
        // make sure every VEVENT carries the primary event's UID
        val modifiedEvents = HashSet<CaldavEvent>()
        caldavEventList.forEach { event ->
            if (event.repeatSingles.isEmpty()) return@forEach
            val singleMap = HashMap<String, CaldavRepeatSingle?>()
            event.repeatSingles.forEach { single -> singleMap[single.uid] = single }
            val parseInfo: CaldavEventParseInfo? = event.getParseInfo()
            if (parseInfo != null) {
                var hasModification = false
                val primaryEvent = parseInfo.primaryEvent
                if (primaryEvent != null) {
                    parseInfo.events.forEach { vevent ->
                        if (!(vevent == primaryEvent || vevent.uid == primaryEvent.uid)) {
                            val recurrenceId = vevent.getRecurrenceIdValue()
                            if (recurrenceId != null) {
                                singleMap[vevent.uid]?.uid = recurrenceId
                                hasModification = true
                            }
                        }
                        // A UID property that is missing or holds other than exactly one value is
                        // replaced with the primary UID, but this alone does not set
                        // hasModification, so such a fix is persisted only if a re-key also
                        // happened.
                        val uidProp = vevent.getProperty("UID")
                        val hasSingleValue = uidProp?.values?.size == 1
                        if (uidProp == null || uidProp.values == null || !hasSingleValue) {
                            vevent.setProperty("UID", ":" + primaryEvent.uid)
                        }
                    }
                }
                if (hasModification) {
                    modifiedEvents.add(event)
                    event.icsLines = parseInfo.serializeLines()
                }
            }
        }
        loadData(caldavCalendarList, caldavEventList)
        // Saving is posted to the event handler after 100 ms so the caches filled by loadData
        // exist first; saveEvent also resets syncStatus 0 to 2, so each re-keyed event is queued
        // for upload.
        if (modifiedEvents.isNotEmpty()) {
            EventDataCenter.getHandler().postDelayed({
                for (event in modifiedEvents) {
                    saveEvent(event)
                }
            }, 100)
        }
    }

    @Synchronized
    fun loadData(calendars: List<CaldavCalendar>, events: List<CaldavEvent>) {
        calendarList.clear()
        calendarList.addAll(calendars)
        eventList.clear()
        eventList.addAll(events)
        accountCaches.clear()
        val calendarAccounts = HashMap<String, AccountCache>()
        for (caldavCalendar in calendars) {
            val accountCache = getOrCreateAccountCache(caldavCalendar.accountId)
            accountCache.calendarsByGroup[caldavCalendar.groupUniqueId] = caldavCalendar
            calendarAccounts[caldavCalendar.icsUrl] = accountCache
        }
        for (caldavEvent in events) {
            // Events are bound to an account through their calendarId matching a calendar's
            // icsUrl; an event whose calendar is not loaded is kept in eventList but not indexed
            // in any account cache.
            calendarAccounts[caldavEvent.calendarId]?.eventsByUid?.put(caldavEvent.uid, caldavEvent)
        }
        // The events are handed to the views, refreshed and reported 50 ms later so that, when
        // called from init, listeners run after the singleton has finished building.
        EventDataCenter.getHandler().postDelayed({
            EventDataCenter.updateEvents(events.flatMap { it.buildEventBeans() }, false)
            EventDataCenter.notifyRefresh(8)
            EventBus.getDefault().post(EventMessage(10004))
            if (calendars.isNotEmpty()) {
                DataReportUtils.reportSync(6)
            }
        }, 50)
    }

    @Synchronized
    fun syncData(
        account: CaldavAccount,
        caldavCalendarList: ArrayList<CaldavCalendar>,
        caldavEventList: ArrayList<CaldavEvent>
    ) {
        AppLogger.info("CaldavManager", "syncData", "calendars ${caldavCalendarList.size}")
        AppLogger.info("CaldavManager", "syncData", "events ${caldavEventList.size}")

        val updatedCalendars = arrayListOf<CaldavCalendar>()
        val updatedEvents = arrayListOf<CaldavEvent>()
        val removedCalendars = arrayListOf<CaldavCalendar>()
        val removedEvents = arrayListOf<CaldavEvent>()
        val cache = getOrCreateAccountCache(account.accountId)

        for (calendar in caldavCalendarList) {
            // The visibility choice of a known calendar (matched by groupUniqueId) is carried over
            // to the fresh server copy.
            cache.calendarsByGroup[calendar.groupUniqueId]?.let { calendar.checked = it.checked }
            updatedCalendars.add(calendar)
        }

        for (item in caldavEventList) {
            var event = item
            val existing = cache.eventsByUid[event.uid]
            if (existing != null) {
                // A local copy with a pending edit (syncStatus not 0) wins over the server copy,
                // as does any local copy when the server sent no ICS body; otherwise the server
                // copy is kept but inherits the local repeat singles.
                if (existing.syncStatus != 0 || event.icsLines.isBlank()) {
                    event = existing
                } else {
                    event.repeatSingles = existing.repeatSingles
                }
            }
            updatedEvents.add(event)
        }

        for (calendar in cache.calendarsByGroup.values) {
            if (!updatedCalendars.contains(calendar)) removedCalendars.add(calendar)
        }
        for (event in cache.eventsByUid.values) {
            // Events with syncStatus 1 that the server no longer lists are kept, not deleted, so a
            // pending local item is not lost to a sync that does not yet know it.
            if (!updatedEvents.contains(event)) {
                if (event.syncStatus != 1) removedEvents.add(event) else updatedEvents.add(event)
            }
        }

        // The old account entries are taken out of the flat lists before the new ones are added,
        // so a second sync of the same account leaves no duplicates.
        calendarList.removeAll(cache.calendarsByGroup.values)
        calendarList.addAll(updatedCalendars)
        eventList.removeAll(cache.eventsByUid.values)
        eventList.addAll(updatedEvents)
        cache.calendarsByGroup.clear()
        cache.eventsByUid.clear()
        for (calendar in updatedCalendars) cache.calendarsByGroup[calendar.groupUniqueId] = calendar
        for (event in updatedEvents) cache.eventsByUid[event.uid] = event

        DiscoveryLog.logMessage(
            "store_result calendar_count=${updatedCalendars.size} event_resource_count=${updatedEvents.size} deleted_calendar_count=${removedCalendars.size} deleted_event_resource_count=${removedEvents.size}"
        )
        // The views drop the account's old instances (an event or override gone from the server
        // leaves with them) and take the new ones.
        EventDataCenter.deleteEvents(removedEvents + updatedEvents)
        EventDataCenter.updateEvents(updatedEvents.flatMap { it.buildEventBeans() }, false)
        EventDataCenter.notifyRefresh(8)
        EventBus.getDefault().post(EventMessage(10004))

        if (updatedCalendars.isNotEmpty()) {
            MainScope().launch {
                DataReportUtils.reportSync(6)
            }
        }

        // Database writes run after the in-memory lists are already replaced; the UI refresh above
        // reads memory, not the database.
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdateAll(
                AppDatabase.getInstance().getCaldavCalendarDao(),
                updatedCalendars
            )
            CaldavDbHelper.insertOrUpdateAll(
                AppDatabase.getInstance().getCaldavEventDao(),
                updatedEvents
            )
            AppDatabase.getInstance().getCaldavCalendarDao()
                .deleteAll(removedCalendars)
            AppDatabase.getInstance().getCaldavEventDao().deleteAll(removedEvents)
        }
    }

    fun uploadEditedEvents() {
        // Without a network nothing is uploaded; pending statuses stay and are retried on a later
        // call.
        if (!NetworkMonitor.isNetworkAvailable()) return
        // A copy is iterated so uploads that change eventList do not break the loop.
        val eventsToUpload = synchronized(this) { ArrayList(eventList) }
        for (event in eventsToUpload) {
            // Only events with a pending edit are uploaded
            if (event.syncStatus == 0) continue
            AppLogger.info("CaldavManager", "checkUpload", "editStatus ${event.syncStatus}")
            val calendarAccount = CaldavCalendarHelper.findAccountForEvent(event)
            if (calendarAccount != null) {
                CaldavCalendarHelper.uploadEvent(event, calendarAccount)
            }
        }
    }

    @Synchronized
    private fun updateEventCache(event: CaldavEvent) {
        // indexOf relies on CaldavEvent equality; a non-equal copy is appended rather than
        // replacing the old entry.
        val indexOfEvent = eventList.indexOf(event)
        if (indexOfEvent == -1) eventList.add(event) else eventList[indexOfEvent] = event
        val cache = getAccountCache(event)
        cache?.eventsByUid?.put(event.uid, event)
    }

    @Synchronized
    private fun removeEventFromCache(event: CaldavEvent) {
        eventList.remove(event)
        val cache = getAccountCache(event)
        cache?.eventsByUid?.remove(event.uid)
    }

    /**
     * uniqueId is looked up as a groupUniqueId across all accounts; the first account holding it
     * wins.
     */
    private fun findCalendarById(uniqueId: String): CaldavCalendar? {
        for (cache in accountCaches.values) {
            val found = cache.calendarsByGroup[uniqueId]
            if (found != null) {
                return found
            }
        }
        return null
    }

    private class AccountCache(val accountId: String) {
        val calendarsByGroup = HashMap<String, CaldavCalendar>()
        val eventsByUid = HashMap<String, CaldavEvent>()
    }

    private fun getAccountCache(event: CaldavEvent): AccountCache? {
        // Events without a resolved calendar are not indexed in any account cache.
        return event.getCalendar()?.let { getOrCreateAccountCache(it.accountId) }
    }

    private fun getOrCreateAccountCache(accountId: String): AccountCache {
        var cache = accountCaches[accountId]
        if (cache == null) {
            cache = AccountCache(accountId)
            accountCaches[cache.accountId] = cache
        }
        return cache
    }
}
