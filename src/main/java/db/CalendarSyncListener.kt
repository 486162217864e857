package db

/**
 * Follows the sync of the phone's calendars started from the calendar group dialogs: the calendar
 * permission was granted, the sync finished, and the result dialog was closed.
 */
interface CalendarSyncListener {
    fun onPermissionGranted()

    fun onSyncDone(success: Boolean)

    fun onDismissed()
}
