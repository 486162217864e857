package com.ralrazo.aurora.helper

import app.adapter.EventGroupAdapter
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.task.data.TaskGroup
import com.ralrazo.aurora.dialog.ReminderDialog2
import com.ralrazo.aurora.dialog.RepeatDialog
import com.ralrazo.aurora.dialog.RepeatFrom
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.ColorExtraView
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.isSameDay
import app.calendar.date.CalendarPool
import db.EventGroupCallback
import db.GroupPickListener
import db.ReminderCallback
import db.RepeatCallback
import app.dialog.DialogHelper
import app.dialog.ListItem
import intent.ColorUtils
import intent.StringUtils
import intent.ViewUtils
import app.recycler.ViewHelperHolder

object TaskDialogHelper {
    val defaultResultCode = 0
    private var colorChanged = false
    private var colorEditing = false
    private var selectedColor: Int? = null

    fun createChoiceItem(index: Int, titleResId: Int): ListItem {
        val item = ListItem().setItemId(index).setTitleResId(titleResId)
        return item
    }

    /**
     * Returns false and writes the reason into the limit line when the name is empty or another
     * task group already has it. The group being edited is excluded from the duplicate check, so
     * keeping the same name is allowed.
     */
    private fun checkAndSaveGroup(
        holder: ViewHelperHolder,
        group: GroupInterface?,
        callback: EventGroupCallback?,
        name: String,
        color: Int,
        isPaletteColor: Boolean
    ): Boolean {
        if (!StringUtils.isEmpty(name)) {
            val sameNameGroup = TaskManagerApp.getTaskGroups(false).firstOrNull { it != group && it.title == name }
            if (sameNameGroup != null) {
                holder.setTextResAt(R.id.dialog_edit_limit, R.string.calendars_name_exist)
                return false
            }
            val colorHex = ColorUtils.toHexColor(color)
            // A new group's id and create time come from the same timestamp.
            if (group == null) {
                val currentTimeMillis = System.currentTimeMillis()
                val taskGroup = TaskGroup("task_group_$currentTimeMillis", currentTimeMillis, name, colorHex!!, isPaletteColor)
                TaskManagerApp.saveTaskGroup(taskGroup)
                callback?.onGroupSaved(taskGroup)
            } else if (group.groupColorHex != colorHex || group.groupName != name) {
                if (group is TaskGroup) {
                    group.colorHex = colorHex
                    group.title = name
                    TaskManagerApp.saveTaskGroup(group)
                    callback?.onGroupSaved(group)
                } else if (group is GoogleTaskGroup) {
                    group.colorHex = colorHex
                    group.title = name
                    // Google task groups are updated through GoogleTaskManager rather than the
                    // local store.
                    GoogleTaskManager.updateTaskGroupColor(group, true)
                    callback?.onGroupSaved(group)
                }
            }
            return true
        }
        holder.setTextResAt(R.id.dialog_edit_limit, R.string.task_list_name_empty)
        return false
    }

    /**
     * Categories with a blank title get no header, and neither they nor their groups are listed. A
     * header is added only when at least one editable group follows it.
     */
    fun getGroupItems(type: Int, selectGroup: GroupInterface, showCreate: Boolean, activity: BaseActivity): List<ListItem> {
        val list = ArrayList<ListItem>()
        var headerItem: ListItem? = null
        val groupItems = ArrayList<ListItem>()
        for (category in EventRepository.getTaskGroups(type)) {
            headerItem = null
            if (category.name.isNotBlank()) {
                val item = ListItem()
                item.setTitleResId(category.rows)
                item.setTitle(category.name)
                item.setDesc(
                    when (category.kind) {
                        3 -> "(" + activity.getString(R.string.general_outlook) + ")"
                        4 -> "(" + activity.getString(R.string.general_icloud) + ")"
                        5 -> "(" + activity.getString(R.string.general_google) + ")"
                        else -> ""
                    }
                )
                headerItem = item
            }
            groupItems.clear()
            for (group in category.items) {
                if (!group.canGroupEdit()) {
                    continue
                }
                val item = ListItem()
                item.setTitle(group.groupName)
                // Marks the currently selected group as checked, so the picker opens on it.
                item.setChecked(selectGroup == group)
                item.setCheckable(true)
                item.putExtra("eventGroup", group)
                groupItems.add(item)
            }
            if (headerItem != null && groupItems.isNotEmpty()) {
                list.add(headerItem)
                list.addAll(groupItems)
                // entry that opens the create-group dialog
                if (showCreate && category.columns == 11) {
                    // Index -1 marks this entry; showGroupPicker matches it to open the create
                    // dialog instead of selecting a group.
                    list.add(ListItem(-1, ""))
                }
            }
        }
        return list
    }

    /**
     * Decides how a task is deleted. Google tasks and non-repeating tasks get a plain confirm. A
     * repeating task whose current occurrence is the last one is deleted whole. Otherwise the user
     * picks between this occurrence, following occurrences and all of them.
     */
    fun showDeleteTask(
        taskBean: TaskBean,
        activity: BaseActivity,
        finishActivity: Boolean,
        resultCallback: RepeatResultCallback?,
        updateCallback: TaskUpdateCallback?
    ) {
        if (taskBean.isGoogle()) {
            showDeleteConfirm(activity, taskBean, finishActivity)
            return
        }
        // The stored task looked up by sync id holds the series' first due time, which the
        // occurrence bean passed in may not. If it is missing or either side has no due time,
        // nothing is shown at all.
        if (taskBean.hasRepeat) {
            val originBean = EventRepository.findTaskBySyncId(taskBean.taskSyncId)
            if (originBean != null && originBean.dueDateTime != null && taskBean.dueDateTime != null) {
                val originDueTime = originBean.dueDateTime!!
                val dueTime = taskBean.dueDateTime!!
                val repeat = taskBean.repeat
                // true when no further occurrence exists, so the whole task is deleted
                val isLastRepeat = if (repeat != null) {
                    if (repeat.isRepeatEndCount) {
                        1 == repeat.endCounts
                    } else if (repeat.isRepeatEndDate) {
                        CalendarPool.obtain().use { lease ->
                            val nextTime = RepeatEngine.getNextRepeatTime(repeat, originDueTime, originDueTime, lease.calendar)
                            nextTime == null || nextTime > repeat.endDate
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
                if (isLastRepeat) {
                    showDeleteConfirm(activity, taskBean, finishActivity)
                    return
                }
                // When the chosen occurrence falls on the series' first day, "this and following"
                // would be the same as "all", so only two choices are offered.
                if (dueTime.isSameDay(originDueTime)) {
                    val list = ArrayList<ListItem>()
                    list.add(createChoiceItem(1, R.string.task_repeat_change_only))
                    list.add(createChoiceItem(0, R.string.task_repeat_change_all))
                    for (item in list) {
                        // Preselects "only this occurrence" (index 1) so confirming without a pick
                        // never deletes the whole series.
                        item.setChecked(1 == item.itemId)
                    }
                    showRepeatChoice(activity, 0, list, resultCallback, updateCallback, object : RepeatChoiceCallback {
                        override fun onResult(choice: Int) {
                            if (1 == choice) {
                                excludeRepeatDay(activity, true, originBean, taskBean, dueTime, resultCallback, updateCallback)
                                return
                            }
                            if (choice == 0) {
                                deleteTask(activity, taskBean, finishActivity)
                            }
                        }
                    })
                    return
                }
                val list = ArrayList<ListItem>()
                list.add(createChoiceItem(1, R.string.task_repeat_change_only))
                list.add(createChoiceItem(2, R.string.task_repeat_change_follow))
                list.add(createChoiceItem(0, R.string.task_repeat_change_all))
                for (item in list) {
                    item.setChecked(1 == item.itemId)
                }
                showRepeatChoice(activity, 0, list, resultCallback, updateCallback, object : RepeatChoiceCallback {
                    override fun onResult(choice: Int) {
                        if (1 == choice) {
                            excludeRepeatDay(activity, true, originBean, taskBean, dueTime, resultCallback, updateCallback)
                            return
                        }
                        if (2 == choice) {
                            // Ends the series the day before this occurrence, which drops it and
                            // every later one while keeping earlier ones.
                            endRepeatBefore(true, originBean, taskBean, dueTime, resultCallback, updateCallback)
                            return
                        }
                        if (choice == 0) {
                            deleteTask(activity, taskBean, finishActivity)
                        }
                    }
                })
            }
            return
        }
        showDeleteConfirm(activity, taskBean, finishActivity)
    }

    fun refreshTask(bean: TaskBean) {
        bean.updateTime = System.currentTimeMillis()
        TaskManagerApp.updateTask(bean, true)
    }

    fun deleteTask(activity: BaseActivity, taskBean: TaskBean, finishActivity: Boolean) {
        EventRepository.deleteTask(activity, taskBean)
        if (finishActivity) {
            activity.finish()
        }
    }

    fun showDeleteConfirm(activity: BaseActivity, bean: TaskBean, finishActivity: Boolean) {
        DialogUtils.builder(activity)
            .setTitle(R.string.record_delete_title)
            .setConfirm(R.string.general_delete)
            .setCancel(R.string.general_cancel)
            .setCancelable(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, position: Int) {
                    DialogUtils.dismissSafely(activity, dialog)
                    // Position 0 is the confirm button; any other button only closes the dialog.
                    if (position == 0) {
                        deleteTask(activity, bean, finishActivity)
                    }
                }
            })
            .show()
    }

    fun showReminderDialog(activity: BaseActivity, taskBean: TaskBean, listener: ReminderCallback) {
        // Reminders and repeat rules are relative to the due time, so tasks without one show no
        // dialog.
        if (taskBean.dueDateTime == null) {
            return
        }
        val reminderDialog = ReminderDialog2(false)
        val dueTime = taskBean.dueDateTime!!
        val reminders = taskBean.reminders ?: EventReminders(ArrayList<Long>())
        reminderDialog.showReminderDialog(
            activity,
            dueTime,
            reminders,
            taskBean.allDay,
            taskBean.appSpecialInfo?.screenLockStatus ?: 0,
            object : ReminderDialog2.ReminderListListener {
                override fun onRemindersSaved(eventReminders: EventReminders, screenLockStatus: Int) {
                    listener.onReminderSelected(eventReminders, screenLockStatus)
                }
            }
        )
    }

    /**
     * A type of 0 shows the delete wording and reports dismissal to resultCallback. A type of 1
     * shows the change wording and reports to updateCallback. Confirm passes the checked item's
     * index to choiceCallback, and cancel passes -1.
     */
    fun showRepeatChoice(
        activity: BaseActivity,
        type: Int,
        list: ArrayList<ListItem>,
        resultCallback: RepeatResultCallback?,
        updateCallback: TaskUpdateCallback?,
        choiceCallback: RepeatChoiceCallback
    ) {
        val titleId: Int
        val descId: Int
        val confirmId: Int
        if (type == 0) {
            titleId = R.string.task_repeat_delete_title
            descId = R.string.task_repeat_delete_desc
            confirmId = R.string.general_delete
        } else {
            titleId = R.string.task_repeat_change_title
            descId = R.string.task_repeat_change_desc
            confirmId = R.string.general_change
        }
        DialogUtils.builder(activity)
            .setTitle(titleId)
            .setMessage(descId)
            .setConfirm(confirmId)
            .setCancel(R.string.general_cancel)
            .setItems(list)
            .setCancelable(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                // Set before the dialog closes, so onDismiss only reports a dismissal when the
                // user did not confirm.
                var confirmed = false

                override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    if (!confirmed) {
                        if (type == 0) {
                            resultCallback?.onDismiss()
                        } else if (type == 1) {
                            updateCallback?.onDismiss()
                        }
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, position: Int) {
                    DialogUtils.dismissSafely(activity, dialog)
                    confirmed = position == 0
                    if (position == 0) {
                        val checkedItem = DialogUtils.findSelectedItem(list)
                        // With no checked item, confirm closes the dialog without calling
                        // choiceCallback.
                        if (checkedItem != null) {
                            choiceCallback.onResult(checkedItem.itemId)
                        }
                        return
                    }
                    choiceCallback.onResult(-1)
                }
            })
            .show()
    }

    fun showRepeatDialog(activity: BaseActivity, taskBean: TaskBean, listener: RepeatCallback) {
        if (taskBean.dueDateTime == null) {
            return
        }
        val calendarDay = CalendarDates.buildMonthModel(taskBean.dueDateTime!!)
        val repeatDialog = RepeatDialog(RepeatFrom.TASK)
        // The repeat/work-shift mode header is shown only for events (RepeatFrom.EVENT).
        repeatDialog.setStartTime(taskBean.dueDateTime!!)
        repeatDialog.setEndTime(taskBean.dueDateTime!!)
        repeatDialog.show(activity, taskBean.repeat, calendarDay, object : DialogHelper.DialogListener() {
            override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, position: Int) {
                if (position == 0) {
                    // Creates a repeat rule when the task has none, so the dialog's choice has
                    // somewhere to go.
                    if (taskBean.repeat == null) {
                        taskBean.repeat = EventRepeat()
                    }
                    repeatDialog.buildRepeatResult(taskBean.repeat!!)
                    listener.onRepeatSelected(taskBean.repeat)
                }
            }
        })
    }

    /**
     * A type of 0 creates a group, 1 renames, and 2 edits only the color; any other value uses the
     * create layout with the generic edit title. The color state lives in this object, so it is
     * reset or reassigned for each dialog.
     */
    fun showGroupEditDialog(type: Int, activity: BaseActivity, group: GroupInterface?, callback: EventGroupCallback?) {
        // one-shot flags shared by the dialog's listeners
        val flags = arrayOf(false, false, false)
        val layoutId = when (type) {
            1 -> R.layout.dialog_group_app_edit_name
            2 -> R.layout.dialog_group_app_edit_color
            else -> R.layout.dialog_group_app_create
        }
        val titleId = when (type) {
            0 -> R.string.task_create_title
            1 -> R.string.general_rename
            2 -> R.string.calendars_edit_color_title
            else -> R.string.calendars_edit_title
        }
        val confirmId = if (type == 0) R.string.general_create else R.string.general_save
        // Tracks whether a custom color was picked for a group that has no id yet, so it can be
        // stored once the group is saved.
        colorChanged = false
        val builder = DialogUtils.createEditBuilder(activity).setLayoutId(layoutId).setTitle(titleId)
        builder.setEditHint(group?.groupName ?: "")
            .setInputColor(R.string.calendars_input_hint)
            .setLimitColor(R.string.dialog_input_limit)
            .setConfirm(confirmId)
            .setCancel(R.string.general_cancel)
            .setEditLimitLive(true)
            .setMaxLength(if (type == 2) -1 else 50)
            .setCounterFormat("%1\$d/%2\$02d")
            .setCancelable(false)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)
                    alertDialog.window?.setWindowAnimations(R.style.NullAnimationDialog)
                    baseViewHolder.setTextResAt(R.id.dialog_edit_et_title, R.string.task_list_name)
                    baseViewHolder.setVisibleAt(R.id.tv_color_title, true)
                    val colorLayout = baseViewHolder.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
                    if (colorLayout != null) {
                        val colorExtraView = baseViewHolder.findViewById<ColorExtraView>(R.id.color_extra_rv)
                        // Starts from the group's own color when editing. Otherwise it keeps the
                        // layout's current selection, or falls back to the fixed default.
                        val initColor = if (group != null) {
                            CalendarColorManager.parseColor(group.groupColorHex)
                        } else if (colorLayout.selectColor != null) {
                            colorLayout.selectColor
                        } else {
                            CalendarColorManager.parseColor("#434faf")
                        }
                        colorLayout.palette = true
                        colorLayout.selectColor = initColor
                        selectedColor = initColor
                        colorEditing = true
                        colorLayout.setColorSelectListener(object : ColorAutoFitLayout.ColorSelectListener {
                            override fun onColorSelected(color: Int?, isExtra: Boolean): Boolean {
                                // Tapping the extra slot in palette mode opens the custom color
                                // view, or the paid page for non-VIP users. Returning false leaves
                                // the current selection unchanged.
                                if (colorLayout.palette && isExtra) {
                                    // custom colors are a paid feature
                                    if (!BillingManager.isVip()) {
                                        activity.toVipPage("calendars_color") {
                                            if (BillingManager.isVip()) {
                                                // Redraws after returning from the paid page, so
                                                // newly unlocked custom colors show.
                                                colorLayout.invalidate()
                                            }
                                        }
                                    } else {
                                        colorExtraView.visibility = View.VISIBLE
                                    }
                                    return false
                                }
                                selectedColor = color
                                colorEditing = true
                                if (!flags[0]) {
                                    flags[0] = true
                                }
                                return true
                            }
                        })
                        colorLayout.updatePaletteColor(SharedPrefUtils.getGroupColorInt(group?.groupUniqueId))
                        colorExtraView.setOnColorSelectListener { color ->
                            if (group != null) {
                                SharedPrefUtils.putGroupColor(group.groupUniqueId, color!!)
                            } else {
                                colorChanged = true
                            }
                            colorExtraView.visibility = View.GONE
                            colorLayout.selectColor = color
                            selectedColor = color
                            colorEditing = false
                            colorLayout.updatePaletteColor(color!!)
                            true
                        }
                    }
                    val editText = baseViewHolder.findViewById<EditText>(R.id.dialog_edit)
                    if (editText != null) {
                        editText.addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(editable: Editable?) {
                                if (type == 1) {
                                    // the first change is the prefilled name
                                    if (!flags[1]) {
                                        flags[1] = true
                                        return
                                    }
                                } else if (type == 0) {
                                    // Posted so the limit line is hidden after the edit text
                                    // finishes its own update; flags[2] makes this happen once.
                                    editText.post {
                                        if (!flags[2]) {
                                            flags[2] = true
                                            baseViewHolder.setVisibleAt(R.id.dialog_edit_limit, false)
                                        }
                                    }
                                }
                            }

                            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

                            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
                        })
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, position: Int) {
                    // Hides the keyboard before either button is handled.
                    activity.hideSoftInput(baseViewHolder.findView(R.id.dialog_edit))
                    if (position == 0) {
                        val saved: Boolean
                        if (group == null) {
                            val color = selectedColor
                            // Creating a group needs a color; with none selected, the dialog stays
                            // open.
                            if (color != null) {
                                saved = checkAndSaveGroup(
                                    baseViewHolder,
                                    null,
                                    object : EventGroupCallback {
                                        override fun onGroupSaved(newEventGroup: GroupInterface) {
                                            if (newEventGroup is TaskGroup) {
                                                callback?.onGroupSaved(newEventGroup)
                                                if (colorChanged) {
                                                    // The custom color is keyed by the group id, which
                                                    // exists only after saving.
                                                    SharedPrefUtils.putGroupColor(newEventGroup.groupUniqueId, newEventGroup.getColorInt())
                                                }
                                            }
                                        }
                                    },
                                    baseViewHolder.getTextAt(R.id.dialog_edit),
                                    color,
                                    colorEditing
                                )
                            } else {
                                saved = false
                            }
                        } else {
                            // The color-only layout has no name field, so the existing name is
                            // kept.
                            val name = if (type == 2) group.groupName else baseViewHolder.getTextAt(R.id.dialog_edit)
                            saved = checkAndSaveGroup(
                                baseViewHolder,
                                group,
                                callback,
                                name!!,
                                selectedColor ?: CalendarColorManager.parseColor(group.groupColorHex),
                                colorEditing
                            )
                        }
                        // The dialog stays open on a failed save, so the error text in the limit
                        // line stays visible.
                        if (saved) {
                            DialogUtils.dismissSafely(activity, dialog)
                        }
                        return
                    }
                    DialogUtils.dismissSafely(activity, dialog)
                }
            })
            .show()
    }

    /**
     * Requires originTaskBean.repeat to be non-null; updateTask only calls this for a valid
     * repeat. When apply is false, or either bean has no due time, nothing is saved.
     */
    fun updateRepeatTask(
        activity: BaseActivity,
        apply: Boolean,
        originTaskBean: TaskBean,
        taskBean: TaskBean,
        time: Long,
        updateCallback: TaskUpdateCallback?
    ) {
        if (originTaskBean.dueDateTime != null && taskBean.dueDateTime != null) {
            val originDueTime = originTaskBean.dueDateTime!!
            val repeat = originTaskBean.repeat!!
            // true when no further occurrence exists
            val isLastRepeat = if (repeat.isRepeatEndCount) {
                1 == repeat.endCounts
            } else if (repeat.isRepeatEndDate) {
                CalendarPool.obtain().use { lease ->
                    val nextTime = RepeatEngine.getNextRepeatTime(repeat, originDueTime, originDueTime, lease.calendar)
                    nextTime == null || nextTime > repeat.endDate
                }
            } else {
                false
            }
            if (apply) {
                // For the last occurrence there is no series left to split, so the edited bean is
                // saved in place.
                if (isLastRepeat) {
                    saveTask(taskBean)
                    return
                }
                excludeRepeatDay(activity, false, originTaskBean, taskBean, time, null, updateCallback)
            }
        }
    }

    fun showGroupPicker(
        activity: BaseActivity,
        type: Int,
        allDay: Boolean,
        hasRepeat: Boolean,
        selectGroup: GroupInterface,
        showCreate: Boolean,
        listener: GroupPickListener
    ) {
        val list = getGroupItems(type, selectGroup, showCreate, activity)
        // With no editable groups, no picker is shown.
        if (list.size <= 0) {
            return
        }
        val adapter = EventGroupAdapter()
        DialogUtils.builder(activity)
            .setLayoutId(R.layout.dialog_event_group)
            .setTitle(R.string.event_choose_group_title)
            .setConfirm(R.string.general_confirm)
            .setCancel(R.string.general_cancel)
            .setItems(list)
            .setAdapter(adapter)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, checked: Boolean) {
                    if (item != null && item.itemId == -1) {
                        showGroupEditDialog(0, activity, null, object : EventGroupCallback {
                            override fun onGroupSaved(newEventGroup: GroupInterface) {
                                // Rebuilds the list with the new group checked, so confirming
                                // selects it.
                                val newList = getGroupItems(type, newEventGroup, showCreate, activity)
                                if (newList.size > 0) {
                                    adapter.setItems(newList)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        })
                        return
                    }
                    if (checked) {
                        val tipView = dialog.findViewById<TextView>(R.id.dialog_tip_text)
                        // Google tasks keep neither a due time nor a repeat rule
                        val toGoogle = (item?.getExtra("eventGroup") as GroupInterface?) is GoogleTaskGroup &&
                            selectGroup is TaskGroup
                        // An all-day task with no repeat loses nothing when moved, so the tip is
                        // hidden.
                        if (allDay && !hasRepeat) {
                            ViewUtils.setVisible(tipView, false)
                            return
                        }
                        // The warning shows only when moving a local task into a Google list; the
                        // text says whether the repeat rule, the due time, or both will be lost.
                        if (toGoogle) {
                            if (allDay) {
                                ViewUtils.setVisible(tipView, true)
                                tipView?.setText(R.string.tasks_google_repeat_tip)
                            } else if (!hasRepeat) {
                                ViewUtils.setVisible(tipView, true)
                                tipView?.setText(R.string.tasks_google_duetime_tip)
                            } else {
                                ViewUtils.setVisible(tipView, true)
                                tipView?.setText(R.string.tasks_google_duetime_repeat_tip)
                            }
                            DataReportUtils.reportEvent("task_edit_changetogg_warning_show")
                        }
                    }
                }

                override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, position: Int) {
                    if (position == 0) {
                        // Reads the adapter's list, because it may have been replaced after a
                        // group was created.
                        val checkedItem = DialogUtils.findSelectedItem(adapter.dataList)
                        if (checkedItem != null) {
                            val group = checkedItem.getExtra("eventGroup") as GroupInterface?
                            if (group != null) {
                                listener.onPicked(group)
                            }
                        }
                    }
                }
            })
            .show()
    }

    fun saveTask(taskBean: TaskBean) {
        taskBean.updateTime = System.currentTimeMillis()
        TaskManagerApp.updateTask(taskBean, true)
    }

    /**
     * Excludes the day given by time from the original series. When editing rather than deleting,
     * newBean is inserted as its own task with its repeat rule cleared, so the edited occurrence
     * stands alone.
     */
    private fun excludeRepeatDay(
        activity: BaseActivity,
        isDelete: Boolean,
        originBean: TaskBean,
        newBean: TaskBean,
        time: Long,
        resultCallback: RepeatResultCallback?,
        updateCallback: TaskUpdateCallback?
    ) {
        originBean.updateRepeatExcludeDay(time)
        refreshTask(originBean)
        // A delete reports to resultCallback and an edit reports to updateCallback. Callers pass
        // only the callback that matches their case.
        if (!isDelete) {
            newBean.createTime = System.currentTimeMillis()
            newBean.updateRepeatClear()
            TaskManagerApp.insertTask(newBean, newBean.taskGroupId)
        }
        if (isDelete) {
            resultCallback?.onResult(true)
        } else {
            updateCallback?.onResult(defaultResultCode)
        }
    }

    /**
     * Moves the series end to the day before time, so with time on day N the series stops on day
     * N-1. When editing, the current bean is saved with a new create time to stand for the
     * occurrences from time onward.
     */
    fun endRepeatBefore(
        isDelete: Boolean,
        originTaskBean: TaskBean,
        currTaskBean: TaskBean,
        time: Long,
        resultCallback: RepeatResultCallback?,
        updateCallback: TaskUpdateCallback?
    ) {
        originTaskBean.updateRepeatEndDate(time - DateUtils.DAY_IN_MILLIS)
        refreshTask(originTaskBean)
        if (!isDelete) {
            currTaskBean.createTime = System.currentTimeMillis()
            refreshTask(currTaskBean)
        }
        if (isDelete) {
            resultCallback?.onResult(true)
        } else {
            updateCallback?.onResult(defaultResultCode)
        }
    }

    /**
     * Only tasks that are already stored are updated. A task with a valid repeat is split off as a
     * single occurrence. Otherwise the new values are merged into the stored bean via updateData
     * and saved.
     */
    fun updateTask(activity: BaseActivity, time: Long, newTaskBean: TaskBean, updateCallback: TaskUpdateCallback?) {
        val originBean = EventRepository.findTaskBySyncId(newTaskBean.taskSyncId)
        if (originBean != null) {
            val repeat = originBean.repeat
            if (repeat != null && repeat.isValid) {
                updateRepeatTask(activity, true, originBean, newTaskBean, time, updateCallback)
                return
            }
            saveTask(originBean.updateData(newTaskBean))
        }
    }

    /**
     * A repeating task dragged from the occurrence due at time to taskBean's new due time: the
     * user moves only this occurrence (split off the series) or the whole series by the same
     * amount. Cancel leaves the task as it was.
     */
    fun showRepeatDragDialog(activity: BaseActivity, time: Long, taskBean: TaskBean, updateCallback: TaskUpdateCallback?) {
        val list = ArrayList<ListItem>()
        list.add(createChoiceItem(1, R.string.task_repeat_change_only))
        list.add(createChoiceItem(0, R.string.task_repeat_change_all))
        for (item in list) {
            item.setChecked(1 == item.itemId)
        }
        showRepeatChoice(activity, 1, list, null, updateCallback, object : RepeatChoiceCallback {
            override fun onResult(choice: Int) {
                if (1 == choice) {
                    updateTask(activity, time, taskBean, updateCallback)
                } else if (choice == 0) {
                    val originBean = EventRepository.findTaskBySyncId(taskBean.taskSyncId) ?: return
                    val originDueTime = originBean.dueDateTime ?: return
                    originBean.dueDateTime = originDueTime + (taskBean.dueDateTime!! - time)
                    originBean.dueDateTimeZone = taskBean.dueDateTimeZone
                    saveTask(originBean)
                    updateCallback?.onResult(defaultResultCode)
                }
            }
        })
    }

    interface RepeatChoiceCallback {
        fun onResult(choice: Int)
    }

    interface RepeatResultCallback {
        fun onResult(repeatChanged: Boolean)
        fun onDismiss()
    }

    interface TaskUpdateCallback {
        fun onResult(actionResult: Int)
        fun onDismiss()
    }
}
