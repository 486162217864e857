package com.ralrazo.aurora.database.outlook

import android.util.Log
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.R
import com.ralrazo.aurora.activity.ActivityTracker
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AppException
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.google.android.material.snackbar.Snackbar
import com.microsoft.graph.http.GraphServiceException
import com.microsoft.graph.models.Event
import com.microsoft.graph.models.EventType
import com.microsoft.graph.options.HeaderOption
import com.microsoft.graph.options.QueryOption
import com.microsoft.graph.requests.CalendarCollectionPage
import com.microsoft.graph.requests.CalendarGroupCollectionPage
import com.microsoft.graph.requests.EventCollectionPage
import com.microsoft.graph.requests.EventDeltaCollectionPage
import com.microsoft.graph.requests.GraphServiceClient
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.exception.MsalClientException
import db.SyncCallback
import db.SyncLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import intent.AppLogger
import outlook.auth.OutlookAuthManager
import calendarsync.AuthResult
import app.calendar.model.BaseResult
import java.time.ZoneId
import java.util.LinkedList

object OutlookCalendarHelper {

    private var uploadCallback: SyncCallback? = null

    // key = "upload_accountId-eventId"
    private var uploadingKeys = hashSetOf<String>()


    fun queryCalendarGroups(account: IAccount, client: GraphServiceClient<*>): ArrayList<OutlookCalendarGroup> {
        val calendarGroups = ArrayList<OutlookCalendarGroup>()

        var request: CalendarGroupCollectionPage? = client
            .me()
            .calendarGroups()
            .buildRequest(getNoCacheHeaders())
            .get()

        AppLogger.log("OutlookTag", "queryCalendarGroups", "start")

        while (request != null) {
            for (olCalendarGroup in request.currentPage) {
                calendarGroups.add(OutlookCalendarGroup(account, olCalendarGroup!!))
            }
            // The loop ends when there is no next page, and every page is requested with no-cache
            // headers.
            request = request.nextPage?.buildRequest(getNoCacheHeaders())?.get() ?: break
        }

        AppLogger.log("OutlookTag", "queryCalendarGroups", "end ${calendarGroups.size}")
        return calendarGroups
    }

    fun queryCalendars(
        client: GraphServiceClient<*>,
        calendarGroup: OutlookCalendarGroup,
    ): ArrayList<OutlookCalendar> {
        val accountId = calendarGroup.accountId
        val groupId = calendarGroup.calendarGroupId
        val calendars = ArrayList<OutlookCalendar>()

        var request: CalendarCollectionPage? = client
            .me()
            .calendarGroups(groupId)
            .calendars()
            .buildRequest(getNoCacheHeaders())
            .get()

        AppLogger.log("OutlookTag", "queryCalendars", "start from $groupId")

        while (request != null) {
            for (olCalendar in request.currentPage) {
                calendars.add(OutlookCalendar(accountId, groupId, olCalendar!!))
            }
            request = request.nextPage?.buildRequest(getNoCacheHeaders())?.get() ?: break
        }

        AppLogger.log("OutlookTag", "queryCalendars", "end from $groupId ${calendars.size}")
        return calendars
    }

    private fun queryEventsFromCalendarView(
        client: GraphServiceClient<*>,
        calendar: OutlookCalendar,
        updateTimeMin: Long,
        updateTimeMax: Long,
        timeZoneStr: String,
        isDeltaSync: Boolean
    ): ArrayList<Event> {
        AppLogger.log("OutlookTag", "queryEventsFromCalendarView", "start")

        val calendarId = calendar.calendarId
        val events = ArrayList<Event>()
        try {
            val queryOptions = LinkedList<QueryOption>().apply {
                val startDateTime = EventSyncConverter.toLocalDateTimeString(updateTimeMin, timeZoneStr)
                val endDateTime = EventSyncConverter.toLocalDateTimeString(updateTimeMax, timeZoneStr)
                add(QueryOption("startDateTime", startDateTime))
                add(QueryOption("endDateTime", endDateTime))
            }
            val select = "iCalUId," +
                    "calendar," +
                    "subject," +
                    "start," +
                    "end," +
                    "body," +
                    "bodyPreview," +
                    "location," +
                    "recurrence," +
                    "isAllDay," +
                    "isCancelled," +
                    "isDraft," +
                    "isReminderOn," +
                    "reminderMinutesBeforeStart," +
                    "webLink," +
                    "sensitivity," +
                    "showAs," +
                    "seriesMasterId," +
                    "transactionId," +
                    "importance," +
                    "type"

            // The delta path uses calendarView().delta() with the same time window and fields.
            // Otherwise the plain calendarView is paged.
            if (isDeltaSync) {
                var nextRequestPage: EventDeltaCollectionPage? = client
                    .me()
                    .calendarGroups(calendar.calendarGroupId)
                    .calendars(calendarId)
                    .calendarView()
                    .delta()
                    .buildRequest(queryOptions)
                    .select(select)
                    .get()

                while (nextRequestPage != null) {
                    val next = nextRequestPage.currentPage
                    events.addAll(next)
                    // Later pages are built from nextPage alone, without the first request's query
                    // options or select.
                    val nextRequest = nextRequestPage.nextPage?.buildRequest() ?: break
                    nextRequestPage = nextRequest.get()
                }
            } else {
                var nextRequestPage: EventCollectionPage? = client
                    .me()
                    .calendarGroups(calendar.calendarGroupId)
                    .calendars(calendarId)
                    .calendarView()
                    .buildRequest(queryOptions)
                    .select(select)
                    .get()

                while (nextRequestPage != null) {
                    val next = nextRequestPage.currentPage
                    events.addAll(next)
                    val nextRequest = nextRequestPage.nextPage?.buildRequest() ?: break
                    nextRequestPage = nextRequest.get()
                }
            }
            AppLogger.log("OutlookTag", "queryEventsFromCalendarView", "end ${events.size}")
            return events
        } catch (e: Exception) {
            AppLogger.log("OutlookTag", "queryEventsFromCalendarView", "e $e")
            DataReportUtils.reportException(AppException("queryEventsFromCalendarView", e))
        }
        return events
    }

    private fun refreshEventsInDelta(
        client: GraphServiceClient<*>,
        calendar: OutlookCalendar,
        updateTimeMin: Long,
        updateTimeMax: Long,
        timeZoneStr: String,
        isDeltaSync: Boolean
    ) {
        val eventsView = queryEventsFromCalendarView(client, calendar, updateTimeMin, updateTimeMax, timeZoneStr, isDeltaSync)
        // Series masters are fetched only for calendars the account can edit.
        if (calendar.canEdit) {
            // fetch the series master of each occurrence as well
            val recurrenceIds = hashSetOf<String>()
            for (viewEvent in eventsView) {
                val seriesMasterId = viewEvent.seriesMasterId
                // Only occurrences that point at a different, non-blank series master are
                // collected. The set makes each master be fetched once however many occurrences
                // share it.
                if (viewEvent.type == EventType.OCCURRENCE
                    && viewEvent.id != seriesMasterId
                    && !seriesMasterId.isNullOrBlank()
                ) {
                    recurrenceIds.add(seriesMasterId)
                }
            }
            for (recurrenceId in recurrenceIds) {
                var event: Event? = null
                // A failed master fetch is reported and skipped, and the remaining masters are
                // still requested.
                try {
                    event = client
                        .me()
                        .calendars(calendar.calendarId)
                        .events(recurrenceId)
                        .buildRequest()
                        .get()
                } catch (e: Exception) {
                    AppLogger.log("OutlookTag", "syncOutlook", "single $e")
                    DataReportUtils.reportException(AppException("query events", e))
                }
                if (event != null) {
                    eventsView.add(event)
                }
            }
        }

        // This replaces the list rather than merging, so anything left from an earlier sync is
        // dropped even when this query failed part way.
        calendar.eventsInDelta.clear()
        calendar.eventsInDelta.addAll(eventsView)
    }

    fun checkEventUploadOutlook(olEvent: OutlookEvent, account: IAccount) {
        val uploadName = "upload_${olEvent.accountId}-${olEvent.eventId}"
        // A second call for the same account and event while an upload is in flight returns
        // without doing anything. The key is removed only in the finally block below.
        if (uploadingKeys.contains(uploadName)) {
            return
        }
        uploadingKeys.add(uploadName)

        CoroutineScope(Dispatchers.Main).launch {
            DataReportUtils.logEvent("sync_micro_eventupload_total")
            uploadCallback?.onSyncStart(uploadName)
            var remoteEvent: Event? = null
            try {
                remoteEvent = EventSyncConverter.toGraphEvent(olEvent)
            } catch (e: Exception) {
                DataReportUtils.reportException(AppException("convertRemoteEvent", e))
            }
            val eventRemote: Event? = withContext(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                if (remoteEvent == null) {
                    DataReportUtils.logEvent("sync_micro_eventupload_datanull")
                    return@withContext null
                }

                var result: Event? = null
                try {
                    val client = GraphServiceClient
                        .builder()
                        .authenticationProvider(OutlookAuthManager.createAuthProvider(account))
                        .buildClient()
                        .apply { graphServiceRoot()?.let { serviceRoot = it } }
                    // upload
                    when (olEvent.uploadStatus) {
                        1 -> {
                            DataReportUtils.logEvent("sync_micro_eventupload_create")
                            // The id is cleared so the create request does not send the local id,
                            // and the server assigns one, which is read back below.
                            remoteEvent!!.id = null
                            result = client
                                .me()
                                .calendars(olEvent.calendarId)
                                .events()
                                .buildRequest()
                                .post(remoteEvent!!)
                        }
                        2 -> {
                            DataReportUtils.logEvent("sync_micro_eventupload_update")
                            result = client
                                .me()
                                .events(olEvent.eventId)
                                .buildRequest()
                                .patch(remoteEvent!!)
                        }
                        3 -> {
                            DataReportUtils.logEvent("sync_micro_eventupload_detele")
                            // a null response falls back to the local event
                            val code = client
                                .me()
                                .events(olEvent.eventId)
                                .buildRequest()
                                .delete()
                            // The success check for status 3 needs a non-null event with a
                            // non-blank id, so the fallback event is what lets a completed delete
                            // count as a success. Graph answers a delete with no content, which the
                            // client reads as an event without id.
                            result = code?.takeUnless { it.id.isNullOrBlank() } ?: remoteEvent
                        }
                        else -> {
                            DataReportUtils.logEvent("sync_micro_eventupload_none")
                        }
                    }
                } catch (e: Exception) {
                    // event already gone remotely, treat the delete as done
                    if (olEvent.uploadStatus == 3
                        && e is GraphServiceException
                        && e.error?.error?.code == "ErrorItemNotFound"
                    ) {
                        // Returning the converted event makes an already-deleted event take the
                        // status-3 success path, so it is removed locally instead of being
                        // retried.
                        return@withContext remoteEvent
                    }
                    AppLogger.log("OutlookTag", "checkUpload", "exception $e")
                    DataReportUtils.reportException(AppException("checkEventUploadOutlook upload", e))
                }
                result
            }

            // isSuccess stays false for upload statuses other than 1, 2 and 3, so those are
            // reported as failures.
            var isSuccess = false
            try {
                if (olEvent.uploadStatus == 1) {
                    if (eventRemote != null && !eventRemote.id.isNullOrBlank()) {
                        // save new id; the calendar drops the event under its local id first
                        EventDataCenter.removeEvents(arrayListOf(olEvent))
                        olEvent.eventId = eventRemote.id!!
                        olEvent.updateFormRemoteEvent(eventRemote)
                        // reset sync status
                        olEvent.uploadStatus = 0
                        OutlookManager.updateEvent(olEvent)

                        // update db
                        CoroutineScope(Dispatchers.IO).launch {
                            CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().outlookEventDao, olEvent)
                            // Only single instances and occurrences are converted to event beans.
                            // Series masters are stored but not converted.
                            if (olEvent.eventType == "SINGLE_INSTANCE" || olEvent.eventType == "OCCURRENCE") {
                                EventDataCenter.updateEventBean(olEvent.convertEventBean())
                            }
                        }

                        // resync
                        OutlookManager.syncAccount(account, true, null, 6)
                        isSuccess = true
                        DataReportUtils.logEvent("sync_micro_eventupload_success_create")
                    } else {
                        DataReportUtils.logEvent("sync_micro_eventupload_fail_create")
                    }
                } else if (olEvent.uploadStatus == 3) {
                    if (eventRemote != null && !eventRemote.id.isNullOrBlank()) {
                        // reset sync status
                        olEvent.uploadStatus = 0
                        OutlookManager.removeEvent(olEvent)

                        // update db
                        CoroutineScope(Dispatchers.IO).launch {
                            AppDatabase.getInstance().outlookEventDao.delete(olEvent)
                        }

                        isSuccess = true
                        DataReportUtils.logEvent("sync_micro_eventupload_success_detele")
                    } else {
                        DataReportUtils.logEvent("sync_micro_eventupload_fail_detele")
                    }
                } else if (olEvent.uploadStatus == 2) {
                    if (eventRemote != null && !eventRemote.id.isNullOrBlank()) {
                        // reset sync status
                        olEvent.uploadStatus = 0
                        OutlookManager.updateEvent(olEvent)

                        // update db
                        CoroutineScope(Dispatchers.IO).launch {
                            CaldavDbHelper.insertOrUpdate(AppDatabase.getInstance().outlookEventDao, olEvent)
                        }

                        isSuccess = true
                        DataReportUtils.logEvent("sync_micro_eventupload_success_update")
                    } else {
                        DataReportUtils.logEvent("sync_micro_eventupload_fail_update")
                    }
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(AppException("checkEventUploadOutlook handle result ", e))
            } finally {
                val result = BaseResult(isSuccess)
                uploadCallback?.onSyncResult(result, uploadName)
                AppLogger.log("OutlookTag", "checkUpload", "eventRemote ${eventRemote?.id}")

                uploadingKeys.remove(uploadName)

                if (result.isSuccess) {
                    DataReportUtils.logEvent("sync_micro_eventupload_success")
                } else {
                    DataReportUtils.logEvent("sync_micro_eventupload_fail")
                }
            }
        }
    }

    /**
     * There is one lock per account id, created on first use and kept for the life of the object.
     */
    private val accountMutexes = hashMapOf<String, SyncLock>()
    fun getAccountMutex(account: IAccount): SyncLock {
        var accountMutex = accountMutexes[account.id]
        if (accountMutex == null) {
            accountMutex = SyncLock("outlook_read:${account.id}")
            accountMutexes[account.id] = accountMutex
        }
        return accountMutex
    }

    /**
     * The "graph_api_root" setting points Graph requests at another server (e.g.
     * "http://127.0.0.1:8080/v1.0"); blank means Microsoft Graph's own root.
     */
    private fun graphServiceRoot(): String? = SharedPrefUtils.getString("graph_api_root")?.takeIf { it.isNotBlank() }

    /**
     * A new list is built on each call, so callers never share one header list.
     */
    private fun getNoCacheHeaders(): ArrayList<HeaderOption> {
        val list = ArrayList<HeaderOption>()
        list.add(HeaderOption("Cache-Control", "no-cache"))
        return list
    }

    /**
     * Only the listed MSAL client error codes, or a Graph InvalidAuthenticationToken code compared
     * without case, count as an invalid sign-in. Everything else returns false.
     */
    fun isAuthInvalid(e: Exception): Boolean {
        if (e is MsalClientException &&
            (e.errorCode == "user_mismatch"
                    || e.errorCode == "unknown_authority"
                    || e.errorCode == "The signed in account does not match with the provided account."
                    || e.errorCode == "current_account_mismatch")
        ) {
            return true
        }
        if (e is GraphServiceException
            && "InvalidAuthenticationToken".equals(e.error?.error?.code, ignoreCase = true)
        ) {
            return true
        }
        return false
    }

    fun syncOutlook(
        account: IAccount,
        syncAndSave: Boolean,
        callback: SyncCallback?,
        from: Int,
    ) {
        // With no network, the callback gets a failure at once and the account lock is never
        // touched.
        if (!NetworkMonitor.isNetworkAvailable()) {
            callback?.onSyncResult(
                AuthResult(
                    isSuccess = false,
                    account = account,
                    errorMsg = "network error",
                )
            )
            return
        }

        if (!syncAndSave || OutlookManager.hasAccount(account)) {
            // When syncAndSave is false, the sync runs even for an account OutlookManager does not
            // hold yet. Only the groups are returned, nothing is saved.
            getAccountMutex(account).addListener(callback)

            CoroutineScope(Dispatchers.Main).launch {
                // The callback was added before this check, so it stays on the lock even when a
                // sync is already running and this launch returns without work.
                if (getAccountMutex(account).isRunning()) {
                    return@launch
                }
                getAccountMutex(account).start()

                // The from codes only select the analytics label. Codes 3 and 4 also change how
                // failures are handled below.
                val fromReasonStr = when (from) {
                    1 -> "loadfile"
                    2 -> "account"
                    3 -> "accountfirst"
                    4 -> "splash"
                    5 -> "oncreate"
                    6 -> "repeat"
                    else -> "other"
                }
                DataReportUtils.logEvent("sync_micro_total")
                DataReportUtils.logEvent("sync_micro_$fromReasonStr")

                val currentTime = System.currentTimeMillis()
                val timeZoneStr = ZoneId.systemDefault().id

                // The window starts one year back, on the 1st of that month, and ends two years
                // after that start. If today is the 15th, it runs from one year and 14 days ago to
                // about one year minus 14 days ahead.
                CalendarPool.obtain().use { pooledCalendar ->
                    val calendarInstance = pooledCalendar.calendar
                    calendarInstance.timeInMillis = currentTime
                    calendarInstance.add(java.util.Calendar.YEAR, -1)
                    calendarInstance.set(java.util.Calendar.DATE, 1)
                    // The key is built from the window start, so it changes when the month rolls
                    // over. The delta flag read next is then false again, and the first sync of
                    // the new month runs a full calendarView query.
                    val deltaCalendarKey: String = Calendar(calendarInstance).toString()
                    val startTimeIso = calendarInstance.timeInMillis
                    calendarInstance.add(java.util.Calendar.YEAR, 2)
                    val endTimeIso = calendarInstance.timeInMillis
                    val accountId = account.id
                    val delta = SharedPrefUtils.isOutlookDeltaSynced(accountId, deltaCalendarKey)

                    // Errors and exceptions are kept in separate fields, which the failure branch
                    // reads apart to pick its analytics events.
                    val syncResult = withContext(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                        AppLogger.log("OutlookTag", "syncOutlook", "sync outlook start $delta")
                        try {
                            val graphClient = GraphServiceClient
                                .builder()
                                .authenticationProvider(OutlookAuthManager.createAuthProvider(account))
                                .buildClient()
                                .apply { graphServiceRoot()?.let { serviceRoot = it } }

                            // calendar group
                            val newGroups = queryCalendarGroups(account, graphClient)
                            if (newGroups.isNotEmpty()) {
                                DataReportUtils.logEvent("sync_micro_groupload")
                            }

                            // calendars
                            for (group in newGroups) {
                                // A failure here skips only this group. The group stays in the
                                // result, and its calendar list may be empty or only partly
                                // refreshed.
                                try {
                                    val currentCalendars = queryCalendars(graphClient, group)
                                    group.outlookCalendars.clear()
                                    group.outlookCalendars.addAll(currentCalendars)

                                    if (syncAndSave) {
                                        // Calendars within a group are queried in parallel, and
                                        // all of them are awaited before the next group starts, so
                                        // groups are handled one at a time.
                                        currentCalendars.map { calendar ->
                                            async(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                                                refreshEventsInDelta(
                                                    graphClient,
                                                    calendar,
                                                    startTimeIso,
                                                    endTimeIso,
                                                    timeZoneStr!!,
                                                    delta,
                                                )
                                            }
                                        }.forEach { it.await() }
                                    }
                                } catch (e: Exception) {
                                    // a failing group does not stop the others
                                }
                            }

                            AuthResult(
                                isSuccess = true,
                                account = account,
                                errorMsg = "",
                                calendarGroups = newGroups,
                            )
                        } catch (e: Error) {
                            val errorMsg = DataReportUtils.getErrorMsg("syncOutlook", e)
                            AuthResult(
                                isSuccess = false,
                                account = account,
                                errorMsg = errorMsg,
                                error = e,
                            )
                        } catch (e: Exception) {
                            AppLogger.log("OutlookTag", "syncOutlook", "e $e")
                            DataReportUtils.reportException(AppException("syncOutlook content", e))

                            if (isAuthInvalid(e)) {
                                DataReportUtils.logEvent("sync_micro_fail_auth")
                                // The reauthorize snackbar is shown only for a sync started from
                                // splash (4), and only if MainActivity is tracked and has a view
                                // holder.
                                if (from == 4) {
                                    val actName = MainActivity::class.java.simpleName
                                    val actMain = ActivityTracker.findActivity(actName)
                                    if (actMain is BaseActivity) {
                                        actMain.viewHolder?.let { vh ->
                                            if (NetworkMonitor.isNetworkAvailable()) {
                                                val snackbar = Snackbar.make(
                                                    vh.itemView,
                                                    R.string.snackbar_no_signature,
                                                    Snackbar.LENGTH_INDEFINITE
                                                )
                                                snackbar.setAction(R.string.snack_bar_reauthorize) {
                                                    OutlookAuthManager.repairAccount(actMain, account)
                                                }
                                                snackbar.show()
                                            }
                                        }
                                    }
                                }
                            }

                            val errorMsg = DataReportUtils.getErrorMsg("syncOutlook", e)
                            AuthResult(
                                isSuccess = false,
                                account = account,
                                errorMsg = errorMsg,
                                exception = e,
                            )
                        }
                    }

                    // Success is redefined here as having at least one calendar group. An account
                    // with no groups counts as failed even when no exception was thrown.
                    val isSyncSuccess = !syncResult.calendarGroups.isNullOrEmpty()
                    syncResult.isSuccess = isSyncSuccess

                    if (syncResult.isSuccess) {
                        // hasAccount is checked again because the account may have been removed
                        // while the network sync ran.
                        if (syncAndSave && OutlookManager.hasAccount(account)) {
                            OutlookManager.saveCalendarGroups(
                                account,
                                syncResult.calendarGroups,
                                delta
                            )
                        }

                        DataReportUtils.logEvent("sync_micro_success")
                        DataReportUtils.logEvent("sync_micro_${fromReasonStr}_success")
                        if (syncAndSave) {
                            // The delta flag is set only after the first successful saved sync for
                            // this window key. Later syncs for the same key use the delta
                            // endpoint.
                            if (!delta) {
                                SharedPrefUtils.setOutlookDeltaSynced(account.id, deltaCalendarKey, true)
                            }
                            SharedPrefUtils.setOutlookSyncTime(accountId, System.currentTimeMillis())
                        }

                        SharedPrefUtils.setOutlookAuthFailed(accountId, false)
                    } else {
                        // The auth-failed flag is set only for the first sync after adding an
                        // account (3). Any successful sync clears it.
                        if (from == 3) {
                            SharedPrefUtils.setOutlookAuthFailed(accountId, true)
                        }
                        DataReportUtils.logEventParam(
                            "sync_micro_fail",
                            "failreason",
                            syncResult.errorMsg
                        )
                        DataReportUtils.logEvent("sync_micro_${fromReasonStr}_fail")
                        val exception = syncResult.exception
                        val error = syncResult.error
                        if (exception != null) {
                            // An http-request error caused by a NullPointerException is logged as
                            // a deserialize failure, in addition to the exception report.
                            if (exception.message?.contains("Error during http request", ignoreCase = true) == true
                                && exception.cause?.message?.contains("NullPointerException") == true
                            ) {
                                DataReportUtils.logEvent("sync_micro_fail_exception_deserialize")
                            }
                            DataReportUtils.reportException(AppException("outlooksync", exception))
                        } else if (error is IncompatibleClassChangeError) {
                            DataReportUtils.logEvent("sync_micro_fail_error_deserialize")
                        }
                    }

                    Log.e("OutlookTag", "syncResult ${syncResult.errorMsg}")
                    // The lock is released with the final result after both the success and
                    // failure branches have run.
                    getAccountMutex(account).finish(syncResult)
                    AppLogger.log("OutlookTag", "syncOutlook", "sync outlook done")
                    // Edits saved while offline were kept with their upload status; they go up now.
                    OutlookManager.uploadPending()
                }
            }
        } else {
            callback?.onSyncResult(
                AuthResult(
                    isSuccess = false,
                    account = account,
                    errorMsg = "Account is not add",
                )
            )
        }
    }

}
