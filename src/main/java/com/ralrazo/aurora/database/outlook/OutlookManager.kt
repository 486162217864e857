package com.ralrazo.aurora.database.outlook

import android.content.Context
import calendarsync.AuthResult
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.exception.MsalException
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.event.sync.ForegroundRefresh
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.SyncCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import outlook.auth.OutlookAuthManager

/**
 * Start-up and foreground entry to Outlook sync over the MSAL accounts that OutlookAuthManager
 * loads; OutlookCalendarHelper runs each account's sync. While the app is in the foreground a
 * timer repeats the sync every hour. The calendar groups, calendars and events of all accounts are
 * held here in memory, loaded from the database on first use.
 */
object OutlookManager {
    private const val REFRESH_INTERVAL = 60 * 60 * 1000L

    private val refresh = ForegroundRefresh("outlook-refresh", REFRESH_INTERVAL) {
        MainApplication.appContext?.let { syncAccounts(it, false, 0) }
    }

    private val groups = arrayListOf<OutlookCalendarGroup>()
    private val calendars = arrayListOf<OutlookCalendar>()
    private val events = arrayListOf<OutlookEvent>()
    private var loaded = false

    /** The last sync result, read by the account page that lists the calendars of a new account. */
    private var syncResult: AuthResult? = null

    @Synchronized
    private fun ensureLoaded() {
        if (loaded) return
        loaded = true
        val db = AppDatabase.getInstance()
        groups.addAll(db.outlookCalendarGroupDao().getAll())
        calendars.addAll(db.outlookCalendarDao().getAll())
        events.addAll(db.getOutlookEventDao().getAll().filterIsInstance<OutlookEvent>())
    }

    @Synchronized
    fun getCalendars(): List<OutlookCalendar> {
        ensureLoaded()
        return ArrayList(calendars)
    }

    fun getCalendarList(): List<OutlookCalendar> = getCalendars()

    @Synchronized
    fun getCalendarGroups(): List<OutlookCalendarGroup> {
        ensureLoaded()
        return ArrayList(groups)
    }

    /** Events marked for deletion (upload status 3) are left out unless includeDeleted is set. */
    @Synchronized
    fun getEvents(includeDeleted: Boolean): List<OutlookEvent> {
        ensureLoaded()
        return if (includeDeleted) ArrayList(events)
        else events.filter { it.uploadStatus != OutlookEvent.OUTLOOK_UPLOAD_DELETE }
    }

    fun findCalendar(id: String?): OutlookCalendar? =
        getCalendars().find { it.groupUniqueId == id || it.calendarId == id }

    fun getCalendar(calendarId: String?): OutlookCalendar? = getCalendars().find { it.calendarId == calendarId }

    fun getCalendarById(calendarId: String?): OutlookCalendar? = getCalendar(calendarId)

    fun getEventById(eventId: String?): OutlookEvent? = getEvents(true).find { it.eventId == eventId }

    fun getSyncResult(): AuthResult? = syncResult

    /** Default calendars first, then by name. */
    fun sortCalendars(list: MutableList<OutlookCalendar>) {
        list.sortWith(compareBy<OutlookCalendar>({ it.isDefaultCalendar != true }, { it.calendarName.lowercase() }))
    }

    fun setCalendarVisible(calendar: OutlookCalendar, visible: Boolean) {
        calendar.checked = visible
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().outlookCalendarDao(), calendar)
        }
        EventDataCenter.refreshEvents(3)
    }

    /**
     * Stores what a sync read for the account. A full read replaces the account's groups,
     * calendars and events; a delta read only applies the changed events (removed ones carry the
     * "@removed" marker). Events still waiting for upload keep their local copy.
     */
    fun saveCalendarGroups(account: IAccount, newGroups: List<OutlookCalendarGroup>?, delta: Boolean) {
        if (newGroups == null) return
        ensureLoaded()
        val removedEvents = arrayListOf<OutlookEvent>()
        val savedEvents = arrayListOf<OutlookEvent>()
        val newCalendars = newGroups.flatMap { it.outlookCalendars }
        synchronized(this) {
            val oldCalendars = calendars.filter { it.accountId == account.id }
            newCalendars.forEach { calendar ->
                oldCalendars.find { it == calendar }?.let { calendar.checked = it.checked; calendar.id = it.id }
            }
            groups.removeAll { it.accountId == account.id }
            groups.addAll(newGroups)
            calendars.removeAll(oldCalendars.toSet())
            calendars.addAll(newCalendars)
            val byId = events.filter { it.accountId == account.id }.associateBy { it.eventId }.toMutableMap()
            if (!delta) {
                byId.values.filter { it.uploadStatus == OutlookEvent.OUTLOOK_UPLOAD_NONE }.forEach {
                    removedEvents.add(it)
                    byId.remove(it.eventId)
                }
            }
            for (calendar in newCalendars) {
                for (remote in calendar.eventsInDelta) {
                    val id = remote.id ?: continue
                    val local = byId[id]
                    if (remote.additionalDataManager().containsKey("@removed")) {
                        local?.let { removedEvents.add(it); byId.remove(id) }
                        continue
                    }
                    if (local != null && local.uploadStatus != OutlookEvent.OUTLOOK_UPLOAD_NONE) continue
                    if (remote.start == null || remote.end == null) continue
                    val event = OutlookEvent(account.id, calendar.calendarGroupId, calendar.calendarId, remote)
                    event.id = local?.id
                    byId[id] = event
                    savedEvents.add(event)
                }
            }
            events.removeAll { it.accountId == account.id }
            events.addAll(byId.values)
        }
        CoroutineScope(Dispatchers.IO).launch {
            val db = AppDatabase.getInstance()
            CaldavDbHelper.insertOrUpdateAll(db.outlookCalendarGroupDao(), newGroups)
            CaldavDbHelper.insertOrUpdateAll(db.outlookCalendarDao(), newCalendars)
            CaldavDbHelper.insertOrUpdateAll(db.getOutlookEventDao(), savedEvents)
            removedEvents.filter { it.dbId != 0L }.forEach { db.getOutlookEventDao().delete(it) }
        }
        EventDataCenter.removeEvents(removedEvents)
        // Single events and occurrences show in the calendar; series masters only carry the rule.
        EventDataCenter.updateOutlookEvents(savedEvents.filter { it.eventType == "SINGLE_INSTANCE" || it.eventType == "OCCURRENCE" })
        EventDataCenter.refreshEvents(3)
    }

    /**
     * Keeps calendars read for an account being added, in memory and database; a calendar already
     * held keeps its row and its shown state.
     */
    fun saveCalendars(newCalendars: List<OutlookCalendar>) {
        ensureLoaded()
        synchronized(this) {
            newCalendars.forEach { calendar ->
                calendars.find { it == calendar }?.let { calendar.checked = it.checked; calendar.id = it.id; calendars.remove(it) }
            }
            calendars.addAll(newCalendars)
        }
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdateAll(AppDatabase.getInstance().outlookCalendarDao(), newCalendars)
        }
    }

    fun syncAccount(account: IAccount, syncAndSave: Boolean, callback: SyncCallback?, from: Int) {
        OutlookCalendarHelper.syncOutlook(account, syncAndSave, object : SyncCallback {
            override fun onSyncStart(name: String) {
                callback?.onSyncStart(name)
            }

            override fun onSyncResult(syncResult: app.calendar.model.BaseResult, name: String) {
                if (syncResult is AuthResult) {
                    this@OutlookManager.syncResult = syncResult
                }
                callback?.onSyncResult(syncResult, name)
            }
        }, from)
    }

    /** A signed-in account is remembered as synced now, so the hourly timer waits a full hour. */
    fun updateAccount(account: IAccount) {
        SharedPrefUtils.setOutlookSyncTime(account.id, System.currentTimeMillis())
    }

    fun removeAccount(account: IAccount) = removeAccount(account.id)

    /** Drops the account's groups, calendars and events from memory and database. */
    fun removeAccount(accountId: String) {
        ensureLoaded()
        val removedEvents: List<OutlookEvent>
        val removedCalendars: List<OutlookCalendar>
        val removedGroups: List<OutlookCalendarGroup>
        synchronized(this) {
            removedEvents = events.filter { it.accountId == accountId }
            removedCalendars = calendars.filter { it.accountId == accountId }
            removedGroups = groups.filter { it.accountId == accountId }
            events.removeAll(removedEvents.toSet())
            calendars.removeAll(removedCalendars.toSet())
            groups.removeAll(removedGroups.toSet())
        }
        CoroutineScope(Dispatchers.IO).launch {
            val db = AppDatabase.getInstance()
            removedEvents.filter { it.dbId != 0L }.forEach { db.getOutlookEventDao().delete(it) }
            db.outlookCalendarDao().delete(removedCalendars.filter { it.dbId != 0L })
            db.outlookCalendarGroupDao().delete(removedGroups.filter { it.dbId != 0L })
        }
        EventDataCenter.removeEvents(removedEvents)
    }

    fun signOut(context: Context, account: IAccount) {
        removeAccount(account)
        OutlookAuthManager.signOut(context, account)
    }

    @Synchronized
    fun cacheEvent(event: OutlookEvent) {
        ensureLoaded()
        val index = events.indexOf(event)
        if (index == -1) events.add(event) else events[index] = event
    }

    /** Keeps the event, with the upload status it has, in memory and database, shows it and uploads it. */
    fun updateEvent(event: OutlookEvent) {
        event.eventBeanConvert = null
        cacheEvent(event)
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getOutlookEventDao(), event)
        }
        if (event.eventType == "SINGLE_INSTANCE" || event.eventType == "OCCURRENCE") EventDataCenter.updateOutlookEvents(arrayListOf(event))
        uploadPending()
    }

    fun addEvent(event: OutlookEvent, notify: Boolean) {
        event.uploadStatus = OutlookEvent.OUTLOOK_UPLOAD_CREATE
        cacheEvent(event)
        CoroutineScope(Dispatchers.IO).launch {
            CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().getOutlookEventDao(), event)
        }
        if (notify) EventDataCenter.updateOutlookEvents(arrayListOf(event))
        uploadPending()
    }

    /** Applies the bean's edits to its Outlook event, which is marked updated (status 0 becomes 2). */
    fun saveEvent(eventBean: EventBean) {
        val event = eventBean.eventOutlook ?: return
        val calendar = getCalendar(event.calendarId) ?: return
        EventSyncConverter.fillOutlookEvent(event, eventBean, calendar)
        if (event.uploadStatus == OutlookEvent.OUTLOOK_UPLOAD_NONE) {
            event.uploadStatus = OutlookEvent.OUTLOOK_UPLOAD_UPDATE
        }
        updateEvent(event)
    }

    /** A never-uploaded event goes at once; others are marked and deleted on the server first. */
    fun deleteEvent(event: OutlookEvent) {
        if (event.uploadStatus == OutlookEvent.OUTLOOK_UPLOAD_CREATE) {
            removeEvent(event)
            return
        }
        event.uploadStatus = OutlookEvent.OUTLOOK_UPLOAD_DELETE
        updateEvent(event)
        EventDataCenter.removeEvents(listOf(event))
    }

    fun removeEvent(event: OutlookEvent) {
        synchronized(this) { events.remove(event) }
        CoroutineScope(Dispatchers.IO).launch {
            if (event.dbId != 0L) AppDatabase.getInstance().getOutlookEventDao().delete(event)
        }
        EventDataCenter.removeEvents(listOf(event))
    }

    /** Uploads every event with pending edits of a signed-in account. */
    fun uploadPending() {
        if (!NetworkMonitor.isNetworkAvailable()) return
        val accounts = OutlookAuthManager.getAccounts() ?: return
        getEvents(true).filter { it.uploadStatus != OutlookEvent.OUTLOOK_UPLOAD_NONE }.forEach { event ->
            accounts.find { it.id == event.accountId }?.let { OutlookCalendarHelper.checkEventUploadOutlook(event, it) }
        }
    }

    fun hasAccount(account: IAccount): Boolean {
        return OutlookAuthManager.getAccounts()?.any { it.id == account.id } == true
    }

    /**
     * Syncs every signed-in account now (sync reason "oncreate").
     */
    fun sync() {
        val context = MainApplication.appContext ?: return
        syncAccounts(context, true, 5)
    }

    /**
     * Syncs the accounts not synced for an hour, or all with force, and keeps the hourly timer
     * running.
     */
    fun autoSync(context: Context, force: Boolean) {
        syncAccounts(context.applicationContext, force, 4)
        refresh.start()
    }

    fun stopTimer() {
        refresh.stop()
    }

    fun onAppBackground() {
        stopTimer()
    }

    private fun syncAccounts(context: Context, force: Boolean, from: Int) {
        OutlookAuthManager.loadAccountsCached(context, object : OutlookAuthManager.AccountsListener {
            override fun onAccountsLoaded(accounts: MutableList<IAccount>?) {
                val now = System.currentTimeMillis()
                accounts?.forEach { account ->
                    val lastSync = SharedPrefUtils.getLastSyncTime(account.id)
                    if (force || now - lastSync > REFRESH_INTERVAL) {
                        OutlookCalendarHelper.syncOutlook(account, true, null, from)
                    }
                }
            }

            override fun onError(exception: MsalException) {
            }
        })
    }
}
