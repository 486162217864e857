package com.ralrazo.aurora.database.task

import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.task.data.TaskGroup
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's own task lists (TaskGroup rows) and tasks (TaskBean rows), kept in memory after
 * preloadTasks and written through to the database; every change is handed to TaskDataCenter.
 */
object TaskManagerApp {
    /** The task list new tasks go to when the user has none. */
    const val DEFAULT_GROUP_ID = "GoodCalendarTaskList"
    private const val DEFAULT_COLOR = "#434faf"

    private val tasks = CopyOnWriteArrayList<TaskBean>()
    private val groups = CopyOnWriteArrayList<TaskGroup>()

    @Volatile
    private var loaded = false

    private fun database() = AppDatabase.getInstance()

    @JvmStatic
    @Synchronized
    fun preloadTasks() {
        groups.clear()
        groups.addAll(database().getTaskGroupDao().getAllTaskGroups())
        tasks.clear()
        tasks.addAll(database().getTaskDao().getAllTasks())
        loaded = true
        TaskDataCenter.applyTaskBeans(ArrayList(tasks.filter { !it.delete }), postEvent = true, clearTaskType = 1001)
        TaskDataCenter.markTypeLoaded(1001)
    }

    private fun ensureLoaded() {
        if (!loaded) preloadTasks()
    }

    /** Stores a new or changed task and hands it to the task data centre. */
    @JvmStatic
    @JvmOverloads
    fun saveTask(taskBean: TaskBean, notify: Boolean = true) {
        ensureLoaded()
        if (taskBean.createTime <= 0L) taskBean.createTime = System.currentTimeMillis()
        taskBean.updateTime = System.currentTimeMillis()
        database().getTaskDao().insertTask(taskBean)
        val index = tasks.indexOfFirst { it.createTime == taskBean.createTime }
        if (index >= 0) tasks[index] = taskBean else tasks.add(taskBean)
        if (notify) {
            TaskDataCenter.notifyTaskUpdate(taskBean)
        } else {
            TaskDataCenter.applyTaskBeans(arrayListOf(taskBean), postEvent = false)
        }
    }

    @JvmStatic
    fun updateTask(taskBean: TaskBean, notify: Boolean) = saveTask(taskBean, notify)

    /** Puts the task into the list with the given id (the default list when it is unknown) and stores it. */
    @JvmStatic
    fun addTask(taskBean: TaskBean, taskGroupId: String?): TaskBean {
        taskBean.taskGroupId = findGroupOrDefault(taskGroupId).taskGroupId
        saveTask(taskBean, true)
        return taskBean
    }

    @JvmStatic
    fun insertTask(taskBean: TaskBean, taskGroupId: String?): TaskBean = addTask(taskBean, taskGroupId)

    // --- task lists -------------------------------------------------------------------------

    @JvmStatic
    fun getGroupList(includeDeleted: Boolean): List<TaskGroup> {
        ensureLoaded()
        return groups.filter { includeDeleted || !it.delete }
    }

    @JvmStatic
    fun getTaskGroups(includeDeleted: Boolean): List<TaskGroup> = getGroupList(includeDeleted)

    @JvmStatic
    fun findGroup(taskGroupId: String?): TaskGroup? {
        taskGroupId ?: return null
        ensureLoaded()
        return groups.firstOrNull { it.taskGroupId == taskGroupId }
    }

    /** The app's task list with this id, or null for Google task lists and unknown ids. */
    @JvmStatic
    fun findAppById(taskGroupId: String?): TaskGroup? = findGroup(taskGroupId)

    @JvmStatic
    fun findGroupOrDefault(taskGroupId: String?): TaskGroup =
        findGroup(taskGroupId)?.takeIf { !it.delete } ?: getTaskGroup(null)

    /** The task list with this id; with null or an unknown id the default list, created when missing. */
    @JvmStatic
    fun getTaskGroup(taskGroupId: String?): TaskGroup {
        findGroup(taskGroupId)?.takeIf { !it.delete }?.let { return it }
        return getOrCreateGroup(DEFAULT_GROUP_ID)
    }

    @JvmStatic
    fun getOrCreateGroup(taskGroupId: String): TaskGroup {
        findGroup(taskGroupId)?.let { return it }
        // The app's own list is named as the drawer's task filter and the calendars page call it.
        val name = MainApplication.appContext?.getString(R.string.general_tasks).orEmpty()
        val group = TaskGroup(taskGroupId, System.currentTimeMillis(), name, DEFAULT_COLOR, true)
        saveTaskGroup(group)
        return group
    }

    @JvmStatic
    fun saveTaskGroup(taskGroup: TaskGroup) {
        taskGroup.updateTime = System.currentTimeMillis()
        taskGroup.id = database().getTaskGroupDao().insertTaskGroup(taskGroup)
        val index = groups.indexOfFirst { it.taskGroupId == taskGroup.taskGroupId }
        if (index >= 0) groups[index] = taskGroup else groups.add(taskGroup)
        TaskDataCenter.notifyTaskChange(1001)
    }
}
