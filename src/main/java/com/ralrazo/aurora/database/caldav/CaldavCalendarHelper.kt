package com.ralrazo.aurora.database.caldav

import android.text.format.DateUtils
import com.ralrazo.aurora.database.caldavbase.IcsCalendarInfo
import caldav.CalDavHelper
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryAnalytics
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryEndpointNormalizer
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryOutcome
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryParser
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryResolver
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryResultMapper
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryTrace
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryTransport
import com.ralrazo.aurora.database.caldav.discovery.CaldavDiscoveryNormalizeResult
import com.ralrazo.aurora.database.caldav.discovery.CaldavUrlCandidates
import com.ralrazo.aurora.database.caldav.discovery.CaldavUrlUtils
import com.ralrazo.aurora.database.caldav.discovery.DiscoveryLog
import com.ralrazo.aurora.database.caldav.discovery.ExactHostMappings
import com.ralrazo.aurora.database.caldav.discovery.RedirectOriginPolicy
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.SyncCallback
import db.SyncLock
import db.ProgressListener
import intent.AppLogger
import intent.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.caldav.ical.CaldavResult
import app.calendar.model.BaseResult
import java.util.concurrent.ExecutorService

/**
 * Singleton holding the CalDAV account list and per-account sync state. The account list is read
 * once from shared preferences when the object is first used. Read locks and executors are keyed
 * by accountId, and both maps only ever grow.
 */
object CaldavCalendarHelper {
    private var listener: SyncCallback?= null
    private var fallbackListener: SyncCallback?= null
    private var loading = false
    private val accounts: ArrayList<CaldavAccount>
    private val readLocks = HashMap<String, SyncLock>()
    private val executors = HashMap<String, ExecutorService>()
    private val uploadingKeys = HashSet<String>()

    init {
        accounts = readAccountList() ?: ArrayList()
    }

    fun setLoading(isload:Boolean) {
        loading = isload
    }

    @Synchronized
    fun addAccount(
        userName: String,
        password: String,
        serverUrl: String): CaldavAccount? {
        // CaldavAccount equality decides whether the account is a duplicate. An existing equal
        // account is not replaced, and the new instance is returned even though it is not the
        // stored one.
        val account = CaldavAccount(userName, password, serverUrl)
        if (!accounts.contains(account)) {
            accounts.add(account)
            try {
                SharedPrefUtils.putString("caldav_accounts", Gson().toJson(accounts))
            } catch (e: Exception) {
                DataReportUtils.logError(e)
                // The in-memory list is rolled back only when serialization or the write throws,
                // so memory and storage stay in step.
                accounts.remove(account)
            } finally {
                // The password is set again after serialization, so the returned object carries
                // the plain password whatever serialization did to the field. The read lock is
                // released in every case, including for a rejected account.
                account.password = password
                getReadLock(account).setDefaultListener(fallbackListener)
            }
        }
        return account
    }

    private fun trimSlashes(url: String): String {
        return url.trim('/')
    }

    private fun isSameServerUrl(left: String, right: String): Boolean {
        return trimSlashes(left) == trimSlashes(right)
    }

    /**
     * Uploads a local create, edit or delete of the event. A second call for the same event
     * is ignored while the first upload is still running.
     */
    fun uploadEvent(caldavEvent: CaldavEvent, caldavAccount: CaldavAccount) {
        val taskTag = "upload_${caldavEvent.userName}-${caldavEvent.uid}"
        // The check and the add are not atomic and uploadingKeys is a plain HashSet, so concurrent
        // callers can both pass this check. The key combines userName and uid, so the same uid
        // under two users uploads independently.
        if (uploadingKeys.contains(taskTag)) return
        uploadingKeys.add(taskTag)
        CoroutineScope(Dispatchers.IO).launch {
            listener?.onSyncStart(taskTag)
            val credential = caldavAccount.toBaseCredentials()
            // The network call runs on the shared cache pool, not on the per-account executor, so
            // uploads do not queue behind a running sync of the same account.
            val resultVal = withContext(ThreadPoolManager.cachePool.asCoroutineDispatcher()) {
                try {
                    // syncStatus 1 and 2 both PUT the ICS body through different client calls, and
                    // 3 deletes the event. Any other status sends nothing and falls through to
                    // result = false below.
                    when (caldavEvent.syncStatus) {
                        1 -> {
                            CaldavClient.putIcsEvent(
                                credential,
                                caldavEvent.resolvedEventUrl,
                                caldavEvent.toIcsFileContent()
                            )
                        }
                        2 -> {
                            CaldavClient.putIcsEventRequest(
                                credential,
                                caldavEvent.resolvedEventUrl,
                                caldavEvent.toIcsFileContent()
                            )
                        }
                        3 -> {
                            CaldavClient.deleteEvent(
                                credential,
                                caldavEvent.resolvedEventUrl
                            )
                        }
                        else -> null
                    }
                } catch (e: Exception) {
                    DataReportUtils.logError(e)
                    null
                }
            }

            var result = true
            try {
                val response = resultVal?.getOrNull()
                // A missing response or a missing header leaves eTag as an empty string, and that
                // empty value is what gets stored on success.
                val eTag = response?.headers?.get("Etag") ?: ""
                when (caldavEvent.syncStatus) {
                    1,
                    2 -> {
                        val code = response?.code ?: 0
                        // Only 201 and 204 count as success for a PUT. A 200 reply therefore
                        // reports failure and the local event is not updated.
                        if (code == 201 || code == 204) {
                            caldavEvent.etag = eTag
                            CaldavManager.updateEvent(caldavEvent)
                        } else {
                            result = false
                        }
                    }
                    3 -> {
                        val code = response?.code ?: 0
                        // A 404 on delete is treated as success because the resource is already
                        // gone on the server, so the local copy is removed as well.
                        if (code == 204 || code == 404) {
                            CaldavManager.removeEvent(caldavEvent)
                        } else {
                            result = false
                        }
                    }
                    else -> result = false
                }
            } catch (e: Exception) {
                result = false
                DataReportUtils.logError(e)
            } catch (e: Throwable) {
                result = false
                throw e
            } finally {
                // The finally block is the only place the key is removed. Without it, a thrown
                // error would block every later upload of this event until the process restarts.
                BaseResult(result).let {
                    listener?.onSyncResult(it,taskTag)
                    uploadingKeys.remove(taskTag)
                    it.complete()
                }
            }
        }
    }

    fun syncAllAccounts(force: Boolean) {
        for (account in accounts) {
            val accountId = account.accountId
            // Accounts with a blank id are skipped, because locks, executors and sync times are
            // all keyed by this id.
            if (accountId.isBlank()) continue
            val lastSyncTime = SharedPrefUtils.getLastSyncTime(accountId)
            val currentTime = System.currentTimeMillis()
            // abs() also treats a stored time in the future, for example
            // after a clock change, as timed out once it is more than a day away.
            val isTimeout = Math.abs(currentTime - lastSyncTime) > DateUtils.DAY_IN_MILLIS
            // A stored time of 0 means the account has never synced.
            if (force || lastSyncTime == 0L || isTimeout) {
                syncAccount(account)
            }
        }
    }

    private fun discoverEndpoint(account: CaldavAccount): CaldavDiscoveryOutcome {
        // A normalization failure returns at once with a single trace entry, and no network
        // request is made.
        val normalizedEndpoint = when (val result = CaldavDiscoveryEndpointNormalizer.normalizeEndpoint(account.newServerUrl)) {
            is CaldavDiscoveryNormalizeResult.Error -> return CaldavDiscoveryOutcome.Failure(
                result.error,
                listOf(CaldavDiscoveryTrace(result.error.stage, errorType = result.error.type))
            )
            is CaldavDiscoveryNormalizeResult.Success -> result.endpoint
        }
        val hostMappings = ExactHostMappings()
        // Redirects are limited to the origins that the host mappings resolve for the normalized
        // endpoint.
        val redirectPolicy = RedirectOriginPolicy(hostMappings.resolveOrigins(normalizedEndpoint))
        val resolver = CaldavDiscoveryResolver(
            transport = CaldavDiscoveryTransport(
                CalDavHelper.getInstance().client,
                redirectPolicy
            ),
            parser = CaldavDiscoveryParser(),
            candidateFactory = CaldavUrlCandidates(),
            providerRegistry = hostMappings
        )
        return resolver.discover(normalizedEndpoint, account.toBaseCredentials())
    }

    @Synchronized
    fun findAccountForCalendar(calendar: CaldavCalendar?): CaldavAccount? {
        return calendar?.accountId?.let(::findAccountById)
    }

    @Synchronized
    fun findAccountForEvent(event: CaldavEvent?): CaldavAccount? {
        return findAccountForCalendar(event?.getCalendar())
    }

    @Synchronized
    private fun readAccountList(): ArrayList<CaldavAccount>? {
        var list: ArrayList<CaldavAccount>? = null
        val json = SharedPrefUtils.getString("caldav_accounts")
        // A missing or blank preference yields null. Malformed JSON is swallowed and also yields
        // null, which init turns into an empty list.
        if (!StringUtils.isEmpty(json)) {
            try {
                val type = object : TypeToken<ArrayList<CaldavAccount>>() {}.type
                list = Gson().fromJson<ArrayList<CaldavAccount>>(json, type)
            } catch (_: Exception) {
            }
        }
        return list
    }

    /**
     * The lookup and insert are synchronized, so syncs of several accounts started at once share
     * one lock per account.
     */
    @Synchronized
    fun getReadLock(account: CaldavAccount): SyncLock {
        var lock = readLocks[account.accountId]
        if (lock == null) {
            lock = SyncLock("caldav_read:${account.accountId}")
            readLocks[account.accountId] = lock
        }
        return lock
    }

    fun hasAccount(caldavAccount: CaldavAccount): Boolean {
        return findAccountById(caldavAccount.accountId) != null
    }

    fun findAccountById(accountId: String): CaldavAccount? {
        for (account in accounts) {
            if (accountId == account.accountId)
                return account
        }
        return null
    }

    /** Discovers the account's calendars without loading their events. */
    fun loadCalendarsSkeleton(
        caldavAccount: CaldavAccount,
        callback: SyncCallback?,
    ) {
        // A single loading flag is shared by skeleton and full loads across all accounts. While
        // any load runs, the next call returns without calling back at all.
        if (loading) return
        loading = true
        callback?.onSyncStart()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // Discovery runs on the per-account executor, so it is serialized with syncs of the
            // same account.
            val result = withContext(getExecutor(caldavAccount).asCoroutineDispatcher()) {
                runDiscovery(caldavAccount)
            }
            // The sign-in screen shows its dialogs from the callback, so it runs on Main.
            withContext(Dispatchers.Main) { callback?.onSyncResult(result) }
            setLoading(false)
            AppLogger.log("CaldavManager", "loadCalendarsSkeleton", "load caldav done")
        }
    }

    /** Loads the events of the given calendars. */
    fun loadCalendarsFull(
        caldavAccount: CaldavAccount,
        calendarSkeletonList: ArrayList<CalendarSkeleton>,
        callback: SyncCallback?,
        progressListener: ProgressListener?,
    ) {
        if (loading) return
        loading = true
        callback?.onSyncStart("caldav_full")
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            DiscoveryLog.logMessage("full_sync_start selected_calendar_count=${calendarSkeletonList.size}")
            DataReportUtils.logEvent("calendars_caldav_aconfig_sync")
            progressListener?.onProgress(0, calendarSkeletonList.size)
            val result = withContext(getExecutor(caldavAccount).asCoroutineDispatcher()) {
                var fetchThrowable: Throwable? = null
                val calendarList = runCatching {
                    val credentials = caldavAccount.toBaseCredentials()
                    val deferred = calendarSkeletonList.map { calendar ->
                        async(ThreadPoolManager.cachePool.asCoroutineDispatcher()) {
                            try {
                                CaldavClient.fetchCalendar(credentials, calendar)
                            } catch (e: Exception) {
                                // Only the last failing calendar's exception is kept, because
                                // parallel tasks overwrite each other. Any single failure makes
                                // the whole load fail, even when other calendars succeeded.
                                fetchThrowable = e
                                null
                            }
                        }
                    }
                    val infoList = deferred.mapIndexedNotNull { index, item ->
                        val calendarInfo = item.await()
                        // The index is zero-based, so the final report here is size-1 of size,
                        // unlike syncAccount, which reports index+1.
                        progressListener?.onProgress(index, deferred.size)
                        calendarInfo
                    }
                    val eventResourceCount = infoList.sumOf { it.icsEventInfoList.size }
                    val vEventCount = infoList.sumOf { info ->
                        info.icsEventInfoList.sumOf { event ->
                            event.stringList.count { it.startsWith("BEGIN:VEVENT", ignoreCase = true) }
                        }
                    }
                    DiscoveryLog.logMessage(
                        "full_sync_result calendar_count=${infoList.size} event_resource_count=$eventResourceCount vevent_count=$vEventCount"
                    )
                    infoList
                }
                val list = calendarList.getOrNull()
                // An empty result counts as failure even when no exception was thrown. The reason
                // then reads "empty -- ".
                if (list.isNullOrEmpty() || fetchThrowable != null) {
                    val cause = fetchThrowable?.let {
                        DataReportUtils.describeError("caldav_sync_item", it)
                    }.orEmpty()
                    val causeMessage = calendarList.exceptionOrNull()?.let {
                        DataReportUtils.describeError("caldav_sync", it)
                    } ?: cause.ifBlank { "empty" }
                    val reason = "$causeMessage -- $cause"
                    DataReportUtils.logEventWithParam("calendars_caldav_aconfig_fail", "failreason", reason)
                    CaldavResult(false, caldavAccount, causeMessage)
                } else {
                    DataReportUtils.logEvent("calendars_caldav_aconfig_success")
                    CaldavResult(true, caldavAccount, "", list)
                }
            }
            withContext(Dispatchers.Main) { callback?.onSyncResult(result) }
            setLoading(false)
            AppLogger.log("CaldavManager", "loadCalendarsFull", "load caldav done")
        }
    }

    /**
     * Syncs the account's calendars and events in the background. Cached calendars are used
     * when discovery finds none.
     */
    fun syncAccount(
        caldavAccount: CaldavAccount,
        callback: SyncCallback? = null,
        progressListener: ProgressListener? = null
    ) {
        // The early exits complete the lock without acquiring it, so any waiting callback still
        // gets a failure result.
        if (!NetworkMonitor.isNetworkAvailable()) {
            getReadLock(caldavAccount).finish(CaldavResult(false, caldavAccount, "network error"))
            return
        }
        if (!hasAccount(caldavAccount)) {
            getReadLock(caldavAccount).finish(CaldavResult(false, caldavAccount, "Account is not add"))
            return
        }
        // The callback is attached before the busy check inside the coroutine. A call made while a
        // sync is running therefore replaces the callback and receives the running sync's result.
        getReadLock(caldavAccount).addListener(callback)
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val readLock = getReadLock(caldavAccount)
            if (readLock.isRunning()) return@launch
            readLock.start()
            try {

            DataReportUtils.logEvent("sync_caldav_start")
            val executorDispatcher = getExecutor(caldavAccount).asCoroutineDispatcher()
            val cachedCalendars = CaldavManager.getCalendars()
                .filter { it.accountId == caldavAccount.accountId }
            val cachedEvents = CaldavManager.getEvents(true)
                .filter { it.userName == caldavAccount.userName &&
                        cachedCalendars.any { c -> c.icsUrl == it.calendarId } }
            val cacheMap = HashMap<String, Pair<String, String>>()
            cachedEvents.forEach { event ->
                cacheMap[event.resolvedEventUrl] = Pair(event.uid, event.etag)
            }
            val cachedCalendarList = ArrayList<CalendarSkeleton>()
            cachedCalendars.forEach { c ->
                val calOrder = c.calendarProperties?.calenderOrder ?: ""
                val ctag = c.calendarProperties?.ctag ?: ""
                cachedCalendarList += CalendarSkeleton(
                    c.displayName, c.icsUrl, c.groupColorHex ?: "", calOrder, ctag,
                    c.resourceType, c.resourceHref, c.resourceLastCheck, c.isEditable
                )
            }
            val syncResult = withContext(executorDispatcher) {
                val discoveryResult = runDiscovery(caldavAccount)
                // An empty or failed discovery falls back to the cached skeletons. A sync can
                // therefore still refresh events when discovery is down.
                val discoveredCalendars = discoveryResult.extraItems?.filterIsInstance<CalendarSkeleton>()?.takeIf { it.isNotEmpty() }
                    ?: cachedCalendarList
                val calendars = mergeSkeletonLists(discoveredCalendars, cachedCalendarList)
                if (calendars.isEmpty()) {
                    DataReportUtils.logEventWithParam(
                        "sync_caldav_fail",
                        "failreason",
                        discoveryResult.serverTag ?: "v2_discovery_failed"
                    )
                    return@withContext discoveryResult
                }
                // Even a successful discovery with an empty list uses cached skeletons, yet it is
                // not marked as usedCache because the decision rests only on
                // discoveryResult.success.
                val usedCache = !discoveryResult.success
                var fetchThrowable: Throwable? = null
                val calendarList = runCatching {
                    val deferred = calendars.map { calendar ->
                        async(ThreadPoolManager.cachePool.asCoroutineDispatcher()) {
                            try {
                                CaldavClient.fetchCalendar(caldavAccount.toBaseCredentials(), calendar, cacheMap)
                            } catch (e: Exception) {
                                fetchThrowable = e
                                null
                            }
                        }
                    }
                    progressListener?.onProgress(0, deferred.size)
                    deferred.mapIndexedNotNull { index, item ->
                        val calendarInfo = item.await()
                        // The progress count here is one-based: it runs from 0 of n up to n of n.
                        progressListener?.onProgress(index + 1, deferred.size)
                        calendarInfo
                    }
                }
                val list = calendarList.getOrNull()
                val result = if (list.isNullOrEmpty() || fetchThrowable != null) {
                    val cause = fetchThrowable?.let {
                        DataReportUtils.describeError("caldav_sync_item", it)
                    }.orEmpty()
                    val causeMessage = calendarList.exceptionOrNull()?.let {
                        DataReportUtils.describeError("caldav_sync", it)
                    } ?: cause.ifBlank { "empty" }
                    val reason = "$causeMessage -- $cause"
                    DataReportUtils.logEventWithParam("sync_caldav_fail", "failreason", reason)
                    try {
                        DataReportUtils.logError(RuntimeException("caldav sync error: $reason"))
                    } catch (_: Exception) {
                    }
                    CaldavResult(false, caldavAccount, causeMessage)
                } else {
                    DataReportUtils.logEvent("sync_caldav_success")
                    CaldavResult(true, caldavAccount, "", list)
                }
                result.version = if (usedCache) "cached_skeleton" else discoveryResult.version
                result.serverTag = discoveryResult.serverTag
                result.statusCode = discoveryResult.statusCode
                result
            }
            // The sync time is stored only on success, so a failed sync is retried on the next
            // syncAllAccounts call whatever its age.
            if (syncResult.success) {
                saveCalendars(caldavAccount, syncResult)
                SharedPrefUtils.setLastSyncTime(
                    caldavAccount.accountId,
                    System.currentTimeMillis()
                )
            }
            readLock.finish(syncResult)
            } catch (e: Exception) {
                DataReportUtils.logError(e)
                readLock.finish(CaldavResult(false, caldavAccount, DataReportUtils.describeError("caldav_sync", e)))
            }
            AppLogger.log("CaldavManager", "syncAccount", "sync caldav done")
        }
    }

    private fun runDiscovery(caldavAccount: CaldavAccount): CaldavResult {
        DiscoveryLog.logMessage(
            "discovery_start endpoint=${DiscoveryLog.describeUrlString(caldavAccount.newServerUrl)}"
        )
        CaldavDiscoveryAnalytics.logStart()
        val outcome = discoverEndpoint(caldavAccount)
        CaldavDiscoveryAnalytics.logResult(outcome)
        val verifiedResult = CaldavDiscoveryResultMapper()
            .toDiscoveryResult(outcome, caldavAccount)

        // Only a permanent Failure takes the legacy path. A success or a transient failure returns
        // the mapped result directly.
        if (outcome !is CaldavDiscoveryOutcome.Failure ||
            !CaldavUrlUtils.isPermanentError(outcome.error.type)
        ) {
            return verifiedResult
        }

        // Permanent discovery errors fall back to the legacy calendar listing.
        val fallbackResult = runCatching {
            val pair = CaldavClient.discoverCalendars(caldavAccount, StringBuilder())
            val directResponse = pair.first
            val data = pair.second
            // A legacy listing with no calendars is reported as failure, using the original
            // discovery error message.
            val result = if (data.isNullOrEmpty()) {
                CaldavResult(false, caldavAccount, outcome.error.userMessage.name)
            } else {
                CaldavResult(true, caldavAccount, "", extraItems = ArrayList(data))
            }
            result.apply {
                version = "legacy_fallback"
                serverTag = outcome.error.type.name
                statusCode = directResponse?.code ?: outcome.error.httpStatus
                response = directResponse
            }
        }.getOrElse {
            CaldavResult(false, caldavAccount, outcome.error.userMessage.name).apply {
                version = "legacy_fallback"
                serverTag = outcome.error.type.name
                statusCode = outcome.error.httpStatus
            }
        }
        CaldavDiscoveryAnalytics.logLegacyFallback(
            outcome.error.type.name,
            fallbackResult.success,
            fallbackResult.extraItems?.size ?: 0,
            fallbackResult.statusCode,
        )
        return fallbackResult
    }

    @Synchronized
    fun getExecutor(account: CaldavAccount): ExecutorService {
        var executor = executors[account.accountId]
        if (executor == null) {
            // The pool name number comes from the map size at creation time, which makes it unique
            // only while no entries are removed.
            executor = ThreadPoolManager.obtainPool("pool-caldav-sync${executors.size + 1}")
            executors[account.accountId] = executor
        }
        return executor
    }

    /**
     * Merges discovered skeletons with cached ones that match either the slash-normalized URL or
     * the resource href. Missing resource fields are taken from the cached skeleton; the cached
     * last check time is kept only for subscribed resources with the same href.
     */
    private fun mergeSkeletonLists(
        discoveredCalendars: List<CalendarSkeleton>,
        cachedCalendars: List<CalendarSkeleton>
    ): ArrayList<CalendarSkeleton> {
        // When either list is empty there is nothing to match against, so a copy of the discovered
        // list is returned unchanged.
        if (discoveredCalendars.isEmpty() || cachedCalendars.isEmpty()) return ArrayList(discoveredCalendars)
        return discoveredCalendars
            .map { discoveredCalendar ->
                val cachedCalendar = cachedCalendars.firstOrNull { cachedCalendar ->
                    isSameServerUrl(
                        cachedCalendar.downloadUrl,
                        discoveredCalendar.downloadUrl
                    ) ||
                        (!cachedCalendar.resourceHref.isNullOrBlank() &&
                            cachedCalendar.resourceHref == discoveredCalendar.resourceHref)
                }
                if (cachedCalendar == null) {
                    discoveredCalendar
                } else {
                    val resourceType = discoveredCalendar.resourceType
                        ?: cachedCalendar.resourceType
                    val resourceHref = discoveredCalendar.resourceHref
                        ?: cachedCalendar.resourceHref
                    // A discovered href takes precedence, so the cached last-check time survives
                    // only for subscribed resources whose source href stayed the same.
                    val sourceIdentityMatches =
                        resourceType?.contains("subscribed") == true && !resourceHref.isNullOrBlank()
                    CalendarSkeleton(
                        discoveredCalendar.displayName,
                        discoveredCalendar.downloadUrl,
                        discoveredCalendar.calendarColor,
                        discoveredCalendar.calendarOrder,
                        discoveredCalendar.ctag,
                        resourceType,
                        resourceHref,
                        if (sourceIdentityMatches &&
                            resourceHref == cachedCalendar.resourceHref
                        ) cachedCalendar.resourceLastCheck
                        else discoveredCalendar.resourceLastCheck,
                        discoveredCalendar.isEditable
                    )
                }
            }
            .let(::ArrayList)
    }

    @Synchronized
    fun removeAccount(userName: String?, caldavServerUrl: String) {
        // The id is built by plain string concatenation, so a null userName produces "null"
        // followed by the URL. That must match how CaldavAccount forms accountId for the removal
        // to find it.
        val accountId = userName + caldavServerUrl
        val account = findAccountById(accountId)
        account?.let {
            accounts.remove(it)
            try {
                SharedPrefUtils.putString("caldav_accounts", Gson().toJson(accounts))
            } catch (e: Exception) {
                DataReportUtils.logError(e)
            }
        }
    }

    fun saveCalendars(account: CaldavAccount,
                      syncResult: CaldavResult,
                      checkedMap: HashMap<String, Boolean>? = null) {
        AppLogger.log("CaldavManager", "syncAccount", "saveCaldavCalendars")
        if (syncResult.success) {
            val calendars = ArrayList<CaldavCalendar>()
            val events = ArrayList<CaldavEvent>()
            val calendarInfoList = syncResult.items.orEmpty().filterIsInstance<IcsCalendarInfo>()
            val cachedEventsByCalendar = HashMap<String, ArrayList<CaldavEvent>>()
            // Cached events are loaded only when some calendar skipped its event refresh. They are
            // grouped by slash-trimmed calendar URL so they match icsUrl regardless of trailing
            // slashes.
            if (calendarInfoList.any { it.eventsRefreshSkipped }) {
                CaldavManager.getEvents(true).forEach { event ->
                    if (!matchesAccount(account, event)) return@forEach
                    val calendarUrl = trimSlashes(event.calendarId)
                    cachedEventsByCalendar.getOrPut(calendarUrl) { ArrayList() }.add(event)
                }
            }
            for (calendarInfo in calendarInfoList) {
                val calendar = CaldavCalendar(account.serverUrl,
                    account.userName,
                    calendarInfo.icsUrl,
                    calendarInfo.displayName)
                // With no checkedMap, every calendar is checked. With a map, only calendars whose
                // icsUrl maps to true are checked, and any calendar missing from the map is
                // unchecked.
                calendar.checked = checkedMap == null || checkedMap[calendar.icsUrl] == true
                calendar.hexColor = calendarInfo.calendarColor
                calendar.isEditable = calendarInfo.isEditable
                calendar.resourceType = calendarInfo.resourceType
                calendar.resourceHref = calendarInfo.resourceHref
                calendar.resourceLastCheck = calendarInfo.resourceLastCheck
                calendar.setCalendarOrder(calendarInfo.calendarOrder)
                calendar.setCalendarCTag(calendarInfo.ctag)
                calendars.add(calendar)
                for (ics in calendarInfo.icsEventInfoList) {
                    val eventTag = if (ics.eTag != null) ics.eTag!! else ""
                    // Unchanged events are stored with an empty ICS body.
                    val icsJson = if (ics.noChange) "" else ics.toJson()
                    val event = CaldavEvent(account.userName,
                        calendarInfo.icsUrl,
                        ics.uid,
                        icsJson,
                        eventTag,
                        ics.eventUrl)
                    events.add(event)
                }
                if (calendarInfo.eventsRefreshSkipped) {
                    val cachedEvents = cachedEventsByCalendar[trimSlashes(calendarInfo.icsUrl)] ?: emptyList()
                    // For skipped calendars the cached events are passed on with the fresh ones,
                    // so syncData does not lose them.
                    events.addAll(cachedEvents)
                }
            }
            val vEventCount = calendarInfoList.sumOf { info ->
                info.icsEventInfoList.sumOf { event ->
                    event.stringList.count { it.startsWith("BEGIN:VEVENT", ignoreCase = true) }
                }
            }
            DiscoveryLog.logMessage(
                "save_summary calendar_count=${calendars.size} event_resource_count=${events.size} vevent_count=$vEventCount"
            )
            CaldavManager.syncData(account, calendars, events)
        }
    }

    private fun matchesAccount(account: CaldavAccount, event: CaldavEvent): Boolean {
        // Matching is by userName alone, so events of the same user on a different server also
        // match. The calendar URL grouping above narrows them down.
        return event.userName == account.userName
    }
}
