package com.ralrazo.aurora.database.yahoo

import android.os.Handler
import android.os.Looper
import app.caldav.ical.CaldavVEvent
import app.reminder.EventMessage
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.caldav.model.CaldavRepeatSingle
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.database.yahoo.login.YahooAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ThreadPoolManager
import db.ProgressListener
import db.SyncCallback
import org.greenrobot.eventbus.EventBus
import intent.AppLogger
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import wear.sync.WearSyncManager

/**
 * Holds Yahoo calendars and events in memory as flat lists. Each account also gets its own maps
 * for lookups. Both views must be changed together, or lookups by account drift from the lists
 * that callers read.
 */
class YahooManager {

    private val calendars = arrayListOf<YahooCalendar>()
    private val events = arrayListOf<YahooEvent>()

    /**
     * Per-account lookup maps. Calendars are keyed by groupUniqueId, and events by getUniqueId().
     * A key seen again replaces the earlier value, so each account holds one entry per key.
     */
    private class AccountCache(
        val accountId: String,
    ) {
        val calendarMap = hashMapOf<String?, YahooCalendar>()
        val eventMap = hashMapOf<String, YahooEvent>()
    }

    private val accountCaches = HashMap<String, AccountCache>()

    init {
        val yahooCalendarList: List<YahooCalendar> = AppDatabase.getInstance().yahooCalendarDao.getCalendars().filterIsInstance<YahooCalendar>()
        val yahooEventList: List<YahooEvent> = AppDatabase.getInstance().yahooEventDao.getEvents().filterIsInstance<YahooEvent>()
        AppLogger.logWithMethod(TAG, "initData", "yahooCalendarList ${yahooCalendarList.size}")
        AppLogger.logWithMethod(TAG, "initData", "yahooEventList ${yahooEventList.size}")
        
        val needUpdateYahooEventList = hashSetOf<YahooEvent>()
        // On load, exception VEvents (any VEvent other than the main one) get their matching
        // repeat single re-keyed by RECURRENCE-ID. Any VEvent without exactly one UID value is
        // given the main event's UID.
        yahooEventList.onEach { yahooEvent ->
            if (yahooEvent.repeatSingles.size > 0) {
                val calendarMap = HashMap<String, CaldavRepeatSingle>()
                yahooEvent.repeatSingles.onEach { calendarMap[it.uid] = it }
                val v = yahooEvent.getParseInfo()
                if (v != null) {
                    val baseEvent = v.mainEvent
                    var needUpdate = false
                    if (baseEvent != null) {
                        v.events.onEach { caldavVEvent ->
                            if (baseEvent != caldavVEvent && caldavVEvent.uid != baseEvent.uid) {
                                val recurrenceId = caldavVEvent.getRecurrenceIdValue()
                                if (recurrenceId != null) {
                                    calendarMap[caldavVEvent.uid]?.let { caldavRepeatSingle ->
                                        caldavRepeatSingle.uid = recurrenceId
                                    }
                                    // This is set even when no repeat single matched the UID. The
                                    // event is then rewritten and saved anyway.
                                    needUpdate = true
                                }
                            }
                            val property  = caldavVEvent.getProperty("UID")
                            if (property == null || property.values == null || property.values.size != 1) {
                                // The value keeps its leading ":" as written, matching the
                                // "NAME:value" line form used elsewhere.
                                caldavVEvent.setProperty("UID", ":" + baseEvent.uid)
                            }
                        }
                    }
                    // Only a changed recurrence mapping marks the event for saving. A UID repaired
                    // alone is written into the ical data only if this flag is set.
                    if (needUpdate) {
                        needUpdateYahooEventList.add(yahooEvent)
                        yahooEvent.icsLines = v.toJsonString()
                    }
                }
            }
        }
        
        resetCache(yahooCalendarList, yahooEventList)
        // Saving is deferred to the main looper. saveYahooEvent reads `instance`, and calling it
        // inside init, while the lazy singleton is still being built, would re-enter the lazy
        // initializer.
        if (needUpdateYahooEventList.size > 0) {
            val uiHandler = Handler(Looper.getMainLooper())
            uiHandler.postDelayed(
                {
                    needUpdateYahooEventList.onEach {
                        saveYahooEvent(it)
                    }
                }, 100L
            )
        }
    }

    fun removeEvent(event: YahooEvent) {
        events.remove(event)
        getAccountCache(event)?.eventMap?.remove(event.icsFileName)
    }

    /**
     * Uploads every event with a non-zero edit status. From this file, 2 means edited and 3 means
     * marked for deletion. It does nothing while offline. It iterates over a copy, so the list can
     * change during the upload.
     */
    fun checkUpload() {
        if (NetworkMonitor.isNetworkAvailable()) {
            for (yahooEvent in events.toList()) {
                if (yahooEvent.editStatus == 0) {
                    continue
                }
                AppLogger.logWithMethod(TAG, "checkUpload", "editStatus " + yahooEvent.editStatus)
                val v = YahooCalendarHelper.getAccountByEvent(yahooEvent)
                if (v != null) {
                    YahooCalendarHelper.checkEventUploadYahoo(yahooEvent, v)
                }
            }
        }
    }

    /**
     * Replaces an equal event in place, so its position in the list is kept, or appends a new one.
     * The account map is updated too, unless the event has no calendar account id.
     */
    fun updateEvent(event: YahooEvent) {
        val eventBeforeIndex = events.indexOf(event)
        if (eventBeforeIndex == -1) {
            events.add(event)
        } else {
            events[eventBeforeIndex] = event
        }
        getAccountCache(event)?.eventMap?.put(event.icsFileName, event)
    }

    /**
     * Merges server data for one account into the cache. A local event with pending edits wins
     * over the server copy, and so does any local event when the server copy has blank ical data.
     * Cached calendars not returned by the server are deleted. Cached events missing from the
     * result are deleted unless their edit status is 1.
     */
    fun syncData(
        account: YahooAccount,
        yahooCalendarList: ArrayList<YahooCalendar>,
        yahooEventList: ArrayList<YahooEvent>,
    ) {
        AppLogger.logWithMethod(TAG, "syncData", "calendars " + yahooCalendarList.size)
        AppLogger.logWithMethod(TAG, "syncData", "events " + yahooEventList.size)
        val localNowEvents = arrayListOf<YahooEvent>()
        val localNewCalendarList = arrayListOf<YahooCalendar>()
        val localRemoveCalendarList = arrayListOf<YahooCalendar>()
        val localRemoveEventList = arrayListOf<YahooEvent>()

        val cache = getOrCreateAccountCache(account.accountId)

        yahooCalendarList.onEach {
            // The server copy keeps the local visibility choice. Without this, every sync would
            // reset which calendars the user has hidden.
            cache.calendarMap[it.groupUniqueId]?.let { yahooCalendar ->
                it.checked = yahooCalendar.checked
            }
            localNewCalendarList.add(it)
        }

        yahooEventList.onEach {
            val yahooEvent = cache.eventMap[it.icsFileName]
            val event = if (yahooEvent != null) {
                if (yahooEvent.editStatus != 0 || it.icsLines.isBlank()) {
                    yahooEvent
                } else {
                    it
                }
            } else {
                it
            }
            localNowEvents.add(event)
        }

        cache.calendarMap.values.toList().onEach {
            if (!localNewCalendarList.contains(it)) {
                localRemoveCalendarList.add(it)
            }
        }

        // Events still waiting to upload are kept even if the server no longer returns them, so
        // local edits are not lost before they are sent.
        cache.eventMap.values.toList().onEach {
            if (it.editStatus != 0) {
                if (!localNowEvents.contains(it)) {
                    localNowEvents.add(it)
                }
            }
        }

        cache.eventMap.values.toList().onEach {
            if (!localNowEvents.contains(it)
                && it.editStatus != 1
            ) {
                localRemoveEventList.add(it)
            }
        }

        // Only this account's entries are swapped in the flat lists. Other accounts stay
        // untouched.
        this.calendars.apply {
            removeAll(cache.calendarMap.values.toList())
            addAll(localNewCalendarList)
        }
        this.events.apply {
            removeAll(cache.eventMap.values.toList())
            addAll(localNowEvents)
        }

        cache.calendarMap.clear()
        cache.eventMap.clear()
        localNewCalendarList.onEach { yahooCalendar ->
            cache.calendarMap.put(yahooCalendar.groupUniqueId, yahooCalendar)
        }
        localNowEvents.onEach { yahooEvent ->
            cache.eventMap.put(yahooEvent.icsFileName, yahooEvent)
        }

        // The views drop the account's old instances (an event gone from the server leaves with
        // them) and take the new ones.
        EventDataCenter.removeEvents(localRemoveEventList + localNowEvents)
        EventDataCenter.updateEvents(localNowEvents.flatMap { it.toEventBeans() }, false)
        EventDataCenter.refreshEvents(9)
        EventBus.getDefault().post(EventMessage(10004))
        if (localNewCalendarList.isNotEmpty()) {
            MainScope().launch {
                DataReportUtils.reportEventCount(7)
            }
        }

        // Database writes run on IO after the in-memory state is updated. For a short time, memory
        // is ahead of the database.
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdateAll(AppDatabase.getInstance().yahooCalendarDao, localNewCalendarList)
            CaldavDbHelper.insertOrUpdateAll(AppDatabase.getInstance().yahooEventDao, localNowEvents)
            AppDatabase.getInstance().yahooCalendarDao.deleteAll(localRemoveCalendarList)
            AppDatabase.getInstance().yahooEventDao.deleteAll(localRemoveEventList)
        }
    }

    private fun getAccountCache(event: YahooEvent): AccountCache? {
        val accountId = event.getCalendar()?.accountId ?: return null
        return getOrCreateAccountCache(accountId)
    }

    private fun getOrCreateAccountCache(accountId: String): AccountCache {
        return accountCaches.getOrPut(accountId) { AccountCache(accountId) }
    }

    private fun findCalendarById(id: String?): YahooCalendar? {
        for (cache in accountCaches.values) {
            cache.calendarMap[id]?.let { return it }
        }
        return null
    }

    private fun resetCache(
        calendarList: List<YahooCalendar>,
        eventList: List<YahooEvent>,
    ) {
        calendars.clear()
        calendars.addAll(calendarList)
        events.clear()
        events.addAll(eventList)

        accountCaches.clear()

        // Events are grouped by getAccountId(), while getAccountCache uses the calendar's
        // accountId. The two must agree, or later updates land in a different map.
        calendarList.onEach { yahooCalendar ->
            getOrCreateAccountCache(yahooCalendar.accountId).calendarMap[yahooCalendar.groupUniqueId] = yahooCalendar
        }
        eventList.onEach { yahooEvent ->
            getOrCreateAccountCache(yahooEvent.accountId).eventMap[yahooEvent.icsFileName] = yahooEvent
        }
        // A short delay lets the lists settle first. When called from init, it also keeps the
        // hand-over to the views out of singleton construction.
        Handler(Looper.getMainLooper()).postDelayed({
            EventDataCenter.updateEvents(eventList.flatMap { it.toEventBeans() }, false)
            EventDataCenter.refreshEvents(9)
            EventBus.getDefault().post(EventMessage(10004))
            if (calendarList.isNotEmpty()) {
                DataReportUtils.reportEventCount(7)
            }
        }, 50L)
    }

    companion object {
        private const val TAG = "YahooManager"
        
        /**
         * SYNCHRONIZED makes sure only one instance loads the database, however many threads ask
         * first.
         */
        private val mLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { YahooManager() }

        val instance: YahooManager
            get() = mLazy.value

        fun setUploadEnabled(enable: Boolean) {
            YahooCalendarHelper.syncAllAccounts(enable)
        }

        fun ensureInitialized() {
            instance
        }

        fun findCalendar(id: String?): YahooCalendar? {
            return instance.findCalendarById(id)
        }

        /**
         * Adds an exception VEvent for a single occurrence. It copies the main UID and puts the
         * UID and RECURRENCE-ID lines right after the first line. Because insertion index 1 is
         * used twice, UID ends up ahead of RECURRENCE-ID. The eventBean's repeat data is cleared
         * first, so the exception carries no rule of its own. A missing main event throws, and the
         * catch reports it.
         */
        fun editSingleInstance(yahooEvent: YahooEvent, eventBean: EventBean, instanceTime: Long) {
            try {
                val v = yahooEvent.getParseInfo() ?: return
                val baseVEvent = v.mainEvent!!
                val uid = baseVEvent.uid
                val repeat = eventBean.repeat
                repeat?.clearData()
                val caldavLines = EventSyncConverter.buildEventLines(uid, eventBean)
                // The occurrence time is written with the device's current zone as TZID.
                val recurrenceId = ZoneId.systemDefault().id
                val data = "RECURRENCE-ID;TZID=$recurrenceId:${EventSyncConverter.convertToUtcTime(instanceTime, recurrenceId)}"
                caldavLines.add(1, data)
                caldavLines.add(1, "UID:$uid")
                v.events.add(CaldavVEvent(caldavLines, arrayListOf()))
                yahooEvent.icsLines = v.toJsonString()
                yahooEvent.upsertRepeatSingle(data, eventBean)
                EventDataCenter.onEventChanged(yahooEvent.toEventBeans().firstOrNull())
                saveYahooEvent(yahooEvent)
                instance.checkUpload()
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }

        fun syncAccount(yahooAccount: YahooAccount, callback: SyncCallback?, progressListener: ProgressListener?) {
            YahooCalendarHelper.syncYahooAccount(yahooAccount, callback, progressListener)
        }

        /**
         * Status 3 marks the event for deletion. The event stays in the lists until the upload
         * step, and getEventList(false) hides it.
         */
        fun markForDeletion(yahooEvent: YahooEvent) {
            yahooEvent.editStatus = 3
            saveYahooEvent(yahooEvent)
            instance.checkUpload()
        }

        /**
         * Splits all data into what this account keeps and what it removes. It then rebuilds the
         * caches from the kept part and tells wear sync to drop the removed groups and events.
         * Wear failures are ignored, so account removal still completes. A blank id removes
         * nothing.
         */
        fun removeAccount(accountId: String) {
            if (accountId.isBlank()) {
                return
            }
            val localNowCalendarList = arrayListOf<YahooCalendar>()
            val localNowEventList = arrayListOf<YahooEvent>()
            val localRemoveCalendarList = arrayListOf<YahooCalendar>()
            val localRemoveEventList = arrayListOf<YahooEvent>()

            instance.calendars.onEach {
                if (accountId == it.accountId) {
                    localRemoveCalendarList.add(it)
                } else {
                    localNowCalendarList.add(it)
                }
            }

            instance.events.onEach {
                if (accountId == it.accountId) {
                    localRemoveEventList.add(it)
                } else {
                    localNowEventList.add(it)
                }
            }
            EventDataCenter.removeEvents(localRemoveEventList)
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().yahooCalendarDao.deleteAll(localRemoveCalendarList)
                AppDatabase.getInstance().yahooEventDao.deleteAll(localRemoveEventList)
            }
            instance.resetCache(localNowCalendarList, localNowEventList)
            YahooCalendarHelper.removeAccount(accountId)
            try {
                val appContext = MainApplication.instance!!
                val groupUniqueIds = ArrayList<String>(localRemoveCalendarList.size)
                for (c in localRemoveCalendarList) {
                    groupUniqueIds.add(c.groupUniqueId)
                }
                WearSyncManager.deleteGroupDataBatch(appContext, groupUniqueIds)

                val eventIds = ArrayList<String>()
                for (e in localRemoveEventList) {
                    val veventsWrapper = e.getParseInfo()
                    val iCalEvents = veventsWrapper?.events
                    if (iCalEvents == null) {
                        continue
                    }
                    for (iCalEvent in iCalEvents) {
                        val vEvent = iCalEvent
                        val evKey = vEvent.eventKey
                        if (evKey.isNotBlank()) {
                            eventIds.add(evKey)
                        }
                    }
                }
                WearSyncManager.deleteEventDataBatch(MainApplication.instance!!, eventIds)
            } catch (e: Exception) {
            }
        }

        /**
         * Calendars without a database id are only changed in memory.
         */
        fun setCalendarVisible(YahooCalendar: YahooCalendar, visible: Boolean) {
            YahooCalendar.checked = visible
            if (YahooCalendar.id != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().yahooCalendarDao, YahooCalendar)
                }
            }
        }

        fun updateEvent(yahooEvent: YahooEvent, eventBean: EventBean) {
            val calendarVEventsWrapper = yahooEvent.getParseInfo() ?: return
            val masterEvent = calendarVEventsWrapper.mainEvent ?: return
            masterEvent.applyEventBean(eventBean)
            masterEvent.applyRRule(eventBean)
            masterEvent.incrementSequence()
            masterEvent.updateLastModified()
            yahooEvent.icsLines = calendarVEventsWrapper.toJsonString()
            yahooEvent.upsertRepeatSingle(masterEvent.eventKey, eventBean)
            saveYahooEvent(yahooEvent)
            instance.checkUpload()
        }

        fun updateRecurrenceInstance(
            yahooEvent: YahooEvent,
            instanceTime: Long,
            originalEvent: CaldavVEvent?,
            eventBean: EventBean
        ) {
            val calendarVEventsWrapper = yahooEvent.getParseInfo() ?: return
            val masterEvent = calendarVEventsWrapper.mainEvent ?: return
            // An edit made to the main VEvent updates the series itself. Any other target becomes
            // a new exception.
            if (originalEvent != null && originalEvent == masterEvent) {
                originalEvent.applyEventBean(eventBean)
                originalEvent.incrementSequence()
                originalEvent.updateLastModified()
                yahooEvent.icsLines = calendarVEventsWrapper.toJsonString()
                yahooEvent.upsertRepeatSingle(originalEvent.eventKey, eventBean)
                saveYahooEvent(yahooEvent)
                instance.checkUpload()
                return
            }
            //创建例外
            editSingleInstance(yahooEvent, eventBean, instanceTime)
        }

        /**
         * Excludes one occurrence. If the occurrence was already an exception, that VEvent is
         * dropped and its own RECURRENCE-ID is used as the EXDATE. Otherwise the instance time in
         * the device's zone is used.
         */
        fun deleteRepeatInstance(yahooEvent: YahooEvent, instanceTime: Long, originalEvent: CaldavVEvent?) {
            val v = yahooEvent.getParseInfo() ?: return
            val baseEvent = v.mainEvent?: return
            val timeZoneId: String = ZoneId.systemDefault().id
            var exDateValue: String = ";TZID=" + timeZoneId + ":" + EventSyncConverter.convertToUtcTime(instanceTime, timeZoneId)
            if (originalEvent != null && originalEvent != baseEvent) {
                v.events.remove(originalEvent)
                val originalRecurrenceId = originalEvent.getRecurrenceIdValue()
                if (originalRecurrenceId != null) {
                    exDateValue = originalRecurrenceId
                }
            }
            baseEvent.addExDate(exDateValue)
            baseEvent.incrementSequence()
            baseEvent.updateLastModified()
            yahooEvent.icsLines = v.toJsonString()
            saveYahooEvent(yahooEvent)
            instance.checkUpload()
        }

        fun updateEventCache(event: YahooEvent) {
            instance.updateEvent(event)
            EventDataCenter.onEventChanged(event.toEventBeans().firstOrNull())
            instance.checkUpload()
        }

        /**
         * Sets status back to 0 with no upload, since this is the state after a successful sync.
         */
        fun resetEventStatus(yahooEvent: YahooEvent) {
            yahooEvent.editStatus = 0
            instance.updateEvent(yahooEvent)
            CoroutineScope(Dispatchers.IO).launch {
                CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().yahooEventDao, yahooEvent)
            }
        }

        /**
         * Status 0 turns into 2 (edited). Statuses 1 and 3 are kept, so a pending delete or add is
         * not downgraded. The cache updates at once, while the database write happens later on IO.
         */
        fun saveYahooEvent(yahooEvent: YahooEvent, notify: Boolean = true) {
            if (yahooEvent.editStatus == 0) {
                yahooEvent.editStatus = 2
            }
            instance.updateEvent(yahooEvent)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().yahooEventDao, yahooEvent)
                    if (notify) {
                        EventDataCenter.onEventChanged(yahooEvent.toEventBeans().firstOrNull())
                    }
                    AppLogger.log(TAG, "saveYahooEvent ${yahooEvent.getParseInfo()?.mainEvent?.summary}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.log(TAG, "saveYahooEvent $e")
                }
            }
            instance.checkUpload()
        }

        /**
         * The in-memory removal happens first. The database delete and the view update follow on
         * IO.
         */
        fun removeYahooEvent(yahooEvent: YahooEvent) {
            instance.removeEvent(yahooEvent)
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().yahooEventDao.deleteEntity(yahooEvent)
                EventDataCenter.removeEvents(arrayListOf(yahooEvent))
            }
        }

        /**
         * needDeleteAll also returns events marked for deletion (status 3). In both cases the
         * result is a copy.
         */
        fun getEventList(needDeleteAll: Boolean): List<YahooEvent> {
            return if (needDeleteAll) {
                ArrayList(instance.events)
            } else {
                instance.events.filter { it.editStatus != 3 }
            }
        }

        fun saveEventWithUid(yahooEvent: YahooEvent, uid: String, eventBean: EventBean, updateView: Boolean) {
            yahooEvent.upsertRepeatSingle(uid, eventBean)
            saveYahooEvent(yahooEvent, updateView)
        }

        fun getCalendars(includeDeleted: Boolean): List<YahooCalendar> {
            val all = getAllCalendars()
            return if (includeDeleted) all else all.filter { !it.isGroupDelete() }
        }

        /** A new event (status 1) is kept and uploaded. */
        fun addEvent(yahooEvent: YahooEvent, notify: Boolean) {
            yahooEvent.editStatus = 1
            saveYahooEvent(yahooEvent, notify)
        }

        /** A copied event was written to the database already; it joins memory and is uploaded. */
        fun publishCopiedEvent(yahooEvent: YahooEvent) {
            yahooEvent.editStatus = 1
            updateEventCache(yahooEvent)
        }

        /** The splash screen syncs accounts not synced for a day; other screens do the same check. */
        fun autoSync(isSplash: Boolean) {
            ThreadPoolManager.getCachePool().execute {
                YahooCalendarHelper.syncAllAccounts(false)
            }
        }

        fun getAllCalendars(): List<YahooCalendar> {
            return ArrayList(instance.calendars)
        }

        fun syncAccountData(
            account: YahooAccount,
            yahooCalendarList: ArrayList<YahooCalendar>,
            yahooEventList: ArrayList<YahooEvent>
        ) {
            instance.syncData(account, yahooCalendarList, yahooEventList)
        }
    }

}
