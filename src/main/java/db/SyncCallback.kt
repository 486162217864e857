package db

import app.calendar.model.BaseResult

/**
 * Told when a sync, sign-in or upload job starts and when it ends. The name identifies the job
 * (for example "caldav_full" or an upload key), so one callback can follow several jobs.
 */
interface SyncCallback {
    fun onSyncStart(name: String = "") {}

    fun onSyncResult(syncResult: BaseResult, name: String = "") {}
}
