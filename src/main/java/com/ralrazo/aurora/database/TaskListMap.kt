package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.event.EventRepeatUtils
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.pool.CalendarUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds tasks in memory, app tasks keyed by createTime and Google tasks by their taskId. Each
 * value is either the TaskBean itself or an ArrayList of its expanded occurrences.
 */
object TaskListMap {
    private val appMap = ConcurrentHashMap<Long, Any>()
    private val googleMap = ConcurrentHashMap<String, Any>()

    fun hasTasks(): Boolean {
        return appMap.isNotEmpty() || googleMap.isNotEmpty()
    }

    fun clearAppMap(): Boolean {
        return clearMap(appMap)
    }

    fun clearGoogleMap(): Boolean {
        return clearMap(googleMap)
    }

    /**
     * Returns true only if the map held entries before clearing, so callers can tell whether
     * anything changed.
     */
    fun clearMap(map: ConcurrentHashMap<*, *>): Boolean {
        if (map.isNotEmpty()) {
            map.clear()
            return true
        }
        return false
    }

    fun getAllValues(): List<Any> {
        // App values come first, then Google values, combined into one new list.
        return appMap.values + googleMap.values
    }

    /**
     * dateInt1 and dateInt2 are inclusive day codes bounding which repeat occurrences are stored.
     */
    fun onTaskChange(newTask: TaskBean, dateInt1: Int, dateInt2: Int) {
        if (newTask.delete) {
            removeTask(newTask)
        } else if (newTask.dueDateTime == null) {
            putTaskData(newTask, newTask)
        } else {
            val newTaskRepeat = newTask.repeat
            if (newTaskRepeat != null && newTaskRepeat.isValid) {
                // Collect every occurrence of the repeating task inside the range
                var expandList: ArrayList<TaskBean>? = null
                // The list is created lazily, so when no occurrence is produced nothing is put and
                // any existing entry for this task stays as it was.
                expandRepeatTask(newTask, dateInt1, dateInt2) {
                    if (expandList == null) {
                        expandList = ArrayList()
                    }
                    expandList!!.add(it)
                }
                expandList?.let {
                    putTaskData(newTask, it)
                }
            } else {
                newTask.resetEventInfoData()
                putTaskData(newTask, newTask)
            }
        }
    }

    /**
     * Alarms are refreshed once after the whole list is applied, and only if at least one task has
     * a reminder.
     */
    fun onTaskListChange(taskList: ArrayList<TaskBean>, dateInt1: Int, dateInt2: Int) {
        var haveAlarmReminder = false

        for (task in taskList) {
            val oldTask = task

            onTaskChange(oldTask, dateInt1, dateInt2)

            if (!haveAlarmReminder && oldTask.hasReminder) {
                haveAlarmReminder = true
            }
        }

        if (haveAlarmReminder) {
            AlarmReminderManager.refreshAlarms()
        }
    }

    /**
     * A Google task whose taskGoogle is null is not stored at all.
     */
    fun putTaskData(task: TaskBean, data: Any) {
        if (task.isGoogle()) {
            task.taskGoogle?.let {
                googleMap[it.taskId] = data
            }
        } else {
            appMap[task.createTime] = data
        }
    }

    fun removeTask(task: TaskBean) {
        if (task.isGoogle()) {
            task.taskGoogle?.taskId?.let {
                googleMap.remove(it)
            }
        } else {
            appMap.remove(task.createTime)
        }
    }

    fun removeGoogleTask(googleTask: GoogleTask) {
        googleMap.remove(googleTask.taskId)
    }

    /**
     * Occurrences are emitted in ascending date order. A task without a due time or repeat is
     * emitted unchanged.
     */
    fun expandRepeatTask(
        origTask: TaskBean,
        dateInt1: Int,
        dateInt2: Int,
        onEventAdd: (TaskBean) -> Unit,
    ) {
        val origDueTime = origTask.dueDateTime
        val origRepeat = origTask.repeat
        if (origDueTime != null && origRepeat != null) {
            val calendarValues = origTask.calendarValues ?: return
            // The first occurrence is emitted without the range check; it is skipped only when its
            // own day is excluded.
            if (!origTask.timeInRepeatExcludeDays(calendarValues.safeDayStart())) {
                origTask.resetEventInfoData()
                onEventAdd(origTask)
            }

            val origYear = calendarValues.year
            val origMonth = calendarValues.month
            val origDay = calendarValues.day
            val origWeekDay = calendarValues.weekDay

            // Date of the current repeat occurrence, moved forward on each iteration
            var nextYear = origYear
            var nextMonth = origMonth
            var nextDay = origDay
            var nextWeekDay = origWeekDay
            var hasNext = true

            // Count-limited repeats step from the previous occurrence, and i counts occurrences
            // with the original as 1, so the loop stops once isRepeatOverInt reports the count is
            // used up.
            if (origRepeat.isRepeatEndCount) {
                val i = intArrayOf(1)
                do {
                    EventRepeatUtils.iterateNextRepeat(
                        origRepeat, nextYear, nextMonth, nextDay, nextWeekDay,
                        nextYear, nextMonth, nextDay,
                        onNextDate = { year, month, day, weekDay ->
                            nextYear = year
                            nextMonth = month
                            nextDay = day
                            nextWeekDay = weekDay
                        },
                        onRepeatEnd = {
                            hasNext = false
                        }
                    )
                    if (!hasNext || origRepeat.isRepeatOverInt(-1, i[0])) {
                        return
                    }
                    val y = nextYear
                    val m = nextMonth
                    val d = nextDay
                    // nextMonth is zero-based, while toDayCode takes a 1-based month.
                    val nextDayCode = CalendarUtils.toDayCode(y, m + 1, d)
                    val keepGoing: Boolean
                    if (dateInt1 <= nextDayCode && nextDayCode <= dateInt2) {
                        val nextDueDateTime = CalendarUtils.toTimeMillis(
                            nextDayCode, calendarValues.hour, calendarValues.minute,
                            calendarValues.second, calendarValues.millisecond
                        )
                        // calendarValues is overwritten with each occurrence's date before the
                        // copy is made from origTask.
                        EventDateTime.updateCalendarValues(nextDueDateTime, calendarValues, y, m, d)

                        val addEvent = TaskBean(origTask)
                        addEvent.dueDateTime = nextDueDateTime
                        addEvent.resetEventInfoData()
                        onEventAdd(addEvent)
                        keepGoing = true
                    } else if (nextDayCode > dateInt2) {
                        // Occurrences come in ascending order, nothing later can be in range
                        keepGoing = false
                    } else {
                        keepGoing = true
                    }
                    if (!keepGoing) {
                        return
                    }
                    i[0]++
                } while (hasNext)
                return
            }

            var nextRepeatDay: Int? = null
            // This mode passes the original date as the repeat base and ends when onRepeatEnd
            // clears nextRepeatDay or the repeat's end date is passed.
            do {
                EventRepeatUtils.iterateNextRepeat(
                    origRepeat, nextYear, nextMonth, nextDay, nextWeekDay,
                    origYear, origMonth, origDay,
                    onNextDate = { year, month, day, weekDay ->
                        nextYear = year
                        nextMonth = month
                        nextDay = day
                        nextWeekDay = weekDay
                        nextRepeatDay = CalendarUtils.toDayCode(year, month + 1, day)
                    },
                    onRepeatEnd = {
                        nextRepeatDay = null
                    }
                )
                val repeatDay = nextRepeatDay ?: return
                if (origRepeat.isRepeatOverInt(repeatDay, -1)) {
                    return
                }
                val y = nextYear
                val m = nextMonth
                val d = nextDay
                val currentDayCode = CalendarUtils.toDayCode(y, m + 1, d)
                val keepGoing: Boolean
                if (dateInt1 <= currentDayCode && currentDayCode <= dateInt2) {
                    val nextDueDateTime = CalendarUtils.toTimeMillis(
                        currentDayCode, calendarValues.hour, calendarValues.minute,
                        calendarValues.second, calendarValues.millisecond
                    )
                    EventDateTime.updateCalendarValues(nextDueDateTime, calendarValues, y, m, d)

                    val addEvent = TaskBean(origTask)
                    addEvent.dueDateTime = nextDueDateTime
                    addEvent.resetEventInfoData()
                    onEventAdd(addEvent)
                    keepGoing = true
                } else if (currentDayCode > dateInt2) {
                    // Occurrences come in ascending order, nothing later can be in range
                    keepGoing = false
                } else {
                    keepGoing = true
                }
            } while (keepGoing && nextRepeatDay != null)
        } else {
            onEventAdd(origTask)
        }
    }
}
