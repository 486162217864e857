package com.ralrazo.aurora.activity

import app.adapter.EventGroupAdapter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.ResultCallbackActivity
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.dialog.TimePickerDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.helper.TaskDialogHelper
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.model.DefaultCalendarAccountModel
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import db.GroupPickListener
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.dialog.SingleSelectAdapter
import java.util.stream.Collectors
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import app.calendar.model.SkinItem

/**
 * Settings page for the defaults applied to new events and tasks. Each row's key in
 * buildSettingItems must match a branch in onItemClick, and each dialog writes its choice to
 * SharedPrefUtils and refreshes that row.
 */
class SettingActivityCreateOption : BaseSettingsActivity() {
    companion object

    private val titleRes: Int = R.string.setting_createoption
    private val showBack: Boolean = true
    private lateinit var selectGroup: GroupInterface

    override fun getTitleResId(): Int {
        return this.titleRes
    }

    override fun isShowBackButton(): Boolean {
        return this.showBack
    }

    override fun buildSettingItems(): MutableList<SkinItem> {
        val groupId: String = SharedPrefUtils.getDefaultEventGroup().groupId
        // Sets selectGroup, which the task list row and showTaskListDialog read. Those must not
        // run before this method.
        this.selectGroup = EventReminderHelper.findGroupOrDefault(groupId)
        // The account row gets an "invalid" tooltip when its stored group id matches no group by
        // sync id.
        val list: ArrayList<SkinItem.Builder> = arrayListOf(
            createSectionTitle(R.string.general_events, false),
            createSettingItem("eventDuration").withTitleRes(R.string.setting_eventduration).withText(buildDurationOptions()
                .stream()
                .filter { listItem: ListItem -> listItem.isChecked }
                .findFirst().orElse(null)?.getTitle()),
            createSettingItem("calendarAccount").withTitleRes(R.string.setting_default_calendar_account).withText(SharedPrefUtils.getDefaultCalendarAccount()
                .name).withTooltip(
                if (EventReminderHelper.findGroupBySyncId(
                        SharedPrefUtils.getDefaultCalendarAccount().groupId
                    ) == null
                ) "(" + getString(R.string.general_invalid) + ")" else ""
            ),
            createSettingItem("eventAlarm").withTitleRes(R.string.pro_alarm_reminder).withText(getString(
                if (SharedPrefUtils.isEventAlarmOn()) R.string.phrase_default_on else R.string.phrase_default_off))
        )


        // Task Section
        list.add(createSectionTitle(R.string.general_tasks, false))
        list.add(
            createSettingItem("defaultTaskList").withTitleRes(R.string.setting_default_task_list)
                .withText(selectGroup.getGroupName())
        )

        // Default Task Due Date
        val dueDateOffset = SharedPrefUtils.getDefaultDueDateOffset()
        // Only -1 means no due date, and any other stored offset is shown as today. The dialog
        // offers just -1 and 0.
        val dueDateSummary = if (dueDateOffset == -1) R.string.no_due_date else R.string.general_today
        list.add(
            createSettingItem("defaultDueDate").withTitleRes(R.string.setting_default_due_date)
                .withText(getString(dueDateSummary))
        )

        // Default Task Due Time
        val dueTimeMinutes = SharedPrefUtils.getDefaultDueTimeMinutes()
        // The stored value is -2 for all day, -1 for the upcoming hour, or minutes since midnight.
        // For example, 870 splits into hour 14 and minute 30.
        val dueTimeText = when (dueTimeMinutes) {
            -2 -> getString(R.string.event_all_day)
            -1 -> getString(R.string.setting_upcoming_hour)
            else -> {
                val hour = dueTimeMinutes / 60
                val minute = dueTimeMinutes % 60
                getString(R.string.general_customize) + ": " + DialogTimeFormatter.format(hour, minute)
            }
        }
        list.add(
            createSettingItem("defaultDueTime").withTitleRes(R.string.setting_default_due_time)
                .withText(dueTimeText)
        )

        // Task Alarm
        list.add(
            createSettingItem("taskAlarm").withTitleRes(R.string.pro_alarm_reminder)
                .withText(getString(if (SharedPrefUtils.isTaskAlarmOn()) R.string.phrase_default_on else R.string.phrase_default_off))
        )

        // Builders become items in insertion order, which is the order the rows appear in.
        return list.stream()
            .map { builder: SkinItem.Builder -> builder.build() }
            .collect(Collectors.toList())
    }

    /**
     * Item ids are durations in minutes: 30, 60 and 120. The list is rebuilt on each call, so
     * exactly one item is checked from the current preference.
     */
    private fun buildDurationOptions(): MutableList<ListItem> {
        val eventDurationMinutes = SharedPrefUtils.getEventDurationMinutes()
        val durationItems: MutableList<ListItem> = ArrayList<ListItem>()
        durationItems.add(ListItem().setItemId(30)
            .setTitle(getString(R.string.general_n_minutes, 30)))
        durationItems.add(ListItem().setItemId(60).setTitle(
            getString(
                R.string.general_n_hour, 1
            )
        ))
        durationItems.add(ListItem().setItemId(120)
            .setTitle("2 " + getString(R.string.general_hours)))
        // Falls back to the one-hour option when the stored duration matches none
        val first: ListItem = durationItems.stream()
            .filter { listItem: ListItem -> listItem.getItemId() == eventDurationMinutes }
            .findFirst().orElse(durationItems.get(1))
        first.setChecked(true)
        return durationItems
    }

    /**
     * The checked state is passed back unchanged. No item here acts on a toggle.
     */
    override fun onItemChecked(item: SkinItem, checked: Boolean): Boolean {
        return checked
    }

    override fun onItemClick(item: SkinItem, position: Int) {
        when (item.key) {
            "eventDuration" -> {
                // One click sends two report events.
                DataReportUtils.report("setting_createo_defaulteventtdur_click")
                DataReportUtils.report("setting_timedur_click")
                this.showEventDurationDialog()
            }

            "eventAlarm" -> this.showAlarmDialog(true)
            "taskAlarm" -> this.showAlarmDialog(false)
            "defaultTaskList" -> {
                DataReportUtils.report("setting_createo_defaulttasklist")
                this.showTaskListDialog()
            }

            "defaultDueDate" -> {
                DataReportUtils.report("setting_createo_defaultduedate")
                this.showDueDateDialog()
            }

            "defaultDueTime" -> {
                DataReportUtils.report("setting_createo_defaultduetime")
                this.showDueTimeDialog()
            }

            "calendarAccount" -> {
                DataReportUtils.report("setting_createo_defaultaccountc_click")
                this.showDefaultAccountDialog()
            }
        }
    }

    private fun showAlarmDialog(isEvent: Boolean) {
        val alarmOn = if (isEvent) SharedPrefUtils.isEventAlarmOn() else SharedPrefUtils.isTaskAlarmOn()
        val alarmItems = ArrayList<ListItem>()
        // Item ids are inverted: id 1 is "off" and id 0 is "on", and saving treats only id 0 as
        // enabled.
        alarmItems.add(
            ListItem().setItemId(1).setTitle(getString(R.string.phrase_default_off)).setChecked(!alarmOn)
        )
        alarmItems.add(
            ListItem().setItemId(0).setTitle(getString(R.string.phrase_default_on) + "(" + getString(
                R.string.general_pro) + ")").setChecked(alarmOn)
        )
        // Held in a local so the purchase callback can redraw the same list after reverting.
        val adapter = SingleSelectAdapter()
        DialogUtils.newSingleChoiceBuilder(this, adapter)
            .setTitleRes(if (isEvent) R.string.phrase_alarm_for_event else R.string.phrase_alarm_for_task)
            .setPositiveRes(R.string.general_done).setNegativeRes(R.string.general_cancel)
            .setItems(alarmItems).setListener(object : DialogHelper.DialogListener() {
                override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, checked: Boolean) {
                    super.onSwitchChanged(dialog, item, checked)
                    // Only a switch to "on" by a non-pro user opens the purchase page. Switching
                    // to "off", or being pro already, needs no check.
                    if (item != null && item.getItemId() == 0 && checked && !BillingManager.isProUser) {
                        // Alarms need pro; revert the choice if the purchase page returns without it
                        this@SettingActivityCreateOption.startVipActivity("alarm") { _: ActivityResult ->
                            if (!BillingManager.isProUser) {
                                // The purchase page came back without pro, so "off" is selected
                                // again, "on" is cleared and the list redraws. Nothing is saved
                                // until the dialog button is pressed.
                                alarmItems.stream().filter { i ->
                                    i.getItemId() == 1
                                }.findFirst().orElse(null)?.setChecked(true)
                                alarmItems.stream().filter { i ->
                                    i.getItemId() == 0
                                }.findFirst().orElse(null)?.setChecked(false)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        // Only which == 0 saves. With nothing selected, the preference and row
                        // stay unchanged.
                        DialogUtils.findSelectedItem(alarmItems)?.let {
                            if (isEvent) SharedPrefUtils.setEventAlarm(it.getItemId() == 0)
                            else SharedPrefUtils.setTaskAlarm(it.getItemId() == 0)
                            this@SettingActivityCreateOption.updateItemText(if (isEvent) "eventAlarm" else "taskAlarm",
                                getString(if (it.getItemId() == 0) R.string.phrase_default_on else R.string.phrase_default_off))
                        }
                    }
                }
            }).show()
    }

    private fun showDueDateDialog() {
        val current = SharedPrefUtils.getDefaultDueDateOffset()
        val items = arrayListOf(
            ListItem().setItemId(-1).setTitle(getString(R.string.no_due_date)).setChecked(current == -1),
            ListItem().setItemId(0).setTitle(getString(R.string.general_today)).setChecked(current == 0)
        )
        DialogUtils.builder(this)
            .setTitleRes(R.string.setting_default_due_date)
            .setPositiveRes(R.string.general_save).setNegativeRes(R.string.general_cancel)
            .setItems(items)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, helper: ViewHelperHolder, which: Int) {
                    // Saves the chosen offset, -1 or 0, and shows the item's title as the row
                    // text.
                    if (which == 0) DialogUtils.findSelectedItem(items)?.let {
                        SharedPrefUtils.setDefaultDueDateOffset(it.getItemId())
                        this@SettingActivityCreateOption.updateItemText("defaultDueDate", it.getTitle())
                    }
                }
            }).show()
    }

    private fun showDueTimeDialog() {
        val currentTime = SharedPrefUtils.getDefaultDueTimeMinutes()
        val items: MutableList<ListItem> = ArrayList()
        items.add(ListItem().setItemId(-2).setTitle(getString(R.string.event_all_day))
            .setChecked(currentTime == -2))
        items.add(ListItem().setItemId(-1).setTitle(getString(R.string.setting_upcoming_hour))
            .setChecked(currentTime == -1))

        var customTitle = getString(R.string.general_customize)
        var currentHour = 0
        var currentMinute = 0

        // A stored custom time sets the picker's start time and the row label. Otherwise the
        // picker starts at the current clock time.
        if (currentTime >= 0) {
            currentHour = currentTime / 60
            currentMinute = currentTime % 60
            customTitle += ": " + DialogTimeFormatter.format(currentHour, currentMinute)
        } else {
            val now = System.currentTimeMillis()
            currentHour = CalendarDates.getHour(now)
            currentMinute = CalendarDates.getMinute(now)
        }
        // The custom row is marked by item id 0, and its type holds minutes since midnight. Before
        // a time is picked, it holds the stored value as is.
        items.add(
            ListItem().setItemId(0).setTitle(customTitle).setType(currentTime)
                .setChecked(currentTime >= 0)
        )

        // Filled in by onCreated so the picker callback can reach the dialog's list later. It
        // stays null until the dialog is built.
        var dialogHolder: ViewHelperHolder? = null
        DialogUtils.builder(this)
            .setTitleRes(R.string.setting_default_due_time)
            .setPositiveRes(R.string.general_save).setNegativeRes(R.string.general_cancel)
            .setItems(items).setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    dialogHolder = baseViewHolder
                }

                override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, checked: Boolean) {
                    super.onSwitchChanged(dialog, item, checked)
                    if (item != null && item.getItemId() == 0 && item.isChecked()) {
                        val picker = TimePickerDialog()
                        picker.showTimePicker(
                            this@SettingActivityCreateOption, currentHour, currentMinute, false,
                            object : TimePickerDialog.TimeSelectListener {
                                override fun onTimeSelected(hour: Int, minute: Int) {
                                    // Refreshes when the picked time differs from the last one, or
                                    // when the row has no custom time yet.
                                    if (currentHour != hour || currentMinute != minute || item.getType() < 0) {
                                        dialogHolder?.findViewById<RecyclerView>(R.id.dialog_recyclerview)?.adapter?.let {
                                            if (it is BaseListAdapter) {
                                                var updated = false
                                                it.dataList.forEach { row ->
                                                    if (row is ListItem && row.getItemId() == 0) {
                                                        currentHour = hour
                                                        currentMinute = minute
                                                        // Minutes since midnight, e.g. 14:30 gives 14 * 60 +
                                                        // 30 = 870.
                                                        row.setType(currentHour * 60 + minute)
                                                        row.setTitle(getString(R.string.general_customize) + ": " + DialogTimeFormatter.format(currentHour, currentMinute))
                                                        updated = true
                                                    }
                                                }
                                                if (updated) it.notifyDataSetChanged()
                                            }
                                        }
                                    }
                                }
                            })
                        // Adjusts the picker's window after it is shown, on top of the due time
                        // dialog.
                        DialogUtils.setupDialog(picker.dialog)
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    if (which == 0) DialogUtils.findSelectedItem(items)?.let {
                        if (it.getItemId() == 0) {
                            // The custom row saves its type in minutes, while the preset rows save
                            // their own id, -2 or -1.
                            SharedPrefUtils.setDefaultDueTimeMinutes(it.getType())
                        } else {
                            SharedPrefUtils.setDefaultDueTimeMinutes(it.getItemId())
                        }
                        this@SettingActivityCreateOption.updateItemText("defaultDueTime", it.getTitle())
                    }
                }
            }).show()
    }

    private fun showEventDurationDialog() {
        val items = buildDurationOptions()
        DialogUtils.builder(this)
            .setTitleRes(R.string.dialog_eventduration_title)
            .setPositiveRes(R.string.general_save).setNegativeRes(R.string.general_cancel)
            .setItems(items).setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    // The item id is the duration in minutes, so it is stored directly.
                    if (which == 0) DialogUtils.findSelectedItem(items)?.let {
                        SharedPrefUtils.setEventDurationMinutes(it.getItemId())
                        this@SettingActivityCreateOption.updateItemText("eventDuration", it.getTitle())
                    }
                }
            }).show()
    }

    private fun showDefaultAccountDialog() {
        CalendarGroupDialogs.showGroupPicker(
            this,
            0,
            EventReminderHelper.findGroupOrDefault(SharedPrefUtils.getDefaultCalendarAccount().groupId),
            false,
            object : GroupPickListener {
                override fun onPicked(group: GroupInterface) {
                    DataReportUtils.report("setting_defaultaccountc_click")
                    // The account is stored as name plus unique id, and the row is updated in
                    // place instead of rebuilding the whole list.
                    SharedPrefUtils.setDefaultCalendarAccount(
                        DefaultCalendarAccountModel(group.getGroupName(), group.getGroupUniqueId())
                    )
                    val skinItem: SkinItem? = this@SettingActivityCreateOption.findItemByKey("calendarAccount")
                    if (skinItem != null) {
                        skinItem.textRes = 0
                        skinItem.text = group.getGroupName()
                        this@SettingActivityCreateOption.refreshItem(skinItem)
                    }
                }

                override fun onCancel() {
                }
            })
    }

    private fun showTaskListDialog() {
        val calendarGroups = CalendarGroupDialogs.buildGroupListItems(
            0,
            selectGroup,
            false,
            this
        )
        // With no groups to offer, no dialog is shown.
        if (calendarGroups.size <= 0) return
        val taskListAdapter = EventGroupAdapter()
        DialogUtils.builder(this).setLayoutRes(R.layout.dialog_event_group)
            .setTitleRes(R.string.setting_default_task_list).setPositiveRes(R.string.general_confirm)
            .setNegativeRes(R.string.general_cancel).setItems(calendarGroups)
            .setAdapter(taskListAdapter)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                    val textView = baseViewHolder.findViewById<TextView>(R.id.dialog_tip_text)
                    val quotedListName = "\"" + this@SettingActivityCreateOption.getString(R.string.calendar_task_lists) + "\""
                    val textColorShade = SkinHelper.getTextColorShade(this@SettingActivityCreateOption, 60)
                    val textTipMore = this@SettingActivityCreateOption.getString(R.string.setting_tips_more_list)
                    textView.visibility = View.VISIBLE
                    // A transparent highlight keeps a tap on the link from painting a background.
                    textView.highlightColor = Color.TRANSPARENT
                    textView.setTextColor(textColorShade)
                    val ssb = SpannableStringBuilder()
                    ssb.append(textTipMore)
                    ssb.append(" ")
                    ssb.append(quotedListName)
                    // The underline covers only the quoted name at the end. For a 10-char tip and
                    // an 8-char quoted name, the length is 19 and the span is [11, 19).
                    ssb.setSpan(UnderlineSpan(), ssb.length - quotedListName.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(object : ClickableSpan() {
                        // Opens the calendars page with select_page = 1. On return, the group list
                        // is rebuilt with the current selectGroup.
                        override fun onClick(widget: View) {
                            // Reload the groups on return in case lists were added in the calendars page
                            this@SettingActivityCreateOption.launchClassForResultWithCallback(
                                SettingCalendarsActivity::class.java,
                                { _: ActivityResult ->
                                    val newGroups =
                                        CalendarGroupDialogs.buildGroupListItems(
                                            0, this@SettingActivityCreateOption.selectGroup, false, this@SettingActivityCreateOption
                                        )
                                    // Only the count is compared, always against the list built
                                    // when the dialog opened. A change that keeps the same number
                                    // of groups is not shown.
                                    if (newGroups.size != calendarGroups.size) {
                                        taskListAdapter.setItems(newGroups)
                                        taskListAdapter.notifyDataSetChanged()
                                    }
                                }, { intentBuilder: ResultCallbackActivity.IntentBuilder ->
                                    intentBuilder.putInt(
                                        "select_page",
                                        1
                                    )
                                })
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = textColorShade
                        }
                    }, ssb.length - quotedListName.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The text view receives an immutable copy of the built spans.
                    textView.text = SpannedString(ssb)
                    // Without LinkMovementMethod, the ClickableSpan never receives taps.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                    if (which == 0) {
                        val findFirst =
                            taskListAdapter.dataList.stream().filter { listItem -> (listItem as ListItem).isChecked }
                                .findFirst()
                        if (findFirst.isPresent) {
                            // Only items carrying an "eventGroup" extra can become the default,
                            // and a checked item without one is ignored.
                            val groupNew = (findFirst.get() as ListItem).getExtra("eventGroup") as GroupInterface?
                            if (groupNew != null) {
                                // Keeping selectGroup in sync makes the next dialog open with this
                                // group preselected.
                                this@SettingActivityCreateOption.selectGroup = groupNew
                                this@SettingActivityCreateOption.updateItemText("defaultTaskList", groupNew.getGroupName())
                                SharedPrefUtils.setDefaultTaskGroup(
                                    DefaultCalendarAccountModel(
                                        groupNew.getGroupName(),
                                        groupNew.getGroupUniqueId()
                                    )
                                )
                            }
                        }
                    }
                }
            }).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setToolbarTitle(R.string.setting_createoption)
    }
}
