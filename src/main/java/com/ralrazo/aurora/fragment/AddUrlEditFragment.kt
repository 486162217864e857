package com.ralrazo.aurora.fragment

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import textwatcher.SimpleTextWatcher

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAddUrl
import com.ralrazo.aurora.adapter.ReminderAdapter
import com.ralrazo.aurora.database.event.CalendarCollectionUtils
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.dialog.TimeSelectDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.WheelPickerView
import com.ralrazo.aurora.view.getReminderTimeText

import recycler.BaseRecyclerAdapter
import app.recycler.ViewHelperHolder as BaseViewHolder

import java.util.ArrayList

import intent.ColorUtils
import util.ResourceUtils

import reminder.ReminderTimeUtils as TimeUtils

import app.toast.ToastUtils

import calendar.event.dao.IcsEventData as IcsEvent

import dialogkit.CheckItemAdapter
import dialogkit.ChoiceItemAdapter
import app.dialog.ListItem as DialogItem
import dialogkit.DialogManager

import kotlin.math.abs

class AddUrlEditFragment(
    val activityAddUrl: SettingCalendarsActivityAddUrl,
) : BaseFragment() {

    /**
     * True only in edit mode. It gates the one-time rename and color events.
     */
    var hasGroup = false
        private set

    /**
     * Set by any name, color or reminder switch change.
     */
    var textEdited = false
    /**
     * renamePending and colorPending make the rename and color events log at most once per
     * fragment.
     */
    var renamePending = true
    var colorPending = true

    //时间戳
    private val createTime = System.currentTimeMillis()

    override fun getLayoutId(): Int {
        return R.layout.fragment_addurl_edit
    }

    private val reminderAdapter by lazy { ReminderAdapter(true, false) }

    private val allDayReminderAdapter by lazy { ReminderAdapter(true, true) }

    override fun initViews(fragmentView: View) {
        viewHelper?.apply {
            setText(R.id.addurl_desc1, "*" + getString(R.string.calendars_url_add_desc1))
            setText(R.id.addurl_desc2, "*" + getString(R.string.calendars_url_add_desc2))

            val eventIcsGroup = activityAddUrl.getEditGroup()
            hasGroup = eventIcsGroup != null
            if (eventIcsGroup != null) {
                DataReportUtils.logEvent("calendars_addurl_edit_show")
                setVisible(R.id.addurl_edit_reminder_layout, true)
                setTextRes(R.id.toolbar_title, R.string.calendars_edit_title)
                bindEventGroup(eventIcsGroup)
                setClickListener(R.id.addurl_save) {
                    activityAddUrl.hideSoftInput(findViewById<View>(R.id.addurl_calendar_name_et))
                    // Trimmed first, so a name of only spaces is rejected and stored names carry
                    // no outer whitespace.
                    val name = getText(R.id.addurl_calendar_name_et).trim()
                    if (name.isBlank()) {
                        ToastUtils.show(R.string.calendars_url_calendar_name_empty)
                    } else {
                        eventIcsGroup.name = name
                        // Unlike a new subscription, editing saves both reminder lists whether or
                        // not the switch is on.
                        eventIcsGroup.reminderOn = isChecked(R.id.addurl_edit_reminder_switch)
                        eventIcsGroup.colorHex = colorHex
                        eventIcsGroup.reminder = reminder
                        eventIcsGroup.allDayReminder = allDayReminder
                        EventManagerIcs.updateIcsGroup(eventIcsGroup)
                        activityAddUrl.finish()
                    }
                }
                setChecked(R.id.addurl_edit_reminder_switch, eventIcsGroup.reminderOn)
                // The settings stay hidden while reminders are disabled, even if the group's
                // switch is on.
                setVisible(R.id.addurl_edit_reminder_setting, !activityAddUrl.isReminderDisabled() && eventIcsGroup.reminderOn)
                setOnCheckedChangeListener(R.id.addurl_edit_reminder_switch) { _, checked ->
                    textEdited = true
                    DataReportUtils.logEvent("calendars_addurl_edit_reminder_click")
                    if (checked) {
                        DataReportUtils.logEvent("calendars_addurl_edit_reminder_turnon")
                    } else {
                        DataReportUtils.logEvent("calendars_addurl_edit_reminder_turnoff")
                    }
                    setVisible(R.id.addurl_edit_reminder_setting, !activityAddUrl.isReminderDisabled() && checked)
                }

                // Defaults fill in only when the group has no timed reminders, including a group
                // saved with its list emptied.
                reminder.addList(eventIcsGroup.reminder?.reminderTimes)
                if (reminder.reminderTimes.isEmpty()) {
                    // A negative default means no default reminder is set.
                    if (SharedPrefUtils.getDefaultEventReminder() >= 0) {
                        reminder.addList(arrayListOf(TimeUtils.minutesToMillis(SharedPrefUtils.getDefaultEventReminder())))
                    }
                }
                reminderAdapter.setDataList(reminder.reminderTimes)
                findViewById<RecyclerView>(R.id.addurl_edit_reminder_rv_at).adapter = reminderAdapter
                setVisible(R.id.addurl_edit_reminder_rv_at_empty, reminderAdapter.dataList.isEmpty())
                reminderAdapter.setChildClickListener(R.id.reminder_delete) { item, _, _ ->
                    reminderAdapter.dataList.remove(item)
                    reminderAdapter.notifyDataSetChanged()
                    setVisible(R.id.addurl_edit_reminder_rv_at_empty, reminderAdapter.dataList.isEmpty())
                }

                // Same rule for all-day reminders: defaults only when the group has none.
                allDayReminder.addList(eventIcsGroup.allDayReminder?.reminderTimes)
                if (allDayReminder.reminderTimes.isEmpty()) {
                    val defaultAllDayReminder = SharedPrefUtils.getDefaultAllDayEventReminder()
                    if (defaultAllDayReminder >= 0) {
                        val time = SharedPrefUtils.getDefaultAllDayEventTime()
                        val daysOf = when (defaultAllDayReminder) {
                            101 -> 1
                            102 -> 2
                            103 -> 3
                            104 -> 7
                            else -> 0
                        }
                        // Same convention as the all-day dialog, in millis. 101 to 104 become 1,
                        // 2, 3 and 7 days, and anything else becomes 0, the same day. For example,
                        // 102 at 08:30 gives 48h - 8.5h = 39.5h before midnight.
                        allDayReminder.addList(
                            arrayListOf(TimeUtils.hoursToMillis(daysOf * 24) - TimeUtils.timeToMillis(time[0], time[1]))
                        )
                    }
                }
                allDayReminderAdapter.setDataList(allDayReminder.reminderTimes)
                findViewById<RecyclerView>(R.id.addurl_edit_reminder_all_day_rv_at).adapter = allDayReminderAdapter
                setVisible(R.id.addurl_edit_reminder_all_day_rv_at_empty, allDayReminderAdapter.dataList.isEmpty())
                allDayReminderAdapter.setChildClickListener(R.id.reminder_delete) { item, _, _ ->
                    allDayReminderAdapter.dataList.remove(item)
                    allDayReminderAdapter.notifyDataSetChanged()
                    setVisible(R.id.addurl_edit_reminder_all_day_rv_at_empty, allDayReminderAdapter.dataList.isEmpty())
                }
                setClickListener(R.id.addurl_edit_reminder_all_day_click) {
                    DataReportUtils.logEvent("calendars_addurl_edit_reminder_allday")
                    val list = allDayReminderAdapter.dataList
                    updateReminderList(list, true)
                }
                setClickListener(R.id.addurl_edit_reminder_click) {
                    DataReportUtils.logEvent("calendars_addurl_edit_reminder_event")
                    val list = reminderAdapter.dataList
                    updateReminderList(list, false)
                }
            } else {
                // A new subscription starts from the default reminders, with the settings section
                // hidden.
                val defaultReminderMinutes = SharedPrefUtils.getDefaultEventReminder()
                if (defaultReminderMinutes >= 0) {
                    reminder.addList(arrayListOf(TimeUtils.minutesToMillis(defaultReminderMinutes)))
                }
                val defaultAllDayReminder = SharedPrefUtils.getDefaultAllDayEventReminder()
                if (defaultAllDayReminder >= 0) {
                    val time = SharedPrefUtils.getDefaultAllDayEventTime()
                    val daysOf = when (defaultAllDayReminder) {
                        101 -> 1
                        102 -> 2
                        103 -> 3
                        104 -> 7
                        else -> 0
                    }
                    allDayReminder.addList(
                        arrayListOf(TimeUtils.hoursToMillis(daysOf * 24) - TimeUtils.timeToMillis(time[0], time[1]))
                    )
                }
                setVisible(R.id.addurl_edit_reminder_layout, true)
                setVisible(R.id.addurl_edit_reminder_setting, false)
                setTextRes(R.id.toolbar_title, R.string.calendars_subscribe_title)
            }
            val et = findViewById<EditText>(R.id.addurl_calendar_name_et)
            et?.let {
                it.addTextChangedListener(object : SimpleTextWatcher() {
                    var start = 0
                    var end = 0
                    override fun afterTextChanged(editable: Editable) {
                        textEdited = true
                        if (hasGroup && renamePending) {
                            DataReportUtils.logEvent("calendars_addurl_edit_rename")
                            renamePending = false
                        }
                        // end is start + count from onTextChanged, so a pure deletion leaves it at
                        // 0 and nothing is checked.
                        if (end <= 0) {
                            return
                        }
                        // 删除输入的换行符
                        if (end - 1 >= 0) {
                            try {
                                // Only the final inserted character is tested. The bounds check
                                // guards against end lying past the text after the edit.
                                if (end - 1 < editable.length && editable[end - 1] == '\n') {
                                    editable.delete(end - 1, end)
                                }
                            } catch (e: Exception) {
                                DataReportUtils.reportException(e)
                            }
                        }
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                        this.start = start
                        this.end = start + count
                    }
                })
                it.setOnEditorActionListener { _, actionId, _ ->
                    return@setOnEditorActionListener if (actionId == 0 || actionId == EditorInfo.IME_ACTION_DONE) {
                        activityAddUrl.hideSoftInput(it)
                        true
                    } else false
                }
            }
        }
    }

    /**
     * Re-read on every resume so the title follows isReminderDisabled() after the user returns to
     * the screen.
     */
    override fun onResume() {
        super.onResume()
        viewHelper?.setTextRes(
            R.id.addurl_edit_reminder_title,
            if (activityAddUrl.isReminderDisabled()) R.string.calendars_reminder_enable_title else R.string.calendars_reminder_apply_title
        )
    }

    fun bindNewEventGroup(eventIcsGroup: EventIcsGroup, eventIcsList: ArrayList<IcsEvent>) {
        // The group takes the fragment's current color before binding, so the picker opens on it
        // and bindEventGroup can parse it.
        eventIcsGroup.colorHex = colorHex
        bindEventGroup(eventIcsGroup)
        viewHelper?.apply {
            setClickListener(R.id.addurl_save) {
                val name = getText(R.id.addurl_calendar_name_et).trim()
                if (name.isBlank()) {
                    ToastUtils.show(R.string.calendars_url_calendar_name_empty)
                } else {
                    // Taken before saving so the report can tell whether saveIcsGroup changed the
                    // group name.
                    val groupName = eventIcsGroup.groupName
                    eventIcsGroup.name = name
                    eventIcsGroup.colorHex = colorHex
                    val reminderOn = isChecked(R.id.addurl_edit_reminder_switch)
                    eventIcsGroup.reminderOn = reminderOn
                    DataReportUtils.logEvent(if (reminderOn) "calendars_addurl_reminder_ison" else "calendars_addurl_reminder_isoff")
                    // Reminder lists are attached only when the switch is on; otherwise the group
                    // keeps the reminder fields it already had.
                    if (reminderOn) {
                        eventIcsGroup.reminder = reminder
                        eventIcsGroup.allDayReminder = allDayReminder
                    }
                    EventManagerIcs.saveIcsGroup(eventIcsGroup, eventIcsList)
                    DataReportUtils.reportAddUrlSave(
                        reminderOn,
                        eventIcsGroup.groupName != groupName,
                        eventIcsGroup.colorHex != "#5398DE"
                    )
                    activityAddUrl.finish()
                }
            }
        }
    }

    private var colorHex: String = "#5398DE"
    private var reminder: EventReminders = EventReminders(ArrayList())
    private var allDayReminder: EventReminders = EventReminders(ArrayList())
    fun bindEventGroup(eventIcsGroup: EventIcsGroup) {
        viewHelper?.apply {
            showEditNameDialog(eventIcsGroup)
            setText(R.id.addurl_subscription_url_tv, eventIcsGroup.downloadId)

            val cpv = findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // colorHex must hold a valid color.
            cpv.setSelectColor(Color.parseColor(eventIcsGroup.colorHex))
            colorHex = eventIcsGroup.colorHex ?: colorHex
            cpv.setColorSelectListener(object : ColorAutoFitLayout.ColorSelectListener {
                override fun onColorSelected(color: Int?, fromUser: Boolean): Boolean {
                    if (color != null) {
                        if (hasGroup && colorPending) {
                            DataReportUtils.logEvent("calendars_addurl_edit_color_click")
                            colorPending = false
                        }
                        textEdited = true
                        colorHex = ColorUtils.getHexString(color)
                    }
                    return true
                }
            })
        }
    }

    private var dialogHolder: BaseViewHolder? = null
    /**
     * Re-syncs the open multi-choice dialog after a custom reminder is set or cancelled. It does
     * nothing if that dialog was never shown or its adapter is not a BaseRecyclerAdapter.
     */
    private fun refreshReminderItems(context: Context, time: Long, isAllDay: Boolean) {
        dialogHolder?.let {
            it.findViewById<RecyclerView>(R.id.dialog_recyclerview)?.let {
                val adapter = it.adapter ?: return
                if (adapter !is BaseRecyclerAdapter<*>) return

                val list = adapter.dataList
                var needRefresh = false
                for (item in list) {
                    if (item is DialogItem) {
                        // The type -1 item is the customize entry. Its value mirrors
                        // reminderMinutes; -1 restores the plain "customize" title.
                        if (item.getType() == -1) {
                            if (item.getValue() != reminderMinutes) {
                                item.setValue(reminderMinutes)
                                if (reminderMinutes != -1) {
                                    item.setTitleResId(0)
                                    item.setTitleRes(
                                        CalendarCollectionUtils.getReminderText(
                                            context,
                                            time,
                                            TimeUtils.minutesToMillis(reminderMinutes),
                                            isAllDay,
                                            false
                                        )
                                    )
                                } else {
                                    item.setTitleResId(R.string.general_customize)
                                    item.setTitleRes("")
                                }
                                needRefresh = true
                            }
                        }
                        // Check marks are recomputed from the stored list so they agree with what
                        // was actually kept.
                        val isCheck = if (isAllDay) {
                            allDayReminder.reminderTimes.contains(TimeUtils.minutesToMillis(item.getValue()))
                        } else {
                            reminder.reminderTimes.contains(TimeUtils.minutesToMillis(item.getValue()))
                        }
                        if (item.isItemChecked() != isCheck) {
                            item.setItemChecked(isCheck)
                            needRefresh = true
                        }
                    }
                }
                if (needRefresh) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private class AllDayRuleDialogListener(
        val list: List<DialogItem>,
        val holder: BaseViewHolder,
        val fragment: AddUrlEditFragment,
    ) : DialogManager.Listener() {

        /**
         * The first button stores the checked rule's type as the day count. If several are
         * checked, the last one wins.
         */
        override fun onButtonClick(dialog: AlertDialog, baseViewHolder: BaseViewHolder, which: Int) {
            if (which == 0) {
                for (item in list) {
                    if (item.isItemChecked()) {
                        holder.setText(R.id.dialog_all_day_rule_value, item.getTitle())
                        fragment.days = item.getType()
                    }
                }
            }
        }
    }

    private class TimeSelectListener(
        val holder: BaseViewHolder,
        val fragment: AddUrlEditFragment,
    ) : TimeSelectDialog.Listener {
        /**
         * The picked time is kept in the fragment until the all-day dialog's Done computes the
         * offset.
         */
        override fun onTimeSelect(hourOfDay: Int, minute: Int) {
            holder.setText(
                R.id.dialog_all_day_time_value,
                DialogTimeFormatter.formatTime(hourOfDay, minute)
            )
            fragment.hours = hourOfDay
            fragment.minutes = minute
        }
    }

    // 状态信息，用于记录是那一天，用户设定的事件大小
    private var days = 0
    private var hours = 0
    private var minutes = 0

    /**
     * -1 means no custom reminder has been chosen yet.
     */
    private var reminderMinutes = -1 //用于记录上个状态

    private class ReminderDialogListener(
        val z: Boolean,
        val fragment: AddUrlEditFragment,
        val reminders: EventReminders,
        val list: List<DialogItem>,
    ) : DialogManager.Listener() {

        override fun onDialogShow(alertDialog: AlertDialog, baseViewHolder: BaseViewHolder) {
            super.onDialogShow(alertDialog, baseViewHolder)
            // Kept so refreshReminderItems can reach this dialog's list from the nested dialogs.
            fragment.dialogHolder = baseViewHolder
        }

        /**
         * Toggling a preset edits reminders.reminderTimes at once, before any button is pressed. A
         * checked item of type -1 opens the custom editor instead of being added.
         */
        override fun onItemCheck(dialog: AlertDialog, item: DialogItem?, isCheckBoxClicked: Boolean) {
            super.onItemCheck(dialog, item, isCheckBoxClicked)
            if (item != null && item.getType() == -1 && item.isItemChecked()) {
                if (z) {
                    fragment.openAllDayReminderDialog(fragment.activityAddUrl, fragment.createTime, item.getValue())
                } else {
                    fragment.showCustomReminderDialog(fragment.activityAddUrl, item, fragment.createTime)
                }
            } else {
                if (item != null) {
                    val millis = TimeUtils.minutesToMillis(item.getValue())
                    if (item.isItemChecked()) {
                        // The contains check keeps the same time from being added twice.
                        if (!reminders.reminderTimes.contains(millis)) {
                            reminders.reminderTimes.add(millis)
                        }
                    } else {
                        reminders.reminderTimes.remove(millis)
                    }
                }
            }
        }

        /**
         * On confirm, every checked preset is added to the list and the matching RecyclerView and
         * its empty label are refreshed.
         */
        override fun onButtonClick(dialog: AlertDialog, baseViewHolder: BaseViewHolder, which: Int) {
            if (which == 0) {
                reminders.addList(
                    ArrayList(list.filter { it.isItemChecked() }.map { TimeUtils.minutesToMillis(it.getValue()) })
                )
                if (z) {
                    fragment.allDayReminderAdapter.setDataList(reminders.reminderTimes)
                    fragment.allDayReminderAdapter.notifyDataSetChanged()

                    fragment.viewHelper
                        ?.setVisible(R.id.addurl_edit_reminder_all_day_rv_at_empty, fragment.allDayReminderAdapter.dataList.isEmpty())
                } else {
                    fragment.reminderAdapter.setDataList(reminders.reminderTimes)
                    fragment.reminderAdapter.notifyDataSetChanged()

                    val holder = fragment.viewHelper
                    holder?.setVisible(R.id.addurl_edit_reminder_rv_at_empty, fragment.reminderAdapter.dataList.isEmpty())
                }
            }
        }
    }

    private var reminderDialog: AlertDialog? = null
    private fun updateReminderList(
        reminderList: MutableList<Long>,
        isAllDayEvent: Boolean,
        isEvent: Boolean = false,
    ) {
        // The working EventReminders is first replaced with the adapter's current list, so
        // deletions made in the RecyclerView are seen by the dialog.
        val reminders = if (isAllDayEvent) {
            allDayReminder.updateData(reminderList)
            allDayReminder
        } else {
            reminder.updateData(reminderList)
            reminder
        }

        val list = DialogTimeFormatter.getReminderOptions(activityAddUrl, isAllDayEvent, false)
        //检测是否有自定义的提醒，有的话记录其分钟数
        for (itemTime in reminders.reminderTimes) {
            var haveMatch = false
            for (item in list) {
                if (TimeUtils.minutesToMillis(item.getValue()) == itemTime) {
                    haveMatch = true
                    break
                }
            }
            if (!haveMatch) {
                reminderMinutes = (itemTime / 60000L).toInt()
            }
        }
        for (item in list) {
            //将当前的值赋值进去
            if (reminders.reminderTimes.contains(TimeUtils.minutesToMillis(item.getValue()))) {
                item.setItemChecked(true)
            }
        }

        reminderDialog = DialogUtils.multiChoiceBuilder(activity)
            .setLayout(R.layout.dialog_reminder_add_url)
            .setTitle(R.string.dialog_reminder_title)
            .setPositiveText(R.string.general_confirm)
            .setNegativeText(R.string.general_cancel)
            .setItems(list)
            .setItemAdapter(
                if (isEvent) {
                    CheckItemAdapter()
                } else {
                    ChoiceItemAdapter()
                }
            )
            .setCheckId(R.id.dialog_item_check)
            .setListener(ReminderDialogListener(isAllDayEvent, this, reminders, list))
            .show()
    }

    /**
     * Binds to the fragment's own name field, prefilled with groupName and limited to 50
     * characters.
     */
    private fun showEditNameDialog(eventIcsGroup: EventIcsGroup) {
        DialogManager.from(activityAddUrl)
            .setEditTextId(R.id.addurl_calendar_name_et)
            .setLimitTextId(R.id.addurl_calendar_name_limit)
            .setCountTextId(R.id.addurl_calendar_name_count)
            .setInputText(eventIcsGroup.groupName)
            .setInputHint(eventIcsGroup.groupName)
            .setLimitTip(R.string.dialog_input_limit)
            .setShowLimit(true)
            .setCountFormat("%1\$d/%2\$d")
            .setMaxLength(50)
            .setListener(NoOpDialogListener())
            .bind(null, viewHelper)
    }

    /**
     * Decodes a stored all-day offset back into days and a time of day, the reverse of the formula
     * in onButtonClick below. -1 means no custom value, so the default all-day time is used and
     * dayCount stays 0.
     */
    private fun openAllDayReminderDialog(
        activity: BaseActivity,
        createTime: Long,
        minute: Int,
    ) {
        var dayCount = 0
        if (minute == -1) { //默认，更新默认值
            val time = SharedPrefUtils.getDefaultAllDayEventTime()
            hours = time[0]
            minutes = time[1]
        } else {
            // A negative offset falls on the event's own day, after midnight. For example, -570
            // gives hours 9, minutes 30 and dayCount 0 (-570 / 60 / 24 truncates to 0).
            if (minute < 0) {
                hours = abs(minute) / 60 % 24
                minutes = if (minute % 60 == 0) 0 else abs(minute) % 60
                dayCount = minute / 60 / 24
            } else {
                // A positive offset falls on an earlier day, counted back from midnight. For
                // example, 870 gives hours 24 - 14 - 1 = 9, minutes 60 - 30 = 30 and dayCount 0 +
                // 1 = 1; 900 gives 9:00 on day 1.
                if (minute % 60 == 0) {
                    hours = (24 - minute / 60 % 24) % 24
                    minutes = 0
                } else {
                    hours = 24 - minute / 60 % 24 - 1
                    minutes = 60 - minute % 60
                }
                dayCount = if (minute % 1440 == 0) {
                    minute / 60 / 24
                } else {
                    minute / 60 / 24 + 1
                }
            }
        }

        val list = DialogTimeFormatter.getAllDayOptions(activity, dayCount)
        val dialog = DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_reminder_all_day_event_at)
            .setTitle(R.string.setting_reminder_allday_event_at)
            .setPositiveText(R.string.general_done)
            .setNegativeText(R.string.general_cancel)
            .setListener(object : DialogManager.Listener() {
                override fun onDialogShow(alertDialog: AlertDialog, baseViewHolder: BaseViewHolder) {
                    super.onDialogShow(alertDialog, baseViewHolder)
                    // days starts from whichever rule item is pre-checked, or 0 if none is, so
                    // Done works without opening the rule picker.
                    val item = list.firstOrNull {
                        it.isItemChecked()
                    }
                    days = item?.getType() ?: 0
                    baseViewHolder.setText(
                        R.id.dialog_all_day_rule_value,
                        item?.getTitle()
                    )
                    baseViewHolder.setText(
                        R.id.dialog_all_day_time_value,
                        DialogTimeFormatter.formatTime(hours, minutes)
                    )

                    baseViewHolder.setClickListeners(
                        {
                            showAllDayRuleDialog(baseViewHolder, activity, list)
                        },
                        R.id.dialog_all_day_rule_value,
                        R.id.dialog_all_day_rule_arrow,
                    )
                    baseViewHolder.setClickListeners(
                        {
                            showAllDayTimeDialog(activity, baseViewHolder)
                        },
                        R.id.dialog_all_day_time_value,
                        R.id.dialog_all_day_time_arrow,
                    )
                }

                override fun onButtonClick(dialog: AlertDialog, baseViewHolder: BaseViewHolder, which: Int) {
                    if (which == 0) {
                        // Offset in minutes before the all-day event's midnight: days * 1440 minus
                        // the time of day. For example, 1 day at 09:00 gives 1440 - 540 = 900, and
                        // the same day at 09:00 gives -540.
                        reminderMinutes = days * 24 * 60 - hours * 60 - minutes
                        allDayReminder.reminderTimes.add(TimeUtils.minutesToMillis(reminderMinutes))
                    } else {
                        // Any button other than the first removes the last custom value from the
                        // list, then the open reminder list is re-synced.
                        allDayReminder.reminderTimes.remove(TimeUtils.minutesToMillis(reminderMinutes))
                    }
                    refreshReminderItems(activity, createTime, true)
                }
            }).show()

        DialogUtils.setupDialog(dialog)
    }

    private fun showAllDayTimeDialog(activity: BaseActivity, holder: BaseViewHolder) {
        val timePicker = TimeSelectDialog()
        timePicker.setup(
            activity,
            hours,
            minutes,
            false,
            false,
            TimeSelectListener(holder, this@AddUrlEditFragment)
        )
        DialogUtils.setupDialog(timePicker.createDialog())
    }

    private fun showAllDayRuleDialog(
        holder: BaseViewHolder,
        activity: BaseActivity,
        list: List<DialogItem>,
    ) {
        val builder = DialogUtils.createListBuilder(activity)
        builder.setPositiveText(R.string.general_confirm).setNegativeText(R.string.general_cancel)
        val dialog = builder
            .setTitle(R.string.reminder_time)
            .setItems(list)
            .setCheckId(R.id.dialog_item_check)
            .setListener(AllDayRuleDialogListener(list, holder, this@AddUrlEditFragment))
            .show()

        DialogUtils.setupDialog(dialog)
    }

    private fun showCustomReminderDialog(
        activity: BaseActivity,
        item: DialogItem,
        createTime: Long,
    ) {
        val view = LayoutInflater.from(activity).inflate(
            R.layout.dialog_reminder_custom_time, null
        )
        val llTimeContainer = view.findViewById<LinearLayout>(R.id.ll_reminder_time)
        val tvTimeContent = view.findViewById<TextView>(R.id.dialog_time_content)
        val tvTimeValue = view.findViewById<TextView>(R.id.dialog_time_show)

        val rvNumber = view.findViewById<View>(R.id.dialog_rv_number) as WheelPickerView
        val numberList = ArrayList<DialogItem>()
        // The number wheel holds 1 to 99.
        for (i in 1..99) {
            numberList.add(DialogItem().setType(i).setTitleRes("" + i))
        }
        rvNumber.setData(numberList)
        val rvTime = view.findViewById<View>(R.id.dialog_rv_time) as WheelPickerView
        val timeList = ArrayList<DialogItem>()
        timeList.add(DialogItem().setType(1).setTitleRes(ResourceUtils.getStringNoException(activity, R.string.general_minutes).lowercase()))
        timeList.add(DialogItem().setType(2).setTitleRes(ResourceUtils.getStringNoException(activity, R.string.general_hours).lowercase()))
        timeList.add(DialogItem().setType(3).setTitleRes(ResourceUtils.getStringNoException(activity, R.string.general_days).lowercase()))
        timeList.add(DialogItem().setType(4).setTitleRes(ResourceUtils.getStringNoException(activity, R.string.general_weeks).lowercase()))
        rvTime.setData(timeList)

        // The time container is hidden; only the computed reminder text is shown.
        llTimeContainer.visibility = View.GONE

        tvTimeValue.text = getReminderTimeText(
            activity,
            createTime,
            toMillis(rvNumber.getSelectedPosition(),
                timeList[
                        if (rvTime.getSelectedPosition() <= 0) rvTime.getSelectedPosition() else rvTime.getSelectedPosition() - 1
                ].getType(),
            )
        )

        // 滚动选择时刷新提醒时间显示
        val updateTimeValue = {
            tvTimeValue.text = getReminderTimeText(
                activity,
                createTime,
                toMillis(rvNumber.getSelectedPosition(),
                    timeList[
                            if (rvTime.getSelectedPosition() <= 0) rvTime.getSelectedPosition() else rvTime.getSelectedPosition() - 1
                    ].getType(),
                )
            )
        }
        rvTime.setOnCenterItemChangeListener { updateTimeValue() }
        rvNumber.setOnCenterItemChangeListener { updateTimeValue() }

        val customizeDialog = DialogUtils.builder(activity)
            .setTitle(R.string.reminder_time_custom)
            .setView(view)
            .setPositiveText(R.string.general_save)
            .setNegativeText(R.string.general_cancel)
            .setListener(object : DialogManager.Listener() {
                override fun onButtonClick(dialog: AlertDialog, baseViewHolder: BaseViewHolder, which: Int) {
                    if (which == 0) {
                        // include0 = false makes toMillis return minutes here, which is the unit
                        // reminderMinutes holds.
                        reminderMinutes =
                            toMillis(
                                rvNumber.getSelectedPosition(),
                                timeList[
                                        if (rvTime.getSelectedPosition() <= 0) rvTime.getSelectedPosition() else rvTime.getSelectedPosition() - 1
                                ].getType(),
                                false
                            ).toInt()

                        // A custom reminder from this dialog always goes to the timed-event list,
                        // never to the all-day one.
                        reminder.reminderTimes.add(TimeUtils.minutesToMillis(reminderMinutes))
                    } else {
                        reminder.reminderTimes.remove(TimeUtils.minutesToMillis(reminderMinutes))
                    }
                    refreshReminderItems(activity, createTime, false)
                }
            }).show()

        DialogUtils.setupDialog(customizeDialog)
    }

    /**
     * With include0 true the result is millis; with false it is minutes, despite the name. For
     * example, (3, 2) gives 10,800,000, or 180 without include0. An unknown type yields 0.
     */
    fun toMillis(value: Int, type: Int, include0: Boolean = true): Long {
        return when (type) {
            1 -> {
                value * (if (include0) 60000L else 1L)
            }
            2 -> {
                value * (if (include0) 3600000L else 60L)
            }
            3 -> {
                value * (if (include0) (60 * 60 * 1000L * 24) else 60 * 24L)
            }
            4 -> {
                value * (if (include0) (60 * 60 * 1000L * 24 * 7) else 60 * 24 * 7L)
            }
            else -> {
                0L
            }
        }
    }

    /**
     * The inline name field has no buttons, so clicks need no handling.
     */
    class NoOpDialogListener : DialogManager.Listener() {
        override fun onButtonClick(dialog: AlertDialog, baseViewHolder: BaseViewHolder, which: Int) {
        }
    }
}
