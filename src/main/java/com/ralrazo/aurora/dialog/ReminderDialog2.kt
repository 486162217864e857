package com.ralrazo.aurora.dialog

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.PromptDialogManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.WheelPickerView
import com.ralrazo.aurora.view.checkAlarmPermission
import com.ralrazo.aurora.view.getDurationText
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.dialog.MultiSelectAdapter
import app.dialog.SelectableAdapter
import app.dialog.SingleSelectAdapter
import intent.ActivityIntents
import intent.StringUtils
import java.util.Locale
import kotlin.math.abs
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import reminder.ReminderTimeUtils

class ReminderDialog2(
    val quickCreate: Boolean
) {

    interface ReminderListListener {
        fun onRemindersSaved(reminders: EventReminders, allDay: Int)

        fun onDismissed() {
        }

        fun onUserChanged() {
        }
    }

    private var dialog: AppCompatDialog? = null
    private var holder: ViewHelperHolder? = null

    private var allDayRule = 0
    private var allDayHour = 0
    private var allDayMinute = 0

    private var currentReminders: EventReminders = EventReminders(ArrayList<Long>())

    // Custom reminder offset in minutes, -1 when none is set
    private var defaultReminderTime = -1

    private fun refreshReminderChecks(context: Context, baseTime: Long, isAllDay: Boolean) {
        val holder = this.holder ?: return
        val recyclerView = holder.findView(R.id.dialog_recyclerview) as RecyclerView? ?: return
        val adapter = recyclerView.adapter ?: return
        if (adapter !is BaseListAdapter) {
            return
        }
        val items = adapter.getDataList()
        var changed = false

        for (item in items) {
            if (item !is ListItem) {
                continue
            }
            // The custom entry carries the current custom offset
            if (item.getItemId() == -1) {
                val type = item.getType()
                val reminderTime = defaultReminderTime
                if (type != reminderTime) {
                    item.setType(reminderTime)
                    if (defaultReminderTime != -1) {
                        item.setIconResId(0)
                        val label = holder.getString(R.string.general_customize)
                        item.setTitle(label + ": " + EventReminderHelper.formatReminderTime(context, baseTime, ReminderTimeUtils.offsetToMillis(defaultReminderTime), isAllDay))
                    } else {
                        // With no custom offset the entry falls back to the plain "customize"
                        // label, shown through the icon resource field, and an empty title.
                        item.setIconResId(R.string.general_customize)
                        item.setTitle("")
                    }
                    changed = true
                }
            }
            // Each reminder is checked exactly when its offset, converted to millis, is one of the
            // current reminder times, whether it is a preset or the custom entry.
            val checked = currentReminders.reminderTimes.contains(ReminderTimeUtils.offsetToMillis(item.getType()))
            if (item.isChecked() != checked) {
                item.setChecked(checked)
                changed = true
            }
        }

        if (changed) {
            // The whole list is redrawn because the custom entry's title and type may have changed
            // along with the check marks.
            adapter.notifyDataSetChanged()
        }
    }

    fun showReminderDialog(
        activity: BaseActivity,
        baseTime: Long,
        reminders: EventReminders,
        isAllDay: Boolean,
        alarm: Int,
        listener: ReminderListListener?
    ) {
        if (!ActivityIntents.isActivityAlive(activity)) {
            return
        }
        // The reminders are copied into this dialog's own holder, so edits made while the dialog
        // is open stay here until confirm passes them to the listener.
        currentReminders.updateData(reminders)

        // The dialog is built once and reused. Later calls only refresh its check marks from the
        // new reminders, so the option list is not rebuilt for a new all-day flag.
        if (dialog == null) {
            val items = DialogTimeFormatter.getReminderOptions(activity, isAllDay, quickCreate)
            // A reminder matching no preset becomes the custom offset
            for (reminder in currentReminders.reminderTimes) {
                var found = false
                for (item in items) {
                    if (ReminderTimeUtils.offsetToMillis(item.getType()) == reminder) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    // The offset is kept in minutes while reminder times are in milliseconds, so
                    // 60000 divides one into the other. If several reminders match no preset, the
                    // last one wins.
                    defaultReminderTime = (reminder / DateUtils.MINUTE_IN_MILLIS).toInt()
                }
            }
            for (item in items) {
                if (currentReminders.reminderTimes.contains(ReminderTimeUtils.offsetToMillis(item.getType()))) {
                    item.setChecked(true)
                }
            }

            // In quick create only one reminder can be selected, which matches the
            // clear-before-add steps in the handlers below.
            val adapter: SelectableAdapter = if (quickCreate) SingleSelectAdapter() else MultiSelectAdapter()
            dialog = DialogUtils.createListBuilder(activity).setLayout(R.layout.dialog_reminder_quick).setTitle(R.string.dialog_reminder_title).setConfirm(R.string.general_confirm).setCancel(R.string.general_cancel).setItems(items).setAdapter(adapter).setCheckId(R.id.dialog_item_check).setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)
                    this@ReminderDialog2.holder = baseViewHolder
                    baseViewHolder.setCheckedAt(R.id.event_edit_switch_alarm, alarm == 1)
                    baseViewHolder.setClickListenerAt(R.id.event_edit_cl_alarm) {
                        listener?.onUserChanged()
                        activity.logEvent("event_qcreate_reminder_alarm_click")
                        val alarmChecked = baseViewHolder.isCheckedAt(R.id.event_edit_switch_alarm)
                        // The switch only changes once the alarm permission check finishes. On
                        // denial it keeps its earlier state.
                        activity.requestPermission("alarm") {
                            checkAlarmPermission(activity) { granted ->
                                if (granted) {
                                    // Turning the alarm on with nothing selected picks the first option
                                    if (!alarmChecked && currentReminders.reminderTimes.isEmpty() && items.none { it.isChecked() }) {
                                        items.first().setChecked(true)
                                        adapter.notifyItemChanged(0)
                                    }
                                    baseViewHolder.setCheckedAt(R.id.event_edit_switch_alarm, !alarmChecked)
                                } else {
                                    baseViewHolder.setCheckedAt(R.id.event_edit_switch_alarm, alarmChecked)
                                }
                            }
                        }
                    }
                    baseViewHolder.setOnCheckedChangeListenerAt(R.id.event_edit_switch_alarm) { buttonView, isChecked ->
                        listener?.onUserChanged()
                        // isPressed separates a user toggle from the programmatic setChecked calls
                        // above, which would otherwise start the permission flow again.
                        if (buttonView.isPressed) {
                            activity.logEvent("event_qcreate_reminder_alarm_click")
                            activity.requestPermission("alarm") {
                                checkAlarmPermission(activity) { granted ->
                                    if (granted) {
                                        if (isChecked && currentReminders.reminderTimes.isEmpty() && items.none { it.isChecked() }) {
                                            items.first().setChecked(true)
                                            adapter.notifyItemChanged(0)
                                        }
                                        baseViewHolder.setCheckedAt(R.id.event_edit_switch_alarm, isChecked)
                                    } else {
                                        // On denial the switch is flipped back, undoing the change
                                        // the user just made.
                                        baseViewHolder.setCheckedAt(R.id.event_edit_switch_alarm, !isChecked)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    // The listener learns that the dialog closed.
                    listener?.onDismissed()
                }

                override fun onSwitchChanged(alertDialog: AppCompatDialog, item: ListItem?, isChecked: Boolean) {
                    super.onSwitchChanged(alertDialog, item, isChecked)
                    // Checking the custom entry opens an editor instead of adding its current
                    // offset. Which editor opens depends on whether the event is all day.
                    if (item != null && item.getItemId() == -1 && item.isChecked()) {
                        if (isAllDay) {
                            showAllDayReminderDialog(activity, baseTime, item.getType())
                            return
                        }
                        showCustomTimeDialog(activity, item, baseTime)
                        return
                    }
                    if (item != null) {
                        val time = ReminderTimeUtils.offsetToMillis(item.getType())
                        if (item.isChecked()) {
                            if (quickCreate) {
                                // In quick create a checked item replaces every other reminder, in
                                // line with the single-select adapter.
                                currentReminders.reminderTimes.clear()
                                currentReminders.reminderTimes.add(time)
                                return
                            }
                            if (!currentReminders.reminderTimes.contains(time)) {
                                currentReminders.reminderTimes.add(time)
                                return
                            }
                        } else {
                            // Unchecking removes only this offset. Any other reminders already
                            // selected stay in the list.
                            currentReminders.reminderTimes.remove(time)
                        }
                    }
                }

                override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    // Confirm (which == 0) saves only when no prompt dialog was shown in place of
                    // saving.
                    if (which == 0 && !PromptDialogManager.showNotificationPermission(activity, true, false)) {
                        // The saved list is rebuilt from the checked items, so a reminder whose
                        // offset matches no item is dropped.
                        val times = items.filter { it.isChecked() }.map { ReminderTimeUtils.offsetToMillis(it.getType()) }
                        currentReminders.updateData(times.toMutableList())
                        if (listener != null) {
                            val alarmSwitch = this@ReminderDialog2.holder?.findView(R.id.event_edit_switch_alarm) as SwitchCompat?
                            val alarmState = if (alarmSwitch != null && alarmSwitch.isChecked) 1 else 0
                            listener.onRemindersSaved(currentReminders, alarmState)
                        }
                    }
                }
            }).create()
        }
        val dialogInstance = dialog
        if (dialogInstance != null) {
            if (!dialogInstance.isShowing) {
                dialogInstance.show()
            }
            // The check marks are refreshed even when the dialog is already showing, so a repeat
            // call shows the new reminders.
            refreshReminderChecks(activity, baseTime, isAllDay)
        }
    }

    private fun showReminderTimePicker(holder: ViewHelperHolder, activity: BaseActivity, list: List<ListItem>) {
        val builder = DialogUtils.builder(activity)
        builder.setConfirm(R.string.general_confirm).setCancel(R.string.general_cancel)
        val dialog = builder.setTitle(R.string.reminder_time).setItems(list).setCheckId(R.id.dialog_item_check).setListener(object : DialogHelper.DialogListener() {
            override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                if (which == 0) {
                    for (item in list) {
                        if (item.isChecked()) {
                            holder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, item.getTitle())
                            // The last checked option wins. allDayRule holds that option's item
                            // id, which is used below as the number of days before.
                            allDayRule = item.getItemId()
                        }
                    }
                }
            }
        }).create()
        DialogUtils.showDialog(dialog)
    }

    private fun showTimePicker(activity: BaseActivity, holder: ViewHelperHolder) {
        val timePickerDialog = TimePickerDialog()
        timePickerDialog.showTimePicker(activity, allDayHour, allDayMinute, false, object : TimePickerDialog.TimeSelectListener {
            override fun onTimeSelected(hour: Int, minute: Int) {
                holder.setTextOrGoneAt(R.id.dialog_all_day_time_value, DialogTimeFormatter.formatAllDayTime(hour, minute))
                this@ReminderDialog2.allDayHour = hour
                this@ReminderDialog2.allDayMinute = minute
            }
        })
        DialogUtils.showDialog(timePickerDialog.dialog)
    }

    private fun showAllDayReminderDialog(activity: BaseActivity, baseTime: Long, duration: Int) {
        var daysBefore = 0
        var hour: Int
        var minute: Int
        // Split the offset in minutes into days before and a time of day
        if (duration != -1) {
            if (duration < 0) {
                // Negative offsets are times of day on the event day itself: -540 (a reminder 9
                // hours after midnight) gives hour 9, minute 0 and daysBefore 0.
                hour = abs(duration) / 60 % 24
                minute = if (duration % 60 != 0) abs(duration) % 60 else 0
                daysBefore = (duration / 60) / 24
            } else {
                // Positive offsets count back from midnight, so the time of day is 24h minus the
                // remainder: 900 minutes (15h) gives hour 9, minute 0, and daysBefore rounds up to
                // 1.
                val leftoverMinutes = duration % 60
                if (leftoverMinutes == 0) {
                    hour = (24 - (duration / 60 % 24)) % 24
                    minute = 0
                } else {
                    // With leftover minutes the hour drops by one and the minutes are
                    // complemented: 930 minutes gives 23 - 15 = 8 and 60 - 30 = 30, so 08:30 on
                    // the day before.
                    hour = 23 - (duration / 60 % 24)
                    minute = 60 - leftoverMinutes
                }
                val quotient = duration / 60
                daysBefore = (quotient / 24) + (if (duration % 1440 != 0) 1 else 0)
            }
        } else {
            // With no custom offset set yet, the stored all-day default hour and minute are used,
            // and daysBefore stays 0.
            val defaults = SharedPrefUtils.getDefaultAllDayEventTime()
            hour = defaults[0]
            minute = defaults[1]
        }
        allDayHour = hour
        allDayMinute = minute
        val list = DialogTimeFormatter.getAllDayOptions(activity, daysBefore)

        val dialog = DialogUtils.builder(activity).setLayout(R.layout.dialog_reminder_all_day_event_at).setTitle(R.string.setting_reminder_allday_event_at).setConfirm(R.string.general_done).setCancel(R.string.general_cancel).setListener(object : DialogHelper.DialogListener() {
            override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                if (which == 0) {
                    // Inverse of the split in showAllDayReminderDialog: 1 day before at 09:00
                    // gives 1440 - 540 = 900 minutes, and the same day at 09:00 gives -540.
                    defaultReminderTime = (allDayRule * 1440) - (allDayHour * 60) - allDayMinute
                    if (quickCreate) {
                        currentReminders.reminderTimes.clear()
                    }
                    currentReminders.reminderTimes.add(ReminderTimeUtils.offsetToMillis(defaultReminderTime))
                } else {
                    // Cancel removes the custom offset that was in effect when the dialog opened.
                    currentReminders.reminderTimes.remove(ReminderTimeUtils.offsetToMillis(defaultReminderTime))
                }
                refreshReminderChecks(activity, baseTime, true)
            }

            override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                super.onCreated(alertDialog, baseViewHolder)
                val selectedItem = list.firstOrNull { it.isChecked() }
                // If no option is checked, the rule falls back to 0 days before.
                allDayRule = selectedItem?.getItemId() ?: 0
                baseViewHolder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, selectedItem?.getTitle())
                baseViewHolder.setTextOrGoneAt(R.id.dialog_all_day_time_value, DialogTimeFormatter.formatAllDayTime(allDayHour, allDayMinute))
                baseViewHolder.setClickListenerForIds({ showReminderTimePicker(baseViewHolder, activity, list) }, R.id.dialog_all_day_rule_value, R.id.dialog_all_day_rule_arrow)
                baseViewHolder.setClickListenerForIds({ showTimePicker(activity, baseViewHolder) }, R.id.dialog_all_day_time_value, R.id.dialog_all_day_time_arrow)
            }
        }).create()
        DialogUtils.showDialog(dialog)
    }

    private fun showCustomTimeDialog(activity: BaseActivity, item: ListItem, baseTime: Long) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_reminder_custom_time, null)
        val layout = dialogView.findViewById<LinearLayout>(R.id.ll_reminder_time)
        val prefix = dialogView.findViewById<TextView>(R.id.dialog_time_content)
        val result = dialogView.findViewById<TextView>(R.id.dialog_time_show)

        val numberPicker = dialogView.requireViewById<WheelPickerView>(R.id.dialog_rv_number)
        val numbers = ArrayList<ListItem>()

        // The number wheel covers 1 to 99, but the selected position, not the item id, is used as
        // the count, so position 0 gives a count of 0.
        for (i in 1 until 100) {
            numbers.add(ListItem().setItemId(i).setTitle(i.toString()))
        }
        numberPicker.setData(numbers)
        val unitPicker = dialogView.requireViewById<WheelPickerView>(R.id.dialog_rv_time)
        val units = ArrayList<ListItem>()

        val minutes = StringUtils.getStringNoException(activity, R.string.general_minutes).lowercase(Locale.ROOT)
        val hours = StringUtils.getStringNoException(activity, R.string.general_hours).lowercase(Locale.ROOT)
        val days = StringUtils.getStringNoException(activity, R.string.general_days).lowercase(Locale.ROOT)
        val weeks = StringUtils.getStringNoException(activity, R.string.general_weeks).lowercase(Locale.ROOT)

        units.add(ListItem().setItemId(1).setTitle(minutes))
        units.add(ListItem().setItemId(2).setTitle(hours))
        units.add(ListItem().setItemId(3).setTitle(days))
        units.add(ListItem().setItemId(4).setTitle(weeks))

        unitPicker.setData(units)

        val updateFunction = {
            val number = numberPicker.getSelectedPosition()
            val unitIndex = unitPicker.getSelectedPosition()
            val unitId = units[if (unitIndex <= 0) unitIndex else unitIndex - 1].getItemId()
            val offset = toMillis(number, unitId)
            result.setText(activity.getDurationText(baseTime, offset))
        }

        // The extra time row is hidden, so only the number and unit wheels are shown.
        layout.setVisibility(View.GONE)
        // The result text is filled in once before any wheel moves, so the dialog never opens with
        // it blank.
        updateFunction.invoke()

        val listener = WheelPickerView.OnCenterItemChangeListener { updateFunction.invoke() }
        unitPicker.setOnCenterItemChangeListener(listener)
        numberPicker.setOnCenterItemChangeListener(listener)

        val customDialog = DialogUtils.builder(activity).setTitle(R.string.reminder_time_custom).setView(dialogView).setConfirm(R.string.general_save).setCancel(R.string.general_cancel).setListener(object : DialogHelper.DialogListener() {
            override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                if (which == 0) {
                    val number = numberPicker.getSelectedPosition()
                    val unitIndex = unitPicker.getSelectedPosition()
                    val unitId = units[if (unitIndex <= 0) unitIndex else unitIndex - 1].getItemId()
                    // The minute offset is narrowed to Int. With at most 99 weeks it is 997920
                    // minutes, well within range.
                    val offset = toMillis(number, unitId, false).toInt()
                    defaultReminderTime = offset
                    if (quickCreate) {
                        currentReminders.reminderTimes.clear()
                    }
                    currentReminders.reminderTimes.add(ReminderTimeUtils.offsetToMillis(defaultReminderTime))
                } else {
                    // Cancel removes the custom offset that was current before this dialog opened.
                    currentReminders.reminderTimes.remove(ReminderTimeUtils.offsetToMillis(defaultReminderTime))
                }
                refreshReminderChecks(activity, baseTime, false)
            }
        }).create()
        DialogUtils.showDialog(customDialog)
    }

    // Converts a count of the given unit to milliseconds, or to minutes when isMillis is false
    fun toMillis(number: Int, unitType: Int, isMillis: Boolean = true): Long {
        return when (unitType) {
            // Without millis the result is in minutes, the unit defaultReminderTime uses: 2 hours
            // gives 120 here and 7200000 with millis. Unknown unit ids give 0.
            1 -> number * (if (isMillis) DateUtils.MINUTE_IN_MILLIS else 1L)
            2 -> number * (if (isMillis) DateUtils.HOUR_IN_MILLIS else 60L)
            3 -> number * (if (isMillis) DateUtils.DAY_IN_MILLIS else 1440L)
            4 -> number * (if (isMillis) DateUtils.WEEK_IN_MILLIS else 10080L)
            else -> 0L
        }
    }

}
