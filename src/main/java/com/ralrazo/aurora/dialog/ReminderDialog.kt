package com.ralrazo.aurora.dialog

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import app.calendar.date.CalendarPool
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.WheelPickerView
import com.ralrazo.aurora.view.getDurationText
import intent.ActivityIntents
import intent.StringUtils
import reminder.ReminderTimeUtils
import java.util.Calendar
import java.util.Locale

/**
 * Builds the reminder list dialog and its custom and all-day sub-dialogs; days, hours and minutes
 * hold the all-day picks between those dialogs.
 */
class ReminderDialog(
    private val allDay: Boolean,
    private val enableTime: Boolean
) {
    interface ReminderCallback {
        fun onReminderPicked(time: Long)
    }

    var dialog: AppCompatDialog? = null
    var holder: ViewHelperHolder? = null
    var days = 0
    var hours = 0
    var minutes = 0

    /**
     * Returns [hour, minute] from the saved all-day reminder time; when none is saved it uses the
     * current time if asked, otherwise null.
     */
    fun loadTimeValues(useCurrentTimeFallback: Boolean): Array<Int>? {
        return SharedPrefUtils.getDefaultAllDayEventTime()?.let {
            arrayOf(it[0], it[1])
        } ?: if (useCurrentTimeFallback) {
            CalendarPool.borrow().use {
                val now = it.calendar
                arrayOf(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
            }
        } else null
    }

    fun onReset() {}

    fun onRefresh() {}


    fun showReminderDialog(activity: BaseActivity, time:Long, reminders: EventReminders, callback: ReminderCallback) {
        // Does nothing if the activity is gone, so no dialog is attached to a dead window.
        if (!ActivityIntents.isActivityAlive(activity)) {
            return
        }
        // The list dialog is built once and reused, so items removed for existing reminders stay
        // as they were at the first call.
        if (dialog == null) {
            val items = DialogTimeFormatter.getReminderOptions(activity, allDay, enableTime)
            // Drops list entries whose reminder time is already set on the event, so the same
            // reminder cannot be picked twice.
            reminders.reminderTimes.forEach { reminder ->
                items.find { ReminderTimeUtils.toReminderTime(it.type) == reminder }?.let { items.remove(it) }
            }
            dialog = DialogUtils.createListBuilder(activity)
                .setConfirm(0)
                .setCancel(0)
                .setTitle(R.string.dialog_reminder_title)
                .setItems(items)
                .setCheckId(R.id.dialog_item_check)
                .setListener(ReminderListener(activity, items, this, time, callback))
                .create2()
        }
        dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
            onRefresh()
        }
    }

    internal fun showRuleDialog(viewHolder: ViewHelperHolder, activity: BaseActivity, list: List<ListItem>) {
        val builder = DialogUtils.createListBuilder(activity)
            .setConfirm(R.string.general_confirm)
            .setCancel(R.string.general_cancel)
            .setTitle(R.string.reminder_time)
            .setItems(list)
            .setCheckId(R.id.dialog_item_check)
            .setListener(AllDayRuleListener(list, viewHolder, this@ReminderDialog))
            .create2()
        DialogUtils.setupDialog(builder)
    }

    internal fun showTimePicker(activity: BaseActivity, viewHolder: ViewHelperHolder) {
        // Passing true makes the fallback always return a pair, so the !! cannot fail here.
        val timeValues = loadTimeValues(true)!!
        val timePickerDialog = TimePickerDialog()
        timePickerDialog.showTimePicker(
            activity,
            timeValues[0],
            timeValues[1],
            false,
            TimePickerListener(viewHolder, this)
        )
        DialogUtils.setupDialog(timePickerDialog.dialog)
    }

    internal  fun showAllDayDialog(
        activity: BaseActivity,
        item: ListItem,
        time: Long,
        position: Int,
        callback: ReminderCallback
    ) {
        val list = DialogTimeFormatter.getAllDayOptions(activity, 0)
        val dialog = DialogUtils.builder(activity)
            .setLayoutId(R.layout.dialog_reminder_all_day_event_at)
            .setTitle(R.string.setting_reminder_allday_event_at)
            .setConfirm(R.string.general_done)
            .setCancel(R.string.general_cancel)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        // The all-day offset is in minutes, e.g. 1 day at 9:30 gives 1440 - 540 -
                        // 30 = 870.
                        val type = days * 24 * 60 - hours * 60 - minutes
                        item.isChecked = true
                        item.type = type
                        DialogUtils.dismissSafely(activity, this@ReminderDialog.dialog)
                        callback.onReminderPicked(ReminderTimeUtils.toReminderTime(type))
                    } else {
                        // On cancel the "custom" entry is unchecked and its row is redrawn in the
                        // list, so the list does not show a checked item with no reminder behind
                        // it.
                        item.isChecked = false
                        holder?.let {
                            it.findView(R.id.dialog_recyclerview)
                                ?.let { it as RecyclerView }
                                ?.let { it.adapter }
                                ?.let { if (position != -1) it.notifyItemChanged(position) }
                        }
                    }
                }

                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, baseViewHolder)
                    // Days comes from the checked rule's itemId, or 0 when no rule is checked.
                    val rule = list.find { it.isChecked }
                    days = rule?.itemId ?: 0
                    baseViewHolder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, rule?.title)
                    val timeValues = loadTimeValues(true)!!
                    hours = timeValues[0]
                    minutes = timeValues[1]
                    baseViewHolder.setTextOrGoneAt(
                        R.id.dialog_all_day_time_value,
                        DialogTimeFormatter.formatTime(hours, minutes)
                    )
                    baseViewHolder.setClickListenerForIds(
                        View.OnClickListener { showRuleDialog(baseViewHolder, activity, list) },
                        R.id.dialog_all_day_rule_value, R.id.dialog_all_day_rule_arrow
                    )
                    baseViewHolder.setClickListenerForIds(
                        View.OnClickListener { showTimePicker(activity, baseViewHolder) },
                        R.id.dialog_all_day_time_value, R.id.dialog_all_day_time_arrow
                    )
                }
            })
            .create2()
        DialogUtils.setupDialog(dialog)
    }

    internal fun showCustomDialog(
        activity: BaseActivity,
        item: ListItem,
        position: Int,
        time: Long,
        callback: ReminderCallback
    ) {
        val customTimeView = LayoutInflater.from(activity).inflate(R.layout.dialog_reminder_custom_time, null)
        val reminderTimeLayout = customTimeView.findViewById<LinearLayout>(R.id.ll_reminder_time)
        val dialogTimeContent = customTimeView.findViewById<TextView>(R.id.dialog_time_content)
       val dialogTimeShow: TextView = customTimeView.findViewById(R.id.dialog_time_show)

        val numberPicker = customTimeView.requireViewById<WheelPickerView>(R.id.dialog_rv_number)
        val numbers = mutableListOf<ListItem>()
        for (number in 1..99) {
            numbers.add(ListItem()
                .setItemId(number)
                .setTitleRes(number.toString()))
        }

        numberPicker.setData(numbers)

        val timePicker = customTimeView.requireViewById<WheelPickerView>(R.id.dialog_rv_time)
        val timeUnits = mutableListOf<ListItem>()
        val minutesText = StringUtils.getStringNoException(activity, R.string.general_minutes).lowercase(Locale.ROOT)
        val hoursText = StringUtils.getStringNoException(activity, R.string.general_hours).lowercase(Locale.ROOT)
        val daysText = StringUtils.getStringNoException(activity, R.string.general_days).lowercase(Locale.ROOT)
        val weeksText = StringUtils.getStringNoException(activity, R.string.general_weeks).lowercase(Locale.ROOT)

        timeUnits.add(ListItem().setItemId(1).setTitleRes(minutesText))
        timeUnits.add(ListItem().setItemId(2).setTitleRes(hoursText))
        timeUnits.add(ListItem().setItemId(3).setTitleRes(daysText))
        timeUnits.add(ListItem().setItemId(4).setTitleRes(weeksText))
        timePicker.setData(timeUnits)

        // Ẩn view ll_reminder_time
        reminderTimeLayout.visibility = View.GONE

        // Hiển thị thời gian cập nhật ban đầu
       dialogTimeShow.text = activity.getDurationText(
            time,
            toMillis(
                numberPicker.selectedPosition, timeUnits[if (timePicker.selectedPosition > 0) timePicker.selectedPosition - 1 else timePicker.selectedPosition].itemId
            )
        )



        // Xử lý sự kiện cuộn số và đơn vị thời gian


        fun updateSummary() {
            dialogTimeShow.text = activity.getDurationText(
                time,
                toMillis(
                    numberPicker.selectedPosition, timeUnits[if (timePicker.selectedPosition > 0) timePicker.selectedPosition - 1 else timePicker.selectedPosition].itemId
                )
            )
        }

        val centerListener = WheelPickerView.OnCenterItemChangeListener { updateSummary() }
        timePicker.setOnCenterItemChangeListener(centerListener)
        numberPicker.setOnCenterItemChangeListener(centerListener)

        // Tạo và hiển thị dialog
        val dialog = DialogUtils.builder(activity)
            .setTitle(R.string.reminder_time_custom)
            .setView2(customTimeView)
            .setConfirm(R.string.general_save)
            .setCancel(R.string.general_cancel)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        // With isMillis true the result is in milliseconds, e.g. 2 in hours gives
                        // 7,200,000.
                        val totalDuration = toMillis(
                            numberPicker.selectedPosition,
                            timeUnits[if (timePicker.selectedPosition > 0) timePicker.selectedPosition - 1 else timePicker.selectedPosition].itemId
                            ,true
                        )
                        item.setChecked(true)
                        // toInt keeps only the low 32 bits, so durations above about 24 days in
                        // milliseconds wrap.
                        item.setType(totalDuration.toInt())
                        DialogUtils.dismissSafely(activity, this@ReminderDialog.dialog)
                        callback.onReminderPicked(totalDuration)
                    } else {
                        item.setChecked(false)
                        holder?.let {
                            it.findView(R.id.dialog_recyclerview)
                                ?.let { it as RecyclerView }
                                ?.let { it.adapter }
                                ?.let { if (position != -1) it.notifyItemChanged(position) }
                        }
                    }
                }
            })
            .create2()
        DialogUtils.setupDialog(dialog)
    }

     fun isAllDay(): Boolean  {
        return allDay
    }

    /**
     * Type is the unit id 1–4 (minutes, hours, days, weeks); isMillis picks milliseconds, otherwise
     * minutes. Any other type gives 0.
     */
    fun toMillis(number: Int, type: Int, isMillis:Boolean = true): Long {
        val amount = when (type) {
            4 -> number * if (isMillis) DateUtils.WEEK_IN_MILLIS else 7*24*60L// Weeks
            3 -> number * if (isMillis) DateUtils.DAY_IN_MILLIS else 1440L// Days
            2 -> number * if (isMillis) DateUtils.HOUR_IN_MILLIS else 60L// Hours
            1 -> number * if (isMillis) DateUtils.MINUTE_IN_MILLIS else 1L // Minutes
            else -> 0L
        }
        return amount
    }

}
