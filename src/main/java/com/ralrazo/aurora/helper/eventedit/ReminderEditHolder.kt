package com.ralrazo.aurora.helper.eventedit

import app.adapter.ReminderTimeAdapter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.dialog.ReminderDialog
import com.ralrazo.aurora.dialog.ReminderDialog2
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.utils.NotiMissTextBuilder
import com.ralrazo.aurora.utils.NotificationPermissionHelper
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.checkAlarmPermission
import intent.ActivityUtils
import intent.ViewUtils
import skin.SkinViewHolder
import reminder.ReminderTimeUtils

class ReminderEditHolder(helper: EventEditHelper) : BaseEventHolder(helper) {

    private val styleHelper = NotificationPermissionHelper()

    private var savedReminders: EventReminders? = null

    private var warnIcon: Drawable? = null

    private val reminderAdapter = ReminderTimeAdapter(true, helper)

    private fun onReminderAreaClick(view: View) {
        DataReportUtils.report("event_fcreate_reminder_click")

        showReminderPicker()

        editHelper().onDialogShown()
    }

    private fun onQuickReminderAreaClick(view: View) {
        // Create event quick panel - Reminder clicks
        activity().reportEvent("fo_event_qcreate_reminder_click")
        activity().reportEvent("event_qcreate_reminder_click")

        showReminderPicker()

        editHelper().onDialogShown()
    }

    private fun onReminderDeleteClick(
        reminderTime: Long?,
        anchorView: View,
        position: Int
    ) {
        if (reminderTime != null) {
            eventBean().enhance.removeReminderTime(reminderTime)
            refreshReminderViews()
        } else {
            showReminderPicker()
        }
    }

    private fun onAlarmSwitchChanged(
        skinHolder: SkinViewHolder,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // Only user presses go on; programmatic setCheckedAt calls (such as from bindAlarmSwitch)
        // also fire this listener and must not start a permission request.
        if (!button.isPressed) {
            return
        }

        DataReportUtils.report("event_fcreate_alarm_click")

        // The switch state is applied only after the permission flow returns, so the result
        // decides whether the new checked value sticks.
        activity().requestPermission("alarm") { result ->
            onAlarmPermissionResult(isChecked, skinHolder, result)
        }
    }

    private fun onAlarmPermissionResult(
        isChecked: Boolean,
        skinHolder: SkinViewHolder,
        result: ActivityResult?
    ) {
        checkAlarmPermission(activity()) { granted ->
            applyAlarmSwitch(isChecked, skinHolder, granted)
        }
    }

    private fun applyAlarmSwitch(isChecked: Boolean, skinHolder: SkinViewHolder, granted: Boolean) {
        refreshEvent()

        // When permission is denied the switch is put back to the opposite of the requested state
        // and screenLockStatus follows it, so the two never disagree.
        if (granted) {
            // Turning the alarm on without any reminder would leave nothing to fire, so a default
            // reminder is added first.
            if (isChecked) {
                addDefaultReminder(eventBean())
            }
            skinHolder.setCheckedAt(R.id.event_edit_switch_alarm, isChecked)
            eventBean().screenLockStatus = if (isChecked) 1 else 0
        } else {
            skinHolder.setCheckedAt(R.id.event_edit_switch_alarm, !isChecked)
            eventBean().screenLockStatus = if (!isChecked) 1 else 0
        }
    }

    private fun onAlarmAreaClick(skinHolder: SkinViewHolder, view: View) {
        DataReportUtils.report("event_fcreate_alarm_click")

        // The area click reads the current state and requests the opposite, so isChecked here is
        // the state before the toggle.
        val isChecked = skinHolder.isCheckedAt(R.id.event_edit_switch_alarm)

        activity().requestPermission("alarm") { result ->
            onAlarmOffPermissionResult(isChecked, skinHolder, result)
        }
    }

    private fun onAlarmOffPermissionResult(
        isChecked: Boolean,
        skinHolder: SkinViewHolder,
        result: ActivityResult?
    ) {
        checkAlarmPermission(activity()) { granted ->
            applyAlarmOffSwitch(isChecked, skinHolder, granted)
        }
    }

    private fun applyAlarmOffSwitch(isChecked: Boolean, skinHolder: SkinViewHolder, granted: Boolean) {
        refreshEvent()

        // Mirror of applyAlarmSwitch with the value inverted: granted flips the switch to
        // !isChecked, denied keeps isChecked.
        if (granted) {
            if (!isChecked) {
                addDefaultReminder(eventBean())
            }
            skinHolder.setCheckedAt(R.id.event_edit_switch_alarm, !isChecked)
            eventBean().screenLockStatus = if (!isChecked) 1 else 0
        } else {
            skinHolder.setCheckedAt(R.id.event_edit_switch_alarm, isChecked)
            eventBean().screenLockStatus = if (isChecked) 1 else 0
        }
    }

    private fun showReminderPicker() {
        if (editHelper().isQuickCreate()) {
            if (activity() is EventEditActivity) {
                activity().reportEvent("fo_event_qcreate_reminder_show")
            }

            val isOutlookGroup = group() is OutlookCalendar
            // Reminders are normalized before the dialog opens so the dialog starts from a list it
            // accepts for an Outlook group.
            if (isOutlookGroup) {
                eventBean().enhance.normalizeReminders()
            }

            val dialog = ReminderDialog2(isOutlookGroup)
            // Cleared when the user saves; onDismissed then reports a cancel only when no save
            // happened.
            var showReminder = true
            dialog.showReminderDialog(
                activity(),
                eventBean().startTime.time,
                eventBean().reminders ?: EventReminders(ArrayList()),
                eventBean().allDay,
                eventBean().screenLockStatus,
                object : ReminderDialog2.ReminderListListener {
                    override fun onRemindersSaved(
                        reminders: EventReminders,
                        screenLockStatus: Int
                    ) {
                        showReminder = false

                        if (activity() is EventEditActivity) {
                            DataReportUtils.reportEventDetail(
                                "fo_event_qcreate_reminder_con_click",
                                "detail",
                                reminders.reminderTimes.size.toString()
                            )
                        }

                        eventBean().enhance.updateReminders(reminders, group() is OutlookCalendar)
                        eventBean().screenLockStatus = screenLockStatus

                        refreshReminderViews()
                    }

                    override fun onUserChanged() {
                        if (activity() is EventEditActivity) {
                            activity().reportEvent("fo_event_qcreate_reminder_alarm_click")
                        }
                    }

                    override fun onDismissed() {
                        if (showReminder && activity() is EventEditActivity) {
                            activity().reportEvent("fo_event_qcreate_reminder_can_click")
                        }

                        editHelper().onDialogDismissed()
                    }
                })
        } else {
            val dialog = ReminderDialog(eventBean().allDay, group() is OutlookCalendar)
            dialog.showReminderDialog(activity(), eventBean().startTime.time,
                eventBean().reminders ?: EventReminders(ArrayList()), object : ReminderDialog.ReminderCallback {
                    override fun onReminderPicked(reminderTime: Long) {
                        eventBean().enhance.setReminder(reminderTime, group() is OutlookCalendar)
                        refreshReminderViews()
                    }
                })
        }
    }

    fun addDefaultReminder(bean: EventBean) {
        // Existing reminders are never replaced; this only fills an empty event.
        if (bean.hasReminder) return

        val reminders = EventReminders(ArrayList())
        val time: Long
        if (bean.allDay) {
            if (bean.isOutlook) {
                time = ReminderTimeUtils.outlookAllDayOffset(7)
            } else {
                // The stored all-day time is turned into an offset and negated, while the other
                // branches use the helper's result unchanged.
                time = -ReminderTimeUtils.allDayOffset(
                    SharedPrefUtils.getDefaultAllDayEventTime()[0],
                    SharedPrefUtils.getDefaultAllDayEventTime()[1]
                )
            }
        } else {
            // A stored offset of -1 means no preference, so 15 is used instead.
            time = if (SharedPrefUtils.getDefaultEventReminder() == -1) {
                ReminderTimeUtils.timedOffset(15)
            } else {
                ReminderTimeUtils.timedOffset(SharedPrefUtils.getDefaultEventReminder())
            }
        }
        reminders.addData(time)
        bean.reminders = reminders

        // The adapter is fed a sorted copy, matching refreshReminderViews so the list order is the
        // same on both paths.
        val list = ArrayList<Long>()
        bean.reminders?.let { list.addAll(it.reminderTimes) }
        list.sort()
        reminderAdapter.setItems(list)
        reminderAdapter.notifyDataSetChanged()
    }

    fun bindAlarmSwitch() {
        activity().viewHolder?.let {
            it.setCheckedAt(R.id.event_edit_switch_alarm, eventBean().screenLockStatus == 1)

            it.setClickListenerAt(R.id.event_edit_alarm_area) { v -> onAlarmAreaClick(it, v) }
            it.setOnCheckedChangeListenerAt(R.id.event_edit_switch_alarm) { btn, checked ->
                onAlarmSwitchChanged(it, btn, checked)
            }
        }
    }

    fun toggleReminder() {
        activity().reportEvent("fo_event_qcreate_reminder_click")
        activity().reportEvent("event_qcreate_reminder_click")

        if (eventBean().hasReminder) {
            // A copy of the current reminders is kept so a later toggle can restore them after
            // they are cleared.
            savedReminders = eventBean().reminders?.let { EventReminders(it) }
            eventBean().enhance.updateReminders(
                EventReminders(ArrayList()), group() is OutlookCalendar
            )
            refreshReminderViews()
        } else if (savedReminders != null && savedReminders!!.reminderTimes.isNotEmpty()) {
            eventBean().enhance.updateReminders(
                EventReminders(savedReminders!!), group() is OutlookCalendar
            )
            refreshReminderViews()
        } else {
            showReminderPicker()
            editHelper().onDialogShown()
        }
    }

    override fun bindViews() {
        activity().viewHolder?.let {
            it.setClickListenerAt(R.id.event_edit_reminder_area) { v -> onReminderAreaClick(v) }
            it.setClickListenerAt(
                R.id.event_edit_reminder_area2
            ) { v -> onQuickReminderAreaClick(v) }

            val rvReminder = it.findView(R.id.event_edit_reminder_rv) as RecyclerView
            ViewUtils.disableChangeAnimations(rvReminder)
            rvReminder.setLayoutManager(LinearLayoutManager(rvReminder.getContext()))
            rvReminder.adapter = reminderAdapter

            // A null reminderTime opens the picker instead of deleting anything.
            reminderAdapter.addChildClickListener(R.id.reminder_delete) { reminderTime, anchorView, position ->
                onReminderDeleteClick(
                    reminderTime as Long?, anchorView, position
                )
            }

            val textView = it.findView(R.id.event_notification_miss) as TextView
            applyMissNoticeStyle(activity(), textView)
        }
    }

    override fun refreshEnhanceState(isEdit: Boolean) {
        // Default reminders are added per group to a new event only; an edited event keeps its
        // own. Outlook groups and the "GoodCalendarBirthday" group are flagged separately.
        if (!isEdit) eventBean().enhance.addDefaultReminders(
            group() is OutlookCalendar,
            group().groupUniqueId == "GoodCalendarBirthday"
        )

        refreshReminderViews()
    }

    override fun onGroupChanged(old: GroupInterface) {
        super.onGroupChanged(old)

        // Keep only the first reminder after moving from a non-Outlook group
        if (old !is OutlookCalendar && group() is OutlookCalendar && group() is GoogleCalendar) {
            val reminders = eventBean().reminders
            // Only a list of two or more is trimmed, keeping reminderTimes[0].
            if (reminders != null && reminders.reminderTimes.size > 1) {
                eventBean().enhance.setReminder(reminders.reminderTimes[0], true)
            }
        }
    }

    override fun onEditFromChanged(editFrom: EventEditHelper.EditFrom, isEdit: Boolean) {
        refreshReminderViews()
    }

    override fun refreshReminderViews() {
        refreshEvent()

        val skinHolder = activity().viewHolder ?: return

        val list = ArrayList<Long>()
        eventBean().reminders?.let { list.addAll(it.reminderTimes) }
        // An event with no reminders cannot keep the alarm on, so screenLockStatus is reset to 0.
        if (list.isEmpty()) {
            eventBean().screenLockStatus = 0
        }
        list.sort()

        reminderAdapter.setItems(list)
        reminderAdapter.notifyDataSetChanged()

        skinHolder.setSelectedAt(R.id.event_edit_reminder_area2_text, eventBean().hasReminder)
        bindAlarmSwitch()

        // The missed-notification notice shows only when notification permission is missing and at
        // least one reminder exists.
        if (!ActivityUtils.hasNotificationPermission(activity()) && list.isNotEmpty()) {
            val context = activity()

            // The warning icon is loaded, bounded and mutated once and then reused on later
            // refreshes.
            if (warnIcon == null) {
                warnIcon = ContextCompat.getDrawable(
                    skinHolder.getContext(), R.drawable.icon_warn
                )

                warnIcon?.setBounds(
                    0, 0, warnIcon!!.intrinsicWidth, warnIcon!!.intrinsicHeight
                )

                // mutate() keeps tint or state changes on this icon from reaching other users of
                // the same drawable.
                warnIcon?.mutate()
            }

            skinHolder.setTextOrGoneAt(
                R.id.event_notification_miss, NotiMissTextBuilder.buildMissedNotificationText(
                    warnIcon!!, context
                )
            )
        } else {
            skinHolder.setVisibleAt(R.id.event_notification_miss, false)
        }
    }

    fun applyMissNoticeStyle(activity: BaseActivity, textView: TextView) {
        styleHelper.bindPermissionClick(activity, textView)
    }
}
