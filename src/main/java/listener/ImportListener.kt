package listener

/**
 * Follows the import of the phone's calendars: the permission was asked for, the import finished
 * with or without success, and the result dialog was closed.
 */
interface ImportListener {
    fun onGrantRequested()

    fun onImportResult(success: Boolean)

    fun onImportDone()
}
