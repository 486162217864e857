package db

import com.ralrazo.aurora.database.event.model.EventReminders

/**
 * Told the reminders picked for a task, with its lock-screen reminder setting (1 on, 0 off).
 */
interface ReminderCallback {
    fun onReminderSelected(reminders: EventReminders, screenLockStatus: Int)
}
