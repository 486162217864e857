package db

import com.ralrazo.aurora.database.event.model.GroupInterface

/**
 * Told the calendar or list that the group edit dialog saved.
 */
interface EventGroupCallback {
    fun onGroupSaved(group: GroupInterface)
}
