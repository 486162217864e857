package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import app.calendar.date.CalendarDates
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * In-memory cache of tasks prepared for display. Local tasks are keyed by creation time and Google
 * tasks by task id, so each source task has exactly one entry, holding either the bean itself or
 * the list of its expanded repeat instances.
 */
object TaskCache {

    private val localTasks = ConcurrentHashMap<Long, Any>()

    private val googleTasks = ConcurrentHashMap<String, Any>()

    /**
     * Builds a new combined list on every read. Values are either a TaskBean or an
     * ArrayList<TaskBean>, so callers must check the type.
     */
    val allTasks: List<Any>
        get() {
            return localTasks.values + googleTasks.values
        }

    private fun addToList(ref: Ref.ObjectRef<ArrayList<TaskBean>>, bean: TaskBean) {
        if (ref.element == null) {
            ref.element = ArrayList()
        }
        ref.element?.add(bean)
    }

    fun clearLocalTasks():Boolean {
        return clearMap(localTasks)
    }

    fun clearGoogleTasks():Boolean {
        return clearMap(googleTasks)
    }

    /**
     * Returns true only when something was actually removed, so callers can tell whether the cache
     * changed.
     */
    fun clearMap(map: ConcurrentHashMap<*, *>):Boolean {
        if(!map.isEmpty()) {
            map.clear()
            return true
        }
        return false
    }

    fun hasTasks(): Boolean {
        return localTasks.isNotEmpty() || googleTasks.isNotEmpty()
    }

    /**
     * Deleted tasks are evicted rather than stored. startCode and endCode are encoded dates
     * bounding which repeat instances are kept.
     */
    fun cacheTask(taskBean: TaskBean, startCode: Int, endCode: Int) {
        if (taskBean.delete) {
            removeTask(taskBean)
        } else if (taskBean.dueDateTime == null) {
            // No due date
            putTask(taskBean, taskBean)
        } else {
            val taskRepeat = taskBean.repeat
            if (taskRepeat != null && taskRepeat.isValid) {
                // There is repeat
                val taskBeanList: Ref.ObjectRef<ArrayList<TaskBean>> = Ref.ObjectRef()
                expandRepeatedTask(taskBean, startCode, endCode) { bean ->
                    addToList(taskBeanList, bean)
                }
                // If no instance fell inside the range, nothing is stored, and any earlier entry
                // for this task is left as it was.
                taskBeanList.element?.let { putTask(taskBean, it) }
            } else {
                taskBean.resetEventInfoData()
                putTask(taskBean, taskBean)
            }
        }
    }

    /**
     * Alarms are refreshed once after the whole batch, and only if at least one task carries a
     * reminder.
     */
    fun cacheTasks(taskBeanList: ArrayList<TaskBean>, startCode: Int, endCode: Int) {
        var update = false
        for (taskBean in taskBeanList) {
            cacheTask(taskBean, startCode, endCode)
            if(!update && taskBean.hasReminder) {
                update = true
            }
        }
        if(update) {
            AlarmReminderManager.refreshAlarms()
        }
    }

    fun putTask(taskBean: TaskBean, data: Any) {
        if (taskBean.isGoogle()) {
            // A Google task with no taskGoogle attached is silently not cached.
            taskBean.taskGoogle?.let { googleTasks[it.taskId] = data }
        } else {
            localTasks[taskBean.createTime] = data
        }
    }

    fun removeTask(taskBean: TaskBean) {
        if (taskBean.isGoogle()) {
            taskBean.taskGoogle?.let { googleTasks.remove(it.taskId) }
        } else {
            localTasks.remove(taskBean.createTime)
        }
    }

    fun removeGoogleTask(googleTask: GoogleTask) {
        googleTasks.remove(googleTask.taskId)
    }

    /**
     * Emits the task itself when its first occurrence is not an excluded day, then each later
     * occurrence inside [startCode, endCode] as a copy with its own due time. Returns early
     * without emitting anything when calendarValues is null.
     */
    fun expandRepeatedTask(taskBean: TaskBean, startCode: Int, endCode: Int, onEventAdd: (TaskBean) -> Unit) {
        val taskRepeat = taskBean.repeat
        if (!taskBean.hasRepeat) {
            onEventAdd(taskBean)
            return
        }
        val from = taskBean.calendarValues?.let {
            if (!taskBean.timeInRepeatExcludeDays(it.getCalendarInt())) {
                taskBean.resetEventInfoData()
                onEventAdd(taskBean)
            }
            it
        } ?: return

        // hasRepeat was checked above, so repeat is expected to be non-null here.
        taskRepeat!!

        val fromYear = from.year
        val fromMonth = from.month
        val fromDay = from.day
        val w = from.appWeek

        val isCreateEventFinish = Ref.BooleanRef()
        isCreateEventFinish.element = true

        val ky = Ref.IntRef()
        ky.element = fromYear
        val km = Ref.IntRef()
        km.element = fromMonth
        val kd = Ref.IntRef()
        kd.element = fromDay
        val wd = Ref.IntRef()
        wd.element = w

        // Count-limited repeats: n tracks the occurrence number so that isRepeatOverInt can stop
        // once the count is exceeded.
        if (taskRepeat.isRepeatEndCount) {
            val n = intArrayOf(1)
            while (true) {
                RepeatEngine.nextRepeatDate(
                    taskRepeat,
                    fromYear,
                    fromMonth,
                    fromDay,
                    ky.element,
                    km.element,
                    kd.element,
                    wd.element,
                    ky.element,
                    km.element,
                    kd.element,
                    n,
                    RepeatIterationListener(ky, km, kd, wd, w, fromYear, fromMonth, fromDay, isCreateEventFinish),
                    RepeatStopListener(isCreateEventFinish)
                )
                if (!isCreateEventFinish.element || taskRepeat.isRepeatOverInt(-1, n[0])) {
                    break
                }
                val yearDate = ky.element
                val monthDate = km.element
                val dayDate = kd.element
                // Month is stored zero-based, so one is added before encoding.
                val dateCode: Int = CalendarDates.encodeDate(yearDate, monthDate + 1, dayDate)

                if (startCode <= dateCode && dateCode <= endCode) {
                    // Each instance keeps the original time of day and only takes the new date.
                    // Note that from is updated in place on every iteration.
                    val un = CalendarDates.codeTimeToMillis(dateCode, from.hour, from.minute, from.second, from.millisecond)
                    EventDateTime.putCalendarValues(un, from, yearDate, monthDate, dayDate)
                    TaskBean(taskBean).let {
                        it.dueDateTime = un
                        it.resetEventInfoData()
                        onEventAdd(it)
                    }
                } else if (dateCode > endCode) {
                    // Occurrences arrive in ascending order, so the first one past endCode ends
                    // the loop. Earlier ones are skipped without stopping.
                    break
                }
                n[0]++
                if (!isCreateEventFinish.element) {
                    break
                }
            }
            return
        }

        // Repeat without an end count: the start date stays fixed for every lookup
        val ky1 = ky.element
        val km1 = km.element
        val kd1 = kd.element

        val endUsed = Ref.ObjectRef<Int?>()
        while (true) {
            RepeatEngine.nextRepeatDate(
                taskRepeat, fromYear, fromMonth, fromDay,
                ky.element, km.element, kd.element,
                wd.element, ky1, km1, kd1,
                onRepeatDate = RepeatInstanceListener(ky, km, kd, wd, w, fromYear, fromMonth, fromDay, endUsed),
                onRepeatEnd = RepeatEndListener(endUsed)
            )
            // When the end listener supplies no end value, expansion stops at once.
            val endDate = endUsed.element ?: return
            if (taskRepeat.isRepeatOverInt(endDate, -1)) {
                break
            }

            val nextYearDate = ky.element
            val nextMonthDate = km.element
            val nextDayDate = kd.element
            val nextdateCode: Int = CalendarDates.encodeDate(nextYearDate, nextMonthDate + 1, nextDayDate)

            if (startCode <= nextdateCode && nextdateCode <= endCode) {
                val un = CalendarDates.codeTimeToMillis(nextdateCode, from.hour, from.minute, from.second, from.millisecond)
                EventDateTime.putCalendarValues(un, from, nextYearDate, nextMonthDate, nextDayDate)
                TaskBean(taskBean).let {
                    it.dueDateTime = un
                    it.resetEventInfoData()
                    onEventAdd(it)
                }
            } else if (nextdateCode > endCode) {
                break
            }
            // Stops when the end value has been cleared during this pass, which prevents an
            // endless loop.
            if (endUsed.element == null) {
                break
            }
        }
    }
}
