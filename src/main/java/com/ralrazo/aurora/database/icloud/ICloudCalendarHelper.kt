package com.ralrazo.aurora.database.icloud

import android.text.format.DateUtils
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.database.caldavbase.IcsCalendarInfo
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.icloud.model.ICloudAccount
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import com.ralrazo.aurora.view.toArgbHexColor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.ProgressListener
import db.SyncCallback
import db.SyncLock
import app.icloud.ical.ICloudResult
import intent.AppLogger
import intent.StringUtils
import kotlinx.coroutines.*
import app.calendar.model.BaseResult
import okhttp3.Credentials
import okhttp3.Response
import java.util.concurrent.ExecutorService
import kotlin.math.abs

object ICloudCalendarHelper {

    /**
     * This is loaded once, when the object is first used. After that, changes are made in memory
     * and written back to prefs.
     */
    val accounts: ArrayList<ICloudAccount> = readICloudAccountList() ?: ArrayList()
    private val accountQueues = HashMap<String, SyncLock>()
    private val accountExecutors = HashMap<String, ExecutorService>()
    var readListener: SyncCallback? = null
    private var uploadListener: SyncCallback? = null
    private var uploadingNames = HashSet<String>()
    var loadInProgress = false

    @Synchronized
    fun addAccount(userName: String, password: String): ICloudAccount {
        val iCloudAccount = ICloudAccount(userName, password)
        // This relies on ICloudAccount equality. For a duplicate, nothing is added and the new
        // instance is returned, not the one already in the list.
        if (!accounts.contains(iCloudAccount)) {
            accounts.add(iCloudAccount)
            try {
                SharedPrefUtils.putString(
                    "icloud_accounts",
                    Gson().toJson(accounts)
                )
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
                // Roll back so the in-memory list matches what is persisted.
                accounts.remove(iCloudAccount)
            } finally {
                // Runs whether or not the save succeeded. The password is written back after the
                // JSON write, and the account's queue gets the current readListener even when the
                // save was rolled back.
                iCloudAccount.password = password
                getAccountQueue(iCloudAccount).setDefaultListener(readListener)
            }
        }
        return iCloudAccount
    }

    fun checkEventUploadICloud(iCloudEvent: ICloudEvent, iCloudAccount: ICloudAccount) {
        // An upload is skipped while a read sync runs for the same account, so the two never
        // overlap.
        if (getAccountQueue(iCloudAccount).isRunning()) {
            return
        }

        val uploadName =
            "upload_" + iCloudEvent.userName + "-" + iCloudEvent.uid
        // The key is unique per user and event uid. A second call for an event already in flight
        // returns at once.
        if (uploadingNames.contains(uploadName)) {
            return
        }

        uploadingNames.add(uploadName)
        uploadListener?.onSyncStart(uploadName)

        val executor = ThreadPoolUtils.getCachePool()
        val coroutineScope = CoroutineScope(executor.asCoroutineDispatcher())

        val credential = iCloudAccount.toBaseCredentials()
        coroutineScope.launch {
            val response: Response? = try {
                // 1 creates with a PUT, 2 updates, 3 deletes. Any other value gives a null
                // response, which is reported as a failed result.
                when (iCloudEvent.sortOrder) {
                    1 -> {
                        AppLogger.log(
                            "CalDavHelper",
                            "checkEventUpload createEvent",
                            "updateEvent ${iCloudEvent.toIcsFileContent()}"
                        )
                        ICloudCalDavClient.putIcsEvent(
                            credential,
                            iCloudEvent.icsFileName,
                            iCloudEvent.toIcsFileContent()
                        ).getOrNull()
                    }
                    2 -> {
                        AppLogger.log(
                            "CalDavHelper",
                            "checkEventUpload updateEvent",
                            iCloudEvent.toIcsFileContent()
                        )
                        ICloudCalDavClient.putIcsEventCopy(
                            credential,
                            iCloudEvent.icsFileName,
                            iCloudEvent.toIcsFileContent()
                        ).getOrNull()
                    }
                    3 -> {
                        ICloudCalDavClient.deleteIcsEvent(
                            credential,
                            iCloudEvent.icsFileName
                        ).getOrNull()
                    }
                    else -> null
                }
            } catch (e: Exception) {
                AppLogger.log("CalDavHelper", "checkEventUpload", "uploadStatus $e")
                DataReportUtils.reportException(e)
                null
            }
            withContext(Dispatchers.Main) {
                var result = false
                try {
                    // A response without an Etag header stores an empty etag.
                    val etag = response?.headers?.get("Etag") ?: ""
                    AppLogger.log(
                        "CalDavHelper",
                        "checkEventUpload",
                        "${iCloudEvent.sortOrder} response $response"
                    )
                    if (iCloudEvent.sortOrder == 1) {
                        // 201 Create, 204 Update existed
                        if (response != null && (response.code == 201 || response.code == 204)) {
                            iCloudEvent.etag = etag
                            ICloudManager.dbHelper.updateEvent(iCloudEvent)
                            result = true
                        }
                    } else if (iCloudEvent.sortOrder == 2) {
                        if (response != null && (response.code == 201 || response.code == 204)) {
                            iCloudEvent.etag = etag
                            ICloudManager.dbHelper.updateEvent(iCloudEvent)
                            result = true
                        }
                    } else if (iCloudEvent.sortOrder == 3) {
                        // A 404 on delete means the event is already gone on the server, so the
                        // local row is removed and the result counts as a success.
                        if (response != null && (response.code == 204 || response.code == 404)) {
                            ICloudManager.dbHelper.deleteEvent(iCloudEvent)
                            result = true
                        }
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                } finally {
                    val baseResult = BaseResult(result)
                    uploadListener?.onSyncResult(baseResult, uploadName)
                    uploadingNames.remove(uploadName)
                    baseResult.complete()
                }
            }
        }
    }

    @Synchronized
    fun findAccount(userName: String?): ICloudAccount? {
        return accounts.firstOrNull { userName == it.userName }
    }

    fun getAccountQueue(account: ICloudAccount): SyncLock {
        // There is one SyncLock per userName, created on first use and reused by every later call.
        var queue = accountQueues[account.userName]
        if (queue == null) {
            queue = SyncLock("icloud_read:${account.userName}")
            accountQueues[account.userName] = queue
        }
        return queue
    }

    fun getAccountExecutor(account: ICloudAccount): ExecutorService {
        var executor = accountExecutors[account.userName]
        if (executor == null) {
            // Pools are numbered by how many exist, so the first account gets "pool-icloud-sync1"
            // and the second "pool-icloud-sync2".
            executor = ThreadPoolUtils.obtainPool("pool-icloud-sync${accountExecutors.size + 1}")
            accountExecutors[account.userName] = executor
        }
        return executor
    }

    fun hasAccount(iCloudAccount: ICloudAccount): Boolean {
        val existAccount = findAccount(iCloudAccount.userName)
        return existAccount != null
    }

    fun loadCalendarsFull(
        iCloudAccount: ICloudAccount,
        calendarSkeletonList: ArrayList<CalendarSkeleton>,
        listener: SyncCallback? = null,
        progressListener: ProgressListener? = null
    ) {
        // This flag is shared with loadCalendarsSkeleton. A call made while either load runs
        // returns without notifying its listener. The flag is cleared on Main after the listener
        // is called.
        if (loadInProgress) {
            return
        }
        loadInProgress = true

        listener?.onSyncStart("icloud_full")
        val userName = iCloudAccount.userName
        val password = iCloudAccount.password
        DataReportUtils.reportEvent("calendars_icloud_loadfile_start")

        progressListener?.onProgress(0, calendarSkeletonList.size)

        val executor = getAccountExecutor(iCloudAccount).asCoroutineDispatcher()
        val coroutineScope = CoroutineScope(executor)
        coroutineScope.launch {
            var icsCalendarList: List<IcsCalendarInfo>? = null
            var exception: Throwable? = null
            try {
                val credential = Credentials.basic(userName, password)
                // The fetches run concurrently on the cache pool but are awaited in order, so the
                // results keep the skeleton order. If any fetch fails, the list is never set and
                // the whole load reports failure.
                val loadTasks = calendarSkeletonList.map { item ->
                    async(ThreadPoolUtils.getCachePool().asCoroutineDispatcher()) {
                        ICloudCalDavClient.fetchIcsCalendarInfo(credential, item)
                    }
                }

                val list = ArrayList<IcsCalendarInfo>()
                loadTasks.forEachIndexed { index, it ->
                    val result = it.await()
                    // Here progress uses the 0-based index. For 3 calendars it reports 0/3, 0/3,
                    // 1/3, 2/3.
                    progressListener?.onProgress(index, loadTasks.size)
                    list.add(result)
                }
                icsCalendarList = list
            } catch (e: Throwable) {
                exception = e
            }
            // An empty result counts as a failure too, with the reason "empty".
            val syncResult = if (!icsCalendarList.isNullOrEmpty()) {
                DataReportUtils.reportEvent("calendars_icloud_loadfile_success")
                ICloudResult(true, iCloudAccount, "", icsCalendarList)
            } else {
                val failReason = exception?.let {
                    DataReportUtils.getFailReason(
                        "icloud_full",
                        it
                    )
                } ?: "empty"
                DataReportUtils.reportEventWithParam("calendars_icloud_loadfile_fail", "failreason", failReason)
                ICloudResult(false, iCloudAccount, failReason)
            }

            withContext(Dispatchers.Main) {
                listener?.onSyncResult(syncResult)
                loadInProgress = false
                AppLogger.log("ICloudManager", "loadCalendarsFull", "load icloud done")
            }
        }
    }

    fun loadCalendarsSkeleton(iCloudAccount: ICloudAccount, listener: SyncCallback? = null) {
        if (!NetworkMonitor.isNetworkAvailable()) {
            listener?.onSyncResult(ICloudResult(false, iCloudAccount, "network error"))
            return
        }
        if (loadInProgress) {
            return
        }
        loadInProgress = true

        listener?.onSyncStart()
        val userName = iCloudAccount.userName
        val credential = iCloudAccount.toBaseCredentials()
        val name = "icloud_skeleton"

        val executor = getAccountExecutor(iCloudAccount).asCoroutineDispatcher()
        // The coroutine starts on Main so the listener and the flag reset happen there. Only the
        // discovery runs on the account executor.
        val loadScope = CoroutineScope(Dispatchers.Main)
        loadScope.launch {
            val stringBuilder = StringBuilder()
            val syncResult = withContext(executor) {
                val result = runCatching {
                    ICloudCalDavClient.discoverCalendars(userName, credential, stringBuilder)
                }
                val icsCalendarResult = result.getOrNull()
                val response = icsCalendarResult?.first
                val icsCalendarList = icsCalendarResult?.second
                // A null or empty calendar list is a failure. With no exception, the reason falls
                // back to the HTTP status, e.g. "response 401 Unauthorized", followed by the
                // diagnostics collected in stringBuilder.
                if ((icsCalendarList?.size ?: 0) > 0) {
                    ICloudResult(true, iCloudAccount, "", entries = icsCalendarList?.let { ArrayList(it) })
                } else {
                    val failReason = result.exceptionOrNull()?.let {
                        DataReportUtils.getFailReason(
                            name,
                            it
                        )
                    } ?: "response ${response?.code} ${response?.message}"
                    val finalReason = failReason + stringBuilder
                    ICloudResult(false, iCloudAccount, finalReason).apply {
                        this.response = response
                    }
                }
            }

            listener?.onSyncResult(syncResult)
            loadInProgress = false
            AppLogger.log("ICloudManager", "loadCalendarsSkeleton", "load icloud done")
        }
    }

    @Synchronized
    fun readICloudAccountList(): ArrayList<ICloudAccount>? {
        val listStr = SharedPrefUtils.readString("icloud_accounts")
        var list: ArrayList<ICloudAccount>? = null
        // Blank or unparsable JSON yields null, and the exception is dropped. The accounts
        // initializer then falls back to an empty list.
        if (!StringUtils.isBlank(listStr)) {
            try {
                list = Gson().fromJson<ArrayList<ICloudAccount>>(
                    listStr,
                    object : TypeToken<ArrayList<ICloudAccount>?>() {}.type
                )
            } catch (_: Exception) {
            }
        }
        return list
    }

    @Synchronized
    fun removeAccount(userName: String?) {
        findAccount(userName)?.let {
            accounts.remove(it)
            try {
                SharedPrefUtils.putString("icloud_accounts", Gson().toJson(accounts))
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    fun saveICloudCalendars(
        account: ICloudAccount,
        syncResult: ICloudResult,
        checkedMap: HashMap<String, Boolean>? = null
    ) {
        AppLogger.log("ICloudManager", "syncAccount", "saveICloudCalendars")
        if (syncResult.isSuccess()) {
            val calendarList = ArrayList<ICloudCalendar>()
            val eventList = ArrayList<ICloudEvent>()
            syncResult.items?.filterIsInstance<IcsCalendarInfo>()?.forEach { info ->
                val calendar = ICloudCalendar(account.userName, info.icsUrl, info.displayName)
                // With no map, every calendar is checked. With a map, only URLs mapped to true are
                // checked, and URLs missing from it are unchecked.
                calendar.checked = checkedMap == null || checkedMap[calendar.icsUrl] == true
                calendar.hexColor = info.calendarColor.toArgbHexColor()
                calendar.setCalendarOrder(info.calendarOrder)
                calendar.setCalendarCTag(info.ctag)
                calendarList.add(calendar)
                info.icsEventInfoList.forEach { eventInfo ->
                    val iCloudEvent = ICloudEvent(
                        account.userName,
                        info.icsUrl,
                        eventInfo.uid,
                        if (eventInfo.noChange) "" else eventInfo.toJson(),
                        eventInfo.eTag ?: ""
                    )
                    eventList.add(iCloudEvent)
                }
            }

            ICloudManager.dbHelper.saveCalendarsAndEvents(account, calendarList, eventList)
        }
    }

    fun syncAllAccounts(forceSync: Boolean, hourlySync: Boolean) {
        accounts.forEach { account ->
            if (account.userName.isNotBlank()) {
                val lastSync = SharedPrefUtils.getICloudSyncTime(account.userName)
                val currentTime = System.currentTimeMillis()
                if (forceSync) {
                    syncICloudAccount(account)
                } else if (hourlySync) {
                    // More than one hour (3,600,000 ms) must have passed. abs() also treats a
                    // clock set backwards by over an hour as elapsed.
                    if (abs(currentTime - lastSync) > DateUtils.HOUR_IN_MILLIS) {
                        syncICloudAccount(account)
                    }
                } else {
                    // A lastSync of 0 means the account was never synced. Otherwise more than a
                    // day (86,400,000 ms) must have passed.
                    if (lastSync == 0L || abs(currentTime - lastSync) > DateUtils.DAY_IN_MILLIS) {
                        syncICloudAccount(account)
                    }
                }
            }
        }
    }

    fun syncICloudAccount(
        iCloudAccount: ICloudAccount,
        listener: SyncCallback? = null,
        progressListener: ProgressListener? = null
    ) {
        if (!NetworkMonitor.isNetworkAvailable()) {
            // The queue is finished with a failure so listeners already waiting get a result. The
            // listener passed to this call is not registered on these early-return paths.
            getAccountQueue(iCloudAccount).finish(ICloudResult(false, iCloudAccount, "network error"))
            return
        }
        if (!hasAccount(iCloudAccount)) {
            getAccountQueue(iCloudAccount).finish(
                ICloudResult(
                    false,
                    iCloudAccount,
                    "Account is not add"
                )
            )
            return
        }

        // The listener is registered before the running check. A caller that joins a sync already
        // in progress still gets that sync's result.
        getAccountQueue(iCloudAccount).addListener(listener)
        val userName = iCloudAccount.userName
        val password = iCloudAccount.password

        if (getAccountQueue(iCloudAccount).isRunning()) {
            return
        }
        getAccountQueue(iCloudAccount).start()
        DataReportUtils.reportEvent("sync_icloud_start")

        val executor = getAccountExecutor(iCloudAccount).asCoroutineDispatcher()

        // The map goes from ics file name to (uid, etag) and is built from stored events before
        // the network work starts. Each calendar fetch compares against it.
        val eTagMap = HashMap<String, Pair<String, String>>()
        val allEvents = ICloudManager.dbHelper.queryEvents(true)
        for (event in allEvents) {
            eTagMap[event.icsFileName] =
                Pair(event.uid, event.etag)
        }
        val defSkeletonList = arrayListOf<CalendarSkeleton>()
        val calendarList = ICloudManager.dbHelper.queryCalendars()
        for (calendar in calendarList) {
            val calendarPros = calendar.calendarProperties
            val calendarOrder = calendarPros?.calenderOrder ?: ""
            val calendarCTag = calendarPros?.ctag ?: ""
            defSkeletonList.add(
                CalendarSkeleton(
                    calendar.displayName,
                    calendar.icsUrl,
                    calendar.groupColorHex,
                    calendarOrder, calendarCTag,
                    calendar.resourceType,
                    calendar.resourceHref,
                    calendar.resourceLastCheck
                )
            )
        }

        val stringBuilder = StringBuilder()
        val coroutineScope = CoroutineScope(executor)
        coroutineScope.launch {
            var exception: Throwable? = null
            var icsCalendarList: List<IcsCalendarInfo>? = null
            try {
                val credential = Credentials.basic(userName, password)
                val result = ICloudCalDavClient.discoverCalendars(userName, credential, stringBuilder)

                val serverCalendarList = result.second
                // Fall back to the locally stored calendars when discovery returns none
                val skeletonList =
                    if (serverCalendarList.isEmpty()) defSkeletonList else serverCalendarList
                val loadTasks = skeletonList.map { item ->
                    async(ThreadPoolUtils.getCachePool().asCoroutineDispatcher()) {
                        ICloudCalDavClient.fetchIcsCalendarInfo(credential, item, eTagMap)
                    }
                }

                progressListener?.onProgress(0, loadTasks.size)
                val list = mutableListOf<IcsCalendarInfo>()
                loadTasks.forEachIndexed { index, it ->
                    val calendar = it.await()
                    // Progress is reported after each await as a count of calendars done. For 3
                    // calendars it reports 0/3, then 1/3, 2/3, 3/3.
                    progressListener?.onProgress(index + 1, loadTasks.size)
                    list.add(calendar)
                }
                icsCalendarList = list
            } catch (e: Throwable) {
                exception = e
            }
            val syncResult = if (!icsCalendarList.isNullOrEmpty()) {
                DataReportUtils.reportEvent("sync_icloud_success")
                ICloudResult(true, iCloudAccount, "", icsCalendarList)
            } else {
                val failReason = exception?.let {
                    DataReportUtils.getFailReason(
                        "icloud_sync",
                        it
                    )
                } ?: "empty"
                val finalReason = failReason + stringBuilder
                DataReportUtils.reportEventWithParam("sync_icloud_fail", "failreason", finalReason)
                ICloudResult(false, iCloudAccount, finalReason)
            }

            withContext(Dispatchers.Main) {
                // The data is saved and the sync time stamped only on success, so a failed sync is
                // retried by the next syncAllAccounts. The queue is finished after the save, so
                // listeners see stored data.
                if (syncResult.isSuccess()) {
                    saveICloudCalendars(iCloudAccount, syncResult)
                    SharedPrefUtils.setICloudSyncTime(iCloudAccount.userName, System.currentTimeMillis())
                }
                getAccountQueue(iCloudAccount).finish(syncResult)
                AppLogger.log("ICloudManager", "syncAccount", "sync iCloud done")
            }
        }
    }
}
