package db

import com.ralrazo.aurora.database.event.model.EventRepeat

/**
 * Told the repeat rule picked for a task.
 */
interface RepeatCallback {
    fun onRepeatSelected(repeat: EventRepeat?)
}
