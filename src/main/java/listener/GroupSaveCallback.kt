package listener

import com.ralrazo.aurora.database.event.data.EventGroup

/**
 * Told when the calendar group dialog has saved a group (a new one or an edited one).
 */
fun interface GroupSaveCallback {
    fun onSaved(eventGroup: EventGroup)
}
