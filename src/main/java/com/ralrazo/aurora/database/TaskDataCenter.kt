package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import app.reminder.EventMessage
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object TaskDataCenter {
    /**
     * Values are stored under taskSyncId, and findTaskById reads with that same key.
     */
    private val taskMap = ConcurrentHashMap<String, TaskBean>()
    // Loaded flags, indexed by task type minus 1000
    private val typeLoadedFlags = arrayOf(false, false, false, false, false)

    fun removeTasksByType(type: Int) {
        // app tasks
        if (type == 1001) {
            // Filtering works on a snapshot, so entries can be removed from the live map during
            // the loop. Other type values remove nothing.
            ArrayList(taskMap.values)
                .filter { it.isApp() }
                .forEach { taskMap.remove(it.uniqueId) }
        }
        // Google tasks
        if (type == 1002) {
            ArrayList(taskMap.values)
                .filter { it.isGoogle() }
                .forEach { taskMap.remove(it.uniqueId) }
        }
    }

    /**
     * Synchronized so a batch never interleaves with getTaskList. The type is cleared first, so
     * tasks in list survive the clear.
     */
    @Synchronized
    fun applyTaskBeans(
        list: ArrayList<TaskBean>,
        postEvent: Boolean = true,
        clearTaskType: Int? = null
    ) {
        if (clearTaskType != null) {
            removeTasksByType(clearTaskType)
        }
        for (task in list) {
            if (task.delete) {
                taskMap.remove(task.uniqueId)
            } else {
                // When the list holds two tasks with the same key, the later one wins.
                taskMap[task.taskSyncId] = task
            }
        }
        if (postEvent) {
            EventBus.getDefault().post(EventMessage(10001))
        }
    }


    fun updateTaskBeanList(
        list: ArrayList<TaskBean>,
        notify: Boolean = true,
        clearType: Int? = null
    ) {
        // Runs later on the main thread, without the lock, so the map is unchanged when this
        // returns.
        MainScope().launch {
            if (clearType != null) {
                removeTasksByType(clearType)
            }
            for (task in list) {
                if (task.delete) {
                    taskMap.remove(task.uniqueId)
                } else {
                    taskMap[task.taskSyncId] = task
                }
            }
            if (notify) {
                EventBus.getDefault().post(EventMessage(10001))
            }
        }
    }

    fun sortTaskList(taskList: ArrayList<TaskBean>) {
        taskList.sortWith(::compareTaskBeans)
    }

    /**
     * Order: no due date first, then all-day, then timed. Ties in the first two groups go by
     * createTime. Example: [no due, all-day, 09:00, 10:00].
     */
    fun compareTaskBeans(o1: TaskBean, o2: TaskBean): Int {

        val time1 = o1.dueDateTime
        val time2 = o2.dueDateTime
        if (time1 == null && time2 == null) {
            return o1.createTime.compareTo(o2.createTime)
        }
        if (time1 == null) {
            return -1
        }
        if (time2 == null) {
            return 1
        }

        if (o1.allDay && o2.allDay) {
            return o1.createTime.compareTo(o2.createTime)
        }

        if (o1.allDay) {
            return -1
        }
        if (o2.allDay) {
            return 1
        }

        return time1.compareTo(time2)
    }

    fun findTaskById(taskSyncId: String?): TaskBean? {
        // ConcurrentHashMap rejects null keys, so a null id returns null here instead of throwing.
        if (taskSyncId != null) {
            return taskMap[taskSyncId]
        }
        return null
    }

    fun notifyTaskUpdate(taskBean: TaskBean, immediatelySave: Boolean = true) {
        // single task change
        EventDataCenter.notifyDataChange(999, taskBean = taskBean, immediatelySave = immediatelySave)
    }

    fun notifyTaskListUpdate(taskBeanList: ArrayList<TaskBean>) {
        // task list change
        EventDataCenter.notifyDataChange(998, taskBeans = taskBeanList)
    }

    /**
     * Get a task list.
     * The result list is sorted.
     */
    @Synchronized
    fun getTaskList(haveHide: Boolean = false): List<TaskBean> {
        val list = ArrayList<TaskBean>()
        // Snapshot copy, so concurrent writes can't break the loop.
        for (event in ArrayList(taskMap.values)) {
            if (!event.delete) {
                if (haveHide) {
                    list.add(event)
                } else {
                    val taskGroup = EventReminderHelper.getTaskGroup(event)
                    // A task whose group is null counts as hidden.
                    if (taskGroup?.isGroupVisible() == true) {
                        list.add(event)
                    }
                }
            }
        }
        sortTaskList(list)
        return list
    }

    fun notifyTaskChange(taskType: Int) {
        MainScope().launch {
            EventDataCenter.notifyDataChange(taskType)
        }
    }

    fun notifyAllTaskChange() {
        MainScope().launch {
            // app and Google task types
            listOf(1001, 1002).forEach {
                EventDataCenter.notifyDataChange(it)
            }
        }
    }

    fun deleteGoogleTask(originTask: GoogleTask) {
        TaskCache.removeGoogleTask(originTask)
        taskMap.remove(originTask.taskId)
    }

    fun markTypeLoaded(eventType: Int) {
        // Types below 1000 set no flag but are still reported.
        if (eventType >= 1000) {
            typeLoadedFlags[eventType - 1000] = true
        }
        DataReportUtils.reportTaskLoaded()
    }

    fun isTypeLoaded(eventType: Int): Boolean {
        if (eventType >= 1000) {
            return typeLoadedFlags[eventType - 1000]
        }
        return false
    }

    fun isAllTypesLoaded(): Boolean {
        // Only 1001 and 1002 are required, so the other slots never matter here.
        return isTypeLoaded(1001) && isTypeLoaded(1002)
    }

    fun deleteGoogleTaskList(googleTasks: List<GoogleTask>) {
        googleTasks.forEach {
            TaskCache.removeGoogleTask(it)
            taskMap.remove(it.taskId)
        }
        // Refreshes once after the whole batch, even when the list is empty.
        EventDataCenter.refreshEvents(true)
    }

    fun deleteGoogleTaskArray(vararg googleTasks: GoogleTask) {
        for (task in googleTasks) {
            TaskCache.removeGoogleTask(task)
            taskMap.remove(task.taskId)
        }
        EventDataCenter.refreshEvents(true)
    }
}
