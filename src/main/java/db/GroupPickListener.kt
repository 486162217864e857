package db

import com.ralrazo.aurora.database.event.model.GroupInterface

/**
 * Told which calendar group the user picked in the group chooser, or that the chooser was
 * closed without a pick.
 */
interface GroupPickListener {
    fun onPicked(group: GroupInterface)

    fun onCancel()
}
