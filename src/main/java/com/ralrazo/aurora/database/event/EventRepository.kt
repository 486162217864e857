package com.ralrazo.aurora.database.event

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarPool
import app.calendar.model.EventInfo
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.calendarview.CalendarViewBase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.event.model.ReminderRepeat
import com.ralrazo.aurora.database.event.sync.CalendarSyncUtils
import com.ralrazo.aurora.database.google.GoogleCalendarHelper
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskHelper
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.taskorder.TaskCompletionTimeStore
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.TaskDialogHelper
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.model.AppException
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.model.ReminderInfo
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.isRepeatValid
import com.google.android.material.snackbar.Snackbar
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.isSameDay
import app.calendar.date.CalendarDates.addDaysToMillis
import app.calendar.date.CalendarDates.withTime
import org.greenrobot.eventbus.EventBus
import app.reminder.EventMessage
import app.eventedit.ItemSpec
import java.util.Locale
import kotlin.math.abs
import reminder.ReminderTimeUtils

object EventRepository {

    // 距离提醒较远时，提前这段时间登记提醒
    @JvmField
    val REMINDER_ADVANCE_TIME = ReminderTimeUtils.minutes(30)

    fun findEventBySyncId(syncId: String?): EventBean? = EventDataCenter.getEventBySyncId(syncId)

    fun findTaskBySyncId(syncId: String?): TaskBean? = EventDataCenter.getTaskBySyncId(syncId)

    fun getEventList(includeDone: Boolean = false, filterHidden: Boolean = true): List<EventBean> {
        return EventDataCenter.getEventList(includeDone, filterHidden)
    }

    /**
     * 获取任务列表。
     *
     * @param includeDone    是否包含已完成任务
     * @param includeOverdue 为 true 时只保留没有截止时间的任务
     */
    fun getTaskList(includeDone: Boolean = false, includeOverdue: Boolean = false): List<TaskBean> {
        var taskList = TaskDataCenter.getTaskList(includeDone)
        if (includeOverdue) {
            // Despite the parameter name, this keeps only tasks without a due time.
            taskList = taskList.filter { it.dueDateTime == null }.toMutableList()
        }
        return taskList
    }

    /**
     * 取某一年日历视图中的 EventInfo 列表。
     */
    fun getCalendarEvents(
        year: Int,
        includeHoliday: Boolean = SharedPrefUtils.getShowHolidays(),
        includeLunarHoliday: Boolean = false,
        includeBirthday: Boolean = true,
        excludeReadReceipt: Boolean = true
    ): ArrayList<EventInfo> {
        val calendar = EventDataCenter.getCalendarMap(year, year)[year]
        // A year missing from the pool yields an empty list. The result is a new list, so callers
        // may change it.
        if (calendar != null) {
            val list = ArrayList<EventInfo>()
            // Holidays (subscriptions) and contacts' birthdays only when asked for.
            list.addAll(calendar.schemes.filter { info ->
                val bean = info.eventData as? EventBean
                (includeHoliday || bean?.isIcs != true) && (includeBirthday || bean?.isContact != true)
            })
            return list
        }
        return ArrayList()
    }

    /**
     * The events and tasks of the day [dayCode]; done tasks only when [showCompletedTasks], and
     * holiday subscriptions the user turned off only when [includeHidden].
     */
    fun getCalendarEvents(dayCode: Int, includeHidden: Boolean, showCompletedTasks: Boolean): ArrayList<EventInfo> {
        val day = EventDataCenter.getCalendarMap(dayCode, dayCode, hideDoneTasks = !showCompletedTasks)[dayCode]
            ?: return ArrayList()
        return ArrayList(day.schemes.filter {
            includeHidden || SharedPrefUtils.getShowHolidays() || (it.eventData as? EventBean)?.isIcs != true
        })
    }

    fun getCalendarEventData(
        year: Int,
        includeTask: Boolean = true,
        includeHoliday: Boolean = SharedPrefUtils.getShowHolidays(),
        excludeReadReceipt: Boolean = true
    ): List<EventData> {
        val calendar = EventDataCenter.getCalendarMap(year, year, addTask = includeTask)[year]
        if (calendar != null) {
            val list = ArrayList<EventData>()
            for (info in calendar.schemes.filter { includeHoliday || (it.eventData as? EventBean)?.isIcs != true }) {
                list.add(info.eventData)
            }
            return list
        }
        return ArrayList()
    }

    /**
     * These kind codes match the kind values given to the specs built in getEventGroups and
     * getTaskGroups.
     */
    fun getAccountTypeSuffix(itemSpec: ItemSpec?): String = when (itemSpec?.kind) {
        2 -> "_local"
        1 -> "_app"
        3 -> "_outlook"
        6 -> "_caldav"
        5 -> "_google"
        4 -> "_icloud"
        else -> "unknown"
    }

    fun getGroupNameById(groupId: String, withTaskSuffix: Boolean = true): String {
        return getGroupName(findGroup(groupId), withTaskSuffix)
    }

    fun getEventColorHex(eventBean: EventBean): String {
        try {
            // The contact group always uses the contact colour. A group id that starts with "#" is
            // itself the colour, provided it parses.
            if (ContactData.getContactGroup() == eventBean.groupSyncId) {
                return ContactData.getContactGroupColor()
            }
            if (eventBean.groupSyncId.startsWith("#")) {
                CalendarColorManager.parseColor(eventBean.groupSyncId)
                return eventBean.groupSyncId
            }
        } catch (e: Exception) {
            // 颜色无法解析时使用分组颜色
        }
        return getGroupColorHex(getEventGroup(eventBean))
    }

    fun getGroupColorHex(group: GroupInterface?, useCustomColor: Boolean = true): String {
        if (useCustomColor) {
            // The user's custom colour for the group overrides the group colour. The group's own
            // colour is kept as the fallback if the custom colour is invalid.
            val customHex = CalendarColorManager.getCustomColorHex(group?.groupUniqueId)
            if (customHex != null && !customHex.isBlank()) {
                return checkGroupColorHex(
                    if (SharedPrefUtils.getColorStyle() == 1) CalendarColorManager.convertColorHex(customHex) else customHex,
                    group?.groupColorHex
                )
            }
            if (group is EventGroup) {
                // Colour style 1 converts colours the app picked, using the style's palette.
                // Colours picked elsewhere are only validated.
                if (group.colorFromApp && SharedPrefUtils.getColorStyle() == 1) {
                    return CalendarColorManager.convertColorHex(group.groupColorHex)
                }
                return checkGroupColorHex(group.groupColorHex)
            }
            if (group is EventIcsGroup) {
                if (group.subscriptionType == 1) {
                    if (SharedPrefUtils.getColorStyle() == 1) {
                        return CalendarColorManager.convertColorHex(group.groupColorHex)
                    }
                    return checkGroupColorHex(group.groupColorHex)
                }
            }
        }
        return checkGroupColorHex(group?.groupColorHex)
    }

    fun getTaskColorHex(taskBean: TaskBean): String {
        try {
            if (taskBean.taskGroupId.startsWith("#")) {
                CalendarColorManager.parseColor(taskBean.taskGroupId)
                return taskBean.taskGroupId
            }
        } catch (e: Exception) {
            // 颜色无法解析时使用分组颜色
        }
        return getGroupColorHex(getTaskGroup(taskBean))
    }

    fun getEventColor(eventBean: EventBean): Int {
        return CalendarColorManager.parseColor(getEventColorHex(eventBean))
    }

    fun getGroupColor(group: GroupInterface, useCustomColor: Boolean = true): Int {
        return CalendarColorManager.parseColor(getGroupColorHex(group, useCustomColor))
    }

    fun getTaskColor(taskBean: TaskBean): Int {
        return CalendarColorManager.parseColor(getTaskColorHex(taskBean))
    }

    @JvmStatic
    fun getEventDataColor(eventData: EventData): Int {
        if (eventData is TaskBean) {
            return getTaskColor(eventData)
        }
        if (eventData is EventBean) {
            // A colour stored on the event itself wins over the group lookup.
            return eventData.colorInt ?: getEventColor(eventData)
        }
        return getGroupColor(findGroupOrDefault(null))
    }

    fun getGroupsOfEvents(eventList: List<EventInfo>): List<GroupInterface> {
        val set = LinkedHashSet<GroupInterface>()
        for (info in eventList) {
            if (info.eventData is EventBean) {
                // Events and tasks use different group lookups. The insertion-ordered set gives
                // each group once, in first-seen order.
                set.add(findGroupOrDefault(info.eventData.groupId))
                continue
            }
            if (info.eventData is TaskBean) {
                set.add(TaskManagerApp.findGroupOrDefault(info.eventData.groupId))
            }
        }
        return set.toList()
    }

    fun getGroupName(group: GroupInterface?, withTaskSuffix: Boolean = true): String {
        var suffix = ""
        if (group is GoogleTaskGroup) {
            val groupName = group.groupName
            if (withTaskSuffix) {
                // The Google task label falls back to fixed text when no application instance is
                // available.
                val label = MainApplication.getInstance()?.getString(R.string.tasks_google) ?: "Google Task"
                suffix = " ($label)"
            }
            return groupName + suffix
        }
        if (group != null) {
            return group.groupName
        }
        return ""
    }

    fun getEventGroupName(eventData: EventData, withTaskSuffix: Boolean = true): String {
        return when (eventData) {
            is TaskBean -> getGroupName(getTaskGroup(eventData), withTaskSuffix)
            is EventBean -> getGroupName(getEventGroup(eventData), withTaskSuffix)
            else -> ""
        }
    }

    fun getGroupTypeSuffix(group: GroupInterface): String = when (group) {
        is EventGroupLocal -> "_local"
        is EventGroup -> "_app"
        is OutlookCalendar -> "_outlook"
        is CaldavCalendar -> "_caldav"
        is GoogleCalendar -> "_google"
        is ICloudCalendar -> "_icloud"
        is EventIcsGroup -> "_ics"
        else -> "unknown"
    }

    /**
     * 收集所有事件与任务即将到来的提醒，按提醒时间排序。
     */
    fun getReminderList(): ArrayList<ReminderInfo> {
        val now = System.currentTimeMillis()
        var reminderTime = 0L
        var eventTime = 0L
        val list = ArrayList<ReminderInfo>()
        for (bean in getEventList(true)) {
            eventTime = bean.startTime.time
            val calendarValues = bean.startTime.calendarValues
            if (bean.countDown && !bean.repeatValid) {
                val countDownReminders = bean.countDownReminders
                if (countDownReminders != null) {
                    val reminderTimes = countDownReminders.reminders?.reminderTimes
                    if (bean.isUpcoming) {
                        if (reminderTimes != null) {
                            for (before in reminderTimes) {
                                // Countdown reminders are measured back from the start of the
                                // event's day, not from its start time. The last argument is the
                                // gap in whole days. For example, before = 86400000 gives a
                                // dayOffset of 1.
                                reminderTime = CalendarDates.getDayStartMillis(eventTime) - before
                                addReminder(
                                    list, bean, reminderTime, now, eventTime,
                                    abs(((CalendarDates.getDayStartMillis(eventTime) - CalendarDates.getDayStartMillis(reminderTime)) / DateUtils.DAY_IN_MILLIS).toInt())
                                )
                            }
                        }
                    } else {
                        if (!countDownReminders.autoConvert && reminderTimes != null && reminderTimes.isNotEmpty()) {
                            val repeatList = countDownReminders.reminderRepeatList
                            if (repeatList == null || repeatList.isEmpty()) {
                                // 把旧的提醒时间转换为按天重复的提醒
                                val values = EventDateTime.calendarValuesAt(reminderTimes[0])
                                // The flag is set before saving, so the old single reminder time
                                // is turned into a daily repeat only once per event.
                                countDownReminders.autoConvert = true
                                val newRepeatList = ArrayList(countDownReminders.reminderRepeatList ?: emptyList())
                                val hour = values.hour
                                val minute = values.minute
                                val repeat = EventRepeat()
                                // Repeat type 2 is what this conversion stores for the new
                                // reminder. Its hour and minute come from the first old reminder
                                // time.
                                repeat.repeatType = 2
                                newRepeatList.add(ReminderRepeat(hour, minute, repeat))
                                countDownReminders.reminderRepeatList = newRepeatList
                                saveEvent(MainApplication.getInstance()!!, bean, true)
                            }
                        }
                        val reminderRepeatList = countDownReminders.reminderRepeatList
                        if (reminderRepeatList != null) {
                            for (repeat in reminderRepeatList) {
                                RepeatEngine.forEachRepeatDate(
                                    repeat, bean.startTime.calendarValues, now,
                                    onDate = { year, month, day ->
                                        val time = CalendarDates.toTimeMillis(year, month, day, repeat.hour, repeat.minute)
                                        reminderTime = time
                                        addReminder(
                                            list, bean, time, now, eventTime,
                                            -abs(Math.round((CalendarDates.getDayStartMillis(time) - CalendarDates.getDayStartMillis(eventTime)) / 86400000.0).toInt())
                                        )
                                    }
                                ) { }
                            }
                        }
                    }
                }
            }
            if (bean.hasReminder) {
                // For non-repeating events, a reminder still pending in the alarm manager is
                // listed again two minutes from now. Its other fields are copied from the pending
                // entry.
                if (!bean.repeatValid) {
                    val group = getEventGroup(bean)
                    val pending = AlarmReminderManager.findPendingReminder(bean)
                    if (pending != null) {
                        val contactLabel = bean.eventContact?.getTypeLabel()?.toString()
                        val isHoliday = group is EventIcsGroup && group.isHoliday
                        list.add(
                            ReminderInfo(
                                1,
                                pending.reminderInfo.eventSyncId,
                                taskContext = pending.reminderInfo.taskContext,
                                groupId = pending.reminderInfo.groupId,
                                reminderTime = System.currentTimeMillis() + ReminderTimeUtils.minutes(2),
                                reminderTimeActual = pending.reminderInfo.reminderTimeActual,
                                taskTime = pending.reminderInfo.taskTime,
                                taskRingtoneType = pending.reminderInfo.taskRingtoneType,
                                screenLockStatus = pending.reminderInfo.screenLockStatus,
                                location = pending.reminderInfo.location,
                                contactLabel = contactLabel,
                                birthday = bean.isBirthday,
                                holiday = isHoliday,
                                countDown = bean.countDown,
                                allDay = bean.isAllDayType,
                                dayOffset = null
                            )
                        )
                    }
                }
                var repeatTime = eventTime
                val reminderTimes = bean.reminders?.reminderTimes
                if (reminderTimes != null && reminderTimes.isNotEmpty()) {
                    for (before in reminderTimes) {
                        reminderTime = eventTime - before
                        repeatTime = eventTime
                        // The occurrence is moved forward when the first reminder time has passed
                        // or when its date is in the repeat's excluded days.
                        if (bean.repeatValid && (reminderTime < now
                                    || bean.timeInRepeatExcludeDays(calendarValues.getCalendarInt()))
                        ) {
                            // 找到提醒时间仍在未来的下一次重复
                            var count = 1
                            val repeat = bean.repeat
                            // For count-limited repeats, the loop walks at most endCounts - 1
                            // later occurrences. It stops at the first one whose reminder is in
                            // the future. If none is found, reminderTime stays in the past and
                            // addReminder drops it.
                            if (repeat != null && repeat.isRepeatEndCount) {
                                var next: Long? = eventTime
                                while (count < (bean.repeat?.endCounts ?: 1)) {
                                    next = RepeatEngine.getNextEventRepeatTime(bean, next!!)
                                    if (next == null) {
                                        break
                                    }
                                    if (next - before > now) {
                                        reminderTime = next - before
                                        break
                                    }
                                    count++
                                }
                                // A null next means the repeat ran out, so this reminder offset is
                                // skipped entirely.
                                if (next == null) {
                                    continue
                                }
                                repeatTime = next
                            } else {
                                // The search starts at now + before, so the occurrence found has
                                // its reminder at or after now.
                                val next = RepeatEngine.getNextEventRepeatTime(bean, now + before) ?: continue
                                // An occurrence past the repeat's end is not listed.
                                if (bean.repeat!!.isRepeatOver(next, 1)) {
                                    continue
                                }
                                reminderTime = next - before
                                repeatTime = next
                            }
                        }
                        addReminder(list, bean, reminderTime, now, repeatTime)
                    }
                }
                // A snooze still in the future is listed against the event time moved onto today's
                // date.
                if (now < bean.snoozeTime) {
                    addReminder(
                        list, bean, bean.snoozeTime, now,
                        CalendarDates.withDateOf(eventTime, System.currentTimeMillis())
                    )
                }
            } else if (bean.isIcs && bean.isAllDayType) {
                val group = bean.eventIcs?.icsGroup
                if (group != null && group.isHoliday) {
                    addReminder(list, bean, eventTime.withTime(9, 0, 0, 0), now, eventTime)
                }
            }
        }
        for (task in getTaskList(true)) {
            val dueDateTime = task.dueDateTime ?: continue
            var dueTime: Long = dueDateTime
            if (task.isAllDayType) {
                // All-day due times are converted from their UTC date to the same date at local
                // midnight before reminder times are derived from them.
                dueTime = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).run {
                    timeInMillis = dueTime
                    CalendarDates.toTimeMillis(get(java.util.Calendar.YEAR), get(java.util.Calendar.MONTH) + 1, get(java.util.Calendar.DAY_OF_MONTH))
                }
            }
            val calendarValues = task.calendarValues!!
            val repeat = task.repeat
            val hasRepeat = repeat != null && repeat.isValid
            // Done tasks still get reminders when they repeat, because completion is checked per
            // occurrence below.
            if (task.hasReminder && (hasRepeat || !task.isEventDone())) {
                var repeatTime = dueTime
                for (before in task.reminders!!.reminderTimes) {
                    reminderTime = dueTime - before
                    if (hasRepeat) {
                        if (reminderTime < now || repeat!!.timeInRepeatExcludeDays(calendarValues.getCalendarInt())) {
                            var count = 1
                            if (repeat!!.isRepeatEndCount) {
                                var next: Long? = dueTime
                                while (count < repeat.endCounts) {
                                    next = RepeatEngine.getNextTaskRepeatTime(task, next!!)
                                    if (next == null) {
                                        break
                                    }
                                    if (next - before > now) {
                                        reminderTime = next - before
                                        break
                                    }
                                    count++
                                }
                                if (next == null) {
                                    continue
                                }
                                repeatTime = next
                            } else {
                                val next = RepeatEngine.getNextTaskRepeatTime(task, now + before) ?: continue
                                if (repeat.isRepeatOver(next, 1)) {
                                    continue
                                }
                                reminderTime = next - before
                                repeatTime = next
                            }
                        }
                    }
                    if (hasRepeat) {
                        // A repeating task's occurrence is skipped when its done info marks that
                        // repeatTime as done. The check uses the task's own time zone or the app's
                        // time zone.
                        val doneInfo = task.appSpecialInfo?.doneInfo
                        val done = if (doneInfo != null) {
                            val hasRepeatFlag = task.hasRepeat
                            val timeZone = task.dueDateTimeZone ?: MainApplication.getTimeZone().id
                            doneInfo.isDone(hasRepeatFlag, repeatTime, timeZone)
                        } else {
                            false
                        }
                        if (done) {
                            continue
                        }
                    }
                    addReminder(list, task, reminderTime, now, repeatTime)
                }
                val appSpecialInfo = task.appSpecialInfo
                if (appSpecialInfo != null) {
                    val snoozeTime = appSpecialInfo.snoozeTime
                    if (now < snoozeTime) {
                        addReminder(list, task, snoozeTime, now, dueTime)
                    }
                }
            }
        }
        // Events and tasks are collected separately, so the result is only time-ordered after this
        // sort.
        list.sortWith { info1, info2 -> info1.reminderTime.compareTo(info2.reminderTime) }
        return list
    }

    fun addReminder(
        list: ArrayList<ReminderInfo>,
        data: EventData,
        reminderTime: Long,
        now: Long,
        eventTime: Long,
        dayOffset: Int? = null
    ) {
        // Reminders already in the past are dropped. The repeat searches in getReminderList rely
        // on this to discard a reminder time they could not move into the future.
        if (reminderTime < now) {
            return
        }
        val isEvent = data is EventBean
        if (isEvent) {
            val bean = data
            // The skip lookup runs only for events that carry regional holiday dates. Other events
            // are never filtered here.
            if (bean.regionalHolidayDates != null
                && AlarmReminderManager.isReminderSkipped(bean.uniqueId, eventTime, reminderTime)
            ) {
                return
            }
        }
        val untilReminder = reminderTime - now
        val advance = REMINDER_ADVANCE_TIME
        // Alarms are set ahead of the reminder so the reminder can be re-checked first. There is
        // one exception: a reminder already within REMINDER_ADVANCE_TIME that does not belong to a
        // repeating event uses its exact time. For example, a reminder 2 hours away gets an alarm
        // 30 minutes and 1 ms before it. A non-repeating event reminder 10 minutes away gets an
        // alarm at the reminder time itself.
        val alarmTime = if (untilReminder <= advance && (!isEvent || !data.repeatValid)) {
            reminderTime
        } else {
            reminderTime - advance - 1L
        }
        // The handled check is keyed on the unique id plus alarmTime, not reminderTime. Changing
        // the formula above changes these keys, so reminders already marked handled would fire
        // again.
        if (AlarmReminderManager.isReminderHandled(data.uniqueId, alarmTime)) {
            return
        }
        val isTask = data is TaskBean
        val type = if (isTask) 2 else 1
        val eventSyncId = if (isTask) "" else data.uniqueId
        val taskSyncId = if (isTask) data.taskSyncId else null
        val title = data.eventTitle
        val isEventBean = data is EventBean
        val ringtoneType = if (isEventBean) {
            data.ringtoneType
        } else if (isTask) {
            data.appSpecialInfo?.ringtoneType ?: 0
        } else {
            0
        }
        val screenLockStatus = if (isEventBean) {
            data.screenLockStatus
        } else if (isTask) {
            data.appSpecialInfo?.screenLockStatus ?: 0
        } else {
            0
        }
        val groupId = data.groupId
        val location = if (isEventBean) data.location else ""
        val contactLabel = if (isEventBean) {
            data.eventContact?.getTypeLabel(MainApplication.getInstance()!!)?.toString()
        } else {
            null
        }
        val isHoliday = if (isEventBean) {
            val group = getEventGroup(data)
            group is EventIcsGroup && group.subscriptionType != 1
        } else {
            false
        }
        val isBirthday = if (isEventBean) data.isBirthday else false
        val isCountDown = if (isEventBean) data.countDown else false
        val isAllDay = data.isAllDayType
        val info = ReminderInfo(
            type, eventSyncId, taskSyncId, title, groupId, alarmTime, reminderTime, eventTime,
            ringtoneType, screenLockStatus, location, contactLabel, isBirthday, isHoliday, isCountDown,
            isAllDay, dayOffset
        )
        list.add(info)
        // Only alarms that fall on today are scheduled here. Later entries are just returned in
        // the list.
        if (alarmTime.isSameDay(now)) {
            AlarmReminderManager.scheduleReminder(info, false)
        }
    }

    fun checkGroupColorHex(colorHex: String?, fallbackHex: String? = null): String {
        // The order is the group's own colour, then the fallback, then the fixed default. The
        // result is never null.
        return checkGroupColorHexNullable(colorHex) ?: checkGroupColorHexNullable(fallbackHex) ?: "#5CB27E"
    }

    fun getReminderText(
        context: Context,
        eventTime: Long,
        before: Long,
        isAllDay: Boolean,
        byCalendarUnit: Boolean = true,
        isEvent: Boolean = true
    ): String {
        if (isAllDay) {
            // All-day reminders are stated relative to the start of the event's day.
            return getAllDayReminderText(context, eventTime, CalendarDates.getDayStartMillis(eventTime) - before, byCalendarUnit, isEvent)
        }
        return getReminderBeforeText(context, before, isEvent)
    }

    fun checkGroupColorHexNullable(colorHex: String?): String? {
        try {
            // A value must be longer than six characters, for example "#RRGGBB", and must parse.
            // Otherwise it is treated as absent. A parse failure is reported, not thrown.
            if (colorHex != null && !colorHex.isBlank() && "#0" != colorHex && colorHex.length > 6) {
                CalendarColorManager.parseColor(colorHex)
                return colorHex
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(AppException("checkGroupColorHexNullable", e))
        }
        return null
    }

    fun getReminderBeforeText(context: Context, before: Long, isEvent: Boolean): String {
        // Zero or negative offsets mean "at the time of the event".
        if (before <= 0L) {
            return context.getString(if (isEvent) R.string.dialog_reminder_same else R.string.dialog_task_reminder_same)
        }
        val beforeText = context.getString(R.string.general_before)
        // The duration is split into weeks, days, hours and minutes, each reduced by the next
        // larger unit. Seconds are shown only when the duration is under a minute. For example,
        // 90060000 ms gives "1 day 1 hour 1 minute before", and 30000 ms gives "30 seconds
        // before". Output is lowercased.
        val totalMinutes = before / DateUtils.MINUTE_IN_MILLIS
        var seconds = 0
        val weeks = if (before >= DateUtils.WEEK_IN_MILLIS) (totalMinutes / 10080).toInt() else 0
        val days = if (before >= DateUtils.DAY_IN_MILLIS) (totalMinutes / 1440 % 7).toInt() else 0
        val hours = if (before >= DateUtils.HOUR_IN_MILLIS) (totalMinutes / 60 % 24).toInt() else 0
        val minutes = if (before >= DateUtils.MINUTE_IN_MILLIS) (totalMinutes % 60).toInt() else 0
        if (totalMinutes == 0L && before > 0L) {
            seconds = (before / 1000).toInt()
        }
        val builder = StringBuilder()
        if (weeks > 0) {
            builder.append(context.getCountString(if (weeks > 1) R.string.general_n_weeks else R.string.general_n_week, weeks))
            builder.append(" ")
        }
        if (days > 0) {
            builder.append(context.getCountString(if (days > 1) R.string.general_n_days else R.string.general_n_day, days))
            builder.append(" ")
        }
        if (hours > 0) {
            builder.append(context.getCountString(if (hours > 1) R.string.general_n_hours else R.string.general_n_hour, hours))
            builder.append(" ")
        }
        if (minutes > 0) {
            builder.append(context.getCountString(if (minutes > 1) R.string.general_n_minutes else R.string.general_n_minute, minutes))
            builder.append(" ")
        }
        if (seconds > 0) {
            builder.append(context.getCountString(if (seconds > 1) R.string.general_n_seconds else R.string.general_n_second, seconds))
            builder.append(" ")
        }
        return (builder.toString() + beforeText).lowercase(Locale.ROOT)
    }

    fun getAllDayReminderText(
        context: Context,
        eventTime: Long,
        reminderTime: Long,
        byCalendarUnit: Boolean,
        isEvent: Boolean
    ): String {
        return CalendarPool.obtain().use { reminderPooled ->
            val reminderCalendar = reminderPooled.getCalendar()
            CalendarPool.obtain().use { eventPooled ->
                val eventCalendar = eventPooled.getCalendar()
                reminderCalendar.timeInMillis = reminderTime
                eventCalendar.timeInMillis = eventTime
                val reminderDay = EventDataCenter.dayIndexOf(reminderCalendar.timeInMillis)
                val eventDay = EventDataCenter.dayIndexOf(eventCalendar.timeInMillis)
                // A reminder on the event day is shown with its time only.
                if (reminderDay == eventDay) {
                    return@use context.getString(
                        if (isEvent) R.string.dialog_reminder_onday else R.string.dialog_task_reminder_onday
                    ) + " " + DateFormatUtils.formatTimeHHmm(reminderTime)
                }
                val yearDiff = CalendarDates.getYear(eventCalendar.timeInMillis) - CalendarDates.getYear(reminderCalendar.timeInMillis)
                val monthDiff = CalendarDates.getMonth(eventCalendar.timeInMillis) - CalendarDates.getMonth(reminderCalendar.timeInMillis)
                var dayDiff = CalendarDates.getDayOfMonth(eventCalendar.timeInMillis) - CalendarDates.getDayOfMonth(reminderCalendar.timeInMillis)
                val builder = StringBuilder()
                // && binds tighter than ||. This branch covers a later day in the same month, or
                // any case where byCalendarUnit is false. In the second case the day count comes
                // from day indexes, which can cross month and year.
                if (yearDiff == 0 && monthDiff == 0 && dayDiff > 0 || !byCalendarUnit) {
                    if (!byCalendarUnit) {
                        dayDiff = eventDay - reminderDay
                    }
                    // Whole weeks are shown as weeks. For example, 14 days gives "2 weeks before
                    // at" plus the time.
                    if (dayDiff % 7 == 0) {
                        builder.append(context.getCountString(R.string.general_n_week, dayDiff / 7))
                    } else {
                        builder.append(context.getCountString(R.string.general_n_day, dayDiff))
                    }
                    builder.append(" ")
                    builder.append(context.getString(R.string.general_before))
                    builder.append(" ")
                    builder.append(context.getString(R.string.general_at))
                    builder.append(" ")
                    builder.append(DateFormatUtils.formatTimeHHmm(reminderTime))
                } else if (yearDiff > 0) {
                    builder.append(context.getCountString(R.string.general_n_year, yearDiff))
                    builder.append(" ")
                    builder.append(context.getString(R.string.general_before))
                    builder.append(" ")
                    builder.append(context.getString(R.string.general_at))
                    builder.append(" ")
                    builder.append(DateFormatUtils.formatDateDefault(reminderTime))
                } else if (yearDiff == 0 && monthDiff > 0) {
                    builder.append(context.getString(R.string.general_at))
                    builder.append(" ")
                    builder.append(DateFormatUtils.formatDateDefault(reminderTime))
                }
                builder.toString().trim()
            }
        }
    }

    fun onEventDragged(
        activity: BaseActivity,
        eventData: EventBean,
        newStartTime: Long,
        calendarPageAbs: CalendarViewBase,
        drawView: View,
        callback: EventEditHelper.EventEditCallback?
    ): Boolean {
        // Repeating events are changed through the edit helper for the dragged occurrence. The
        // original duration is kept, and no undo is offered.
        if (eventData.repeatValid) {
            val helper = EventEditHelper(
                activity, callback, null, eventData.groupSyncId, eventData.syncId,
                eventData.startTime.time
            )
            if (helper.originalEvent != null) {
                val duration = helper.originalEvent!!.endTime.time - helper.originalEvent!!.startTime.time
                val adjustedEnd = newStartTime + duration
                helper.editEvent.enhance.changeStartTime(newStartTime)
                helper.editEvent.enhance.changeEndTime(adjustedEnd)
                helper.saveChanges()
            }
            return true
        }
        val oldStart = eventData.startTime.time
        val message = activity.getString(R.string.event_drag_undo, DateFormatUtils.formatTimeHHmm(newStartTime))
        calendarPageAbs.delegate?.selectListener?.onSelect(eventData, newStartTime)
        // Undo is offered only when the time actually changed. It restores the old start through
        // the same select listener.
        if (oldStart != newStartTime) {
            Snackbar.make(drawView, message, 3000)
                .setAction(R.string.undo) { calendarPageAbs.delegate?.selectListener?.onSelect(eventData, oldStart) }
                .show()
        }
        return true
    }

    fun onTaskDragged(
        activity: BaseActivity,
        taskBean: TaskBean,
        newTime: Long,
        calendarPageAbs: CalendarViewBase,
        drawView: View,
        callback: TaskDialogHelper.TaskUpdateCallback?
    ): Boolean {
        val dueDateTime = taskBean.dueDateTime
        if (dueDateTime != null) {
            val dueTime: Long = dueDateTime
            val repeat = taskBean.repeat
            // Repeating tasks are not moved directly. A copy with the new due time goes to the
            // repeat dialog, and the real task is left unchanged.
            if (repeat != null && repeat.isValid) {
                val referenceTask = TaskBean(taskBean)
                referenceTask.dueDateTime = newTime
                referenceTask.dueDateTimeZone = MainApplication.getTimeZone().id
                TaskDialogHelper.showRepeatDragDialog(activity, dueTime, referenceTask, callback)
                return true
            }
            val message = activity.getString(R.string.task_drag_undo, DateFormatUtils.formatTimeHHmm(newTime))
            calendarPageAbs.delegate?.selectListener?.onSelect(taskBean, newTime)
            if (dueTime != newTime) {
                Snackbar.make(drawView, message, 3000)
                    .setAction(R.string.undo) { calendarPageAbs.delegate?.selectListener?.onSelect(taskBean, dueTime) }
                    .show()
            }
        }
        return true
    }

    fun hasContactEvents(): Boolean {
        val events = EventManagerApp.getEventList(false)
        if (events.isEmpty()) return false
        for (event in events) {
            if (event.isContact) return true
        }
        return false
    }

    fun hasEventGroups(): Boolean {
        if (EventManagerIcs.getGroupList().size <= 0) {
            if (EventManagerApp.getEventList(false).any { !it.delete }) {
                return true
            }
            if (!EventManagerLocal.hasGroups() && GoogleManager.getAllCalendars().size <= 0
                && OutlookManager.getCalendars().size <= 0
                && ICloudManager.getCalendars(false).size <= 0 && CaldavManager.getCalendars(false).size <= 0
                && YahooManager.getCalendars(false).size <= 0
            ) {
                return false
            }
        }
        return true
    }

    fun hasTaskGroups(): Boolean {
        if (TaskManagerApp.getGroupList(false).any { !it.delete }) {
            return true
        }
        return GoogleTaskManager.taskGroupList.isNotEmpty()
    }

    fun Context.getCountString(resId: Int, count: Int): String {
        var id = resId
        // Counts above one switch to the plural resource, and other ids pass through unchanged.
        if (count > 1) {
            id = when (resId) {
                R.string.general_n_day -> R.string.general_n_days
                R.string.general_n_hour -> R.string.general_n_hours
                R.string.general_n_minute -> R.string.general_n_minutes
                R.string.general_n_month -> R.string.general_n_months
                R.string.general_n_second -> R.string.general_n_seconds
                R.string.general_n_week -> R.string.general_n_weeks
                R.string.general_n_year -> R.string.general_n_years
                else -> resId
            }
        }
        return getString(id, count)
    }

    fun getEventGroup(eventBean: EventBean): GroupInterface? {
        if (eventBean.isLocal) {
            return eventBean.eventLocal?.eventGroupLocal
        }
        if (eventBean.isIcs) {
            return eventBean.eventIcs?.icsGroup
        }
        if (eventBean.isGoogle) {
            return eventBean.eventGoogle?.googleCalendar
        }
        if (eventBean.isOutlook) {
            return eventBean.eventOutlook?.outlookCalendar
        }
        if (eventBean.isICloud) {
            return eventBean.eventICloud?.getCalendar()
        }
        if (eventBean.isYahoo) {
            return eventBean.eventYahoo?.getCalendar()
        }
        if (eventBean.isCaldav) {
            return eventBean.eventCaldav?.getCalendar()
        }
        return EventManagerApp.findGroup(eventBean.groupSyncId)
    }

    fun isEventInRange(start: Long, end: Long, isAllDay: Boolean, rangeStart: Long, rangeEnd: Long): Boolean {
        var eventEnd = end
        if (isAllDay) {
            // 全天事件的结束时间是次日零点
            eventEnd = eventEnd.addDaysToMillis(-1)
            // An all-day end is the next midnight, so it is moved back a day. If that reaches or
            // passes the start, the end of the start day is used. This keeps a one-day event from
            // having zero length.
            if (eventEnd <= start) {
                eventEnd = CalendarDates.dayEnd(start)
            }
        }
        return CalendarUtils.isRangeOverlappingInclusive(start, eventEnd, rangeStart, rangeEnd)
    }

    /**
     * Sources are tried in a fixed order, and the first match wins. A group id present in two
     * sources resolves to the earlier one.
     */
    fun findGroup(groupId: String?): GroupInterface? {
        return EventManagerLocal.findGroup(groupId)
            ?: EventManagerIcs.findGroup(groupId)
            ?: GoogleManager.findCalendar(groupId)
            ?: OutlookManager.findCalendar(groupId)
            ?: ICloudManager.findCalendar(groupId)
            ?: CaldavManager.findCalendar(groupId)
            ?: YahooManager.findCalendar(groupId)
            ?: EventManagerApp.findGroup(groupId)
    }

    fun setGroupsVisible(context: Context, groupList: ArrayList<GroupInterface>, visible: Boolean, fullRefresh: Boolean = true) {
        for (group in groupList) {
            when (group) {
                is EventGroupLocal -> group.visible = visible
                is EventGroup -> EventManagerApp.setGroupVisible(group, visible)
                is OutlookCalendar -> OutlookManager.setCalendarVisible(group, visible)
                is EventIcsGroup -> EventManagerIcs.setGroupVisible(group, visible)
                is GoogleCalendar -> GoogleManager.setCalendarVisible(group, visible)
                is ICloudCalendar -> ICloudManager.setCalendarVisible(group, visible)
                is CaldavCalendar -> CaldavManager.setCalendarVisible(group, visible)
                is YahooCalendar -> YahooManager.setCalendarVisible(group, visible)
                is GoogleTaskGroup -> GoogleTaskManager.updateTaskGroupVisible(group, visible)
            }
        }
        // Code 10004 asks for a full refresh and 10002 for a lighter one. Device calendar groups
        // have their field set in the loop, but are persisted after the post.
        if (fullRefresh) {
            EventBus.getDefault().post(EventMessage(10004))
        } else {
            EventBus.getDefault().post(EventMessage(10002))
        }
        val localGroups = groupList.filterIsInstance<EventGroupLocal>()
        EventManagerLocal.setGroupsVisible(context, localGroups, visible)
    }

    fun getEventGroupOrDefault(eventBean: EventBean): GroupInterface {
        return getEventGroup(eventBean) ?: EventManagerApp.findGroupOrDefault(eventBean.groupSyncId)
    }

    fun findGroupOrDefault(groupId: String?): GroupInterface {
        return EventManagerLocal.findGroup(groupId)
            ?: EventManagerIcs.findGroup(groupId)
            ?: GoogleManager.findCalendar(groupId)
            ?: OutlookManager.findCalendar(groupId)
            ?: ICloudManager.findCalendar(groupId)
            ?: CaldavManager.findCalendar(groupId)
            ?: YahooManager.findCalendar(groupId)
            ?: EventManagerApp.findGroupOrDefault(groupId)
    }

    fun toggleDone(context: Context, eventData: EventData, notify: Boolean) {
        if (eventData is EventBean) {
            val item = eventData
            // ICS events cannot be marked done.
            if (item.isIcs) return
            val tmpItem = findEventBySyncId(item.syncId) ?: return
            val occurrenceTime = item.startTime
            // The stored copy is toggled based on the state of the passed item, and both copies
            // get the same change so the caller's object stays in step.
            if (item.isEventDone()) {
                tmpItem.removeDoneTime(occurrenceTime)
                item.removeDoneTime(occurrenceTime)
            } else {
                tmpItem.addDoneTime(occurrenceTime)
                item.addDoneTime(occurrenceTime)
            }
            if (tmpItem.isLocal) {
                EventManagerLocal.updateEvent(tmpItem)
            } else if (tmpItem.isICloud) {
                ICloudManager.saveEventWithSyncId(item.eventICloud!!, item.syncId, tmpItem, false)
            } else if (tmpItem.isCaldav) {
                CaldavManager.updateEventUid(item.eventCaldav!!, item.syncId, tmpItem, false)
            } else if (tmpItem.isYahoo) {
                YahooManager.saveEventWithUid(item.eventYahoo!!, item.syncId, tmpItem, false)
            } else {
                saveEvent(context, tmpItem, notify)
            }
        } else if (eventData is TaskBean) {
            val task = eventData
            val tmpTask = findTaskBySyncId(task.taskSyncId) ?: return
            val tmpDueTime = task.dueDateTime
            // The done state is captured before toggling, so the completion-time store is updated
            // in the opposite direction.
            val isDone = task.isEventDone()
            if (tmpTask.isGoogle()) {
                if (task.isEventDone()) {
                    // Google tasks pass true here and app tasks pass false. No other branching
                    // separates the two.
                    tmpTask.removeDoneTime(true, tmpDueTime)
                    task.removeDoneTime(true, tmpDueTime)
                } else {
                    tmpTask.addDoneTime(tmpDueTime)
                    task.addDoneTime(tmpDueTime)
                }
                GoogleTaskManager.updateTaskBean(tmpTask, notify)
            } else {
                if (task.isEventDone()) {
                    tmpTask.removeDoneTime(false, tmpDueTime)
                    task.removeDoneTime(false, tmpDueTime)
                } else {
                    tmpTask.addDoneTime(tmpDueTime)
                    task.addDoneTime(tmpDueTime)
                }
                TaskManagerApp.saveTask(tmpTask, notify)
            }
            if (isDone) {
                TaskCompletionTimeStore.removeCompletionTime(task.taskSyncId, tmpDueTime)
            } else {
                TaskCompletionTimeStore.putCompletionTime(task.taskSyncId, tmpDueTime, System.currentTimeMillis())
            }
        }
    }

    fun moveEvent(context: Context, eventData: EventData, newStartTime: Long) {
        if (eventData is EventBean) {
            val event: EventBean = eventData
            // The end moves by the same amount as the start, so the duration is kept. For example,
            // a 1-hour event moved to 10:00 ends at 11:00.
            val newEnd = event.endTime.time + newStartTime - event.startTime.time
            event.enhance.changeStartTime(newStartTime)
            event.enhance.changeEndTime(newEnd)
            saveEvent(context, event, true)
        } else if (eventData is TaskBean) {
            val task: TaskBean = eventData
            // A moved task takes the app's current time zone.
            task.dueDateTime = newStartTime
            task.dueDateTimeZone = MainApplication.getTimeZone().id
            updateTask(context, task, true)
        }
    }

    fun snoozeReminders(context: Context, arrayList: ArrayList<ReminderInfo>, snoozeType: Int, mode: Int) {
        for (info in arrayList) {
            if (info.type == 1) {
                val tmpEvent = findEventBySyncId(info.eventSyncId) ?: continue
                if (snoozeType == 1) {
                    when (mode) {
                        0 -> DataReportUtils.logEvent(AnalyticsEvents.notifEventremindSnooze)
                        1 -> DataReportUtils.logEvent(AnalyticsEvents.notifBannerSnooze)
                        2 -> DataReportUtils.logEvent(AnalyticsEvents.notifAlarmSnooze)
                    }
                    // The snooze is the configured minutes from now. Snooze type 2 clears it to -1
                    // without saving.
                    tmpEvent.snoozeTime = System.currentTimeMillis() + SharedPrefUtils.getSnoozeMinutes() * 60L * 1000L
                    saveEvent(context, tmpEvent, true)
                } else if (snoozeType == 2) {
                    tmpEvent.snoozeTime = -1L
                }
                continue
            }
            if (info.type == 2) {
                val taskSyncId = info.taskSyncId ?: continue
                val tmpTask = findTaskBySyncId(taskSyncId) ?: continue
                if (snoozeType == 1) {
                    when (mode) {
                        0 -> DataReportUtils.logEvent(AnalyticsEvents.notifEventremindSnooze)
                        1 -> DataReportUtils.logEvent(AnalyticsEvents.notifBannerSnooze)
                        2 -> DataReportUtils.logEvent(AnalyticsEvents.notifAlarmSnooze)
                    }
                    var appSpecialInfo = tmpTask.appSpecialInfo
                    if (appSpecialInfo == null) {
                        appSpecialInfo = AppSpecialInfo()
                        tmpTask.appSpecialInfo = appSpecialInfo
                    }
                    appSpecialInfo.snoozeTime = System.currentTimeMillis() + SharedPrefUtils.getSnoozeMinutes() * 60L * 1000L
                    updateTask(context, tmpTask, true)
                } else if (snoozeType == 2) {
                    // This clear is not saved here either.
                    tmpTask.appSpecialInfo?.snoozeTime = -1L
                }
            }
        }
    }

    fun deleteEvent(context: Context, eventBean: EventBean) {
        // Contact events are removed from contacts, and ICS events are never deleted here. App
        // events are only flagged as deleted and saved, while remote sources use their own delete
        // or mark call.
        if (eventBean.isContact) {
            ContactManager.saveContact(context, eventBean.eventContact!!)
            return
        }
        if (eventBean.isIcs) {
            return
        }
        if (eventBean.isGoogle) {
            eventBean.eventGoogle?.let { GoogleManager.deleteEvent(it) }
        } else if (eventBean.isOutlook) {
            eventBean.eventOutlook?.let { OutlookManager.deleteEvent(it) }
        } else if (eventBean.isICloud) {
            eventBean.eventICloud?.let { ICloudManager.deleteEvent(it) }
        } else if (eventBean.isCaldav) {
            eventBean.eventCaldav?.let { CaldavManager.markEventDeleted(it) }
        } else if (!eventBean.isYahoo) {
            eventBean.delete = true
            saveEvent(context, eventBean, true)
        } else {
            eventBean.eventYahoo?.let { YahooManager.markForDeletion(it) }
        }
    }

    /**
     * 获取按账户分类的事件分组列表。
     *
     * @param filterMask 位掩码，按账户类型筛选；0 表示全部
     */
    fun getEventGroups(filterMask: Int = 0): ArrayList<ItemSpec> {
        // Mask bits: 1 app, 2 device, 4 Outlook, 8 iCloud, 16 Google, 32 CalDAV, 64 Yahoo. 0
        // selects all of them.
        val showApp = filterMask == 0 || (filterMask and 1) == 1
        val showLocal = filterMask == 0 || (filterMask and 2) == 2
        val showOutlook = filterMask == 0 || (filterMask and 4) == 4
        val showICloud = filterMask == 0 || (filterMask and 8) == 8
        val showGoogle = filterMask == 0 || (filterMask and 16) == 16
        val showCaldav = filterMask == 0 || (filterMask and 32) == 32
        val showYahoo = filterMask == 0 || (filterMask and 64) == 64

        val result = ArrayList<ItemSpec>()
        val defaultAccount = CalendarSyncUtils.getLocalAccount()

        // 应用内分组
        if (showApp) {
            val itemSpec = ItemSpec(defaultAccount.type, defaultAccount.name).apply {
                kind = 1
                columns = 1
                rows = R.string.app_name
                items.addAll(EventManagerApp.getGroupList(false))
            }
            result.add(itemSpec)
        }

        // 按账户合并分组
        val allAccounts = HashMap<String, ItemSpec>()

        // 手机本地账户
        if (showLocal) {
            for (localGroup in EventManagerLocal.getGroupList()) {
                // Device groups owned by this app's own account are left out, since the app spec
                // already covers them.
                if (!CalendarSyncUtils.isAppAccount(localGroup.accountType, localGroup.accountName)) {
                    val key = "${localGroup.accountType}_${localGroup.accountName}"
                    var spec: ItemSpec? = allAccounts[key]
                    if (spec == null) {
                        spec = ItemSpec(localGroup.accountType, localGroup.accountName).apply {
                            columns = 2
                            kind = 2
                            label = "${localGroup.accountType}_${localGroup.accountName}"
                            if ("LOCAL" == localGroup.accountType && "account_name_local" == localGroup.accountName) {
                                rows = R.string.general_phone
                            }
                        }
                        allAccounts[key] = spec
                        result.add(spec)
                    }
                    spec.items.add(localGroup)
                }
            }
            // At this point only device accounts are in the map. An empty placeholder spec is
            // added so the section still appears.
            if (allAccounts.size <= 0) {
                result.add(ItemSpec("", "").apply {
                    kind = 2
                    columns = 2
                })
            }
        }

        // Google 账户
        if (showGoogle) {
            val googleGroups = GoogleManager.getCalendarList(false)
            var isEmpty = true
            if (googleGroups.size > 0) {
                for (googleGroup in googleGroups) {
                    val key = "com.google_${googleGroup.accountId}"
                    var spec: ItemSpec? = allAccounts[key]
                    if (spec == null) {
                        val account = GoogleCalendarHelper.getAccount(googleGroup.accountId)
                        val email = account?.userInfo?.email ?: ""
                        spec = ItemSpec("com.google", email).apply {
                            columns = 5
                            kind = 5
                            label = googleGroup.accountId
                        }
                        result.add(spec)
                        allAccounts[key] = spec
                    }
                    spec.items.add(googleGroup)
                    isEmpty = false
                }
            }
            // When an account type has no calendars, a placeholder spec carrying only that
            // section's columns value is added.
            if (isEmpty) {
                result.add(ItemSpec("", "").apply {
                    columns = 5
                })
            }
        }

        // Outlook 账户
        if (showOutlook && ShareFeedbackUtils.isUnofficialBuild()) {
            val outlookGroups = OutlookManager.getCalendarList()
            var isEmpty = true
            if (outlookGroups.size > 0) {
                // The Outlook user name comes from the calendar group of the first calendar seen
                // for each account.
                val calendarGroupMap = HashMap<String, OutlookCalendarGroup>()
                for (group in OutlookManager.getCalendarGroups()) {
                    calendarGroupMap[group.calendarGroupId] = group
                }
                for (outlookGroup in outlookGroups) {
                    val key = "com.outlook_${outlookGroup.accountId}"
                    var spec: ItemSpec? = allAccounts[key]
                    if (spec == null) {
                        val group = calendarGroupMap[outlookGroup.calendarGroupId]
                        val username = group?.username ?: ""
                        spec = ItemSpec("com.outlook", username).apply {
                            columns = 3
                            kind = 3
                            label = outlookGroup.accountId
                        }
                        result.add(spec)
                        allAccounts[key] = spec
                    }
                    spec.items.add(outlookGroup)
                    isEmpty = false
                }
            }
            if (isEmpty) {
                result.add(ItemSpec("", "").apply {
                    columns = 3
                })
            }
        }

        // ICloud 账户
        if (showICloud) {
            val icloudGroups = ICloudManager.getCalendarList()
            var isEmpty = true
            if (icloudGroups.size > 0) {
                for (icloudGroup in icloudGroups) {
                    val key = "com.icloud_${icloudGroup.userName}"
                    var spec: ItemSpec? = allAccounts[key]
                    if (spec == null) {
                        spec = ItemSpec("com.icloud", icloudGroup.userName).apply {
                            columns = 4
                            kind = 4
                            label = icloudGroup.userName
                        }
                        result.add(spec)
                        allAccounts[key] = spec
                    }
                    spec.items.add(icloudGroup)
                    isEmpty = false
                }
            }
            if (isEmpty) {
                result.add(ItemSpec("", "").apply {
                    columns = 4
                })
            }
        }

        // Yahoo 账户
        if (showYahoo) {
            val yahooCalendars = YahooManager.getAllCalendars()
            var isEmpty = true
            if (yahooCalendars.size > 0) {
                for (yahooGroup in yahooCalendars) {
                    val key = "com.yahoo_${yahooGroup.accountId}"
                    var spec: ItemSpec? = allAccounts[key]
                    if (spec == null) {
                        spec = ItemSpec("com.yahoo", yahooGroup.accountId).apply {
                            columns = 7
                            kind = 7
                            label = yahooGroup.accountId
                            description = yahooGroup.accountId
                            iconName = "https://caldav.calendar.yahoo.com"
                        }
                        result.add(spec)
                        allAccounts[key] = spec
                    }
                    spec.items.add(yahooGroup)
                    isEmpty = false
                }
            }
            if (isEmpty) {
                result.add(ItemSpec("", "").apply {
                    columns = 7
                })
            }
        }

        // Caldav 账户
        if (showCaldav) {
            val caldavGroups = CaldavManager.getAllCalendars()
            var isEmpty = true
            if (caldavGroups.size > 0) {
                for (caldavGroup in caldavGroups) {
                    val key = "com.caldav_${caldavGroup.accountId}"
                    var spec: ItemSpec? = allAccounts[key]
                    if (spec == null) {
                        spec = ItemSpec("com.caldav", caldavGroup.userName).apply {
                            columns = 6
                            kind = 6
                            label = caldavGroup.accountId
                            description = caldavGroup.userName
                            iconName = caldavGroup.serverUrl
                        }
                        result.add(spec)
                        allAccounts[key] = spec
                    }
                    spec.items.add(caldavGroup)
                    isEmpty = false
                }
            }
            if (isEmpty) {
                result.add(ItemSpec("", "").apply {
                    columns = 6
                })
            }
        }

        return result
    }

    /**
     * 根据事件来源路由到对应的数据源持久化。
     *
     * @param context  上下文
     * @param event    要保存的事件
     * @param notify   是否触发变更通知
     */
    fun saveEvent(context: Context, event: EventBean, notify: Boolean) {
        // ICS events are never saved. Each remote source gets its own save path, and the first
        // matching flag decides.
        if (event.isIcs) return

        if (event.isICloud) {
            ICloudManager.saveEvent(event.eventICloud!!, event.startTime.time, event.eventICloudVEventData, event)
            return
        }
        if (event.isYahoo) {
            YahooManager.updateRecurrenceInstance(event.eventYahoo!!, event.startTime.time, event.eventCaldavVEventData, event)
            return
        }
        if (event.isCaldav) {
            CaldavManager.applyEventChange(event.eventCaldav!!, event.startTime.time, event.eventCaldavVEventData, event)
            return
        }
        if (event.isGoogle) {
            GoogleManager.saveEvent(event)
            return
        }
        if (event.isOutlook) {
            OutlookManager.saveEvent(event)
            return
        }
        // Events that match no other source and are not device events are saved as app events.
        if (!event.isLocal) {
            EventManagerApp.saveEvent(event, notify)
            return
        }
        event.eventLocal?.let { local ->
            EventManagerLocal.saveEvent(context, event, local.eventGroupLocal, notify)
        }
    }

    fun deleteTask(context: Context, taskBean: TaskBean) {
        if (taskBean.isGoogle()) {
            taskBean.taskGoogle?.let { google ->
                GoogleTaskManager.deleteTasks(arrayOf(google))
            }
        } else if (taskBean.isApp()) {
            taskBean.delete = true
            TaskManagerApp.saveTask(taskBean, true)
        }
    }

    /**
     * 更新任务，路由到数据源。
     */
    fun updateTask(context: Context, taskBean: TaskBean, notify: Boolean) {
        if (taskBean.isGoogle()) {
            GoogleTaskManager.updateTaskBean(taskBean, notify)
        } else if (taskBean.isApp()) {
            TaskManagerApp.saveTask(taskBean, notify)
        }
    }

    /**
     * 获取按账户分类的任务分组列表。
     *
     * @param filterMask 位掩码，按账户类型筛选；0 表示全部
     */
    fun getTaskGroups(filterMask: Int = 0): ArrayList<ItemSpec> {
        // This flag is only cleared by Google task groups, so the placeholder depends on them
        // alone.
        var isEmpty = true
        val showApp = filterMask == 0 || (filterMask and 1) == 1
        val showGoogle = filterMask == 0 || (filterMask and 16) == 16

        val result = ArrayList<ItemSpec>()
        val defaultAccount = CalendarSyncUtils.getLocalAccount()

        // 应用内任务分组
        if (showApp) {
            val itemSpec = ItemSpec(defaultAccount.type, defaultAccount.name).apply {
                kind = 1
                columns = 11
                rows = R.string.app_name
            }
            itemSpec.items.addAll(TaskManagerApp.getGroupList(false))
            result.add(itemSpec)
        }

        val accountMap = HashMap<String, ItemSpec>()

        // Google 任务账户
        if (showGoogle) {
            val googleTaskGroups = GoogleTaskManager.taskGroupList
            if (googleTaskGroups.size > 0) {
                for (googleGroup in googleTaskGroups) {
                    var spec: ItemSpec? = accountMap[googleGroup.accountId]
                    if (spec == null) {
                        val account = GoogleTaskHelper.findAccount(googleGroup.accountId)
                        val email = account?.userInfo?.email ?: ""
                        spec = ItemSpec("com.google", email).apply {
                            columns = 15
                            kind = 5
                            label = googleGroup.accountId
                        }
                        result.add(spec)
                        accountMap[googleGroup.accountId] = spec
                    }
                    spec.items.add(googleGroup)
                    isEmpty = false
                }
            }
            if (isEmpty) {
                result.add(ItemSpec("", "").apply {
                    columns = 15
                })
            }
        }

        return result
    }

    fun toggleSubTask(taskBean: TaskBean, subTask: SubTask, notify: Boolean) {
        try {
            val tmpTask = findTaskBySyncId(taskBean.taskSyncId) ?: return
            // The sub-task is flipped in place, then the stored task takes the caller's list. This
            // relies on subTask belonging to taskBean.subTaskList.
            subTask.complete = !subTask.complete
            tmpTask.subTaskList = taskBean.subTaskList
            when {
                tmpTask.isApp() -> TaskManagerApp.saveTask(tmpTask, notify)
                // Google sub-task changes are pushed to the sub-task and then to the parent task
                // before a sync is started.
                tmpTask.isGoogle() -> {
                    GoogleTaskManager.updateTaskBean(tmpTask, notify)
                    GoogleTaskManager.triggerUploadNow()
                }
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    fun getTaskGroup(taskBean: TaskBean): GroupInterface? {
        return findTaskGroup(taskBean.taskGroupId)
    }

    fun findTaskGroup(groupId: String?): GroupInterface? {
        return TaskManagerApp.findGroup(groupId) ?: groupId?.let { GoogleTaskManager.getTaskGroupById(it) }
    }

    fun getTaskGroupOrDefault(taskBean: TaskBean): GroupInterface {
        return findTaskGroupOrDefault(taskBean.taskGroupId)
    }

    fun findTaskGroupOrDefault(groupId: String?): GroupInterface {
        return findTaskGroup(groupId) ?: TaskManagerApp.findGroupOrDefault(groupId)
    }

    // The names the views, adapters and widgets call these by (imported as EventReminderHelper).

    fun getEventColorInt(eventBean: EventBean): Int = getEventColor(eventBean)

    fun getTaskColorInt(taskBean: TaskBean): Int = getTaskColor(taskBean)

    /** The colour hex a task is drawn with. */
    fun getTaskGroupId(taskBean: TaskBean): String = getTaskColorHex(taskBean)

    /** The colour hex an event is drawn with. */
    fun getEventGroupId(eventBean: EventBean): String = getEventColorHex(eventBean)

    fun getGroupColorInt(group: GroupInterface, useCustomColor: Boolean = true): Int = getGroupColor(group, useCustomColor)

    fun getGroupColorName(group: GroupInterface): String = getGroupColorHex(group)

    fun getColorInt(colorHex: String?): Int = CalendarColorManager.parseColor(colorHex)

    fun isInRange(start: Long, end: Long, isAllDay: Boolean, rangeStart: Long, rangeEnd: Long): Boolean =
        isEventInRange(start, end, isAllDay, rangeStart, rangeEnd)

    fun getGroup(groupId: String?): GroupInterface? = findGroup(groupId)

    fun findGroupBySyncId(groupId: String?): GroupInterface? = findGroup(groupId)

    fun findGroupByIdForUpdate(groupId: String?): GroupInterface? = findGroup(groupId)

    fun findGroupOrTaskGroup(groupId: String?): GroupInterface? = findGroup(groupId) ?: findTaskGroup(groupId)

    fun getGroupDisplayName(group: GroupInterface?, withTaskSuffix: Boolean = true): String = getGroupName(group, withTaskSuffix)

    fun getGroupLabel(group: GroupInterface?): String = getGroupName(group)

    fun getDisplayTitle(eventBean: EventBean): String = eventBean.title

    fun getCalendarGroups(): ArrayList<ItemSpec> = getEventGroups()

    fun updateGroupsVisible(context: Context, groupList: List<GroupInterface>, visible: Boolean) =
        setGroupsVisible(context, ArrayList(groupList), visible)

    /** The visible events; hideDone drops finished non-repeating ones. */
    fun getEvents(hideDone: Boolean = false): List<EventBean> = EventDataCenter.getEventList(includeDone = !hideDone)

    /** The visible tasks; hideDone drops finished ones. */
    fun getTasks(hideDone: Boolean = false): List<TaskBean> =
        TaskDataCenter.getTaskList().filter { !hideDone || !it.isEventDone() }

    /** The events for a year view; without needYearEvent the yearly birthdays are left out. */
    fun getYearEvents(hideDone: Boolean, needYearEvent: Boolean): List<EventBean> =
        getEvents(hideDone).filter { needYearEvent || !it.isContact }

    /** The events of the list that touch today. */
    fun getDayEvents(events: List<EventBean>): List<EventBean> {
        val dayStart = CalendarDates.getTodayStartMillis()
        val dayEnd = dayStart + DateUtils.DAY_IN_MILLIS - 1
        return events.filter { isEventInRange(it.startTime.time, it.endTime.time, it.allDay, dayStart, dayEnd) }
    }

    /** The events (and with includeTasks the tasks) of the day with the given date code. */
    fun getDayEvents(dayCode: Int, includeTasks: Boolean): List<EventData> {
        val day = EventDataCenter.getCalendarMap(dayCode, dayCode, false, includeTasks)[dayCode] ?: return emptyList()
        return day.schemes.map { it.eventData }
    }

    /** Today's items for a day widget: its events, or its tasks. */
    fun getWidgetEvents(widgetId: Int, showTasks: Boolean, showEvents: Boolean): List<EventInfo> {
        val today = EventDataCenter.today.dayCode
        val day = EventDataCenter.getCalendarMap(today, today, false, showTasks)[today] ?: return emptyList()
        return day.schemes.filter { (showEvents && it.eventData is EventBean) || (showTasks && it.eventData is TaskBean) }
    }

    /** The text of a reminder before the time baseTime, as the reminder lists show it. */
    fun formatReminderTime(context: Context, baseTime: Long, before: Long, isAllDay: Boolean): String =
        getReminderText(context, baseTime, before, isAllDay)

    fun getReminderTimeText(
        context: Context,
        baseTime: Long,
        before: Long,
        isAllDay: Boolean,
        includeDate: Boolean = false,
    ): String = getReminderText(context, baseTime, before, isAllDay, includeDate)
}
