package com.ralrazo.aurora.fragment

import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import android.content.Context
import android.text.Editable
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.dialog.MultiSelectAdapter
import app.dialog.SingleSelectAdapter
import calendar.agenda.calendarplanner.agendaplanner.R
import intent.ColorUtils
import intent.StringUtils
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAddUrl
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import calendar.event.dao.IcsEventData
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.dialog.TimePickerDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.WheelPickerView
import com.ralrazo.aurora.view.getDurationText
import app.adapter.FixedReminderTimeAdapter
import skin.SkinViewHolder
import textwatcher.TextWatcherAdapter
import reminder.ReminderTimeUtils
import app.toast.ToastUtils
import java.util.Locale
import kotlin.math.abs

class ReminderAddUrlFragment @JvmOverloads constructor(var addUrlActivity: SettingCalendarsActivityAddUrl? = null) :
    BaseFragment() {

    private var reminderDays: Int = 0
    private var reminderHours: Int = 0
    private var reminderMinuteOfHour: Int = 0
    var reminderChanged: Boolean = false
    var editMode = false
        private set
    private var dialogHolder: ViewHelperHolder? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_addurl_edit
    }

    override fun initViews(fragmentView: View) {
        val holder = getViewHolder() ?: return
        holder.setTextOrGoneAt(R.id.addurl_desc1, "*" + holder.getString2(R.string.calendars_url_add_desc1))
        holder.setTextOrGoneAt(R.id.addurl_desc2, "*" + holder.getString2(R.string.calendars_url_add_desc2))

        val eventIcsGroup = addUrlActivity?.getEditIcsGroup()
        // editMode must be set before the listeners below run, because they use it to log the
        // rename and color events only once.
        editMode = eventIcsGroup != null
        if (eventIcsGroup != null) {
            val subscribe = addUrlActivity?.isSubscribe() == true
            DataReportUtils.logEvent("calendars_addurl_edit_show")
            holder.setVisibleAt(R.id.addurl_edit_reminder_layout, true)
            holder.setTextResAt(R.id.toolbar_title, R.string.calendars_edit_title)
            bindGroup(eventIcsGroup)
            holder.setClickListenerAt(R.id.addurl_save) { v ->
                onSaveClick(holder, eventIcsGroup, v)
            }
            holder.setCheckedAt(R.id.addurl_edit_reminder_switch, eventIcsGroup.reminderOn)
            // The detailed settings are hidden for a subscription even when reminders are on. The
            // switch listener keeps the same rule.
            holder.setVisibleAt(
                R.id.addurl_edit_reminder_setting,
                !subscribe && eventIcsGroup.reminderOn
            )
            holder.setOnCheckedChangeListenerAt(
                R.id.addurl_edit_reminder_switch
            ) { button, isChecked ->
                onReminderSwitchChanged(holder, subscribe, button, isChecked)
            }

            val eventReminder = eventIcsGroup.reminder
            reminders.addList(eventReminder?.reminderTimes)
            if (reminders.reminderTimes.isEmpty()) {
                // A negative preference means no default reminder, so the list stays empty.
                if (SharedPrefUtils.getDefaultEventReminder() >= 0) {
                    reminders.addList(
                        listOf(
                            ReminderTimeUtils.minutesToMillis(
                                SharedPrefUtils.getDefaultEventReminder()
                            )
                        )
                    )
                }
            }
            reminderAdapter.setItems(reminders.reminderTimes)
            holder.findViewById<RecyclerView>(R.id.addurl_edit_reminder_rv_at)!!
                .setAdapter(reminderAdapter)
            holder.setVisibleAt(
                R.id.addurl_edit_reminder_rv_at_empty,
                reminderAdapter.items.isEmpty()
            )
            reminderAdapter.addChildClickListener(R.id.reminder_delete) { item: Any?, view: View, _: Int ->
                deleteReminder(holder, item as Long?, view)
            }

            val allDayEventReminder = eventIcsGroup.allDayReminder
            allDayReminders.addList(allDayEventReminder?.reminderTimes)
            if (allDayReminders.reminderTimes.isEmpty()) {
                val type = SharedPrefUtils.getDefaultAllDayEventReminder()
                // A negative type means no default all-day reminder.
                if (type >= 0) {
                    val time = SharedPrefUtils.getDefaultAllDayEventTime()
                    val days = when (type) {
                        101 -> 1
                        102 -> 2
                        103 -> 3
                        104 -> 7
                        else -> 0
                    }
                    // Each default all-day reminder is stored as the lead time before the start of
                    // the event's day. That is the chosen day count in hours, minus the time of
                    // day from preferences. For example, type 101 at 09:00 gives 24h − 9h = 15h =
                    // 54,000,000 ms. Types outside 101–104 count as 0 days, so the value becomes
                    // negative: a time later on the event day itself.
                    allDayReminders.addList(
                        listOf(ReminderTimeUtils.hoursToMillis(days * 24) -
                                ReminderTimeUtils.timeToMillis(time[0].toInt(), time[1].toInt()))
                    )
                }
            }
            allDayAdapter.setItems(allDayReminders.reminderTimes)
            holder.findViewById<RecyclerView>(R.id.addurl_edit_reminder_all_day_rv_at)!!
                .setAdapter(allDayAdapter)
            holder.setVisibleAt(
                R.id.addurl_edit_reminder_all_day_rv_at_empty,
                allDayAdapter.items.isEmpty()
            )
            allDayAdapter.addChildClickListener(R.id.reminder_delete) { item: Any?, view: View, _: Int ->
                deleteAllDayReminder(holder, item as Long?, view)
            }

            holder.setClickListenerAt(R.id.addurl_edit_reminder_all_day_click, this::onAddAllDayClick)
            holder.setClickListenerAt(R.id.addurl_edit_reminder_click, this::onAddReminderClick)
        } else {
            val eventReminderMinutes = SharedPrefUtils.getDefaultEventReminder()
            if (eventReminderMinutes >= 0) {
                reminders.addList(
                    listOf(
                        ReminderTimeUtils.minutesToMillis(
                            eventReminderMinutes
                        )
                    )
                )
            }

            val type = SharedPrefUtils.getDefaultAllDayEventReminder()
            if (type >= 0) {
                val time = SharedPrefUtils.getDefaultAllDayEventTime()
                val days = when (type) {
                    101 -> 1
                    102 -> 2
                    103 -> 3
                    104 -> 7
                    else -> 0
                }
                allDayReminders.addList(
                    listOf(ReminderTimeUtils.hoursToMillis(days * 24) -
                            ReminderTimeUtils.timeToMillis(time[0].toInt(), time[1].toInt()))
                )
            }
            holder.setVisibleAt(R.id.addurl_edit_reminder_layout, true)
            holder.setVisibleAt(R.id.addurl_edit_reminder_setting, false)
            holder.setTextResAt(R.id.toolbar_title, R.string.calendars_subscribe_title)
        }

        val nameEditText = holder.findViewById<EditText>(R.id.addurl_calendar_name_et)!!
        nameEditText?.run {
            addTextChangedListener(object : TextWatcherAdapter() {
                private var startPos: Int = 0
                private var endPos: Int = 0

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    startPos = start
                    endPos = start + count
                }

                override fun afterTextChanged(s: Editable) {
                    reminderChanged = true

                    // The rename event is logged once, on the first edit of the name in edit mode.
                    if (editMode && nameEditable) {
                        DataReportUtils.logEvent("calendars_addurl_edit_rename")
                        nameEditable = false
                    }

                    // Drop a newline that was just typed into the single-line name
                    if (endPos in 1..s.length) {
                        try {
                            if (s[endPos - 1] == '\n') {
                                s.delete(endPos - 1, endPos)
                            }
                        } catch (e: Exception) {
                            DataReportUtils.logException(e)
                        }
                    }
                }
            })

            setOnEditorActionListener { v, actionId, event ->
                onEditorAction(this, v, actionId, event)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set again on each resume, since the subscribe state is read from the
        // activity.
        getViewHolder()?.setTextResAt(
            R.id.addurl_edit_reminder_title,
            if (addUrlActivity?.isSubscribe() == true) R.string.calendars_reminder_enable_title
            else R.string.calendars_reminder_apply_title
        )
    }

    private fun onEditorAction(
        nameEditText: EditText,
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        return when (actionId) {
            // Done and unspecified actions only close the keyboard. Returning true keeps the
            // default editor action from running.
            EditorInfo.IME_ACTION_UNSPECIFIED, EditorInfo.IME_ACTION_DONE -> {
                addUrlActivity?.hideSoftInput(nameEditText)
                true
            }

            else -> {
                false
            }
        }
    }

    fun bindGroup(eventIcsGroup: EventIcsGroup) {
        val holder = getViewHolder() ?: return
        showNameInputDialog(eventIcsGroup)
        holder.setTextOrGoneAt(R.id.addurl_subscription_url_tv, eventIcsGroup.downloadId)
        val colorPicker = holder.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)!!
        colorHex = eventIcsGroup.colorHex
        colorPicker.setSelectColor(
            CalendarColorManager.parseColor(eventIcsGroup.colorHex),
        )

        colorPicker.setColorSelectListener(object : ColorAutoFitLayout.ColorSelectListener {
            override fun onColorSelected(color: Int?, businessColor: Boolean): Boolean {
                if (color != null) {
                    // The color event is logged once, on the first color pick in edit mode. An
                    // unset color is ignored, and the selection is still accepted.
                    if (editMode && colorEditable) {
                        DataReportUtils.logEvent("calendars_addurl_edit_color_click")
                        colorEditable = false
                    }

                    reminderChanged = true
                    colorHex = ColorUtils.colorToHex(color)
                }
                return true
            }
        })
    }

    fun bindGroupAndSave(eventIcsGroup: EventIcsGroup, eventIcsList: ArrayList<IcsEventData>) {
        // The color picked so far is copied into the group first, because bindGroup resets
        // colorHex from the group.
        eventIcsGroup.colorHex = colorHex
        bindGroup(eventIcsGroup)
        val holder = getViewHolder() ?: return
        holder.setClickListenerAt(R.id.addurl_save) { v ->
            saveGroup(holder, eventIcsGroup, eventIcsList, v)
        }
    }

    private fun saveGroup(
        holder: SkinViewHolder,
        group: EventIcsGroup,
        icsList: ArrayList<IcsEventData>,
        v: View
    ) {
        val name = holder.getTextAt(R.id.addurl_calendar_name_et).trim()
        // A name that is only whitespace is rejected before anything on the group is changed.
        if (name.isBlank()) {
            ToastUtils.show(R.string.calendars_url_calendar_name_empty)
            return
        }
        // The old name is captured before setName, so the report can tell whether it changed.
        val groupName = group.groupName
        group.name = name
        group.colorHex = colorHex
        val reminderOn = holder.isCheckedAt(R.id.addurl_edit_reminder_switch)
        group.reminderOn = reminderOn
        DataReportUtils.logEvent(
            if (reminderOn) "calendars_addurl_reminder_ison" else "calendars_addurl_reminder_isoff"
        )
        // The reminder lists are written only while the switch is on. With it off, the group keeps
        // whatever reminders it had before.
        if (reminderOn) {
            group.reminder = reminders
            group.allDayReminder = allDayReminders
        }
        EventManagerIcs.updateGroup(group, icsList)
        DataReportUtils.logReminderState(
            reminderOn = reminderOn,
            nameChanged = group.groupName != groupName,
            colorChanged = group.colorHex != "#5398DE"
        )
        addUrlActivity?.finish()
    }

    private fun onSaveClick(
        holder: SkinViewHolder,
        group: EventIcsGroup,
        v: View
    ) {
        addUrlActivity?.hideSoftInput(holder.findViewById<View>(R.id.addurl_calendar_name_et))
        val name = holder.getTextAt(R.id.addurl_calendar_name_et).trim()
        if (name.isBlank()) {
            ToastUtils.show(R.string.calendars_url_calendar_name_empty)
            return
        }
        group.name = name
        group.reminderOn = holder.isCheckedAt(R.id.addurl_edit_reminder_switch)
        group.colorHex = colorHex
        // Unlike saveGroup, editing always writes both reminder lists, whatever the switch state.
        group.reminder = reminders
        group.allDayReminder = allDayReminders
        EventManagerIcs.updateIcsGroup(group)
        addUrlActivity?.finish()
    }

    private fun onReminderSwitchChanged(
        holder: SkinViewHolder,
        subscribe: Boolean,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        reminderChanged = true
        DataReportUtils.logEvent("calendars_addurl_edit_reminder_click")
        if (isChecked) {
            DataReportUtils.logEvent("calendars_addurl_edit_reminder_turnon")
        } else {
            DataReportUtils.logEvent("calendars_addurl_edit_reminder_turnoff")
        }
        holder.setVisibleAt(R.id.addurl_edit_reminder_setting, !subscribe && isChecked)
    }

    private fun deleteReminder(
        holder: SkinViewHolder,
        item: Long?,
        view: View,
    ) {
        // The time is removed by value, so one matching entry is deleted and the empty placeholder
        // is updated.
        reminderAdapter.items.remove(item)
        reminderAdapter.notifyDataSetChanged()
        holder.setVisibleAt(
            R.id.addurl_edit_reminder_rv_at_empty,
            reminderAdapter.items.isEmpty()
        )
    }

    private fun deleteAllDayReminder(
        holder: SkinViewHolder,
        item: Long?,
        view: View,
    ) {
        allDayAdapter.items.remove(item)
        allDayAdapter.notifyDataSetChanged()
        holder.setVisibleAt(
            R.id.addurl_edit_reminder_all_day_rv_at_empty,
            allDayAdapter.items.isEmpty()
        )
    }

    private fun onAddAllDayClick(view: View) {
        DataReportUtils.logEvent("calendars_addurl_edit_reminder_allday")
        val reminders = allDayAdapter.items as List<Long>
        showReminderPicker(reminders, true)
    }

    private fun onAddReminderClick(view: View) {
        DataReportUtils.logEvent("calendars_addurl_edit_reminder_event")
        val reminders = reminderAdapter.items as List<Long>
        showReminderPicker(reminders, false)
    }


    /**
     * This fixed timestamp is used only as the reference event time when reminder and duration
     * texts are formatted.
     */
    private val createTime = System.currentTimeMillis()
    private var reminderDialog: AppCompatDialog? = null
    private fun showReminderPicker(
        reminders: List<Long>,
        isAllDay: Boolean,
        isSubscribe: Boolean = false
    ) {
        // The working list is first replaced with what the adapter currently shows, so rows
        // deleted on screen are not checked again in the dialog.
        val eventReminders = if (isAllDay) {
            allDayReminders.updateData(reminders)
            allDayReminders
        } else {
            this.reminders.updateData(reminders)
            this.reminders
        }

        val activity = addUrlActivity ?: return
        val items: List<ListItem> = DialogTimeFormatter.getReminderRules(
            activity,
            isAllDay,
            isSubscribe
        )
        // A reminder time not among the preset rules is the custom one
        for (time in eventReminders.reminderTimes) {
            if (items.none {
                    ReminderTimeUtils.minutesToMillis(it.type) == time
                }) {
                reminderMinutes = (time / DateUtils.MINUTE_IN_MILLIS).toInt()
            }
        }
        for (listItem in items) {
            if (eventReminders.reminderTimes.contains(
                    ReminderTimeUtils.minutesToMillis(listItem.type)
                )
            ) {
                listItem.isChecked = true
            }
        }

        reminderDialog = DialogUtils.builder(requireActivity())
            .setLayoutId(R.layout.dialog_reminder_add_url)
            .setTitleColor(R.string.dialog_reminder_title)
            .setConfirmColor(R.string.general_confirm)
            .setCancelColor(R.string.general_cancel)
            .setItems(items)
            .setAdapter(if (isSubscribe) SingleSelectAdapter() else MultiSelectAdapter())
            .setCheckId(R.id.dialog_item_check)
            .setListener(ReminderPickListener(isAllDay, this, activity, eventReminders, items))
            .create2()
    }

    private var reminderMinutes: Int = -1
    private fun refreshReminderItems(context: Context, eventTime: Long, isAllDay: Boolean) {
        // dialogHolder is set only once the picker dialog has been created. Before that, this does
        // nothing.
        val dialogRv = dialogHolder?.findViewById<RecyclerView>(R.id.dialog_recyclerview)
        dialogRv?.adapter?.run {
            if (this is BaseListAdapter) {
                val adapter = this
                var changed = false
                adapter.items.forEach { item ->
                    if (item is ListItem) {
                        // The row with itemId −1 is the custom entry. Its type is rewritten to the
                        // current custom minutes. A value of −1 puts back the "customize" label
                        // with an empty title.
                        if (item.itemId == -1) {
                            if (item.type != reminderMinutes) {
                                item.type = reminderMinutes
                                if (reminderMinutes != -1) {
                                    item.setIconResId(0)
                                    item.title =
                                        EventReminderHelper.getReminderText(
                                            context,
                                            eventTime,
                                            ReminderTimeUtils.minutesToMillis(reminderMinutes),
                                            isAllDay,
                                            false
                                        )
                                } else {
                                    item.setIconResId(R.string.general_customize)
                                    item.title = ""
                                }
                                changed = true
                            }
                        }

                        // Check marks are taken again from the working lists, because the custom
                        // dialogs add and remove times directly. Only a real change triggers a
                        // full rebind.
                        val time = ReminderTimeUtils.minutesToMillis(item.type)
                        val checked = if (isAllDay) {
                            allDayReminders.reminderTimes.contains(time)
                        } else {
                            reminders.reminderTimes.contains(time)
                        }

                        if (item.isChecked != checked) {
                            item.isChecked = checked
                            changed = true
                        }
                    }
                }
                if (changed) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The adapters are created lazily, on first use from onViewCreated or from a picker listener.
     */
    private val allDayAdapter by lazy { createAllDayAdapter() }
    private val reminderAdapter by lazy { createReminderAdapter() }

    private val reminders = EventReminders(arrayListOf())
    private val allDayReminders = EventReminders(arrayListOf())
    private var colorHex = "#5398DE"
    var nameEditable = true
    var colorEditable = true

    fun showNameInputDialog(eventIcsGroup: EventIcsGroup) {
        DialogHelper.builder(addUrlActivity)
            .setEditId(R.id.addurl_calendar_name_et)
            .setEditLimitId(R.id.addurl_calendar_name_limit)
            .setEditCountId(R.id.addurl_calendar_name_count)
            .setEditHint(eventIcsGroup.groupName)
            .setInputText(eventIcsGroup.groupName)
            .setLimitColor(R.string.dialog_input_limit)
            .setEditLimitLive(true)
            .setCounterFormat("%1\$d/%2\$d")
            .setMaxLength(50)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    btnIndex: Int
                ) {

                }
            })
            .bindViews(null, getViewHolder())
    }

    private fun createReminderAdapter(): FixedReminderTimeAdapter {
        return FixedReminderTimeAdapter(true, false)
    }

    private fun createAllDayAdapter(): FixedReminderTimeAdapter {
        return FixedReminderTimeAdapter(true, true)
    }


    private fun showCustomReminderDialog(
        activity: BaseActivity,
        reminderItem: ListItem,
        eventTime: Long
    ) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_reminder_custom_time, null)
        val llTime = view.findViewById<View>(R.id.ll_reminder_time) as LinearLayout
        val contentText = view.findViewById<View>(R.id.dialog_time_content) as TextView
        val showText = view.findViewById<View>(R.id.dialog_time_show) as TextView
        val numberWheel = view.findViewById<View>(R.id.dialog_rv_number) as WheelPickerView
        val numbers = ArrayList<ListItem>()
        for (i in 1..99) {
            numbers.add(ListItem().setItemId(i).setTitle(i.toString()))
        }
        numberWheel.setData(numbers)
        val unitWheel = view.findViewById<View>(R.id.dialog_rv_time) as WheelPickerView
        val units = ArrayList<ListItem>()
        units.add(
            ListItem().setItemId(1)
                .setTitle(StringUtils.getStringOrEmpty(activity, R.string.general_minutes).lowercase(Locale.ROOT))
        )
        units.add(
            ListItem().setItemId(2)
                .setTitle(StringUtils.getStringOrEmpty(activity, R.string.general_hours).lowercase(Locale.ROOT))
        )
        units.add(
            ListItem().setItemId(3)
                .setTitle(StringUtils.getStringOrEmpty(activity, R.string.general_days).lowercase(Locale.ROOT))
        )
        units.add(
            ListItem().setItemId(4)
                .setTitle(StringUtils.getStringOrEmpty(activity, R.string.general_weeks).lowercase(Locale.ROOT))
        )
        unitWheel.setData(units)
        llTime.visibility = View.GONE
        showText.text = activity.getDurationText(
            eventTime,
            calculateReminderTime(
                numberWheel.selectedPosition,
                units[if (unitWheel.getSelectedPosition() <= 0) unitWheel.getSelectedPosition() else unitWheel.getSelectedPosition() - 1].itemId
            )
        )
        val onCenterItemChangeListener: WheelPickerView.OnCenterItemChangeListener =
            WheelPickerView.OnCenterItemChangeListener {
                updateCustomTimeText(
                    numberWheel,
                    units,
                    unitWheel,
                    showText,
                    activity,
                    eventTime
                )
            }
        unitWheel.setOnCenterItemChangeListener(onCenterItemChangeListener)
        numberWheel.setOnCenterItemChangeListener(onCenterItemChangeListener)
        val dialog = DialogUtils.builder(activity)
            .setTitleColor(R.string.reminder_time_custom)
            .setView2(view)
            .setConfirmColor(R.string.general_save)
            .setCancelColor(R.string.general_cancel)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    btnIndex: Int
                ) {
                    if (btnIndex == 0) {
                        reminderMinutes =
                            calculateReminderTime(
                                numberWheel.selectedPosition,
                                units[if (unitWheel.getSelectedPosition() <= 0) unitWheel.getSelectedPosition() else unitWheel.getSelectedPosition() - 1].itemId,
                                false
                            ).toInt()
                        // On save, the custom minutes are kept for the picker and added as a time.
                        // Any other button removes the time for the current custom minutes.
                        reminders.reminderTimes.add(
                            ReminderTimeUtils.minutesToMillis(
                                reminderMinutes
                            )
                        )
                    } else {
                        reminders.reminderTimes.remove(ReminderTimeUtils.minutesToMillis(reminderMinutes))
                    }
                    refreshReminderItems(activity, eventTime, false)
                }
            })
            .create2()
        DialogUtils.showDialog(dialog)
    }

    private fun updateCustomTimeText(
        numberWheel: WheelPickerView,
        units: ArrayList<ListItem>,
        unitWheel: WheelPickerView,
        showText: TextView,
        activity: BaseActivity,
        eventTime: Long
    ) {
        showText.text = activity.getDurationText(
            eventTime,
            calculateReminderTime(
                numberWheel.selectedPosition,
                units[if (unitWheel.getSelectedPosition() <= 0) unitWheel.getSelectedPosition() else unitWheel.getSelectedPosition() - 1].itemId
            )
        )
    }

    // Converts a count of the given unit (1 minutes, 2 hours, 3 days, 4 weeks) to milliseconds or minutes
    fun calculateReminderTime(count: Int, unitId: Int, inMillis: Boolean = true): Long {
        return when (unitId) {
            1 -> count * (if (inMillis) DateUtils.MINUTE_IN_MILLIS else 1L)
            2 -> count * (if (inMillis) DateUtils.HOUR_IN_MILLIS else 60L)
            3 -> count * (if (inMillis) DateUtils.DAY_IN_MILLIS else 1440L)
            4 -> count * (if (inMillis) DateUtils.WEEK_IN_MILLIS else 10080L)
            else -> 0L
        }
    }

    private fun showTimePicker(activity: BaseActivity, holder: ViewHelperHolder) {
        val timePickerDialog = TimePickerDialog()
        timePickerDialog.showTimePicker(
            activity, reminderHours, reminderMinuteOfHour, false,
            TimeSelectListener(holder, this)
        )
        DialogUtils.showDialog(timePickerDialog.dialog)
    }

    private fun showRuleDialog(
        holder: ViewHelperHolder,
        activity: BaseActivity,
        items: List<ListItem>
    ) {
        val builder = DialogUtils.createListBuilder(activity)
            .setConfirmColor(R.string.general_confirm)
            .setCancelColor(R.string.general_cancel)
        val dialog =
            builder.setTitleColor(R.string.reminder_time).setItems(
                items
            ).setCheckId(R.id.dialog_item_check).setListener(
                AllDayRuleConfirmListener(
                    items,
                    holder,
                    this
                )
            ).create2()
        DialogUtils.showDialog(dialog)
    }

    /**
     * This reverses the offset built on confirm back into days, hour and minute, so the dialog
     * opens on the stored choice. For example, 900 → 09:00 on 1 day before, and 870 → 09:30 on 1
     * day before. The value −1 is reserved for the custom entry with nothing set, so the preferred
     * time and 0 days are used instead.
     */
    private fun showAllDayReminderDialog(activity: BaseActivity, eventTime: Long, minutes: Int) {
        var days: Int
        when {
            minutes != -1 -> {
                when {
                    // A negative offset falls on the event day itself. Its absolute value is
                    // already the hour and minute after midnight, and days comes out 0.
                    minutes < 0 -> {
                        //提前
                        reminderHours = abs(minutes) / 60 % 24
                        reminderMinuteOfHour = if (minutes % 60 == 0) 0 else abs(minutes) % 60
                        days = minutes / 60 / 24
                    }
                    // On a whole hour, the time of day is 24 minus the hours left over, and a
                    // partial day rounds up to one more day. For example, 900 → 15h → 09:00, 1
                    // day.
                    minutes % 60 == 0 -> {
                        reminderHours = (24 - minutes / 60 % 24) % 24
                        reminderMinuteOfHour = 0
                        days = minutes / 60 / 24 + if (minutes % 1440 == 0) 0 else 1
                    }
                    else -> {
                        reminderHours = 23 - minutes / 60 % 24
                        reminderMinuteOfHour = 60 - minutes % 60
                        days = minutes / 60 / 24 + if (minutes % 1440 == 0) 0 else 1
                    }
                }
            }
            else -> {
                val times = SharedPrefUtils.getDefaultAllDayEventTime()
                reminderHours = times[0].toInt()
                reminderMinuteOfHour = times[1].toInt()
                days = 0
            }
        }


        val items = DialogTimeFormatter.getRuleList(activity, days)
        val builder = DialogUtils.builder(activity)
            .setLayoutId(R.layout.dialog_reminder_all_day_event_at)
            .setTitleColor(R.string.setting_reminder_allday_event_at)
            .setConfirmColor(R.string.general_done)
            .setCancelColor(R.string.general_cancel)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    btnIndex: Int
                ) {
                    if (btnIndex == 0) {
                        // This packs the day rule and the time of day into one signed minute
                        // offset, the same shape as the defaults built in onViewCreated. For
                        // example, 1 day at 09:30 gives 1440 − 540 − 30 = 870 minutes. The same
                        // day at 10:00 with 0 days gives −600.
                        reminderMinutes = (reminderDays * 24 * 60
                                - reminderHours * 60
                                - reminderMinuteOfHour)
                        allDayReminders.reminderTimes.add(
                            ReminderTimeUtils.minutesToMillis(
                                reminderMinutes
                            )
                        )
                    } else {
                        // Any button other than confirm removes the time matching the current
                        // custom minutes from the all-day list.
                        allDayReminders.reminderTimes.remove(ReminderTimeUtils.minutesToMillis(reminderMinutes))
                    }
                    refreshReminderItems(activity, eventTime, true)
                }

                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    super.onCreated(alertDialog, baseViewHolder)
                    val first = items.firstOrNull { it.isChecked }
                    // The day rule starts as the first checked rule. With none checked, it is 0
                    // days.
                    reminderDays = first?.itemId ?: 0
                    baseViewHolder.setTextOrGoneAt(
                        R.id.dialog_all_day_rule_value,
                        first?.title
                    )
                    baseViewHolder.setTextOrGoneAt(
                        R.id.dialog_all_day_time_value,
                        DialogTimeFormatter.formatTime(reminderHours, reminderMinuteOfHour)
                    )
                    baseViewHolder.setClickListenerForIds(
                        {
                            v ->
                            showRuleDialog(
                                baseViewHolder,
                                activity,
                                items
                            )
                        },
                        R.id.dialog_all_day_rule_value,
                        R.id.dialog_all_day_rule_arrow
                    )
                    baseViewHolder.setClickListenerForIds(
                        { v -> showTimePicker(activity, baseViewHolder) },
                        R.id.dialog_all_day_time_value,
                        R.id.dialog_all_day_time_arrow
                    )
                }
            })
        val dialog = builder.create2()
        DialogUtils.showDialog(dialog)
    }

    class ReminderPickListener(
        private val isAllDay: Boolean,
        val fragment: ReminderAddUrlFragment,
        val activity: SettingCalendarsActivityAddUrl,
        val reminders: EventReminders,
        val items: List<ListItem>
    ) : DialogHelper.DialogListener() {
        override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
            super.onCreated(alertDialog, baseViewHolder)
            // The holder is kept so refreshReminderItems can reach the picker's list after a
            // custom dialog closes.
            fragment.dialogHolder = baseViewHolder
        }

        override fun onSwitchChanged(
            alertDialog: AppCompatDialog,
            item: ListItem?,
            checked: Boolean
        ) {
            super.onSwitchChanged(alertDialog, item, checked)
            // Checking the custom row opens a detail dialog instead of adding a time. All other
            // rows toggle their preset time directly.
            if (item != null && item.itemId == -1 && item.isChecked) {
                if (isAllDay) {
                    fragment.showAllDayReminderDialog(activity, fragment.createTime, item.type)
                } else {
                    fragment.showCustomReminderDialog(activity, item, fragment.createTime)
                }
            } else {
                // A null item ends here without touching the list.
                val time = ReminderTimeUtils.minutesToMillis(item?.type ?: return)
                if (item.isChecked) {
                    // This guard stops the same preset time from being added twice when a row is
                    // toggled repeatedly.
                    if (!reminders.reminderTimes.contains(time)) {
                        reminders.reminderTimes.add(time)
                    }
                } else {
                    reminders.reminderTimes.remove(time)
                }
            }
        }

        override fun onButtonClick(
            alertDialog: AppCompatDialog,
            baseViewHolder: ViewHelperHolder,
            btnIndex: Int
        ) {
            if (btnIndex == 0) {
                // On confirm, the checked rows are added to the working list. The adapter is then
                // pointed at that list, and the empty placeholder is updated to match.
                val oldList =
                    items.filter { it.isChecked }.map { ReminderTimeUtils.minutesToMillis(it.type) }
                reminders.addList(
                    oldList
                )
                if (isAllDay) {
                    fragment.allDayAdapter.setItems(reminders.reminderTimes)
                    fragment.allDayAdapter.notifyDataSetChanged()
                    fragment.getViewHolder()?.setVisibleAt(
                        R.id.addurl_edit_reminder_all_day_rv_at_empty,
                        fragment.allDayAdapter.items.isEmpty()
                    )
                } else {
                    fragment.reminderAdapter.setItems(reminders.reminderTimes)
                    fragment.reminderAdapter.notifyDataSetChanged()
                    fragment.getViewHolder()?.setVisibleAt(
                        R.id.addurl_edit_reminder_rv_at_empty,
                        fragment.reminderAdapter.items.isEmpty()
                    )
                }
            }
        }
    }

    class AllDayRuleConfirmListener(
        private val items: List<ListItem>,
        private val baseViewHolder: ViewHelperHolder,
        private val addFragment: ReminderAddUrlFragment
    ) : DialogHelper.DialogListener() {
        override fun onButtonClick(
            alertDialog: AppCompatDialog,
            baseViewHolder1: ViewHelperHolder,
            btnIndex: Int
        ) {
            if (btnIndex == 0) {
                // Every checked item is applied in turn, so with several checked the last one sets
                // the label and the day count.
                items.forEach {
                    if (it.isChecked) {
                        baseViewHolder.setTextOrGoneAt(
                            R.id.dialog_all_day_rule_value,
                            it.title
                        )
                        addFragment.reminderDays = it.itemId
                    }
                }
            }
        }
    }

    class TimeSelectListener(
        private val baseViewHolder: ViewHelperHolder,
        private val addFragment: ReminderAddUrlFragment
    ) :
        TimePickerDialog.TimeSelectListener {
        override fun onTimeSelected(hour: Int, minute: Int) {
            baseViewHolder.setTextOrGoneAt(
                R.id.dialog_all_day_time_value,
                DialogTimeFormatter.formatTime(hour, minute)
            )
            // Only the fields change here. The offset is computed when the outer dialog is
            // confirmed.
            addFragment.reminderHours = hour
            addFragment.reminderMinuteOfHour = minute
        }
    }
}
