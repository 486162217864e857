package com.ralrazo.aurora.database.google

import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.event.sync.ForegroundRefresh
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.google.login.GoogleAccount
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.api.client.util.DateTime
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.reminder.EventMessage
import app.calendar.date.CalendarPool

/**
 * Process-wide singleton that keeps Google task groups and tasks in flat lists, plus a per-account
 * cache keyed by id. All of it is loaded from the database on first access.
 */
class GoogleTaskManager {

    companion object {
        /**
         * SYNCHRONIZED so that only one instance is built, even though init reads the database on
         * whichever thread touches it first.
         */
        private val instanceLazy =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createInstance() }

        private val instance: GoogleTaskManager
            get() = instanceLazy.value

        private fun createInstance(): GoogleTaskManager {
            return GoogleTaskManager()
        }

        val maxTaskCount: Int
            get() = 1000

        val taskGroupList: List<GoogleTaskGroup>
            get() = instance.taskGroups.toList()

        // Upload status 3 marks a task as deleted until the deletion is uploaded
        val rootTasks: List<GoogleTask>
            get() {
                return instance.tasks.filter {
                    it.uploadStatus != 3
                            && it.parent.isNullOrBlank()
                }
            }

        fun getTaskGroupById(taskGroupId: String): GoogleTaskGroup? {
            return instance.findTaskGroup(taskGroupId)
        }

        /**
         * Reading the instance runs init, which loads the cache from the database ahead of first
         * use.
         */
        fun ensureInitialized() {
            instance
        }

        /**
         * A bean that already has a Google task returns early, so adding it twice creates no
         * duplicate. Subtasks are saved without notify or upload. The parent is saved last and
         * triggers the single upload.
         */
        fun addTaskBean(taskBean: TaskBean, googleTaskGroup: GoogleTaskGroup) {
            if (taskBean.taskGoogle != null) {
                return
            }
            val googleTask = EventSyncConverter.createGoogleTask(taskBean, googleTaskGroup)
            googleTask.uploadStatus = 1
            for (subTask in taskBean.subTaskList.toList()) {
                val subGoogleTask = EventSyncConverter.createGoogleSubTask(subTask, googleTask)
                saveGoogleTask(subGoogleTask, false, false)
            }
            saveGoogleTask(googleTask)
        }

        fun updateTaskBean(taskBean: TaskBean, notify: Boolean = true) {
            if (!taskBean.isGoogle()) {
                return
            }
            taskBean.updateRepeatClear()
            val googleTask = taskBean.taskGoogle!!
            EventSyncConverter.fillGoogleTask(googleTask, taskBean)
            // A task still pending creation (1) stays 1 so it is created remotely rather than
            // updated. Any other task becomes 2 (changed).
            if (googleTask.uploadStatus != 1) {
                googleTask.uploadStatus = 2
            }
            val originSubTaskList = getChildTasks(googleTask)
            val deleteSubList = arrayListOf<GoogleTask>()
            for (subTask in taskBean.subTaskList.toList()) {
                val subGoogleTask = subTask.googleTask
                if (subGoogleTask == null) {
                    val subGoogleTaskNew = EventSyncConverter
                        .createGoogleSubTask(subTask, googleTask)
                    // A new subtask under a parent that is already uploaded is marked 1. Under a
                    // parent that is itself pending creation, it keeps the status
                    // createGoogleSubTask set.
                    if (googleTask.uploadStatus != 1) {
                        subGoogleTaskNew.uploadStatus = 1
                    }
                    subTask.googleTask = subGoogleTaskNew
                    saveGoogleTask(subGoogleTaskNew, false, false)
                } else {
                    updateSubTask(googleTask, subTask)
                }
            }
            // A child of the parent that is no longer linked to any subtask is collected for
            // deletion.
            val keptSubList = taskBean.subTaskList.toList().mapNotNull { it.googleTask }
            originSubTaskList?.forEach {
                if (!keptSubList.contains(it)) {
                    deleteSubList.add(it)
                }
            }
            if (deleteSubList.isNotEmpty()) {
                deleteTasks(deleteSubList.toTypedArray(), false)
            }
            saveGoogleTask(googleTask, notify)
        }

        private fun updateSubTask(googleTaskParent: GoogleTask, subTask: SubTask) {
            val subGoogleTask = subTask.googleTask
            if (subGoogleTask != null) {
                subGoogleTask.title = subTask.text
                if (subTask.complete) {
                    // The completion time is stamped only on the change to completed, so saving
                    // again does not move it.
                    if (subGoogleTask.status != "completed") {
                        subGoogleTask.completed = DateTime(System.currentTimeMillis()).toStringRfc3339()
                    }
                    subGoogleTask.status = "completed"
                } else {
                    subGoogleTask.status = "needsAction"
                }
                // While the parent is pending creation (1), the subtask is set to 0. Otherwise a
                // subtask not itself pending creation is marked 2.
                if (googleTaskParent.uploadStatus == 1) {
                    subGoogleTask.uploadStatus = 0
                } else if (subGoogleTask.uploadStatus != 1) {
                    subGoogleTask.uploadStatus = 2
                }
                updateTask(subGoogleTask, false)
            }
        }

        /**
         * Updates the cache first, then notifies for root tasks only, then persists on IO. The
         * upload runs only after the database write has finished.
         */
        fun saveGoogleTask(googleTask: GoogleTask, notify: Boolean = true, checkUpload: Boolean = true) {
            instance.updateTaskInCache(googleTask)
            if (googleTask.parent.isNullOrBlank()) {
                // Clears the cached conversion so convertTaskBean rebuilds the bean from the
                // updated task.
                googleTask.taskBeanConvert = null
                try {
                    // use returns the borrowed calendar even if the conversion throws. Failures
                    // are only printed, so the database save still happens.
                    CalendarPool.borrow().use {
                        TaskDataCenter.notifyTaskUpdate(googleTask.convertTaskBean(it.calendar), notify)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            MainScope().launch {
                withContext(Dispatchers.IO) {
                    try {
                        CaldavDbHelper.insertEntryAndAssignId(AppDatabase.getInstance().getGoogleTaskDao(), googleTask)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (checkUpload) {
                    triggerUploadNow()
                }
            }
        }

        /**
         * Changes only the in-memory cache and the notification. Nothing is written to the
         * database here.
         */
        fun updateTask(googleTask: GoogleTask, notify: Boolean = true) {
            instance.updateTaskInCache(googleTask)
            if (notify) {
                try {
                    // Subtasks are never notified on their own; they reach the UI through their
                    // root task.
                    if (!googleTask.parent.isNullOrBlank()) {
                        return
                    }
                    googleTask.taskBeanConvert = null
                    CalendarPool.borrow().use {
                        TaskDataCenter.notifyTaskUpdate(googleTask.convertTaskBean(it.calendar))
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
        }

        /**
         * Soft delete: status 3 hides tasks from rootTasks and getChildTasks but keeps them until
         * uploadPendingTasks sends the deletion. With immediate false, the caller must trigger the
         * upload.
         */
        fun deleteTasks(googleTasks: Array<GoogleTask>, immediate: Boolean = true) {
            googleTasks.forEach { googleTask ->
                googleTask.uploadStatus = 3
                saveGoogleTask(googleTask, checkUpload = false)
                getChildTasks(googleTask)?.forEach { subTask ->
                    subTask.uploadStatus = 3
                    saveGoogleTask(subTask, checkUpload = false)
                }
            }
            if (immediate) {
                triggerUploadNow()
            }
        }

        fun removeTask(googleTask: GoogleTask) {
            instance.removeTask(googleTask)
        }

        fun replaceTask(originTask: GoogleTask, googleTaskNew: GoogleTask) {
            // The original is removed without notify because the deletion is reported to
            // TaskDataCenter directly on the next line.
            instance.removeTask(originTask, false)
            TaskDataCenter.deleteGoogleTask(originTask)
            updateTask(googleTaskNew, true)
        }

        /**
         * Returns null, not an empty list, when there are no live children. Deleted children are
         * skipped and the rest are sorted by position.
         */
        fun getChildTasks(googleTask: GoogleTask): ArrayList<GoogleTask>? {
            return instance.tasks.filter {
                it.parent == googleTask.taskId &&
                        it.uploadStatus != 3
            }.takeIf { it.isNotEmpty() }?.let { ArrayList(it).apply { sortWith(compareBy { task -> task.position }) } }
        }

        fun addAccountTasks(account: GoogleAccount, taskGroups: ArrayList<GoogleTaskGroup>?) {
            // A null or empty group list is ignored, so an account with no groups leaves its
            // cached data untouched.
            if (taskGroups.isNullOrEmpty()) {
                return
            }
            instance.syncTaskData(account, taskGroups, false)
        }

        fun removeAccount(googleAccount: GoogleAccount) {
            val accountId = googleAccount.uniqueId
            // A blank account id returns without changes, since it cannot be matched against
            // stored rows.
            if (accountId.isBlank()) {
                return
            }
            val taskGroups = arrayListOf<GoogleTaskGroup>()
            val tasks = arrayListOf<GoogleTask>()
            val deleteTaskGroups = arrayListOf<GoogleTaskGroup>()
            val deleteTasks = arrayListOf<GoogleTask>()
            instance.taskGroups.forEach {
                if (it.accountId != accountId) {
                    taskGroups.add(it)
                } else {
                    deleteTaskGroups.add(it)
                }
            }
            instance.tasks.forEach {
                if (it.accountId != accountId) {
                    tasks.add(it)
                } else {
                    deleteTasks.add(it)
                }
            }
            TaskDataCenter.deleteGoogleTaskList(deleteTasks)
            // Database rows are deleted asynchronously while the in-memory data is swapped at once
            // by setData.
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getGoogleTaskGroupDao().deleteAll(deleteTaskGroups)
                AppDatabase.getInstance().getGoogleTaskDao().deleteAll(deleteTasks)
            }
            instance.setData(taskGroups, tasks)
            GoogleTaskHelper.removeAccount(accountId)
        }

        fun updateTaskGroupColor(googleTaskGroup: GoogleTaskGroup, notify: Boolean) {
            // Matched by equals. An unknown group is appended, a known one is replaced.
            val index = instance.taskGroups.indexOfFirst { it == googleTaskGroup }
            if (index == -1) {
                instance.taskGroups.add(googleTaskGroup)
            } else {
                instance.taskGroups[index] = googleTaskGroup
            }
            CalendarColorManager.setTaskGroupColor(googleTaskGroup, googleTaskGroup.colorHex, notify)
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getGoogleTaskGroupDao().update(googleTaskGroup)
            }
        }

        fun updateTaskGroupVisible(googleTaskGroup: GoogleTaskGroup, visible: Boolean) {
            googleTaskGroup.checked = visible
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getInstance().getGoogleTaskGroupDao().update(googleTaskGroup)
            }
        }

        fun setSyncEnabled(enabled: Boolean) {
            GoogleTaskHelper.syncAllAccounts(enabled)
        }

        fun triggerUploadNow() {
            instance.uploadPendingTasks()
        }

        private val refresh = ForegroundRefresh("google-task-refresh", REFRESH_INTERVAL) {
            GoogleTaskHelper.syncAllAccounts(true)
        }

        /**
         * The splash screen syncs every account; other screens sync accounts not synced today.
         * While the app is in front a refresh runs every 30 minutes.
         */
        fun autoSync(isSplash: Boolean) {
            ThreadPoolManager.getCachePool().execute {
                GoogleTaskHelper.syncAllAccounts(isSplash)
            }
            refresh.start()
        }

        fun stopAutoRefresh() {
            refresh.stop()
        }

        /** Leaving the app stops the refresh and sends the edits still waiting for upload. */
        fun onAppBackground() {
            stopAutoRefresh()
            instance.uploadPendingTasks()
        }

        private const val REFRESH_INTERVAL = 30 * 60 * 1000L
    }

    private class AccountCache(val accountId: String) {
        val taskGroupMap = hashMapOf<String, GoogleTaskGroup>()
        val taskMap = hashMapOf<String, GoogleTask>()
    }

    private val taskGroups = mutableListOf<GoogleTaskGroup>()
    private val tasks = mutableListOf<GoogleTask>()
    private val accountCaches = hashMapOf<String, AccountCache>()

    init {
        val database = AppDatabase.getInstance()
        setData(database.getGoogleTaskGroupDao().getAllTaskGroups(), database.getGoogleTaskDao().getAllEvents())
    }

    private fun uploadPendingTasks() {
        // Nothing uploads when offline or when isOfficialBuild is true.
        if (!NetworkMonitor.isNetworkAvailable() || ShareFeedbackUtils.isUnofficialBuild()) {
            return
        }
        // Iterates over a copy, so the task list can change while uploads run.
        for (task in ArrayList(tasks)) {
            // Upload status 0 means nothing is waiting to be uploaded
            if (task.uploadStatus == 0) {
                continue
            }
            // Tasks whose account is not found are skipped and stay pending for a later attempt.
            val account = GoogleTaskHelper.findAccount(task.accountId) ?: continue
            GoogleTaskHelper.checkTaskUploadGoogle(task, account)
        }
    }

    private fun removeTask(googleTask: GoogleTask, notify: Boolean = true) {
        tasks.remove(googleTask)
        getOrCreateAccountCache(googleTask.accountId).taskMap.remove(googleTask.taskId)
        if (notify) {
            TaskDataCenter.deleteGoogleTaskArray(googleTask)
            EventBus.getDefault().post(EventMessage(10001))
        }
    }

    private fun getOrCreateAccountCache(accountId: String): AccountCache {
        var accountCache = accountCaches[accountId]
        if (accountCache == null) {
            accountCache = AccountCache(accountId)
            accountCaches[accountCache.accountId] = accountCache
        }
        return accountCache
    }

    private fun findTaskGroup(taskGroupId: String): GoogleTaskGroup? {
        // Searches every account and returns the first group with this id.
        return accountCaches.values.mapNotNull { it.taskGroupMap[taskGroupId] }.firstOrNull()
    }

    /**
     * Replaces all cached data and rebuilds the per-account maps. The change notification is
     * posted 50 ms later on the event handler.
     */
    private fun setData(taskGroupList: List<GoogleTaskGroup>, googleTaskList: List<GoogleTask>) {
        taskGroups.clear()
        taskGroups.addAll(taskGroupList)
        tasks.clear()
        tasks.addAll(googleTaskList)
        accountCaches.clear()
        taskGroupList.forEach { getOrCreateAccountCache(it.accountId).taskGroupMap[it.taskGroupId] = it }
        googleTaskList.forEach { getOrCreateAccountCache(it.accountId).taskMap[it.taskId] = it }
        EventDataCenter.getHandler().postDelayed({
            notifyDataChanged(taskGroupList)
        }, 50L)
    }

    /** Hands the root tasks, each with its subtasks, to the task lists' data (type 1002). */
    private fun applyToTaskData() {
        val roots = tasks.filter { it.uploadStatus != 3 && it.parent.isNullOrBlank() }
        val beans = CalendarPool.borrow().use { pooled -> ArrayList(roots.map { it.convertTaskBean(pooled.calendar) }) }
        TaskDataCenter.applyTaskBeans(beans, postEvent = false, clearTaskType = 1002)
        TaskDataCenter.markTypeLoaded(1002)
    }

    private fun notifyDataChanged(taskGroupList: List<GoogleTaskGroup>) {
        applyToTaskData()
        TaskDataCenter.notifyTaskChange(1002)
        EventBus.getDefault().post(EventMessage(10004))
        if (taskGroupList.isNotEmpty()) {
            DataReportUtils.reportEventCount(1005)
        }
    }

    /**
     * Merges a remote snapshot for one account into the cache. Pending local edits are kept over
     * remote copies.
     */
    private fun syncTaskData(account: GoogleAccount, taskGroupList: ArrayList<GoogleTaskGroup>, notify: Boolean) {
        val newTaskGroupList = arrayListOf<GoogleTaskGroup>()
        val newTaskList = arrayListOf<GoogleTask>()
        val deleteTaskGroupList = arrayListOf<GoogleTaskGroup>()
        val deleteTaskList = arrayListOf<GoogleTask>()
        val accountCache = getOrCreateAccountCache(account.uniqueId)
        taskGroupList.forEach { newTaskGroup ->
            val originTaskGroup = accountCache.taskGroupMap[newTaskGroup.groupUniqueId]
            if (originTaskGroup != null) {
                // Keeps the existing database id and the visibility flag across syncs.
                newTaskGroup.id = originTaskGroup.id
                newTaskGroup.checked = originTaskGroup.checked
            }
            newTaskGroupList.add(newTaskGroup)
            newTaskGroup.googleTasks.forEach { newTask ->
                val originTask = accountCache.taskMap[newTask.taskId]
                // Local changes that are not uploaded yet win over the remote copy
                if (originTask != null && originTask.uploadStatus != 0) {
                    newTaskList.add(originTask)
                } else if (originTask != null) {
                    // Reusing the row id lets the insert overwrite the existing row.
                    // updateDataInApp carries over data held only in the app.
                    newTask.id = originTask.id
                    newTask.updateDataInApp(originTask)
                    newTaskList.add(newTask)
                } else {
                    newTaskList.add(newTask)
                }
            }
        }
        accountCache.taskGroupMap.values.forEach { googleTaskGroup ->
            if (!newTaskGroupList.contains(googleTaskGroup)) {
                deleteTaskGroupList.add(googleTaskGroup)
            }
        }
        // A cached task missing from the remote copy is deleted only if it has nothing pending
        // (0). Pending ones are kept so they can still upload.
        accountCache.taskMap.values.forEach { googleTask ->
            if (!newTaskList.contains(googleTask)) {
                if (googleTask.uploadStatus == 0) {
                    deleteTaskList.add(googleTask)
                } else {
                    newTaskList.add(googleTask)
                }
            }
        }
        // The account's old entries are removed from the flat lists before the merged ones are
        // added, so no entry appears twice.
        taskGroups.removeAll(accountCache.taskGroupMap.values)
        taskGroups.addAll(newTaskGroupList)
        tasks.removeAll(accountCache.taskMap.values)
        tasks.addAll(newTaskList)
        newTaskGroupList.forEach {
            accountCache.taskGroupMap[it.taskGroupId] = it
        }
        newTaskList.forEach {
            accountCache.taskMap[it.taskId] = it
        }

        applyToTaskData()
        TaskDataCenter.notifyTaskChange(1002)
        EventBus.getDefault().post(EventMessage(10004))
        CoroutineScope(Dispatchers.IO).launch {
            AppDatabase.getInstance().getGoogleTaskGroupDao().insertAll(newTaskGroupList)
            CaldavDbHelper.insertEntriesAndAssignIds(AppDatabase.getInstance().getGoogleTaskDao(), newTaskList)
            AppDatabase.getInstance().getGoogleTaskGroupDao().deleteAll(deleteTaskGroupList)
            AppDatabase.getInstance().getGoogleTaskDao().deleteAll(deleteTaskList)
        }
    }

    private fun updateTaskInCache(googleTask: GoogleTask) {
        // Found by equals, so an equal task already cached is replaced in place rather than added
        // again.
        val index = tasks.indexOf(googleTask)
        if (index == -1) {
            tasks.add(googleTask)
        } else {
            tasks[index] = googleTask
        }
        getOrCreateAccountCache(googleTask.accountId).taskMap[googleTask.taskId] = googleTask
    }
}
