package com.ralrazo.aurora.helper

import androidx.appcompat.app.AppCompatDialog
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import reminder.ReminderTimeUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.task.data.TaskGroup
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.Locale

internal class RepeatTaskEditor constructor(
    private val activity: BaseActivity,
    val callback: OnEditCallback? = null,
    onConfirm: OnConfirmListener? = null
) {
    private val tag = RepeatTaskEditor::class.java.simpleName

    val currentTask: TaskBean
    val originTask: TaskBean?

    val taskDateClick: Long?
    private var isCopy: Boolean

    var currentGroup: GroupInterface
    val originGroup: GroupInterface

    var isGoogleGroup: Boolean
    var isGoogleGroupChecked: Boolean
    var isModified = false
        private set

    private val dateCalendarValues: CalendarValues?
    var startTime: Long
        private set

    init {
        val time = System.currentTimeMillis()
        startTime = time
        val intent = activity.intent

        val taskGroupSyncId = intent.getStringExtra("task_group_sync_id")
        val taskSyncId = intent.getStringExtra("task_id")
        // taskDateClick is null unless the extra is present, so a stored -1 can still be told
        // apart from "not passed".
        taskDateClick = if (intent.hasExtra("task_date_click"))
            intent.getLongExtra("task_date_click", -1)
        else null

        val taskTimeCreate =
            intent.getLongExtra("task_time_create", time)
        isCopy = intent.getBooleanExtra("task_type_copy", false)

        val copyTaskBean = EventReminderHelper.findTaskBySyncId(taskSyncId)
        // A copy has no original: it is saved as a new task, while copyTaskBean still supplies its
        // fields.
        originTask = if (isCopy) null else copyTaskBean

        dateCalendarValues = taskDateClick?.let { CalendarDates.getCalendarValues(it) }

        // 获取分组
        val group: GroupInterface =
            originTask?.let { EventReminderHelper.getTaskGroupOrDefault(it) }
                ?: if (!taskGroupSyncId.isNullOrEmpty()) {
                    EventReminderHelper.findTaskGroupOrDefault(taskGroupSyncId)
                } else {
                    EventReminderHelper.findTaskGroupOrDefault(SharedPrefUtils.getDefaultGroup().groupId)
                }

        // Both flags start equal, and originGroup keeps the opening group so later saves can tell
        // whether the group changed.
        val isGoogleGroup = group is GoogleTaskGroup
        this.isGoogleGroup = isGoogleGroup
        isGoogleGroupChecked = isGoogleGroup
        currentGroup = group
        originGroup = group

        // 获取任务数据
        val taskBean =
            if (originTask != null) {
                TaskBean(originTask).apply {
                    // Opening from a specific occurrence moves the edited copy's due date to that
                    // clicked date, in the app's current time zone.
                    if (taskDateClick != null) {
                        this.dueDateTime = taskDateClick
                        this.dueDateTimeZone = MainApplication.currentTimeZone.id
                    }
                }
            } else if (isCopy && copyTaskBean != null) {
                TaskBean(copyTaskBean, true).apply {
                    // The copy gets a fresh create time and a lowercase copy suffix on its title.
                    this.createTime = time
                    this.title =
                        title + " (${activity.getString(R.string.general_copy).lowercase(Locale.ROOT)})"
                }
            } else {
                TaskBean("GoodCalendarTaskList", System.currentTimeMillis()).apply {
                    CalendarPool.instance.borrow().use { pooled ->
                        val calendar = pooled.calendar

                        // 起始时间
                        val startOffsetMinutes = SharedPrefUtils.getStartOffsetMinutes()

                        // A negative offset rounds from the creation time; otherwise the offset
                        // counts minutes from midnight, e.g. 540 gives 09:00.
                        this@RepeatTaskEditor.startTime = if (startOffsetMinutes < 0) {
                            // 从创建时间开始取整
                            CalendarTimeRounder.roundToNextHalfHour(calendar, taskTimeCreate, false).timeInMillis
                        } else {
                            // 从0点开始
                            CalendarDates.getDayStartMillis(taskTimeCreate) + startOffsetMinutes * 60000L
                        }

                        // 截止时间
                        if (SharedPrefUtils.getDueDateType() == 0) {
                            this.dueDateTime = this@RepeatTaskEditor.startTime
                            this.dueDateTimeZone = MainApplication.currentTimeZone.id
                        }
                        // An offset of -2 marks a new task as all-day; Google groups always
                        // produce all-day tasks.
                        this.allDay = isGoogleGroup || startOffsetMinutes == -2
                    }

                    // 私密任务
                    this.setEnableScreenLock(if (SharedPrefUtils.isScreenLockEnabled()) 1 else 0)

                    // 提醒
                    if (this.allDay) {
                        // 全天事项默认提醒
                        SharedPrefUtils.getDefaultAllDayTaskReminder().takeIf { it.toInt() >= 0 }
                            ?.let { typeDays ->
                                val days = when (typeDays.toInt()) {
                                    // All-day reminder types map to days before the due date:
                                    // 101→1, 102→2, 103→3, 104→7; other non-negative types mean
                                    // the same day.
                                    101 -> 1
                                    102 -> 2
                                    103 -> 3
                                    104 -> 7
                                    else -> 0
                                }
                                // The reminder is the day lead minus the time of day, e.g. 1 day
                                // at 09:00 gives 86,400,000 − 32,400,000 = 54,000,000 ms.
                                val timeFields = SharedPrefUtils.getAllDayReminderTimes()
                                this.reminders = EventReminders(
                                    arrayListOf(
                                        ReminderTimeUtils.hoursToMillis(days * 24) -
                                                ReminderTimeUtils.timeToMillis(
                                                    timeFields[0].toInt(),
                                                    timeFields[1].toInt()
                                                )
                                    )
                                )
                            }
                    } else {
                        // 事项默认提醒
                        this.reminders = EventReminders(
                            if (SharedPrefUtils.getDefaultReminderMinutes() == -1) arrayListOf()
                            else arrayListOf(ReminderTimeUtils.minutesToMillis(SharedPrefUtils.getDefaultReminderMinutes()))
                        )
                    }
                }
            }
        currentTask = taskBean

        // Only new tasks and copies take the resolved group id; an existing task keeps its own.
        if (originTask == null) {
            currentTask.taskGroupId = originGroup.groupUniqueId
        }

        // Google 任务
        if (isGoogleGroup) {
            // 设置为全天
            currentTask.allDay = true
            // Google tasks cannot repeat, so any repeat rule from the original or a copy is
            // dropped.
            currentTask.updateRepeatClear()
        }
    }

    private fun updateGoogleTask() {
        // Only tasks already linked to Google are pushed here; otherwise nothing is saved and no
        // callback fires.
        if (originTask?.taskGoogle != null) {
            GoogleTaskManager.updateTaskBean(currentTask)
            callback?.onSelected(TaskDialogHelper.defaultResultCode)
        }
    }

    private fun updateTaskData() {
        originTask?.let {
            // updateData merges the edits into the original, and the merged result is saved to the
            // current group.
            saveTaskToGroup(it.updateData(currentTask))
            callback?.onSelected(TaskDialogHelper.defaultResultCode)
        }
    }

    fun saveTask(taskBean: TaskBean) {
        taskBean.updateTime = System.currentTimeMillis()
        TaskManagerApp.saveTask(taskBean, true)
    }

    /**
     * Moves the whole series. The day difference between the edited date and the clicked
     * occurrence shifts the original start, then the edited time of day is applied to the
     * original's date values.
     */
    private fun updateTaskDueDate() {
        originTask?.let { task ->
            if (task.dueDateTime != null && currentTask.dueDateTime != null) {
                var days = 0
                dateCalendarValues?.let {
                    // currentTask.calendarValues is asserted non-null here, so an edited task with
                    // a due date is expected to carry calendar values.
                    days = currentTask.calendarValues!!.getDaysInDates(it, true)
                }
                task.updateStartTimeOffset(days)

                val time = CalendarDates.withCalendarValues(currentTask.dueDateTime!!, task.calendarValues!!)
                val bean = task.updateData(currentTask)
                bean.dueDateTime = time
                bean.dueDateTimeZone = MainApplication.currentTimeZone.id
                saveTaskToGroup(bean)

                callback?.onSelected(TaskDialogHelper.defaultResultCode)
            }
        }
    }

    /**
     * Removes the clicked day from the original series, then saves the edited copy as a separate
     * task with its repeat cleared. With skipCallback true, only the exclusion is saved.
     */
    private fun excludeRepeatDate(skipCallback: Boolean) {
        originTask?.let { task ->
            taskDateClick?.let {
                task.updateRepeatExcludeDay(it)
                saveTaskToGroup(task, targetGroup = originGroup)
                if (!skipCallback) {
                    currentTask.createTime = System.currentTimeMillis()
                    currentTask.updateRepeatClear()
                    TaskManagerApp.addTask(currentTask, currentGroup.groupUniqueId)
                }
                if (!skipCallback) callback?.onSelected(TaskDialogHelper.defaultResultCode)
            }
        }
    }

    /**
     * Same split as excludeRepeatDate but returns the new task. Returns null when there is no
     * original task or no clicked date, and in that case nothing is saved.
     */
    fun createExcludedTask(): TaskBean? {
        originTask?.let { task ->
            taskDateClick?.let {
                task.updateRepeatExcludeDay(it)
                saveTaskToGroup(task, targetGroup = originGroup)
                currentTask.createTime = System.currentTimeMillis()
                currentTask.updateRepeatClear()
                return TaskManagerApp.addTask(currentTask, currentGroup.groupUniqueId)
            }
        }
        return null
    }

    private fun createOptionItem(itemId: Int, titleRes: Int): ListItem {
        return ListItem().setItemId(itemId).setTitleResId(titleRes)
    }

    fun saveCurrentTask() {
        saveTaskToGroup(currentTask)
        callback?.onSelected(TaskDialogHelper.defaultResultCode)
    }

    /**
     * For a new task whose default local group was deleted, the group falls back to the inbox list
     * and currentGroup follows, so later saves use the same group.
     */
    fun saveTaskToGroup(result: TaskBean, forceUpdate: Boolean = false, targetGroup: GroupInterface? = null) {
        var group = targetGroup ?: currentGroup

        // 如果为默认分组，但分组已删除，则使用收集箱
        if (originTask == null && group is TaskGroup) {
            val findGroup = TaskManagerApp.findGroup(group.taskGroupId)
            if (findGroup != null && findGroup.delete) {
                group = TaskManagerApp.getOrCreateGroup("GoodCalendarTaskList")
                currentGroup = group
            }
        }

        if (group is TaskGroup) {
            result.taskGroupId = group.taskGroupId
            result.updateTime = System.currentTimeMillis()
            TaskManagerApp.saveTask(result, true)
        } else if (group is GoogleTaskGroup) {
            // Google groups only hold all-day tasks without repeats, so both are forced before any
            // Google call.
            result.allDay = true
            result.updateRepeatClear()

            if (result.isGoogle()) {
                if (originTask != null && originTask.isGoogle()) {
                    val originTaskGoogle = originTask.taskGoogle!!
                    val googleTaskGroup = GoogleTaskManager.getTaskGroupById(originTaskGoogle.taskGroupId)
                    // If the original Google list can no longer be found, or it is the target
                    // list, the task is updated in place; otherwise it is deleted from the old
                    // list and moved.
                    if (googleTaskGroup == null || group.taskGroupId == googleTaskGroup.taskGroupId) {
                        GoogleTaskManager.updateTaskBean(result)
                    } else {
                        GoogleTaskManager.deleteTasks(arrayOf(originTaskGoogle))
                        result.taskGoogle = null
                        GoogleTaskManager.addTaskBean(result, group)
                    }
                } else {
                    GoogleTaskManager.updateTaskBean(result)
                }
            } else {
                // A task not yet linked to Google is moved into the Google list instead of
                // updated.
                GoogleTaskManager.addTaskBean(result, group)
            }
        }
    }

    private fun showCompleteSubtaskDialog(
        activity: BaseActivity, rememberChoice: BooleanArray,
        items: ArrayList<ListItem>, onCancel: () -> Unit, onChoiceListener: OnChoiceListener
    ) {
        DialogUtils.builder(activity)
            .setTitleRes(R.string.complete_subtask)
            .setMessageRes(R.string.complete_subtask_desc)
            .setPositiveRes(R.string.general_confirm)
            .setNegativeRes(R.string.general_cancel)
            .setItems(items)
            .setCancelable(false)
            .setListener(object : DialogHelper.DialogListener() {
                private var isClickPositive = false

                override fun onCreated(alertDialog: AppCompatDialog, contentHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, contentHolder)
                    contentHolder.setVisibleAt(R.id.dialog_remember_layout, true)
                    contentHolder.setOnCheckedChangeListenerAt(R.id.dialog_remember_checkbox) { _, isChecked ->
                        rememberChoice[0] = isChecked
                    }
                }

                override fun onDismiss(alertDialog: AppCompatDialog, contentHolder: ViewHelperHolder) {
                    if (!isClickPositive) {
                        onCancel()
                    }
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    contentHolder: ViewHelperHolder, index: Int
                ) {
                    DialogUtils.dismissSafely(activity, alertDialog)

                    isClickPositive = index == 0
                    if (isClickPositive) {
                        DialogUtils.findSelectedItem(items)?.let { onChoiceListener.onChoice(it.itemId) }
                    } else {
                        // Any button other than the first reports -1, which neither branch in the
                        // choice handlers acts on.
                        onChoiceListener.onChoice(-1)
                    }
                }
            })
            .show()
    }

    // 完成重复任务子任务
    fun chooseRepeatScope(
        onCreateSinglePrepare: () -> Unit,
        onCreateSingle: (TaskBean?) -> Unit,
        onAll: () -> Unit,
        onCancel: () -> Unit,
    ) {
        // A remembered choice skips the dialog: 1 means only this occurrence, 2 means all
        // occurrences; any other value shows the prompt.
        val repeatChoice = SharedPrefUtils.getRepeatChoice()
        if (repeatChoice == 1) {
            onCreateSinglePrepare()
            onCreateSingle(createExcludedTask())
        } else if (repeatChoice == 2) {
            onAll()
        } else {
            DataReportUtils.logEvent("taskview_done_subtask_rep_pop_show")
            val listItems = arrayListOf<ListItem>().apply {
                add(createOptionItem(1, R.string.task_repeat_change_only))
                add(createOptionItem(0, R.string.all_repeated_tasks))
            }

            // The "only this one" option (id 1) starts selected.
            listItems.forEach { it.isChecked = 1 == it.itemId }

            // A one-element array lets the checkbox listener record "remember my choice" where the
            // choice handler can read it.
            val rememberChoice = booleanArrayOf(false)
            showCompleteSubtaskDialog(activity, rememberChoice, listItems, onCancel = {
                DataReportUtils.logEvent("taskview_done_subtask_rep_pop_f")
                onCancel()
            }, object : OnChoiceListener {
                override fun onChoice(choice: Int) {
                    if (1 == choice) {
                        DataReportUtils.logEvent("taskview_done_subtask_rep_pop_t")
                        DataReportUtils.logEvent("taskview_done_subtask_rep_pop_t_one")
                        if (rememberChoice[0]) {
                            SharedPrefUtils.setRepeatCompleteChoice(1)
                            DataReportUtils.logEvent("taskview_done_subtask_rep_pop_t_rem")
                        }

                        onCreateSinglePrepare()
                        val taskBean = createExcludedTask()
                        onCreateSingle(taskBean)
                    } else if (choice == 0) {
                        DataReportUtils.logEvent("taskview_done_subtask_rep_pop_t")
                        DataReportUtils.logEvent("taskview_done_subtask_rep_pop_t_all")
                        if (rememberChoice[0]) {
                            SharedPrefUtils.setRepeatCompleteChoice(2)
                            DataReportUtils.logEvent("taskview_done_subtask_rep_pop_t_rem")
                        }
                        onAll()
                    }
                }
            })
        }
    }

    fun completeTask() {
        if (originTask != null) {
            // Moving a task into or out of a Google group across groups cannot be an in-place
            // update, so the original is deleted and the edited copy is saved with its Google link
            // cleared.
            if ((originGroup is GoogleTaskGroup || currentGroup is GoogleTaskGroup)
                && currentGroup.groupUniqueId != originGroup.groupUniqueId
            ) {
                EventReminderHelper.deleteTask(activity, originTask)
                currentTask.taskGoogle = null
                saveCurrentTask()
            } else {
                if (originTask.isGoogle()) {
                    updateGoogleTask()
                } else {
                    // A repeat rule that is present but not valid is treated like a plain task.
                    if (originTask.repeat != null && originTask.repeat!!.isValid) {
                        updateRepeatTask()
                    } else {
                        updateTaskData()
                    }
                }
            }
        } else {
            saveCurrentTask()

            // Counters are bumped only for newly created tasks; the repeat counter skips copies.
            SharedPrefUtils.taskCreateCount++
            if (!isCopy) SharedPrefUtils.setCompleteRepeatCount(SharedPrefUtils.getCompleteRepeatCount() + 1)
        }
    }

    fun updateRepeatTask(isCompleteSubtask: Boolean = false) {
        // Scope handling needs both due dates; a task without a due date has no occurrence to
        // single out, so nothing is saved here.
        if (originTask == null || originTask.dueDateTime == null || currentTask.dueDateTime == null) {
            return
        }

        val lastDate = currentTask.dueDateTime!!
        val nowDate = originTask.dueDateTime!!

        val repeat = originTask.repeat!!
        val isRepeatTaskFinal: Boolean =
            if (repeat.isRepeatEndCount) {
                repeat.endCounts == 1
            } else if (repeat.isRepeatEndDate) {
                CalendarPool.instance.borrow().use { pooled ->
                    val nextOccurrence = RepeatEngine.getNextOccurrence(
                        repeat, nowDate, nowDate, pooled.calendar
                    )
                    nextOccurrence == null || nextOccurrence > repeat.endDate
                }
            } else {
                false
            }

        // When completing a subtask, there is no prompt: the last occurrence is saved as is, any
        // other is split off from the series.
        if (isCompleteSubtask) {
            if (isRepeatTaskFinal) {
                saveTask(currentTask)
            } else {
                excludeRepeatDate(false)
            }
            return
        }

        if (isRepeatTaskFinal) {
            saveCurrentTask()
            return
        }

        // If the edit keeps the occurrence on the same day, "this and following" would match
        // "all", so only two options are offered.
        if (CalendarDates.isSameDay(lastDate, nowDate)) {
           val listItems = arrayListOf<ListItem>().apply {
               add(createOptionItem(1, R.string.task_repeat_change_only))
               add(createOptionItem(0, R.string.task_repeat_change_all))
            }

            listItems.forEach { it.isChecked = 1 == it.itemId }

            showRepeatChangeDialog(activity, 1, listItems,null, callback,
                object : OnChoiceListener {
                    override fun onChoice(choice: Int) {
                        if (1 == choice) {
                            excludeRepeatDate(false)
                        } else if (choice == 0) {
                            updateTaskDueDate()
                        }
                    }
                })
        } else {
            val listItems = arrayListOf<ListItem>().apply {
                add(createOptionItem(1, R.string.task_repeat_change_only))
                add(createOptionItem(2, R.string.task_repeat_change_follow))
                add(createOptionItem(0, R.string.task_repeat_change_all))
            }

            listItems.forEach { it.isChecked = 1 == it.itemId }

            showRepeatChangeDialog(activity, 1, listItems,null, callback,
                object : OnChoiceListener {
                    override fun onChoice(choice: Int) {
                        if (1 == choice) {
                            excludeRepeatDate(false)
                        } else if (2 == choice) {
                            // "This and following" ends the original series using the edited due
                            // date and saves the edited copy as a new task in the current group.
                            updateRepeatEnd(
                                false, originTask, currentTask, lastDate, null, callback
                            )
                        } else if (choice == 0) {
                            updateTaskDueDate()
                        }
                    }
                })
        }
    }

    fun updateRepeatEnd(
        skipCallback: Boolean, initTaskBean: TaskBean, currTaskBean: TaskBean,
        nowDate: Long, onConfirmListener: OnConfirmListener?, callback: OnEditCallback?
    ) {

        // The original series is ended relative to nowDate before the edited copy is saved, so
        // both never cover the split date.
        initTaskBean.updateRepeatEndDate(with(CalendarDates) { nowDate.getMonthEndMillisOf(-1) })
        saveTaskToGroup(initTaskBean, targetGroup = originGroup)
        if (!skipCallback) {
            currTaskBean.createTime = System.currentTimeMillis()
            saveTaskToGroup(currTaskBean)
        }

        // With skipCallback the confirm listener is told instead of the edit callback, and the
        // edited copy is not saved.
        if (skipCallback) onConfirmListener?.onConfirm(true)
        else callback?.onSelected(TaskDialogHelper.defaultResultCode)
    }

    private fun showRepeatChangeDialog(
        activity: BaseActivity, resultCode: Int, items: ArrayList<ListItem>,
        onConfirmListener: OnConfirmListener?, callback: OnEditCallback?,
        onChoiceListener: OnChoiceListener
    ) {
        val titleRes: Int
        val descRes: Int
        val positiveRes: Int
        // resultCode 0 selects delete wording; any other value selects change wording.
        if (resultCode == 0) {
            titleRes = R.string.task_repeat_delete_title
            descRes = R.string.task_repeat_delete_desc
            positiveRes = R.string.general_delete
        } else {
            titleRes = R.string.task_repeat_change_title
            descRes = R.string.task_repeat_change_desc
            positiveRes = R.string.general_change
        }

        DialogUtils.builder(activity)
            .setTitleRes(titleRes)
            .setMessageRes(descRes)
            .setPositiveRes(positiveRes)
            .setNegativeRes(R.string.general_cancel)
            .setItems(items)
            .setCancelable(false)
            .setListener(object : DialogHelper.DialogListener() {
                private var isClickPositive = false

                override fun onDismiss(alertDialog: AppCompatDialog, contentHolder: ViewHelperHolder) {
                    if (!isClickPositive) {
                        if (resultCode == 0) {
                        } else if (resultCode == 1) {
                            // For change dialogs, the edit callback's onCancel runs when the
                            // dialog is shown without a positive click.
                            callback?.onCancel()
                        }
                    }
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    contentHolder: ViewHelperHolder, index: Int
                ) {
                    DialogUtils.dismissSafely(activity, alertDialog)

                    isClickPositive = index == 0
                    if (isClickPositive) {
                        DialogUtils.findSelectedItem(items)?.let { onChoiceListener.onChoice(it.itemId) }
                    } else {
                        onChoiceListener.onChoice(-1)
                    }
                }
            })
            .show()
    }

    fun interface OnChoiceListener {
        fun onChoice(choice: Int)
    }

    fun interface OnConfirmListener {
        fun onConfirm(confirm: Boolean)
    }

    interface OnEditCallback {
        fun onSelected(resultCode: Int)
        fun onCancel()
    }
}
