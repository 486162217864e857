package com.ralrazo.aurora.helper.eventedit

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.EventEditActivity
import app.adapter.ReminderTimeAdapter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.dialog.ReminderDialog
import com.ralrazo.aurora.dialog.RemindersDialogQuick
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.checkAlarmPermission
import reminder.ReminderTimeUtils
import intent.ViewUtils

class EventReminderHolder(helper: EventEditHelper) : BaseEventHolder(helper) {
    val adapter = ReminderTimeAdapter(showDelete = true, helper)

    override fun initViews() {
        // Without a view holder there is nothing to bind, so setup is skipped.
        val binding = getActivity().viewHolder ?: return

        binding.setClickListenerAt(R.id.event_edit_reminder_area) {
            (getActivity() as EventEditActivity).setReminderEdited(true)
            DataReportUtils.report("event_fcreate_reminder_click")
            showReminderDialog()
            getEditHelper().onItemClicked()
        }

        binding.setClickListenerAt(R.id.event_edit_reminder_area2) {
            if (getActivity() is EventEditActivity) {
                (getActivity() as EventEditActivity).setReminderEdited(true)
                (getActivity() as EventEditActivity).setGuideView(null)
                // Saved so the reminder guide counts as seen after the first use of this area.
                SharedPrefUtils.putBoolean("reminderGuide", true)
                if ((getActivity() as EventEditActivity).isFromQuickCreate()) {
                    DataReportUtils.reportEventDetail(
                        "fo_event_qcreate_rempop_action_2",
                        "detail",
                        "reminder"
                    )
                }
                // The reminder guide is no longer needed once the area was used
                binding.setVisibleAt(R.id.iv_guide_reminder, false)
                binding.setVisibleAt(R.id.cl_guide_reminder, false)
                (getActivity() as EventEditActivity).setShowReminderGuide(false)
                getActivity().reportEvent(
                    "fo_event_qcreate_reminder_click_${(getActivity() as EventEditActivity).getReportSource()}"
                )
            }
            // This runs for every activity type. The guide and quick-create reports above need
            // EventEditActivity.
            getActivity().logEvent("event_qcreate_reminder_click")
            showReminderDialog()
            getEditHelper().onItemClicked()
        }

        val recyclerView = binding.findViewById<RecyclerView>(R.id.event_edit_reminder_rv)
        ViewUtils.disableChangeAnimations(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter

        // A null id comes from a row with no reminder behind it. Tapping its button opens the
        // picker instead of deleting.
        adapter.addChildClickListener(R.id.reminder_delete) { id, _, _ ->
            if (id != null) {
                getEventBean().enhance.removeReminder(id as Long)
                refreshReminderList()
            } else {
                showReminderDialog()
            }
        }
    }

    override fun onEditFromChanged(editFrom: EventEditHelper.EditFrom, hasChanged: Boolean) {
        refreshReminderList()
    }

    override fun onAllDayChanged(allDay: Boolean) {
        // Switching all-day changes which reminder offsets apply, so the list is rebuilt. It uses
        // the Outlook rules when the current calendar is Outlook.
        getEventBean().enhance.resetReminders(getCalendarGroup() is OutlookCalendar)
        refreshReminderList()
    }

    override fun onCalendarChanged(oldCalendar: GroupInterface) {
        super.onCalendarChanged(oldCalendar)
        if (oldCalendar !is OutlookCalendar && getCalendarGroup() is OutlookCalendar) {
            if (getCalendarGroup() is GoogleCalendar) {
                val reminders = getEventBean().reminders
                if (reminders != null) {
                    if (reminders.reminderTimes.size > 1) {
                        getEventBean().enhance.addReminder(reminders.reminderTimes[0], true)
                    }
                }
            }
        }
    }

    override fun refreshReminderList() {
        val binding = getActivity().viewHolder ?: return
        val reminderList = ArrayList<Long>()
        getEventBean().reminders?.also { reminderList.addAll(it.reminderTimes) }
        // Sorted ascending so the rows keep a stable order no matter how the reminders were added.
        reminderList.sort()
        adapter.setItems(reminderList)
        adapter.notifyDataSetChanged()
        // The second reminder area's text is shown as selected only while the event has at least
        // one reminder.
        binding.setSelectedAt(R.id.event_edit_reminder_area2_text, getEventBean().hasReminder)
        setAlarmReminder()
    }

    fun setAlarmReminder() {
        // Runs on every list refresh. The click and check listeners are replaced each time, so
        // there is only one handler per view.
        getActivity().viewHolder?.also { binding ->
            binding.setCheckedAt(R.id.event_edit_switch_alarm, getEventBean().screenLockStatus == 1)

            binding.setClickListenerAt(R.id.event_edit_alarm_area) {
                DataReportUtils.report("event_fcreate_alarm_click")
                // The switch state is read before the permission request, because the callbacks
                // run later. isOpen is the state to toggle away from.
                val isOpen = binding.isCheckedAt(R.id.event_edit_switch_alarm)
                getActivity().requestPermission("alarm") {
                    checkAlarmPermission(getActivity()) {
                        if (it) {
                            if (!isOpen) {
                                // Turning the alarm on needs a reminder to fire from. This adds
                                // one only when the event has none.
                                addDefaultReminder(getEventBean())
                            }
                            binding.setCheckedAt(R.id.event_edit_switch_alarm, !isOpen)
                            getEventBean().screenLockStatus = if (!isOpen) 1 else 0
                        } else {
                            binding.setCheckedAt(R.id.event_edit_switch_alarm, isOpen)
                            getEventBean().screenLockStatus = if (isOpen) 1 else 0
                        }
                    }
                }
            }

            binding.setOnCheckedChangeListenerAt(R.id.event_edit_switch_alarm) { compoundButton, isChecked ->
                if (compoundButton.isPressed) {
                    DataReportUtils.report("event_fcreate_alarm_click")
                    getActivity().requestPermission("alarm") {
                        checkAlarmPermission(getActivity()) { granted ->
                            if (granted) {
                                if (isChecked) {
                                    addDefaultReminder(getEventBean())
                                }
                                binding.setCheckedAt(R.id.event_edit_switch_alarm, isChecked)
                                getEventBean().screenLockStatus = if (isChecked) 1 else 0
                            } else {
                                // Denied: undo the user's toggle so the switch matches the stored
                                // status.
                                binding.setCheckedAt(R.id.event_edit_switch_alarm, !isChecked)
                                getEventBean().screenLockStatus = if (!isChecked) 1 else 0
                            }

                        }
                    }

                }
            }
        }
    }

    fun addDefaultReminder(bean: EventBean) {
        // An existing reminder list is left untouched. Only an event with no reminders gets the
        // single default.
        if (!bean.hasReminder) {
            val reminders = EventReminders(ArrayList())
            reminders.addData(
                if (bean.allDay) {
                    if (bean.isOutlook) {
                        ReminderTimeUtils.timeOffset(7)
                    } else {
                        -ReminderTimeUtils.dayTimeOffset(
                            SharedPrefUtils.getDefaultAllDayEventTime()[0],
                            SharedPrefUtils.getDefaultAllDayEventTime()[1]
                        )
                    }
                } else {
                    // For a timed event, an offset of 0 means the reminder fires at the start
                    // time.
                    0
                }
            )

            // The list is refreshed directly here, not through refreshReminderList. That call
            // would rebind the alarm switch and its listeners while they are in use.
            bean.reminders = reminders
            val reminderList = ArrayList<Long>()
            bean.reminders?.also {
                reminderList.addAll(it.reminderTimes)
            }
            reminderList.sort()
            adapter.setItems(reminderList)
            adapter.notifyDataSetChanged()
        }
    }

    fun showReminderDialog() {
        if (getEditHelper().isQuickCreate()) {
            if (getActivity() is EventEditActivity) {
                getActivity().reportEvent(
                    "fo_event_qcreate_reminder_show_${(getActivity() as EventEditActivity).getReportSource()}"
                )
            }
            val isOutlook = getCalendarGroup() is OutlookCalendar
            if (isOutlook) {
                // This must run before the dialog reads the event's reminders, so the dialog
                // starts from the Outlook-adjusted list.
                getEventBean().enhance.prepareForOutlook()
            }
            // Stays true until a confirm, so a cancel callback that arrives after the user
            // confirmed is not reported as a cancel click.
            var cancelNonDismiss = true
            RemindersDialogQuick(isOutlook).show(
                getActivity(),
                getEventBean().startTime.time,
                getEventBean().reminders ?: EventReminders(ArrayList()),
                getEventBean().allDay,
                getEventBean().screenLockStatus,
                object : RemindersDialogQuick.QuickReminderListener {
                    override fun onDismiss() {
                        if (cancelNonDismiss && getActivity() is EventEditActivity) {
                            getActivity().reportEvent(
                                "fo_event_qcreate_reminder_can_click_${(getActivity() as EventEditActivity).getReportSource()}"
                            )
                        }
                        getEditHelper().onDialogDismissed()
                    }

                    override fun onAlarmClick() {
                        if (getActivity() is EventEditActivity) {
                            getActivity().reportEvent(
                                "fo_event_qcreate_reminder_alarm_click_${(getActivity() as EventEditActivity).getReportSource()}"
                            )
                        }
                    }

                    override fun onConfirm(eventReminders: EventReminders, alarmStatus: Int) {
                        // Cleared before anything else, so any later onCancel for this dialog
                        // skips the cancel report.
                        cancelNonDismiss = false
                        if (getActivity() is EventEditActivity) {
                            DataReportUtils.reportEventDetail(
                                "fo_event_qcreate_reminder_con_click_${(getActivity() as EventEditActivity).getReportSource()}",
                                "detail",
                                eventReminders.reminderTimes.size.toString()
                            )
                        }
                        getEventBean().enhance.setReminders(
                            eventReminders,
                            getCalendarGroup() is OutlookCalendar
                        )
                        // The alarm status from the dialog replaces the stored one.
                        // refreshReminderList then shows it on the switch.
                        getEventBean().screenLockStatus = alarmStatus
                        refreshReminderList()
                    }
                }
            )
        } else {
            val dialog = ReminderDialog(
                getEventBean().allDay,
                getCalendarGroup() is OutlookCalendar
            )
            dialog.showReminderDialog(getActivity(), getEventBean().startTime.time, getEventBean().reminders ?: EventReminders(ArrayList()),
                object : ReminderDialog.ReminderCallback {
                    override fun onReminderPicked(reminderTime: Long) {
                        // Each pick in the full dialog adds one reminder. It never replaces the
                        // list, unlike the quick dialog's confirm.
                        getEventBean().enhance.addReminder(reminderTime, getCalendarGroup() is OutlookCalendar)
                        refreshReminderList()
                    }
                })
        }
    }
}
