package com.ralrazo.aurora.helper

import android.content.Context
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object EventOptHelper {

    fun newEventBean(originBean: EventBean): EventBean {
        val newBean = EventBean(
            originBean.groupSyncId,
            System.currentTimeMillis(),
            originBean.randomInt,
            originBean.startTime,
            originBean.endTime
        )
        val createTime = newBean.createTime
        if (originBean.id != null) {
            // Copy the media attached to the original event over to the new one (its folder named
            // now: updateData below gives the bean the original's identity)
            val newDir = MediaHelper.eventDir(newBean.syncId)
            CoroutineScope(Dispatchers.IO).launch {
                IoUtils.copy(MediaHelper.eventDir(originBean.syncId), newDir)
            }
        }
        // The remaining fields come from the original event; updateData takes its id and create
        // time too, and the copy keeps its own.
        newBean.updateData(originBean)
        newBean.id = null
        newBean.createTime = createTime
        return newBean
    }


    // 添加事件
    fun addEvent(context: Context, eventBean: EventBean, group: GroupInterface) {
        if (group is EventGroup) {
            val time = System.currentTimeMillis()
            // The link to a device-local event is cleared, so the event is stored only in the app
            // group.
            eventBean.eventLocal = null
            eventBean.updateTime = time
            eventBean.groupSyncId = group.groupSyncId
            EventManagerApp.addEvent(eventBean, true)
        } else if (group is EventGroupLocal) {
            EventManagerLocal.addEvent(context, eventBean, group, true)
        } else if (group is OutlookCalendar) {
            // A repeating event is created as an Outlook series master, and any other event as a
            // single instance.
            val eventType = if (eventBean.repeatValid) {
                "SERIES_MASTER"
            } else {
                "SINGLE_INSTANCE"
            }
            val event = EventSyncConverter.createOutlookEvent(eventType, eventBean, group)
            event.accountId = group.accountId
            event.calendarGroupId = group.calendarGroupId
            event.calendarId = group.calendarId
            DataReportUtils.report("microevent_create")
            event.uploadStatus = 1
            OutlookManager.addEvent(event, true)
        } else if (group is ICloudCalendar) {
            val iCloudEvent = EventSyncConverter.createICloudEvent(eventBean, group)
            iCloudEvent.sortOrder = 1
            ICloudManager.addEvent(iCloudEvent, true)
        } else if (group is CaldavCalendar) {
            val iCloudEvent = EventSyncConverter.createCaldavEvent(eventBean, group)
            iCloudEvent.syncStatus = 1
            CaldavManager.addEvent(iCloudEvent, true)
        } else if (group is YahooCalendar) {
            val iCloudEvent = EventSyncConverter.createYahooEvent(eventBean, group)
            iCloudEvent.sequence = 1
            YahooManager.addEvent(iCloudEvent, true)
        } else if (group is GoogleCalendar) {
            val googleEvent = EventSyncConverter.createGoogleEvent(eventBean, group)
            googleEvent.uploadStatus = 1
            GoogleManager.addEvent(googleEvent, true)
        }
        // Adding to a hidden group makes that group visible, so the new event shows up at once.
        if (!group.isGroupVisible) {
            EventReminderHelper.setGroupsVisible(context, arrayListOf(group), true)
        }
        SharedPrefUtils.setEventCreateCount(SharedPrefUtils.getEventCreateCount() + 1)
    }

    // 编辑事件
    fun updateEvent(context: Context, eventBean: EventBean, group: GroupInterface) {
        if (group is EventGroup) {
            eventBean.updateTime = System.currentTimeMillis()
            eventBean.groupSyncId = group.groupSyncId
            EventManagerApp.updateEvent(eventBean)
        } else if (group is EventGroupLocal) {
            EventManagerLocal.updateEvent(context, eventBean, group)
        } else if (group is OutlookCalendar) {
            // An event already linked to Outlook keeps its stored type. Only an unlinked one gets
            // its type from whether it repeats.
            val eventType = eventBean.eventOutlook?.eventType ?: if (eventBean.repeatValid) {
                "SERIES_MASTER"
            } else {
                "SINGLE_INSTANCE"
            }
            val event = EventSyncConverter.createOutlookEvent(eventType, eventBean, group)
            // Carry over both ids from the existing Outlook record so the converted event replaces
            // that record rather than adding a second one.
            eventBean.eventOutlook?.let {
                event.id = it.id
                event.eventId = it.eventId
            }
            event.accountId = group.accountId
            event.calendarGroupId = group.calendarGroupId
            event.calendarId = group.calendarId
            DataReportUtils.report("microevent_edit")
            // Edits mark the event with upload status 2, while new Outlook events get 1.
            event.uploadStatus = 2

            OutlookManager.updateEvent(event)
        }
    }

}
