package com.ralrazo.aurora.database.google

import android.text.format.DateUtils
import android.util.Log
import app.calendar.date.CalendarDates
import app.calendar.model.BaseResult
import app.google.GoogleLogoutResult
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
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
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.tasks.Tasks
import com.google.api.services.tasks.model.Task
import com.google.api.services.tasks.model.TaskList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.ProgressListener
import db.SyncCallback
import db.SyncLock
import intent.StringUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GoogleTaskHelper {

    private val disabledFlag = false
    val isDisabled : Boolean
        get() {
            return disabledFlag
        }

    private val jsonFactory: JsonFactory = GsonFactory.getDefaultInstance()

    /**
     * Loaded once when the object is first used; a blank or unparseable stored value gives an
     * empty list.
     */
    val accounts = readGoogleAccountList() ?: arrayListOf()

    val readLocks = HashMap<String, SyncLock>()

    val syncExecutors = HashMap<String, ExecutorService>()

    var readListener: SyncCallback? = null

    private val uploadingKeys = HashSet<String>()

    private var taskListener: SyncCallback? = null

    // 同步google账号(无则添加)
    @Synchronized
    fun addAccount(newAccount: GoogleAccount): GoogleAccount {
        // Membership uses GoogleAccount equals. If saving fails, the account is removed again so
        // memory matches what is stored.
        if (!accounts.contains(newAccount)) {
            accounts.add(newAccount)
            try {
                SharedPrefUtils.putString("google_accounts_task", Gson().toJson(accounts))
            } catch (e:Exception){
                DataReportUtils.reportException(e)
                accounts.remove(newAccount)
            } finally {
                // The lock is released whether or not the save worked, but only for a newly added
                // account.
                getAccountLock(newAccount).setDefaultListener(readListener)
            }
        }
        return newAccount
    }

    // 更新所有google账号内容
    fun syncAllAccounts(isAppLaunch: Boolean) {
        for (account in accounts) {
            if (account.id.isNotBlank()) {
                val lastUpdateTime = SharedPrefUtils.getLastUpdateTime(account.id)
                val currentTime = System.currentTimeMillis()
                // 当天已同步过的账号跳过
                if (!isAppLaunch
                    && lastUpdateTime != 0L
                    && abs(currentTime - lastUpdateTime) <= DateUtils.DAY_IN_MILLIS
                    && EventDataCenter.getCurrentDay().dayCode == CalendarDates.getDateCode(lastUpdateTime)) {
                    continue
                }
                syncGoogle(account)
            }
        }
    }

    // 同步任务(新增，修改，删除)
    fun checkTaskUploadGoogle(
        googleTask: GoogleTask,
        googleAccount: GoogleAccount
    ) {
        // The key is account plus task id. A second upload of the same task while one is in flight
        // is dropped, not queued.
        val listenerKey = "upload_" + googleTask.accountId + "-" + googleTask.taskId
        // 防重复执行一个任务
        if (uploadingKeys.contains(listenerKey)) {
            return
        }
        uploadingKeys.add(listenerKey)
        CoroutineScope(Dispatchers.IO).launch {
            taskListener?.onSyncStart(listenerKey)
            val accountId = googleAccount.uniqueId
            val taskListId = googleTask.taskGroupId
            val taskId = googleTask.taskId
            var isSuccess = false
            try {
                val tasks = createTasksService(googleAccount)
                val commonThread = ThreadPoolManager.getCachePool()
                // uploadStatus 1 inserts, 2 updates, 3 deletes; any other value uploads nothing
                // and reports failure.
                val uploadResult: Result<Task>? = when (googleTask.uploadStatus) {
                    1 -> {
                        withContext(commonThread.asCoroutineDispatcher()) {
                            runCatching {
                                val newTask = EventSyncConverter.toGoogleApiTask(googleTask)
                                // The id is cleared so the server assigns a new one, which
                                // replaceGoogleTask then spreads to memory, the database and child
                                // tasks.
                                newTask.id = null
                                val insert = tasks.tasks().insert(taskListId, newTask)
                                if (!newTask.parent.isNullOrBlank()) {
                                    // 子任务需要设置父任务
                                    insert.parent = newTask.parent
                                }
                                insert.execute()
                            }
                        }
                    }
                    2 -> {
                        withContext(commonThread.asCoroutineDispatcher()) {
                            var updateResult = runCatching {
                                tasks.tasks().update(
                                    taskListId,
                                    taskId,
                                    EventSyncConverter.toGoogleApiTask(googleTask)
                                ).execute()
                            }
                            // taskId无效时重新插入
                            if (updateResult.exceptionOrNull()?.message?.contains("Invalid task ID") == true) {
                                updateResult = runCatching {
                                    val newTask = EventSyncConverter.toGoogleApiTask(googleTask)
                                    newTask.id = null
                                    val insert = tasks.tasks().insert(taskListId, newTask)
                                    if (!newTask.parent.isNullOrBlank()) {
                                        // 子任务需要设置父任务
                                        insert.parent = newTask.parent
                                    }
                                    insert.execute()
                                }
                            }
                            updateResult
                        }
                    }
                    3 -> {
                        val exception = withContext(commonThread.asCoroutineDispatcher()) {
                            runCatching {
                                tasks.tasks().delete(taskListId, taskId).execute()
                            }.exceptionOrNull()
                        }
                        // 忽略服务器已经删除的错误
                        if (exception == null || isNotFoundError(exception)) {
                            isSuccess = true
                            // 服务器移除，内存中移除
                            googleTask.uploadStatus = 0
                            GoogleTaskManager.removeTask(googleTask)
                            CoroutineScope(Dispatchers.Default).launch {
                                AppDatabase.getInstance().getGoogleTaskDao().remove(googleTask)
                            }
                        }
                        // null skips the id-based success branch below; isSuccess was already set
                        // for the delete.
                        null
                    }
                    else -> {
                        null
                    }
                }
                // Success needs a returned task with a non-blank id; a failed call gives a null
                // result and leaves isSuccess false.
                if (uploadResult?.getOrNull()?.id?.isNullOrBlank() == false) {
                    // 数据库和内存数据更新
                    isSuccess = true
                    val newGoogleTask = GoogleTask(accountId, taskListId, uploadResult.getOrNull()!!)
                    replaceGoogleTask(googleTask,newGoogleTask)
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            } finally {
                // Runs on every path, including a failure in createTasksService, so the key is
                // always freed and a result always sent.
                BaseResult(isSuccess).also { result ->
                    taskListener?.onSyncResult(
                        result,
                        listenerKey
                    )
                    uploadingKeys.remove(listenerKey)
                    result.complete()
                }
            }
        }
    }

    @Synchronized
    fun findAccount(accountId: String?): GoogleAccount? {
        val account = accounts.find {
            accountId == it.uniqueId
        }
        return account
    }

    fun getAccountLock(account: GoogleAccount): SyncLock {
        var lock = readLocks[account.uniqueId] ?: SyncLock("googletask_read:" + account.uniqueId).also {
            readLocks[account.uniqueId] = it
        }
        return lock
    }

    fun createTasksService(account: GoogleAccount): Tasks {

        // A new transport and service is built per call. The token is read inside the initializer,
        // so each request uses the account's current accessToken.
        val httpTransport = GoogleNetHttpTransport.newTrustedTransport()
        val requestInitializer = HttpRequestInitializer { request: HttpRequest ->
            request.headers.authorization = "Bearer ${account.accessToken}"
            request.headers.cacheControl = "no-store"
            // Timeouts are in milliseconds: 10 s to connect, 30 s to read or write.
            request.connectTimeout = 10000
            request.readTimeout = 30000
            request.writeTimeout = 30000
        }
        val service = Tasks.Builder(httpTransport, jsonFactory, requestInitializer)
            .setApplicationName("Good Calendar")
            .apply { GoogleLoginOAuth2.apiRoot?.let { setRootUrl(it) } }
            .build()
        return service
    }

    fun getSyncExecutor(account: GoogleAccount): ExecutorService {
        val key = account.uniqueId
        val executor = syncExecutors[key]
        if (executor == null) {
            val newExecutor =
                ThreadPoolManager.obtainPool("pool-googletask-sync${syncExecutors.size + 1}")
            syncExecutors[key] = newExecutor
            return newExecutor
        }
        return executor
    }

    fun containsAccount(googleAccount: GoogleAccount): Boolean {
        return findAccount(googleAccount.uniqueId) != null
    }

    // 404找不到相应资源，忽略
    fun isNotFoundError(it: Throwable): Boolean {
        if (it is GoogleJsonResponseException) {
            // Both the 404 status and a "Not Found" message are required; any other 404 is treated
            // as a real error.
            if (it.statusCode == 404
                && it.message?.contains("Not Found", ignoreCase = true) == true
            ) {
                return true
            }
        }
        return false
    }

    // 查询google account中的任务组
    fun loadTaskListsSkeleton(googleAccount: GoogleAccount, listener: SyncCallback?) {
        // Without an application context it returns before the listener gets onStart or onResult.
        if (MainApplication.appContext == null) {
            return
        }
        if (!NetworkMonitor.isNetworkAvailable()) {
            listener?.onSyncResult(GoogleLogoutResult(false, googleAccount, "network error"))
            ToastUtils.showResourceToast(R.string.network_error_and_check)
            return
        }
        // 骨架屏展示
        listener?.onSyncStart("googletask_skeleton")
        CoroutineScope(Dispatchers.IO).launch {
            if(isDisabled) {
                return@launch
            }
            val accountId = googleAccount.uniqueId
            val threadPool = getSyncExecutor(googleAccount)
            val syncResult = withContext(threadPool.asCoroutineDispatcher()) {
                runCatching {
                    val tasksService = createTasksService(googleAccount)
                    val taskLists = tasksService.tasklists().list().execute().items
                    val taskGroups = arrayListOf<GoogleTaskGroup>()
                    for (taskList in listAllTaskLists(tasksService)) {
                        val taskGroup = GoogleTaskGroup(accountId, taskList)
                        taskGroups.add(taskGroup)
                    }
                    return@runCatching taskGroups
                }
            }
            // An empty list of groups is treated as failure; with no exception the message falls
            // back to "unknow".
            val result = if(!syncResult.getOrNull().isNullOrEmpty()) {
                GoogleLogoutResult(true, googleAccount, "", syncResult.getOrNull()!!)
            } else {
                val errMsg = syncResult.exceptionOrNull()?.let { e ->
                    DataReportUtils.getErrorMessage("googletask_skeleton", e)
                } ?: "unknow"
                GoogleLogoutResult(false, googleAccount, errMsg)
            }
            // The sign-in page shows the result, so it is handed over on the main thread.
            withContext(Dispatchers.Main) { listener?.onSyncResult(result) }
        }
    }

    private fun listAllTaskLists(tasks: Tasks):ArrayList<TaskList> {
        val all = arrayListOf<TaskList>()
        var token: String? = null
        // A null token fetches the first page; the loop stops when the server returns no next
        // token.
        do {
            val response = tasks.tasklists().list().setPageToken(token).execute()
            response.items?.let { all.addAll(it) }
            token = response.getNextPageToken()
        } while (token != null)
        return all
    }

    // 分页查询任务组内所有任务(包括隐藏和已完成)
    private fun listAllTasks(tasks: Tasks, taskListId: String):ArrayList<Task> {
        val all = arrayListOf<Task>()
        var token: String? = null
        do {
            // Hidden and completed tasks are requested too, so the local copy holds every task in
            // the group.
            val response = tasks.tasks().list(taskListId)
                .setShowHidden(true)
                .setShowCompleted(true)
                .setPageToken(token)
                .execute()
            response.items?.let { all.addAll(it) }
            token = response.getNextPageToken()
        } while (token != null)
        return all
    }

    @Synchronized
    fun readGoogleAccountList(): ArrayList<GoogleAccount>? {
        val json = SharedPrefUtils.getString("google_accounts_task")
        if (StringUtils.isBlank(json)) {
            return null
        }
        return try {
            // A parse failure returns null, which the caller turns into an empty list.
            Gson().fromJson(json, object : TypeToken<ArrayList<GoogleAccount>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    // 移除账号
    @Synchronized
    fun removeAccount(accountId: String?) {
        val account = findAccount(accountId)
        account?.let {
            accounts.remove(account)
            try {
                SharedPrefUtils.putString("google_accounts_task", Gson().toJson(accounts))
                SharedPrefUtils.setSyncFailed(account.uniqueId, false)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    // 替换已存在的账号
    @Synchronized
    fun replaceAccount(newAccount: GoogleAccount) {
        // Matching uses equals, so the stored and new instances are equal. Adding first and then
        // removing drops the first equal element, which is the old one, leaving the new instance
        // at the end of the list.
        val account = accounts.find {  account ->
            account == newAccount
        }
        account?.let {
            accounts.add(newAccount)
            accounts.remove(account)
            try {
                SharedPrefUtils.putString("google_accounts_task", Gson().toJson(accounts))
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    private fun replaceGoogleTask(
        oldGoogleTask: GoogleTask,
        newGoogleTask: GoogleTask
    ) {
        // 更新GoogleTask内部数据
        newGoogleTask.updateDataInApp(oldGoogleTask)
        oldGoogleTask.uploadStatus = 0
        // 父任务Id改变，更新子任务
        var childGoogleTasks: ArrayList<GoogleTask>? = null
        // Children are re-pointed only when a top-level task came back with a different id, as
        // after a re-insert. They get uploadStatus 1 so they are inserted again under the new
        // parent id.
        if (oldGoogleTask.parent.isNullOrBlank()
            && newGoogleTask.taskId != oldGoogleTask.taskId) {
            // 父任务包含所有子任务
            childGoogleTasks = GoogleTaskManager.getChildTasks(oldGoogleTask)
            childGoogleTasks?.forEach {
                it.parent = newGoogleTask.taskId
                it.uploadStatus = 1
            }
        }
        // 同步内存数据
        GoogleTaskManager.replaceTask(oldGoogleTask, newGoogleTask)
        // 更新数据库数据
        val oldDBGoogleTask = GoogleTask(
            oldGoogleTask.accountId,
            oldGoogleTask.taskGroupId,
            oldGoogleTask.taskId
        ).also { task ->
            task.id = oldGoogleTask.id
        }
        // From here the old in-memory object carries the server-assigned id.
        oldGoogleTask.taskId = newGoogleTask.taskId
        CoroutineScope(Dispatchers.Default).launch {
            // 移除旧的GoogleTask
            AppDatabase.getInstance().getGoogleTaskDao().remove(oldDBGoogleTask)
            // 插入新的GoogleTask
            CaldavDbHelper.insertEntryAndAssignId(
                AppDatabase.getInstance().getGoogleTaskDao(),
                newGoogleTask
            )

            // 保存子任务
            if (!childGoogleTasks.isNullOrEmpty()) {
                CaldavDbHelper.insertEntriesAndAssignIds(
                    AppDatabase.getInstance().getGoogleTaskDao(),
                    childGoogleTasks
                )
            }
        }
    }

    // 检查网络和账号后同步google任务(下载)
    fun syncGoogle(
        googleAccount: GoogleAccount,
        listener: SyncCallback? = null,
        progressListener: ProgressListener? = null,
        taskInit: Boolean = false
    ) {
        // Without an application context it returns without calling the listener.
        val context = MainApplication.appContext ?: return
        if (!NetworkMonitor.isNetworkAvailable()) {
            listener?.onSyncResult(GoogleLogoutResult(false, googleAccount, "network error"))
            return
        }
        if (containsAccount(googleAccount)) {
            GoogleLoginOAuth2.ensureToken(
                context, "google_accounts_task", googleAccount) {
                // 加入监听回调集合(可能已在syncing)
                getAccountLock(googleAccount).addListener(listener)
                CoroutineScope(Dispatchers.IO).launch {
                    // One download per account at a time; a second request returns here without
                    // starting new work.
                    if(getAccountLock(googleAccount).isRunning()){
                        return@launch
                    }
                    getAccountLock(googleAccount).start()
                    DataReportUtils.reportEvent("sync_google_total")
                    val accountId = googleAccount.uniqueId
                    val threadPool = ThreadPoolManager.getCachePool()
                    val syncResult = withContext(threadPool.asCoroutineDispatcher()) {
                        runCatching {
                            val tasksService = createTasksService(googleAccount)
                            val taskGroups = arrayListOf<GoogleTaskGroup>()
                            for (taskList in listAllTaskLists(tasksService)) {
                                val taskGroup = GoogleTaskGroup(accountId, taskList)
                                taskGroups.add(taskGroup)
                            }
                            // The first progress report runs on the worker thread; later ones are
                            // posted to the main thread.
                            progressListener?.onProgress(0, taskGroups.size)
                            // One async per task group. Errors are returned instead of thrown so
                            // every group runs to the end, while CancellationException is rethrown
                            // so cancellation still propagates.
                            val jobs = taskGroups.mapIndexed { index, taskGroup ->
                                async<Exception?>(threadPool.asCoroutineDispatcher()) {
                                    val items = try {
                                        listAllTasks(tasksService, taskGroup.taskGroupId)
                                    } catch (e: CancellationException) {
                                        throw e
                                    } catch (e: Exception) {
                                        return@async e
                                    }
                                    // 保存查询的任务
                                    taskGroup.googleTasks.addAll(items.map { item ->
                                        GoogleTask(accountId, taskGroup.taskGroupId, item)
                                    })
                                    MainScope().launch {
                                        progressListener?.onProgress(index + 1, taskGroups.size)
                                    }
                                    null
                                }
                            }
                            // Waits for all groups, then the first error fails the whole sync, so
                            // no partial set of groups reaches GoogleTaskManager.
                            val errors = jobs.map { it.await() }
                            errors.firstNotNullOfOrNull { it }?.let {
                                throw it
                            }
                            taskGroups
                        }
                    }
                    // Zero task groups also counts as failure, so the stored tasks are never
                    // replaced with an empty set.
                    val result = if (!syncResult.getOrNull().isNullOrEmpty()) {
                        GoogleLogoutResult(true, googleAccount, "", syncResult.getOrNull()!!)
                    } else {
                        val errMsg = syncResult.exceptionOrNull()?.let { e ->
                            DataReportUtils.getErrorMessage("queryTaskGroups", e)
                        } ?: "unKnow"
                        GoogleLogoutResult(false, googleAccount, errMsg)
                    }
                    if (result.isSuccess) {
                        SharedPrefUtils.setSyncFailed(accountId, false)
                        // 同步期间账号可能已被删除
                        if(containsAccount(googleAccount)) {
                            // Account removed during the download: results are discarded.
                            GoogleTaskManager.addAccountTasks(googleAccount, result.items)
                        }
                        DataReportUtils.reportEvent("sync_google_success")
                        // Stored only on success; syncAllAccounts reads it to skip accounts
                        // already synced today.
                        SharedPrefUtils.setLastUpdateTime(accountId, System.currentTimeMillis())
                    } else {
                        // The failed flag is raised only for the initial sync and cleared by any
                        // later success.
                        if (taskInit) {
                            SharedPrefUtils.setSyncFailed(accountId, true)
                        }
                        DataReportUtils.reportEventWithParam("sync_google_fail", "failreason", result.errMsg)
                        Log.e("googleTaskTag", "syncGoogle error " + result.errMsg)
                    }
                    // Reached on both success and failure, after the outcome has been recorded.
                    getAccountLock(googleAccount).finish(result)
                }
            }
        } else {
            listener?.onSyncResult(GoogleLogoutResult(false, googleAccount, "Account is not add"))
        }
    }

}
