package com.ralrazo.aurora.helper.eventedit

import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventAttendees
import com.google.gson.Gson

/**
 * Copies an event through a Gson JSON round trip, so the target gets values read back from JSON
 * rather than the source's own instances.
 */
object EventBeanCopier {
    private val gson = Gson()

    fun toJson(event: EventBean): String = gson.toJson(event)

    /**
     * Only the listed fields are copied onto target. Fields not in the list keep target's current
     * values.
     */
    fun copyFromJson(json: String, target: EventBean) {
        val copy = gson.fromJson(json, EventBean::class.java)
        target.apply {
            groupSyncId = copy.groupSyncId
            createTime = copy.createTime
            id = copy.id
            updateTime = copy.updateTime
            title = copy.title
            description = copy.description
            location = copy.location
            start = copy.start
            end = copy.end
            repeat = copy.repeat
            reminders = copy.reminders
            countDownReminders = copy.countDownReminders
            doneInfo = copy.doneInfo
            status = copy.status
            availability = copy.availability
            allDay = copy.allDay
            accessLevel = copy.accessLevel
            delete = copy.delete
            fromImportFile = copy.fromImportFile
            originalId = copy.originalId
            originalAllDay = copy.originalAllDay
            originalInstanceTime = copy.originalInstanceTime
            iCalUID = copy.iCalUID
            ringtoneType = copy.ringtoneType
            screenLockStatus = copy.screenLockStatus
            snoozeTime = copy.snoozeTime
            attachments = copy.attachments
            // The attendee email list is copied into a new ArrayList. A null attendees value or
            // email list gives an empty EventAttendees instead of null.
            attendees = copy.attendees?.emails?.let { EventAttendees(emails = ArrayList(it)) } ?: EventAttendees()
            countDown = copy.countDown
            eventColorHex = copy.eventColorHex
            eventColorFromApp = copy.eventColorFromApp
        }
    }
}
