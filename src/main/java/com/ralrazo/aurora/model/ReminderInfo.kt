package com.ralrazo.aurora.model

/**
 * One upcoming reminder of an event (type 1) or a task (type 2). reminderTime is when the alarm
 * goes off, reminderTimeActual when the reminder is due (the alarm may be set ahead of it so the
 * reminder can be checked again), taskTime the start of the event or task it belongs to.
 * dayOffset is the gap in whole days of a countdown reminder, null otherwise.
 */
data class ReminderInfo(
    val type: Int,
    val eventSyncId: String?,
    val taskSyncId: String? = null,
    val taskContext: String? = null,
    val groupId: String? = null,
    val reminderTime: Long = 0L,
    val reminderTimeActual: Long = 0L,
    val taskTime: Long = 0L,
    val taskRingtoneType: Int = 0,
    val screenLockStatus: Int = 0,
    val location: String? = null,
    val contactLabel: String? = null,
    val birthday: Boolean = false,
    val holiday: Boolean = false,
    val countDown: Boolean = false,
    val allDay: Boolean = false,
    val dayOffset: Int? = null
) {
    /** The sync id of the event or task this reminder belongs to. */
    val uniqueId: String
        get() = (if (type == 2) taskSyncId else eventSyncId) ?: ""
}
