/*
 * Keeps the signed-in Google accounts in memory, mirrored to SharedPrefUtils as a Gson list, and
 * runs Calendar API work for them on background threads. loadCalendars and syncGoogle both page
 * through the calendar list; syncGoogle also pages through each calendar's events and passes the
 * result to GoogleManager. Each account has one SyncLock for reads, and uploadEvent checks it so
 * that no upload starts during a read. The object's monitor guards the account list, while
 * readLocks and uploadingKeys are each guarded by their own instance. Every read and upload builds
 * a fresh Calendar service from the account object it was given.
 */
package com.ralrazo.aurora.database.google

import android.text.format.DateUtils
import app.calendar.date.CalendarDates
import app.google.GoogleLoginResult
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.google.login.GoogleAccount
import com.ralrazo.aurora.database.google.login.GoogleLoginOAuth2
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.model.CalendarListEntry
import com.google.api.services.calendar.model.Event
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.ProgressListener
import db.SyncCallback
import db.SyncLock
import intent.StringUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Google Calendar accounts (kept as JSON under "google_accounts") and the work against the
 * Google Calendar API: reading calendar lists and events, and uploading the app's edits.
 */
object GoogleCalendarHelper {
    private const val PREF_ACCOUNTS = "google_accounts"

    /**
     * Filled once, when the object is first used; after that, only the synchronized methods below
     * change it, and each change rewrites the whole stored JSON.
     */
    private val accounts: ArrayList<GoogleAccount> = readAccounts()

    /**
     * One lock per account id, guarded by synchronizing on this map rather than on the object.
     */
    private val readLocks = HashMap<String, SyncLock>()

    /**
     * Keys of uploads now running, so that a second upload of the same event is dropped; guarded
     * by synchronizing on the set.
     */
    private val uploadingKeys = HashSet<String>()

    // 是否有google日历账号
    fun isEnabled(): Boolean = synchronized(this) { accounts.isNotEmpty() }

    fun hasLinkedAccount(): Boolean = isEnabled()

    /**
     * Returns a copy, so callers such as syncAllAccounts can iterate while accounts are added or
     * removed.
     */
    @Synchronized
    fun getAccounts(): List<GoogleAccount> = ArrayList(accounts)

    /**
     * Matches by id alone, unlike addAccount and removeAccount, which use GoogleAccount's equals.
     */
    @Synchronized
    fun findAccount(accountId: String?): GoogleAccount? = accounts.find { it.id == accountId }

    fun getAccount(accountId: String?): GoogleAccount? = findAccount(accountId)

    fun containsAccount(account: GoogleAccount): Boolean = findAccount(account.id) != null

    @Synchronized
    fun addAccount(account: GoogleAccount) {
        if (!accounts.contains(account)) {
            accounts.add(account)
            saveAccounts()
        }
    }

    // 替换已存在的账号(新token)
    @Synchronized
    fun replaceAccount(account: GoogleAccount) {
        // indexOf relies on GoogleAccount's equals, so the new object must compare equal to the
        // stored one for the replacement to happen; otherwise nothing changes.
        val index = accounts.indexOf(account)
        if (index >= 0) {
            accounts[index] = account
            saveAccounts()
        }
    }

    @Synchronized
    fun removeAccount(account: GoogleAccount) {
        // The sync-failed flag is cleared only when an entry was actually removed.
        if (accounts.remove(account)) {
            saveAccounts()
            SharedPrefUtils.setSyncFailed(account.id, false)
        }
    }

    /**
     * Called only from synchronized methods, so it always serializes a list that no other thread
     * is changing; on failure the in-memory list stays as it is.
     */
    private fun saveAccounts() {
        try {
            SharedPrefUtils.putString(PREF_ACCOUNTS, Gson().toJson(accounts))
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    /**
     * Blank or malformed JSON gives an empty list, and the next saveAccounts overwrites the stored
     * value. A JSON "null" makes fromJson return null, which is also caught by the elvis.
     */
    private fun readAccounts(): ArrayList<GoogleAccount> {
        val json = SharedPrefUtils.getString(PREF_ACCOUNTS)
        if (StringUtils.isBlank(json)) {
            return arrayListOf()
        }
        return try {
            Gson().fromJson(json, object : TypeToken<ArrayList<GoogleAccount>>() {}.type) ?: arrayListOf()
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    /**
     * getOrPut creates the lock on first use; it is then reused for that id and never removed.
     */
    private fun getReadLock(account: GoogleAccount): SyncLock = synchronized(readLocks) {
        readLocks.getOrPut(account.id) { SyncLock("google_read:" + account.id) }
    }

    fun createCalendarService(account: GoogleAccount): Calendar {
        // The token is read inside the initializer, so each request uses the current accessToken.
        val requestInitializer = HttpRequestInitializer { request: HttpRequest ->
            request.headers.authorization = "Bearer ${account.accessToken}"
            request.headers.cacheControl = "no-store"
            // Timeouts are in milliseconds: ten seconds to connect, thirty to read or write.
            request.connectTimeout = 10000
            request.readTimeout = 30000
            request.writeTimeout = 30000
        }
        return Calendar.Builder(
            GoogleNetHttpTransport.newTrustedTransport(),
            GsonFactory.getDefaultInstance(),
            requestInitializer
        ).setApplicationName("Good Calendar")
            .apply { GoogleLoginOAuth2.apiRoot?.let { setRootUrl(it) } }
            .build()
    }

    /**
     * The first request has a null page token; each response's nextPageToken feeds the next
     * request until it is null. With three pages, that is three calls. A page whose items are null
     * adds nothing.
     */
    private fun listCalendars(service: Calendar, accountId: String): ArrayList<GoogleCalendar> {
        val all = arrayListOf<GoogleCalendar>()
        var token: String? = null
        do {
            val response = service.calendarList().list().setPageToken(token).execute()
            response.items?.forEach { entry: CalendarListEntry -> all.add(GoogleCalendar(accountId, entry)) }
            token = response.nextPageToken
        } while (token != null)
        return all
    }

    /**
     * setShowDeleted(true) makes the API return cancelled events too, so the result also includes
     * events deleted on the server.
     */
    private fun listEvents(service: Calendar, calendar: GoogleCalendar): ArrayList<GoogleEvent> {
        val all = arrayListOf<GoogleEvent>()
        var token: String? = null
        do {
            val response = service.events().list(calendar.calendarId)
                .setShowDeleted(true)
                .setPageToken(token)
                .execute()
            response.items?.forEach { event: Event ->
                all.add(GoogleEvent(calendar.accountId, calendar.calendarId, event))
            }
            token = response.nextPageToken
        } while (token != null)
        return all
    }

    // 登录时读取账号的日历列表(不含事件)
    fun loadCalendars(account: GoogleAccount, callback: SyncCallback?) {
        // When the network is down, the callback gets only onSyncResult, never onSyncStart.
        if (!NetworkMonitor.isNetworkAvailable()) {
            callback?.onSyncResult(GoogleLoginResult(false, account, "network error"))
            return
        }
        callback?.onSyncStart("google_calendars")
        CoroutineScope(Dispatchers.Main).launch {
            // The list call runs on the cache pool, and the callback is then invoked back on the
            // main thread.
            val result = withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                runCatching { listCalendars(createCalendarService(account), account.id) }
            }
            val calendars = result.getOrNull()
            // An empty calendar list counts as failure, just like an exception; with no exception,
            // the message is "empty".
            val loginResult = if (!calendars.isNullOrEmpty()) {
                GoogleLoginResult(true, account, "", calendars)
            } else {
                val errMsg = result.exceptionOrNull()?.let {
                    DataReportUtils.getErrorMessage("google_calendars", it)
                } ?: "empty"
                GoogleLoginResult(false, account, errMsg)
            }
            callback?.onSyncResult(loginResult, "google_calendars")
        }
    }

    // 更新所有google日历账号; 当天已同步过的账号跳过(启动时除外)
    fun syncAllAccounts(isAppLaunch: Boolean) {
        for (account in getAccounts()) {
            val lastUpdateTime = SharedPrefUtils.getLastUpdateTime(account.id)
            // An account is skipped only if it has synced before (non-zero time), the last sync
            // was within 24 hours in either direction, and it fell on the current day. For
            // example, a sync at 23:00 followed by a check at 01:00 passes the first two tests,
            // but the day codes differ, so the account is synced again.
            if (!isAppLaunch && lastUpdateTime != 0L
                && abs(System.currentTimeMillis() - lastUpdateTime) <= DateUtils.DAY_IN_MILLIS
                && EventDataCenter.getCurrentDay().dayCode == CalendarDates.getDateCode(lastUpdateTime)
            ) {
                continue
            }
            syncGoogle(account)
        }
    }

    /**
     * Reads every calendar of the account with its events and hands them to GoogleManager. A call
     * made while a read runs only adds its callback, which then gets the running read's result.
     */
    fun syncGoogle(account: GoogleAccount, callback: SyncCallback? = null, progressListener: ProgressListener? = null) {
        // Without an application context, the method returns without calling the callback.
        val context = MainApplication.appContext ?: return
        if (!NetworkMonitor.isNetworkAvailable()) {
            callback?.onSyncResult(GoogleLoginResult(false, account, "network error"))
            return
        }
        if (!containsAccount(account)) {
            callback?.onSyncResult(GoogleLoginResult(false, account, "Account is not add"))
            return
        }
        GoogleLoginOAuth2.ensureToken(context, PREF_ACCOUNTS, account) {
            val lock = getReadLock(account)
            // The listener is added before the running check, so a caller that arrives during a
            // read is still told the outcome when that read calls finish.
            lock.addListener(callback)
            CoroutineScope(Dispatchers.IO).launch {
                if (lock.isRunning()) {
                    return@launch
                }
                lock.start()
                DataReportUtils.reportEvent("sync_googlecal_total")
                val syncResult = runCatching {
                    val service = createCalendarService(account)
                    val calendars = listCalendars(service, account.id)
                    // Progress runs from 0 of n up to n of n, advancing once per calendar after
                    // its events are listed.
                    progressListener?.onProgress(0, calendars.size)
                    calendars.forEachIndexed { index, calendar ->
                        calendar.googleEvents.addAll(listEvents(service, calendar))
                        progressListener?.onProgress(index + 1, calendars.size)
                    }
                    calendars
                }
                val calendars = syncResult.getOrNull()
                val result = if (!calendars.isNullOrEmpty()) {
                    GoogleLoginResult(true, account, "", calendars)
                } else {
                    val errMsg = syncResult.exceptionOrNull()?.let {
                        DataReportUtils.getErrorMessage("google_sync", it)
                    } ?: "empty"
                    GoogleLoginResult(false, account, errMsg)
                }
                if (result.isSuccess) {
                    SharedPrefUtils.setSyncFailed(account.id, false)
                    // 同步期间账号可能已被删除
                    if (containsAccount(account)) {
                        // The !! cannot fail here, because result.isSuccess is only set when
                        // calendars is non-empty.
                        GoogleManager.syncAccountData(account, calendars!!)
                    }
                    // The last update time is written even if the account was removed during the
                    // read.
                    SharedPrefUtils.setLastUpdateTime(account.id, System.currentTimeMillis())
                    DataReportUtils.reportEvent("sync_googlecal_success")
                } else {
                    DataReportUtils.reportEventWithParam("sync_googlecal_fail", "failreason", result.errMsg)
                }
                // finish comes before uploadPending; while the lock reports running, uploadEvent
                // returns without uploading anything.
                lock.finish(result)
                // Edits saved while this read ran were held back by uploadEvent; they go up now.
                GoogleManager.uploadPending()
            }
        }
    }

    /**
     * Uploads one edited event: uploadStatus 1 inserts, 2 updates, 3 deletes and 4 writes a single
     * instance of a repeating event. A second upload of the same event while one runs is dropped;
     * while a read of the account runs, the upload waits for the read's end (syncGoogle).
     */
    fun uploadEvent(googleEvent: GoogleEvent) {
        val account = findAccount(googleEvent.accountId) ?: return
        // A skipped upload leaves the event untouched, with its uploadStatus still set, so a later
        // call can send it.
        if (!NetworkMonitor.isNetworkAvailable() || getReadLock(account).isRunning()) {
            return
        }
        // The key joins account id and event id, so the same event id in two accounts does not
        // collide.
        val key = "upload_" + googleEvent.accountId + "-" + googleEvent.eventId
        synchronized(uploadingKeys) {
            if (!uploadingKeys.add(key)) return
        }
        CoroutineScope(Dispatchers.IO).launch {
            var success = false
            try {
                val events = createCalendarService(account).events()
                val calendarId = googleEvent.calendarId
                when (googleEvent.uploadStatus) {
                    GoogleEvent.GOOGLE_UPLOAD_CREATE -> {
                        val apiEvent = EventSyncConverter.toGoogleApiEvent(googleEvent)
                        // The id is cleared so that Google assigns one; the server's copy then
                        // takes the local event's place through replaceEvent.
                        apiEvent.id = null
                        val created = events.insert(calendarId, apiEvent).execute()
                        GoogleManager.replaceEvent(googleEvent, GoogleEvent(googleEvent.accountId, calendarId, created))
                        success = true
                    }
                    GoogleEvent.GOOGLE_UPLOAD_UPDATE, GoogleEvent.GOOGLE_UPLOAD_CREATE_INSTANCE -> {
                        val updated = events.update(calendarId, googleEvent.eventId,
                            EventSyncConverter.toGoogleApiEvent(googleEvent)).execute()
                        // The server's new etag and sequence are copied back so the next update of
                        // this event carries them.
                        googleEvent.etag = updated.etag
                        googleEvent.sequence = updated.sequence
                        GoogleManager.markUploaded(googleEvent)
                        success = true
                    }
                    GoogleEvent.GOOGLE_UPLOAD_DELETE -> {
                        val exception = runCatching { events.delete(calendarId, googleEvent.eventId).execute() }
                            .exceptionOrNull()
                        // 忽略服务器已经删除的错误
                        if (exception == null || isGoneError(exception)) {
                            GoogleManager.removeEvent(googleEvent)
                            success = true
                        } else {
                            // Rethrown so the catch below reports it; success stays false and the
                            // event is not removed locally.
                            throw exception
                        }
                    }
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            } finally {
                // The key is released even after a failure, so a later call can retry the same
                // event.
                synchronized(uploadingKeys) { uploadingKeys.remove(key) }
                if (!success) {
                    DataReportUtils.reportEvent("sync_googlecal_upload_fail")
                }
            }
        }
    }

    /**
     * Treats 404 and 410 from the API as an event that is already gone.
     */
    private fun isGoneError(e: Throwable): Boolean =
        e is GoogleJsonResponseException && (e.statusCode == 404 || e.statusCode == 410)

    /**
     * The id Google gives one instance of a repeating event: the series id, "_" and the original
     * start in UTC (date only for all-day events).
     */
    fun instanceId(seriesId: String, instanceTime: Long, allDay: Boolean): String {
        // The all-day format sets no zone, so it formats in the device's default zone, while the
        // timed format uses UTC. A new formatter is made on every call instead of sharing one.
        val format = if (allDay) SimpleDateFormat("yyyyMMdd", Locale.US)
        else SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return seriesId + "_" + format.format(Date(instanceTime))
    }
}
