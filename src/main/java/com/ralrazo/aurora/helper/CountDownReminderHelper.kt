package com.ralrazo.aurora.helper

import app.adapter.ReminderTimeAdapter2
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CountDownReminders
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.ReminderRepeat
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.dialog.TimePickerDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NotiMissTextBuilder
import com.ralrazo.aurora.view.isRepeatValid
import app.calendar.date.CalendarDates
import app.dialog.DialogHelper
import app.dialog.ListItem
import intent.ActivityIntents
import intent.ActivityUtils
import app.recycler.ViewHelperHolder
import reminder.ReminderTimeUtils

class CountDownReminderHelper(
    val activity: BaseActivity,
    val eventBean: EventBean,
    showDelete: Boolean
) {

    private lateinit var reminderTimeAdapter: ReminderTimeAdapter2

    private var warnDrawable: Drawable? = null


    /**
     * Everything here depends on activity.viewHolder. When it is null the adapter is never
     * assigned, and refreshReminderViews checks the same viewHolder first, so the lateinit adapter
     * is only read once it has been set.
     */
    init {
        val viewHolder = activity.viewHolder
        viewHolder?.let {
            reminderTimeAdapter =
                ReminderTimeAdapter2(showDelete, eventBean.startTime.time)
            it.findViewById<RecyclerView>(R.id.rv_cd_reminder_rv)?.adapter = reminderTimeAdapter
            reminderTimeAdapter.addChildClickListener(R.id.reminder_delete) { any, _, _ ->
                when (any) {
                    is Long -> {
                        // A Long item is an offset from the before-event list and a ReminderRepeat
                        // is a repeat entry. Missing containers are created and attached to
                        // eventBean before removing, so the removal never hits a null list.
                        val reminder =
                            (eventBean.countDownReminders ?: CountDownReminders().apply {
                                eventBean.countDownReminders = this
                            }).reminders ?: EventReminders(arrayListOf<Long>()).apply {
                                eventBean.countDownReminders?.reminders = this
                            }
                        reminder.reminderTimes.remove(any)
                    }
                    is ReminderRepeat -> {
                        val reminders =
                            (eventBean.countDownReminders ?: CountDownReminders().apply {
                                eventBean.countDownReminders = this
                            })
                        reminders.reminderRepeatList
                            ?: ArrayList<ReminderRepeat>().run {
                                reminders.reminderRepeatList = this
                            }
                        reminders.reminderRepeatList?.remove(any)
                    }
                }

                // The adapter is rebuilt from eventBean after every delete, so the row disappears
                // only through this refresh.
                refreshReminderViews(
                    eventBean.isRepeatValid,
                    eventBean.countDownReminders
                )
            }

            it.setClickListenerAt(R.id.cd_reminder_area) {
                onCountDownClick(it)
            }
        }
    }

    private val allDayOptions = arrayListOf<ListItem>(
        ListItem().setItemId(0)
            .setTitle(activity.getString(R.string.dialog_reminder_onday)),
        ListItem().setItemId(1)
            .setTitle(DialogTimeFormatter.formatQuantity(activity, R.string.general_n_day, 1)),
        ListItem().setItemId(3)
            .setTitle(DialogTimeFormatter.formatQuantity(activity, R.string.general_n_day, 3)),
        ListItem().setItemId(7)
            .setTitle(DialogTimeFormatter.formatQuantity(activity, R.string.general_n_week, 1)),
        ListItem().setItemId(30)
            .setTitle(DialogTimeFormatter.formatQuantity(activity, R.string.general_n_day, 30)),
        ListItem().setItemId(-1).setType(-1).setTitle(activity.getString(R.string.phrase_no_reminder))
    )

    private val repeatOptions = arrayListOf(
        ListItem().setItemId(1).setTitle(activity.getString(R.string.every_day)),
        ListItem().setItemId(2).setTitle(activity.getString(R.string.every_week)),
        ListItem().setItemId(3).setTitle(activity.getString(R.string.every_month)),
        ListItem().setItemId(8).setTitle(activity.getString(R.string.every_n_days, 100)),
        ListItem().setItemId(4).setTitle(activity.getString(R.string.every_year)),
        ListItem().setItemId(-1).setTitle(activity.getString(R.string.phrase_no_reminder))
    )

    private fun onCountDownClick(view: View) {
        DataReportUtils.reportEvent("event_fcreate_countrem_click")
        // The before-event options are offered only when the event starts after today's midnight.
        // For events today or earlier the repeating options are used instead.
        showCountDownDialog(
            eventBean.start.time > CalendarDates.getDayStartMillis(
                System.currentTimeMillis()
            )
        )

    }

    /**
     * This mutates and returns the shared option list itself, not a copy. The selector dialog gets
     * these same items, so the isChecked state set there is what showRuleSelectorDialog reads on
     * confirm.
     */
    private fun markSelectedOption(selectedId: Int, isBeforeEvent: Boolean): ArrayList<ListItem> {
        val options = if (isBeforeEvent) allDayOptions else repeatOptions
        options.forEach { option ->
            option.isChecked = option.itemId == selectedId
        }
        return options
    }

    private fun showCountDownDialog(isBeforeEvent: Boolean) {
        DataReportUtils.reportEvent("event_fcreate_countrem_pop_show")
        // The default rule is item id 0 ("on the day") for before-event mode and id 2 ("every
        // week") otherwise. The default time is 09:00.
        var ruleIndex = if (isBeforeEvent) 0 else 2
        var hour = 9
        var minute = 0

        DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_reminder_all_day_event_at)
            .setTitle(R.string.set_countdown_reminder)
            .setPositiveButton(R.string.general_done)
            .setNegativeButton(R.string.general_cancel)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, viewHolder: ViewHelperHolder) {
                    super.onCreated(alertDialog, viewHolder)
                    // If ruleIndex matches no item, nothing is checked and the title falls back to
                    // the "no reminder" text.
                    val selectedRule = markSelectedOption(ruleIndex, isBeforeEvent)
                        .firstOrNull { it.isChecked }
                    viewHolder.setTextOrGoneAt(
                        R.id.dialog_all_day_rule_value,
                        selectedRule?.title ?: activity.getString(R.string.phrase_no_reminder)
                    )
                    viewHolder.setTextOrGoneAt(
                        R.id.dialog_all_day_time_value,
                        DialogTimeFormatter.formatTime(hour, minute)
                    )
                    // Rule -1 means no reminder, so the time row is disabled while it is selected.
                    // It is re-evaluated whenever the rule changes.
                    var noRule = ruleIndex == -1
                    viewHolder.setEnabledAt(R.id.dialog_all_day_time_value, !noRule)
                    viewHolder.setEnabledAt(R.id.dialog_all_day_time_arrow, !noRule)
                    viewHolder.setEnabledAt(R.id.dialog_all_day_time_tip, !noRule)
                    viewHolder.setClickListenerForIds({
                        DataReportUtils.reportEvent("event_fcreate_countrem_pop_date_click")
                        showRuleSelectorDialog(
                            markSelectedOption(ruleIndex, isBeforeEvent)
                        ) { item ->
                            ruleIndex = item.itemId
                            noRule = ruleIndex == -1
                            viewHolder.setEnabledAt(R.id.dialog_all_day_time_value, !noRule)
                            viewHolder.setEnabledAt(R.id.dialog_all_day_time_tip, !noRule)
                            viewHolder.setEnabledAt(R.id.dialog_all_day_time_arrow, !noRule)
                            viewHolder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, item.title)
                        }
                    }, R.id.dialog_all_day_rule_value, R.id.dialog_all_day_rule_arrow)
                    viewHolder.setClickListenerForIds({
                        DataReportUtils.reportEvent("event_fcreate_countrem_pop_time_click")
                        // The picker starts at the last chosen time. hour and minute are captured
                        // vars, so the save handler sees the new values.
                        showTimeSelectorDialog(hour, minute) { selectedHour, selectedMinute ->
                            hour = selectedHour
                            minute = selectedMinute
                            viewHolder.setTextOrGoneAt(
                                R.id.dialog_all_day_time_value,
                                DialogTimeFormatter.formatTime(selectedHour, selectedMinute)                            )
                        }
                    }, R.id.dialog_all_day_time_value, R.id.dialog_all_day_time_arrow)
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    viewHolder: ViewHelperHolder,
                    button: Int
                ) {
                    // Button 0 is treated as save; any other button only reports a cancel.
                    if (button == 0) {
                        val rule = ruleIndex
                        // This builds the analytics detail from the rule label and the formatted
                        // time. For example, rule 3 in before-event mode at 09:00 gives
                        // "3_days_before_" followed by formatTime(9, 0). An unknown id yields an
                        // empty label.
                        val dataRule = if (rule == -1) {
                            "no_reminder"
                        } else {

                            ("" + if (isBeforeEvent) {
                                when (rule) {
                                    0 -> "on_the_event_day"
                                    1 -> "1_day_before"
                                    3 -> "3_days_before"
                                    7 -> "1_week before"
                                    30 -> "30_days_before"
                                    else -> ""
                                }
                            } else {
                                when (rule) {
                                    1 -> "every_day"
                                    2 -> "every_week"
                                    3 -> "every_month"
                                    8 -> "every_100_days"
                                    4 -> "every_year"
                                    else -> ""
                                }
                            }) + "_" + DialogTimeFormatter.formatTime(hour, minute)
                        }
                        DataReportUtils.reportEventWithParam(
                            "event_fcreate_countremind_pop_save",
                            "detail",
                            "countdownreminder_$dataRule"
                        )

                        // Choosing "no reminder" drops the whole CountDownReminders object, which
                        // clears both the offsets and the repeat entries.
                        if (rule == -1) {
                            eventBean.countDownReminders = null
                        } else if (isBeforeEvent) {
                            // Offset before the event: the chosen number of days minus the chosen time of day
                            val day = rule * 24
                            // Worked example: rule 1 at 09:00 gives 24h − 9h = 15h = 54,000,000
                            // ms. Rule 0 at 09:00 gives −9h, a negative offset.
                            val time =
                                ReminderTimeUtils.hoursToMillis(day) - ReminderTimeUtils.hourMinuteToMillis(
                                    hour,
                                    minute
                                )
                            // Containers are created lazily and attached to eventBean before
                            // adding, so the new offset is stored on the bean and not on a
                            // detached object.
                            val reminders = (eventBean.countDownReminders ?: CountDownReminders().apply {
                                eventBean.countDownReminders = this
                            }).reminders ?: EventReminders(arrayListOf<Long>()).apply {
                                eventBean.countDownReminders?.reminders = this
                            }
                            reminders.addData(time)
                        } else {
                            val repeats = (eventBean.countDownReminders ?: CountDownReminders().apply {
                                eventBean.countDownReminders = this
                            }).reminderRepeatList ?: ArrayList<ReminderRepeat>().apply {
                                eventBean.countDownReminders?.reminderRepeatList = this
                            }
                            val reminderRepeat = ReminderRepeat(hour, minute, EventRepeat().run {
                                // Option 8 is "every 100 days"
                                if (rule == 8) {
                                    intervalCount = 100
                                    repeatType = 1
                                } else {
                                    repeatType = rule
                                }
                                this
                            })
                            // Duplicates are skipped using ReminderRepeat equality, so saving the
                            // same time and rule twice keeps one entry.
                            if (!repeats.contains(reminderRepeat)) {
                                repeats.add(reminderRepeat)
                            }
                        }
                        refreshReminderViews(
                            eventBean.isRepeatValid,
                            eventBean.countDownReminders
                        )
                    } else {
                        DataReportUtils.reportEvent("event_fcreate_countremind_pop_cancel")
                    }
                }
            }).show()
    }

    private fun showRuleSelectorDialog(
        items: List<ListItem>,
        onSelected: (ListItem) -> Unit
    ) {
        // The dialog is skipped if the activity is no longer alive, so nothing is shown on a
        // finishing activity.
        if (!ActivityIntents.isActivityAlive(activity)) {
            return
        }
        DialogUtils.setupDialog(
            DialogUtils.createListBuilder(activity)
                .setTitle(R.string.setting_reminder_allday_rule)
                .setPositiveButton(R.string.general_confirm)
                .setNegativeButton(R.string.general_cancel)
                .setItems(items)
                .setCheckId(R.id.dialog_item_check)
                .setDialogListener(object : DialogHelper.DialogListener() {

                    override fun onButtonClick(
                        alertDialog: AppCompatDialog,
                        viewHolder: ViewHelperHolder,
                        button: Int
                    ) {

                        // The selection is taken from whichever shared item is checked. If none is
                        // checked, onSelected is not called and the previous rule stays.
                        if (button == 0) {
                            items.find {
                                it.isChecked
                            }?.let {
                                onSelected(it)
                            }
                        }
                    }
                })
                .show()
        )
    }

    private fun showTimeSelectorDialog(
        hour: Int,
        minute: Int,
        onSelected: (Int, Int) -> Unit
    ) {
        // Same guard as the rule selector: no picker opens on a dead activity.
        if (!ActivityIntents.isActivityAlive(activity)) {
            return
        }
        val dialog = TimePickerDialog()
        dialog.showTimePicker(activity, hour, minute, false,
            DurationSelectForwarder(onSelected))
        DialogUtils.setupDialog(dialog.dialog)
    }

    /**
     * This adapts a plain (hour, minute) lambda to the TimePickerDialog listener interface.
     */
    class DurationSelectForwarder(
        private var timeSelectDefault: (Int, Int) -> Unit
    ) : TimePickerDialog.TimeSelectListener {
        override fun onTimeSelected(hour: Int, minute: Int) {
            timeSelectDefault(hour, minute)
        }
    }

    fun refreshReminderViews(
        isRepeatValid: Boolean,
        countDownReminders: CountDownReminders?
    ) {
        activity.viewHolder?.let { viewHolder ->

            val showCountDown =
                (isRepeatValid.not() && eventBean.countDown)
            // Offsets are listed first, then repeat entries. The adapter's item types therefore
            // mix Long and ReminderRepeat, which matches the delete handler's when branches.
            reminderTimeAdapter.setItems(
                ((countDownReminders?.reminders?.reminderTimes ?: emptyList())
                        + (countDownReminders?.reminderRepeatList ?: emptyList()))
            )
            reminderTimeAdapter.notifyDataSetChanged()

            // The list row is shown only for a non-repeating countdown event that has at least one
            // reminder.
            viewHolder.setVisibleAt(
                R.id.event_edit_count_down_reminder, (isRepeatValid.not()
                        && eventBean.countDown
                        && reminderTimeAdapter.dataList.isNotEmpty())
            )
            // This is equivalent to !isRepeatValid && eventBean.countDown, so the group follows
            // countdown mode even when the list is empty.
            viewHolder.setVisibleAt(
                R.id.group_cd_reminder, (isRepeatValid || eventBean.countDown.not()).not()
            )
            (activity as? EventEditActivity)?.composeHost()?.let {
                viewHolder.setVisibleAt(R.id.rv_cd_reminder_rv, showCountDown)
                activity.composeHost()?.refresh()
            }
            // The missed-notification warning appears only when countdown reminders exist and
            // notifications are disabled. Otherwise the warning view is hidden.
            if (showCountDown && !ActivityUtils.isNotificationEnabled(activity) && reminderTimeAdapter.dataList.isNotEmpty()) {
                // The drawable is loaded once and reused. Its bounds are set to the intrinsic size
                // so it can be drawn inline in text.
                if (warnDrawable == null) {
                    warnDrawable =
                        ContextCompat.getDrawable(viewHolder.context, R.drawable.icon_warn)
                    warnDrawable?.let {
                        val width: Int = it.getIntrinsicWidth()
                        val height: Int = it.getIntrinsicHeight()
                        it.setBounds(0, 0, width, height)
                    }
                    warnDrawable?.mutate()
                }
                viewHolder.setTextOrGoneAt(
                    R.id.cd_notification_miss,
                    NotiMissTextBuilder.buildMissedNotificationText(warnDrawable!!, activity)
                )
            } else {
                viewHolder.setVisibleAt(R.id.cd_notification_miss, false)
            }
        }
    }
}
