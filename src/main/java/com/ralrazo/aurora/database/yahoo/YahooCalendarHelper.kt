package com.ralrazo.aurora.database.yahoo

import android.text.format.DateUtils
import com.ralrazo.aurora.database.caldav.CaldavClient
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.database.caldavbase.IcsCalendarInfo
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.database.yahoo.login.YahooAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.ProgressListener
import db.SyncCallback
import db.SyncLock
import intent.AppLogger
import intent.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.calendar.model.BaseResult
import okhttp3.Response
import yahoo.YahooLoginResult
import java.lang.reflect.Type
import java.util.concurrent.ExecutorService
import kotlin.math.abs

/**
 * Keeps Yahoo accounts in memory and persists them as Gson JSON under "yahoo_accounts".
 */
object YahooCalendarHelper {
    private val accounts: ArrayList<YahooAccount>
    private val readLocks = hashMapOf<String, SyncLock>()
    private val executors = hashMapOf<String, ExecutorService>()
    private var loading = false
    private var uploadingKeys = hashSetOf<String>()

    var accountListener: SyncCallback? = null
    var uploadListener: SyncCallback? = null

    init {
        // A blank or unreadable stored list starts with an empty list.
        accounts = readYahooAccountList() ?: arrayListOf()
    }

    @Synchronized
    fun login(userName: String, password: String): YahooAccount {
        val yahooAccount = YahooAccount(userName, password)

        // A new account is stored only if no equal one is present. Otherwise the returned object
        // is not kept in the list.
        if (!accounts.contains(yahooAccount)) {
            accounts.add(yahooAccount)
            try {
                try {
                    // If saving fails, the account is removed again so memory matches the stored
                    // list.
                    SharedPrefUtils.putString("yahoo_accounts", Gson().toJson(accounts))
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                    accounts.remove(yahooAccount)
                }
            } finally {
                yahooAccount.password = password
                // Runs even when saving failed, releasing the account's read lock with
                // accountListener.
                getReadLock(yahooAccount).setDefaultListener(accountListener)
            }
        }

        return yahooAccount
    }

    fun checkEventUploadYahoo(
        yahooEvent: YahooEvent,
        yahooAccount: YahooAccount,
    ) {
        // The key combines account id and uid. A second call for the same event while the first is
        // pending returns without doing anything.
        val uploadName = "upload_${yahooEvent.accountId}-${yahooEvent.uid}"
        if (uploadingKeys.contains(uploadName)) {
            return
        }
        uploadingKeys.add(uploadName)

        CoroutineScope(Dispatchers.Main).launch {
            uploadListener?.onSyncStart(uploadName)

            val credential = yahooAccount.toBaseCredentials()
            val resultVal: Result<Response>? = withContext(ThreadPoolManager.cachePool.asCoroutineDispatcher()) {
                try {
                    // Only sequences 1, 2 and 3 send a request. Any other value gives a null
                    // result and is reported as failed.
                    when (yahooEvent.sequence) {
                        1 -> {
                            CaldavClient.putIcsEvent(
                                credential,
                                yahooEvent.icsFileName,
                                yahooEvent.toIcsFileContent()
                            )
                        }

                        2 -> {
                            CaldavClient.putIcsEventRequest(
                                credential,
                                yahooEvent.icsFileName,
                                yahooEvent.toIcsFileContent()
                            )
                        }

                        3 -> {
                            CaldavClient.deleteEvent(credential, yahooEvent.icsFileName)
                        }

                        else -> null
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                    null
                }
            }

            var success = false
            try {
                val response = resultVal?.getOrNull()
                // A missing Etag header is stored as "".
                val etag = response?.headers?.get("Etag") ?: ""
                success = when (yahooEvent.sequence) {
                    1, 2 -> {
                        if (response != null && (response.code == 201 || response.code == 204)) {
                            yahooEvent.etag = etag
                            YahooManager.resetEventStatus(yahooEvent)
                            true
                        } else {
                            false
                        }
                    }

                    3 -> {
                        // A 404 also counts as success, so an event already absent on the server
                        // is still removed locally.
                        if (response != null && (response.code == 204 || response.code == 404)) {
                            YahooManager.instance.removeEvent(yahooEvent)
                            true
                        } else {
                            false
                        }
                    }

                    else -> false
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            } finally {
                // Always reported, including after an exception, in which case success stays
                // false.
                val uploadResult = BaseResult(success)
                uploadListener?.onSyncResult(uploadResult, uploadName)
                // Removed only after onFinish, so a new upload for the same event can start only
                // once this result has been reported.
                uploadingKeys.remove(uploadName)
                uploadResult.complete()
            }
        }
    }

    fun syncAllAccounts(isForceSync: Boolean) {
        for (yahooAccount in accounts) {
            // Accounts with a blank id are skipped.
            if (yahooAccount.accountId.isNotBlank()) {
                val lastSyncTime: Long = SharedPrefUtils.getLastSyncTime(yahooAccount.accountId)
                val time = System.currentTimeMillis()
                // Sync when forced, never synced (0), or more than a day apart in either
                // direction. For example, last sync at 10:00 yesterday and now 11:00 today is 25
                // h, which is more than 24 h, so it syncs.
                val isSyncYahooByTime: Boolean = isForceSync || lastSyncTime == 0L || abs(time - lastSyncTime) > DateUtils.DAY_IN_MILLIS
                if (isSyncYahooByTime) {
                    syncYahooAccount(yahooAccount)
                }
            }
        }
    }

    @Synchronized
    fun getAccountByCalendar(calendar: YahooCalendar?): YahooAccount? {
        val accountId = calendar?.accountId
        if (accountId != null) {
            return findAccount(accountId)
        }
        return null
    }

    @Synchronized
    fun getAccountByEvent(calendarEvent: YahooEvent?): YahooAccount? {
        return getAccountByCalendar(calendarEvent?.getCalendar())
    }

    @Synchronized
    fun findAccount(accountId: String?): YahooAccount? {
        return accounts.firstOrNull { accountId == it.accountId }
    }

    /**
     * One lock per account id, created on first use and reused afterwards.
     */
    fun getReadLock(account: YahooAccount): SyncLock {
        var readLock: SyncLock? = readLocks[account.accountId]
        if (readLock == null) {
            readLock = SyncLock("yahoo_read:" + account.accountId)
            readLocks[account.accountId] = readLock
        }
        return readLock
    }

    fun getExecutor(account: YahooAccount): ExecutorService {
        // Use pools per account
        var executor = executors[account.accountId]
        if (executor == null) {
            // Pools are numbered by how many exist. For example, the first account gets
            // "pool-yahoo-sync1" and the second "pool-yahoo-sync2".
            executor = ThreadPoolManager.obtainPool("pool-yahoo-sync${executors.size + 1}")
            executors[account.accountId] = executor
        }
        return executor
    }

    fun isAccountAdded(yahooAccount: YahooAccount): Boolean {
        return findAccount(yahooAccount.accountId) != null
    }

    fun loadCalendarsFull(
        yahooAccount: YahooAccount,
        calendarSkeletonList: ArrayList<CalendarSkeleton>,
        listener: SyncCallback?,
        progressListener: ProgressListener?,
    ) {
        // The loading flag is shared with loadCalendarsSkeleton. While either is running, this
        // returns without notifying the listener.
        if (loading) return

        setLoading(true)
        listener?.onSyncStart("yahoo_full")
        DataReportUtils.reportEvent("calendars_yahoo_loadfile_start")
        CoroutineScope(Dispatchers.Main).launch {
            progressListener?.onProgress(0, calendarSkeletonList.size)

            val syncResult: YahooLoginResult = withContext(getExecutor(yahooAccount).asCoroutineDispatcher()) {
                var exception: Throwable? = null

                val result = runCatching {
                    val credential = yahooAccount.toBaseCredentials()

                    val icsCalendarInfoList = arrayListOf<IcsCalendarInfo>()
                    // All fetches start at once on cachePool. They are awaited in list order, so
                    // progress follows list order rather than completion order.
                    val awaitList = calendarSkeletonList.map { skeleton ->
                        async(ThreadPoolManager.cachePool.asCoroutineDispatcher()) {
                            try {
                                CaldavClient.fetchCalendar(credential, skeleton)
                            } catch (e: Exception) {
                                // Only the last failing calendar's exception is kept. A failed
                                // calendar is dropped from the result without failing the whole
                                // load.
                                exception = e
                                null
                            }
                        }
                    }

                    awaitList.forEachIndexed { index, deferred ->
                        val icsCalendarInfo = deferred.await()
                        progressListener?.onProgress(index, awaitList.size)
                        if (icsCalendarInfo != null) {
                            icsCalendarInfoList.add(icsCalendarInfo)
                        }
                    }

                    icsCalendarInfoList
                }

                val icsCalendarInfoList = result.getOrNull()
                // An empty list counts as failure even when nothing threw, and the reason is then
                // "empty".
                if (icsCalendarInfoList.isNullOrEmpty()) {
                    val itemReason = exception?.let { DataReportUtils.exceptionReason("yahoo_sync_item", it) }
                        ?: ""
                    val failReason = result.exceptionOrNull()
                        ?.let { DataReportUtils.exceptionReason("yahoo_sync", it) } ?: "empty"
                    DataReportUtils.reportEventWithParam(
                        "calendars_yahoo_loadfile_fail",
                        "failreason",
                        "$failReason -- $itemReason"
                    )

                    YahooLoginResult(false, yahooAccount, failReason)
                } else {
                    DataReportUtils.reportEvent("calendars_yahoo_loadfile_success")
                    YahooLoginResult(true, yahooAccount, "", icsCalendarInfoList)
                }
            }

            listener?.onSyncResult(syncResult)
            setLoading(false)
            AppLogger.log("YahooManager", "loadCalendarsFull", "load yahoo done")
        }
    }

    fun loadCalendarsSkeleton(
        yahooAccount: YahooAccount,
        listener: SyncCallback?,
    ) {
        // With no network, the listener gets a failure at once. If a load is already running, this
        // returns without notifying it.
        if (!NetworkMonitor.isNetworkAvailable()) {
            listener?.onSyncResult(YahooLoginResult(false, yahooAccount, "network error"))
            return
        } else if (loading) {
            return
        }

        setLoading(true)
        listener?.onSyncStart()
        CoroutineScope(Dispatchers.Main).launch {
            val strBuilder = StringBuilder()
            val syncResult: YahooLoginResult = withContext(getExecutor(yahooAccount).asCoroutineDispatcher()) {
                val result = runCatching {
                    CaldavClient.discoverCalendars(yahooAccount.toCaldavAccount(), strBuilder)
                }

                val discoverResult = result.getOrNull()
                val response = discoverResult?.first
                val yahooCalendarList = discoverResult?.second

                // Success needs at least one calendar. Otherwise the reason comes from the
                // exception or, failing that, the response code and message, followed by the
                // discovery log.
                if (yahooCalendarList != null && yahooCalendarList.size > 0) {
                    YahooLoginResult(true, yahooAccount, "", null, yahooCalendarList)
                } else {
                    var reason =
                        result.exceptionOrNull()?.let { DataReportUtils.exceptionReason("yahoo_skeleton", it) }
                    if (reason == null) {
                        // With no exception and no response, this reads "response null null".
                        reason = "response ${response?.code} ${response?.message}"
                    }
                    reason += strBuilder
                    YahooLoginResult(false, yahooAccount, reason).apply {
                        this.response = response
                    }
                }
            }

            listener?.onSyncResult(syncResult)
            setLoading(false)
            AppLogger.log("YahooManager", "loadCalendarsSkeleton", "load yahoo done")
        }
    }

    @Synchronized
    fun readYahooAccountList(): ArrayList<YahooAccount>? {
        val accountsJson = SharedPrefUtils.getString("yahoo_accounts")
        var list: ArrayList<YahooAccount>? = null
        // Blank or malformed JSON returns null, and parse errors are swallowed.
        if (!StringUtils.isBlank(accountsJson)) {
            try {
                val type: Type = object : TypeToken<ArrayList<YahooAccount>>() {}.type
                list = Gson().fromJson(accountsJson, type)
            } catch (e: Exception) {
            }
        }
        return list
    }

    @Synchronized
    fun removeAccount(accountId: String?) {
        findAccount(accountId)?.let { yahooAccount ->
            accounts.remove(yahooAccount)
            try {
                SharedPrefUtils.putString("yahoo_accounts", Gson().toJson(accounts))
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    fun updateAccount(yahooAccount: YahooAccount) {
        // Only replaces an existing entry with the same id. The replacement moves to the end of
        // the list.
        val oldAccount = accounts.firstOrNull { it.accountId == yahooAccount.accountId }
        if (oldAccount != null) {
            accounts.remove(oldAccount)
            accounts.add(yahooAccount)
            try {
                SharedPrefUtils.putString("yahoo_accounts", Gson().toJson(accounts))
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    fun saveCalendars(
        account: YahooAccount,
        syncResult: YahooLoginResult,
        checkedMap: HashMap<String, Boolean>? = null,
    ) {
        AppLogger.log("YahooManager", "syncAccount", "saveYahooCalendars")
        if (syncResult.success) {
            val yahooCalendarList = arrayListOf<YahooCalendar>()
            val yahooEventList = arrayListOf<YahooEvent>()
            syncResult.list?.forEach { icsCalendarInfo ->
                val yahooCalendar = YahooCalendar(
                    account.accountId,
                    icsCalendarInfo.icsUrl,
                    icsCalendarInfo.displayName
                )
                // With no map every calendar is checked. With a map, only URLs mapped to true are
                // checked, and a missing URL is unchecked.
                yahooCalendar.checked = checkedMap == null || checkedMap[yahooCalendar.icsUrl] == true
                yahooCalendar.hexColor = icsCalendarInfo.calendarColor
                yahooCalendar.isEditable = icsCalendarInfo.isEditable
                yahooCalendar.setCalendarOrder(icsCalendarInfo.calendarOrder)
                yahooCalendar.setCalendarCTag(icsCalendarInfo.ctag)
                yahooCalendarList.add(yahooCalendar)

                icsCalendarInfo.icsEventInfoList.forEach { icsEventInfo ->
                    val icsFileName = icsCalendarInfo.icsUrl
                    val uid = icsEventInfo.uid
                    // Unchanged events carry empty content, and a null eTag becomes "".
                    val eventJe = if (icsEventInfo.noChange) "" else icsEventInfo.toJson()
                    val eTag = icsEventInfo.eTag
                    val yearEvent = YahooEvent(account.accountId, icsFileName, uid, eventJe, eTag ?: "")
                    yahooEventList.add(yearEvent)
                }
            }

            YahooManager.instance.syncData(account, yahooCalendarList, yahooEventList)
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun syncYahooAccount(
        yahooAccount: YahooAccount,
        listener: SyncCallback? = null,
        progressListener: ProgressListener? = null,
    ) {
        // With no network or an unknown account, the read lock is finished with a failure without
        // ever being locked.
        if (!NetworkMonitor.isNetworkAvailable()) {
            getReadLock(yahooAccount).finish(YahooLoginResult(false, yahooAccount, "network error"))
            return
        } else if (!isAccountAdded(yahooAccount)) {
            getReadLock(yahooAccount).finish(
                YahooLoginResult(
                    false, yahooAccount, "Account is not add"
                )
            )
            return
        }

        // The listener is attached before the isLocked check, so a call made while a sync is
        // running returns early but stays attached to that lock.
        getReadLock(yahooAccount).addListener(listener)
        CoroutineScope(Dispatchers.Main).launch {
            // The check and the lock() below both run on the main thread, so no other launch of
            // this method can run between them.
            if (getReadLock(yahooAccount).isRunning()) return@launch

            val stringBuilder = StringBuilder()
            getReadLock(yahooAccount).start()
            DataReportUtils.reportEvent("sync_yahoo_total")

            // Maps each icsFileName to the uid and etag of the events returned by
            // getEventsForSync(true). It is handed to fetchCalendar.
            val eTagMap = hashMapOf<String, Pair<String, String>>()
            YahooManager.getEventList(true).forEach {
                eTagMap[it.icsFileName] = Pair(it.uid, it.etag)
            }

            val defSkeletonList = ArrayList<CalendarSkeleton>()
            // Built from local calendars as a fallback list for when discovery finds nothing.
            YahooManager.getAllCalendars().forEach { it ->
                val calendarProperties = it.calendarProperties

                val skeleton = CalendarSkeleton(
                    it.displayName,
                    it.icsUrl,
                    it.groupColorHex,
                    calendarProperties?.calenderOrder ?: "",
                    calendarProperties?.ctag ?: "",
                    it.resourceType,
                    it.resourceHref,
                    it.resourceLastCheck,
                )
                defSkeletonList.add(skeleton)
            }

            val syncResult: YahooLoginResult = withContext(getExecutor(yahooAccount).asCoroutineDispatcher()) {
                var exception: Throwable? = null

                val result = runCatching {
                    val credential = yahooAccount.toBaseCredentials()
                    var calendarList: List<CalendarSkeleton> = defSkeletonList

                    val discoverResult = CaldavClient.discoverCalendars(yahooAccount.toCaldavAccount(), stringBuilder)
                    // Local calendars are used only when discovery returns no calendars. If
                    // discovery throws, runCatching fails the whole sync.
                    val discovered = discoverResult.second
                    if (!discovered.isNullOrEmpty()) {
                        calendarList = discovered
                    }

                    val awaitList = calendarList.map { skeleton ->
                        async(ThreadPoolManager.cachePool.asCoroutineDispatcher()) {
                            try {
                                CaldavClient.fetchCalendar(credential, skeleton, eTagMap)
                            } catch (e: Exception) {
                                exception = e
                                null
                            }
                        }
                    }
                    progressListener?.onProgress(0, awaitList.size)

                    val icsCalendarInfoList = arrayListOf<IcsCalendarInfo>()

                    awaitList.forEachIndexed { index, deferred ->
                        val icsCalendarInfo = deferred.await()
                        // index + 1, so the final report is n of n. For example, 3 calendars
                        // report 0/3, then 1/3, 2/3, 3/3.
                        progressListener?.onProgress(index + 1, awaitList.size)
                        icsCalendarInfo?.let {
                            icsCalendarInfoList.add(it)
                        }
                    }

                    icsCalendarInfoList
                }

                val icsCalendarInfoList = result.getOrNull()
                if (icsCalendarInfoList.isNullOrEmpty()) {
                    val itemReason = exception?.let { DataReportUtils.exceptionReason("yahoo_sync_item", it) }
                        ?: ""
                    val errorReason = result.exceptionOrNull()
                        ?.let { DataReportUtils.exceptionReason("yahoo_sync", it) } ?: "empty"
                    // The discovery log collected in stringBuilder is appended to the reported
                    // reason.
                    val failReason = "$errorReason$stringBuilder"
                    DataReportUtils.reportEventWithParam("sync_yahoo_fail", "failreason", "$failReason -- $itemReason")
                    YahooLoginResult(false, yahooAccount, failReason)
                } else {
                    DataReportUtils.reportEvent("sync_yahoo_success")
                    YahooLoginResult(true, yahooAccount, "", icsCalendarInfoList)
                }
            }

            // Last sync time is stored only on success, so after a failure the day window still
            // counts from the last successful sync.
            if (syncResult.success) {
                // Save calendar to local
                saveCalendars(yahooAccount, syncResult)
                SharedPrefUtils.setLastSyncTime(yahooAccount.accountId, System.currentTimeMillis())
            }
            // Runs on success and on failure, so the lock taken above is always finished once the
            // coroutine gets this far.
            getReadLock(yahooAccount).finish(syncResult)
            AppLogger.log("YahooManager", "syncAccount", "sync yahoo done")
        }
    }
}
