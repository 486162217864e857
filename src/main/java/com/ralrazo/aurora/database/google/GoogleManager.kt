/*
 * Keeps one in-memory list of Google calendars and one of Google events, loaded from Room on first
 * access, and funnels every local edit, upload result and server sync through them. Reads return
 * snapshot copies taken under the instance lock, and writes also go through that lock. Database
 * writes run afterwards on IO coroutines, and the calendar views are then updated through
 * EventDataCenter. Local edits set an upload status before GoogleCalendarHelper uploads them, and
 * syncData keeps any event whose status is not NONE instead of the server copy.
 */
package com.ralrazo.aurora.database.google

import android.os.Handler
import android.os.Looper
import app.calendar.date.CalendarPool
import app.reminder.EventMessage
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.event.sync.ForegroundRefresh
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.google.login.GoogleAccount
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.model.EventDateTime
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the Google calendars and their events in memory, loaded from the database on first use,
 * and keeps memory, database and server in step: edits are stored with an upload status and sent
 * by GoogleCalendarHelper; a sync replaces one account's data with the server's.
 */
class GoogleManager private constructor() {

    private val calendars = arrayListOf<GoogleCalendar>()
    private val events = arrayListOf<GoogleEvent>()

    init {
        // Both loads run on whichever thread first touches instance, so that first access blocks
        // on the database.
        calendars.addAll(AppDatabase.getInstance().getGoogleCalendarDao().getAllCalendars())
        events.addAll(AppDatabase.getInstance().getGoogleEventDao().getCalendars())
        // Posted to the main looper with a 50 ms delay, so the views are filled only after
        // construction returns and the lazy instance is published.
        Handler(Looper.getMainLooper()).postDelayed({ notifyChanged() }, 50L)
    }

    @Synchronized
    fun getGoogleCalendar(calendarId: String?): GoogleCalendar? = calendars.find { it.calendarId == calendarId }

    /**
     * Both branches return a new list, so callers can iterate it while syncData changes calendars.
     */
    @Synchronized
    private fun calendarList(includeDeleted: Boolean): List<GoogleCalendar> =
        if (includeDeleted) ArrayList(calendars) else calendars.filter { !it.deleted }

    /**
     * A copy, so the lock is released before callers iterate or convert the events.
     */
    @Synchronized
    private fun eventList(): List<GoogleEvent> = ArrayList(events)

    @Synchronized
    private fun putEvent(event: GoogleEvent) {
        // Matching uses GoogleEvent's equals, so an equal event already held is replaced in place
        // and is not duplicated.
        val index = events.indexOf(event)
        if (index == -1) events.add(event) else events[index] = event
    }

    @Synchronized
    private fun dropEvent(event: GoogleEvent) {
        events.remove(event)
    }

    /**
     * Replaces the account's calendars and events with the server's. Local events still waiting
     * for upload win over the server copy and are kept (a removed account keeps none); the local
     * visibility of each calendar is kept too.
     */
    private fun syncData(account: GoogleAccount, serverCalendars: List<GoogleCalendar>) {
        val removedCalendars: List<GoogleCalendar>
        val removedEvents: List<GoogleEvent>
        val newEvents = arrayListOf<GoogleEvent>()
        synchronized(this) {
            val oldCalendars = calendars.filter { it.accountId == account.id }
            val oldEvents = events.filter { it.accountId == account.id }
            // removeAccount tells GoogleCalendarHelper first, so this list is empty and every
            // event of a removed account is dropped, even unsent edits.
            val pending = if (!GoogleCalendarHelper.containsAccount(account)) emptyList()
                else oldEvents.filter { it.uploadStatus != GoogleEvent.GOOGLE_UPLOAD_NONE }
            for (calendar in serverCalendars) {
                // The matching local calendar passes on its visibility and its row id, so the
                // upsert at the end updates that row.
                oldCalendars.find { it == calendar }?.let {
                    calendar.checked = it.checked
                    calendar.id = it.id
                }
                for (event in calendar.googleEvents) {
                    val old = oldEvents.find { it == event }
                    // The server copy is taken only when nothing local is waiting. For example,
                    // with local A (NONE), B (UPDATE) and C (NONE) and server A' and B', the list
                    // gets A' with A's id, then B from pending, and C is removed.
                    if (old == null || old.uploadStatus == GoogleEvent.GOOGLE_UPLOAD_NONE) {
                        old?.let { event.id = it.id; event.appSpecialInfo = it.appSpecialInfo }
                        newEvents.add(event)
                    }
                }
            }
            pending.forEach { if (!newEvents.contains(it)) newEvents.add(it) }
            removedCalendars = oldCalendars.filter { !serverCalendars.contains(it) }
            // Removed lists are computed before the in-memory lists change, because oldCalendars
            // and oldEvents are what get removed next.
            removedEvents = oldEvents.filter { !newEvents.contains(it) }
            calendars.removeAll(oldCalendars.toSet())
            calendars.addAll(serverCalendars)
            events.removeAll(oldEvents.toSet())
            events.addAll(newEvents)
        }
        // The database work runs outside the lock on IO, so memory is already updated when these
        // writes finish.
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdateAll(AppDatabase.getInstance().getGoogleCalendarDao(), serverCalendars)
            AppDatabase.getInstance().getGoogleCalendarDao().deleteAll(removedCalendars)
            AppDatabase.getInstance().getGoogleEventDao().deleteEvents(removedEvents)
            newEvents.forEach { saveEventRow(it) }
        }
        EventDataCenter.removeEvents(removedEvents)
        notifyChanged()
    }

    /**
     * Puts the events into the calendar views' data. An instance Google moved or cancelled takes
     * its original date out of its series; cancelled events leave the views.
     */
    private fun showInViews(changed: List<GoogleEvent>) {
        val all = eventList()
        for (event in changed) {
            val seriesId = event.recurringEventId ?: continue
            // dateTime is preferred and date is the fallback for all-day instances; the value is
            // epoch milliseconds, matching instanceDateList.
            val original = event.originalStartTime?.let { it.dateTime ?: it.date }?.value ?: continue
            // The contains check keeps the date from being added twice when the same instance is
            // shown again.
            all.find { it.eventId == seriesId }?.instanceDateList?.let { if (!it.contains(original)) it.add(original) }
        }
        val (cancelled, shown) = changed.partition {
            // Events with no start or no end are treated like cancelled ones, so they are removed
            // from the views and never converted.
            it.isCancelled || it.start?.let { t -> t.date ?: t.dateTime } == null || it.end?.let { t -> t.date ?: t.dateTime } == null
        }
        if (cancelled.isNotEmpty()) {
            EventDataCenter.removeEvents(cancelled)
        }
        // The pooled calendar is borrowed once for the whole batch, and use returns it even if a
        // conversion throws.
        val beans = CalendarPool.borrow().use { pooled -> shown.map { it.convertEventBean(pooled.calendar) } }
        EventDataCenter.updateEvents(beans, false)
    }

    private fun notifyChanged() {
        // Converts every held event, including those marked for deletion; getEventList is the
        // filtered view.
        showInViews(eventList())
        EventDataCenter.refreshEvents(2)
        EventBus.getDefault().post(EventMessage(10004))
    }

    companion object {
        private val mLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GoogleManager() }

        val instance: GoogleManager
            get() = mLazy.value

        private val refresh = ForegroundRefresh("google-refresh", REFRESH_INTERVAL) {
            GoogleCalendarHelper.syncAllAccounts(true)
        }

        /**
         * Runs on the caller's thread, and every caller here wraps it in an IO coroutine.
         */
        private fun saveEventRow(event: GoogleEvent) {
            val dao = AppDatabase.getInstance().getGoogleEventDao()
            // A dbId of 0 means the row was never inserted; otherwise the old row is deleted and
            // re-inserted, and dbId takes the new key.
            if (event.dbId == 0L) {
                event.dbId = dao.insertEvent(event)
            } else {
                dao.deleteEvent(event)
                event.dbId = dao.insertEvent(event)
            }
        }

        fun getAllCalendars(): List<GoogleCalendar> = instance.calendarList(true)

        fun getCalendars(includeDeleted: Boolean): List<GoogleCalendar> = instance.calendarList(includeDeleted)

        fun getCalendarList(includeDeleted: Boolean): List<GoogleCalendar> = getCalendars(includeDeleted)

        fun findCalendar(id: String?): GoogleCalendar? {
            if (id == null) return null
            // Matches either the group id or the Google calendar id.
            return instance.calendarList(true).find { it.groupUniqueId == id || it.calendarId == id }
        }

        /**
         * Hides events waiting for a delete upload; they stay in memory until removeEvent.
         */
        fun getEventList(): List<GoogleEvent> =
            instance.eventList().filter { it.uploadStatus != GoogleEvent.GOOGLE_UPLOAD_DELETE }

        fun setCalendarVisible(calendar: GoogleCalendar, visible: Boolean) {
            // Changes the shared object directly and outside the lock, then persists it.
            calendar.checked = visible
            CoroutineScope(Dispatchers.IO).launch {
                CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getGoogleCalendarDao(), calendar)
            }
            EventDataCenter.refreshEvents(2)
        }

        /** The calendars read at sign-in; their events arrive with the first sync. */
        fun saveCalendars(account: GoogleAccount, items: List<GoogleCalendar>?) {
            // A null or empty list leaves the stored data untouched and starts no sync.
            if (items.isNullOrEmpty()) return
            instance.syncData(account, items)
            sync()
        }

        fun syncAccountData(account: GoogleAccount, calendars: List<GoogleCalendar>) {
            instance.syncData(account, calendars)
        }

        fun removeAccount(account: GoogleAccount) {
            GoogleCalendarHelper.removeAccount(account)
            instance.syncData(account, emptyList())
        }

        fun syncAll() {
            // Runs on the caller's thread, unlike sync, which hands the same call to the cache
            // pool.
            GoogleCalendarHelper.syncAllAccounts(true)
        }

        fun sync() {
            ThreadPoolManager.getCachePool().execute {
                GoogleCalendarHelper.syncAllAccounts(true)
            }
        }

        /**
         * The splash screen syncs every account; other screens sync accounts not synced today. While
         * the app is in front a refresh runs every 30 minutes.
         */
        fun autoSync(isSplash: Boolean) {
            ThreadPoolManager.getCachePool().execute {
                GoogleCalendarHelper.syncAllAccounts(isSplash)
            }
            // Started on every call, so autoSync also resumes the 30-minute refresh after
            // stopAutoRefresh.
            refresh.start()
        }

        fun stopAutoRefresh() {
            refresh.stop()
        }

        fun onAppBackground() {
            stopAutoRefresh()
            uploadPending()
        }

        fun uploadPending() {
            // Without a network nothing is sent; the statuses stay, so a later call or sync
            // retries.
            if (!NetworkMonitor.isNetworkAvailable()) return
            instance.eventList().filter { it.uploadStatus != GoogleEvent.GOOGLE_UPLOAD_NONE }
                .forEach { GoogleCalendarHelper.uploadEvent(it) }
        }

        /** Stores an edited event (status 0 becomes 2, updated) and uploads it. */
        fun updateEvent(googleEvent: GoogleEvent) {
            // Other statuses are kept, so a new event that was never uploaded stays CREATE and is
            // still inserted.
            if (googleEvent.uploadStatus == GoogleEvent.GOOGLE_UPLOAD_NONE) {
                googleEvent.uploadStatus = GoogleEvent.GOOGLE_UPLOAD_UPDATE
            }
            // Cleared before showInViews converts the event again.
            googleEvent.eventBeanConvert = null
            instance.putEvent(googleEvent)
            CoroutineScope(Dispatchers.IO).launch {
                // The row is saved before the upload starts in the same coroutine, so the pending
                // status is stored even if the upload fails.
                saveEventRow(googleEvent)
                GoogleCalendarHelper.uploadEvent(googleEvent)
            }
            instance.showInViews(listOf(googleEvent))
            EventDataCenter.refreshEvents(2)
        }

        fun addEvent(googleEvent: GoogleEvent, notify: Boolean) {
            instance.putEvent(googleEvent)
            CoroutineScope(Dispatchers.IO).launch {
                saveEventRow(googleEvent)
                GoogleCalendarHelper.uploadEvent(googleEvent)
            }
            instance.showInViews(listOf(googleEvent))
            // The event is always put into the views; notify controls only the refresh, which lets
            // callers batch several edits.
            if (notify) {
                EventDataCenter.refreshEvents(2)
            }
        }

        /** Applies the bean's edits to its Google event and uploads them. */
        fun saveEvent(event: EventBean) {
            val googleEvent = event.eventGoogle ?: return
            // An event whose calendar is not held is ignored without error.
            val calendar = instance.getGoogleCalendar(googleEvent.calendarId) ?: return
            EventSyncConverter.fillGoogleEvent(googleEvent, event, calendar)
            updateEvent(googleEvent)
        }

        /** Marks the event deleted; it leaves memory and database once the server confirms. */
        fun deleteEvent(googleEvent: GoogleEvent) {
            // The server has never seen this event, so it is dropped locally and no delete is
            // sent.
            if (googleEvent.uploadStatus == GoogleEvent.GOOGLE_UPLOAD_CREATE) {
                // 未上传的新事件直接删除
                removeEvent(googleEvent)
                return
            }
            googleEvent.uploadStatus = GoogleEvent.GOOGLE_UPLOAD_DELETE
            updateEvent(googleEvent)
        }

        /**
         * Changes one instance of a repeating event: the instance becomes its own event, with the
         * id Google gives that instance, written with status 4.
         */
        fun editSingleInstance(googleEvent: GoogleEvent?, editingEvent: EventBean, selectedTime: Long) {
            val series = googleEvent ?: return
            val calendar = instance.getGoogleCalendar(series.calendarId) ?: return
            // All-day is decided by whether the series start has a date instead of a dateTime.
            val instanceEvent = createInstance(series, series.start?.date != null, selectedTime)
            // The repeat rule is cleared so the filled instance carries no recurrence of its own.
            editingEvent.repeat?.clearData()
            EventSyncConverter.fillGoogleEvent(instanceEvent, editingEvent, calendar, true)
            instanceEvent.recurrence = null
            instanceEvent.status = GoogleEvent.STATUS_CONFIRMED
            // Adding the time to the series' instance dates excludes that date from the series, so
            // the edited instance does not appear twice.
            series.instanceDateList.add(selectedTime)
            series.eventBeanConvert = null
            addEvent(instanceEvent, true)
        }

        /** Cancels one instance of a repeating event, the way Google stores a deleted instance. */
        fun deleteRepeatInstance(googleEvent: GoogleEvent, eventBean: EventBean, instanceTime: Long, notify: Boolean) {
            // Here the all-day flag comes from the bean, not from the series start.
            val instanceEvent = createInstance(googleEvent, eventBean.allDay, instanceTime)
            instanceEvent.status = GoogleEvent.STATUS_CANCELLED
            googleEvent.instanceDateList.add(instanceTime)
            googleEvent.eventBeanConvert = null
            addEvent(instanceEvent, notify)
        }

        private fun createInstance(series: GoogleEvent, allDay: Boolean, instanceTime: Long): GoogleEvent {
            // The instance id comes from the series id and instance time, so a later edit of the
            // same date yields the same id.
            val id = GoogleCalendarHelper.instanceId(series.eventId, instanceTime, allDay)
            return GoogleEvent(series.accountId, series.calendarId, id).apply {
                copyAppModifyData(series)
                recurringEventId = series.eventId
                originalStartTime = EventDateTime().also {
                    // An all-day instance stores a date-only value with a zero timezone shift; a
                    // timed one stores the exact time.
                    if (allDay) it.date = DateTime(true, instanceTime, 0) else it.dateTime = DateTime(instanceTime)
                }
                uploadStatus = GoogleEvent.GOOGLE_UPLOAD_CREATE_INSTANCE
            }
        }

        /** After an insert the server's event (with its new id) takes the local one's place. */
        fun replaceEvent(local: GoogleEvent, server: GoogleEvent) {
            // The server event keeps the local row id and app data, so saveEventRow replaces the
            // existing row.
            server.id = local.id
            server.appSpecialInfo = local.appSpecialInfo
            server.uploadStatus = GoogleEvent.GOOGLE_UPLOAD_NONE
            // The local copy is dropped and then the server copy is put, so memory never holds
            // both.
            instance.dropEvent(local)
            instance.putEvent(server)
            CoroutineScope(Dispatchers.IO).launch { saveEventRow(server) }
            // The local event leaves the views before the server one is shown.
            EventDataCenter.removeEvents(listOf(local))
            instance.showInViews(listOf(server))
            EventDataCenter.refreshEvents(2)
        }

        fun markUploaded(googleEvent: GoogleEvent) {
            googleEvent.uploadStatus = GoogleEvent.GOOGLE_UPLOAD_NONE
            CoroutineScope(Dispatchers.IO).launch { saveEventRow(googleEvent) }
        }

        fun removeEvent(googleEvent: GoogleEvent) {
            instance.dropEvent(googleEvent)
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getGoogleEventDao().deleteEvent(googleEvent)
            }
            EventDataCenter.removeEvents(listOf(googleEvent))
        }

        /**
         * 30 × 60 × 1000 = 1,800,000 ms, the 30 minutes between foreground refreshes.
         */
        private const val REFRESH_INTERVAL = 30 * 60 * 1000L
    }
}
