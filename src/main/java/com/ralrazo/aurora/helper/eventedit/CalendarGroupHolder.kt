package com.ralrazo.aurora.helper.eventedit

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.GroupPickListener
import intent.ColorUtils

internal class CalendarGroupHolder(
    helper: EventEditHelper
) : BaseEventHolder(helper) {

    override fun bindClickListeners() {
        activity().viewHolder?.apply {
            // 事件移动不可以改变
            val bean = helper().originalEvent()
            // Events already in a Google, Outlook or iCloud calendar cannot move to another
            // calendar, so the picker is disabled for them.
            if (bean != null && (bean.isGoogle || bean.isOutlook || bean.isICloud)) {
                setFocusableAt(R.id.event_edit_calendar_arrow, false)
                setClickListenerAt(R.id.event_edit_group_area, null)
            } else {
                setVisibleAt(R.id.event_edit_calendar_arrow, true)
                setClickListenerAt(R.id.event_edit_group_area) { v ->
                    DataReportUtils.reportEvent("event_fcreate_calendar_click")
                    showGroupPicker()
                }
            }

            // Second group row used by quick create; tapping it also marks the group guide as seen
            // so it is not shown again.
            setClickListenerAt(R.id.event_edit_group_area2) { v ->
                // 关闭日历分组引导
                if (activity() is EventEditActivity) {
                    (activity() as EventEditActivity).closeGroupGuide(null)
                    SharedPrefUtils.putBoolean("calendarGroupGuide", true)

                    activity().reportEvent("fo_event_qcreate_reminder_click")
                }
                activity().logEvent("event_qcreate_calendar_click")
                activity().reportEvent("fo_event_qcreate_calendar_click")
                showGroupPicker()
                // 退出日历分组时, 关闭Popup
                helper().dismissPopup()
            }
        }
    }

    /** The form opens with the event's calendar in its row. */
    override fun updateView() {
        updateGroupViews()
    }

    override fun updateGroupViews() {
        activity().viewHolder?.apply {
            setTextAt(R.id.event_edit_group_value, group().groupName)
            setTextAt(R.id.event_edit_group_value2, group().groupName)
            val resName =
                EventReminderHelper.getGroupColorName(group())
            // Skin resource key for a filled oval in the group's color, shared by both color dots.
            val colorRes = "shape_oval_solid:$resName"
            setTextColorSkin(R.id.event_edit_group_value2, resName)
            setBackgroundSkinAt(R.id.event_edit_group_point, colorRes)
            setBackgroundSkinAt(R.id.event_edit_group_point2, colorRes)
            updateEventColor()
        }
    }

    /**
     * A color set on the event overrides the group color; with no event color the group color is
     * used as the tint.
     */
    fun updateEventColor() {
        editHelper().refreshTimeViews()
        activity().viewHolder?.apply {
            val inputColor = eventBean().colorInt
            if (inputColor == null) {
                setImageTintColorAt(
                    R.id.view_event_color,
                    EventReminderHelper.getGroupColor(group())
                )
            } else {
                // In a light skin with color mode 0 the event color is drawn at alpha 50 so it
                // looks softer; otherwise it stays fully opaque at 100.
                val alpha = if (SkinHelper.getCurrentSkinEntry(getContext()).light
                    && SharedPrefUtils.getEventColorMode() == 0
                ) {
                    50
                } else {
                    100
                }
                setImageTintColorAt(
                    R.id.view_event_color,
                    ColorUtils.withAlpha(inputColor, alpha)
                )
            }
        }
    }

    private fun showGroupPicker() {
        // 按原事件所属日历类型限制可选分组
        val calendarType = when {
            helper().originalEvent() == null -> {
                0
            }

            helper().originalGroup() is EventGroup ||
                    helper().originalGroup() is EventGroupLocal -> {
                3
            }

            helper().originalGroup() is GoogleCalendar -> {
                16
            }

            helper().originalGroup() is OutlookCalendar -> {
                4
            }

            helper().originalGroup() is ICloudCalendar -> {
                8
            }

            helper().originalGroup() is CaldavCalendar -> {
                32
            }
            else -> {
                throw RuntimeException("TODO 新增类型, 分组类型错误")
            }
        }
        CalendarGroupDialogs.showGroupPicker(
            activity(),
            calendarType,
            helper().currentGroup(),
            true,
            object : GroupPickListener {
                override fun onCancel() {
                    helper().onGroupPickerDismiss()
                }

                override fun onPicked(group: GroupInterface) {
                    onGroupSelected(group)
                }
            }
        )
    }

    /**
     * Updates the selection, and for new events only, adjusts repeat, all-day and reminders when
     * switching into or out of the birthday calendar.
     */
    fun onGroupSelected(eventGroup: GroupInterface) {
        val oldGroupBean = helper().selectedGroup()
        helper().updateSelectedGroup(eventGroup)
        // 新建事件切换分组, 重设提醒、重复
        if (helper().originalEvent() == null) {
            // Birthday calendar: forces a yearly-style repeat (type 4) unless a repeat is already
            // set, makes the event all-day, and applies birthday default reminders.
            if (eventGroup.groupUniqueId == "GoodCalendarBirthday") {
                if (!helper().editEvent().repeatValid) {
                    val enhance =
                        helper().editEvent().enhance
                    val repeat = EventRepeat()
                    repeat.repeatType = 4
                    enhance.copyRepeat(repeat)
                }
                if (!helper().editEvent().allDay) {
                    helper().editEvent().allDay = true

                    activity().viewHolder?.apply {
                        setCheckedAt(R.id.event_edit_time_allday, true)
                    }
                }
                helper().editEvent().enhance.addDefaultReminders(eventGroup is OutlookCalendar, true)
                helper().refreshEventViews(false)
            } else if (oldGroupBean.groupUniqueId == "GoodCalendarBirthday") {
                helper().editEvent().enhance.addDefaultReminders(eventGroup is OutlookCalendar, false)
                helper().refreshReminderViews()
                if (helper().editEvent().repeatValid) {
                    helper().editEvent().enhance.copyRepeat(EventRepeat())
                    helper().refreshRepeatViews()
                }
            }
        }
        // Always refreshes the group name and colors, including for existing events.
        updateGroupViews()
    }

}
