package app.drivesync

import com.lorberio.libsync.SyncResult

/**
 * Outcome of one Drive sync run: the failing job's result (null when every job went through),
 * the number of items the event, task and memo jobs synced and the missions they ran.
 */
class SyncResponse(val syncResult: SyncResult<*>?, val itemCount: Int, val stepCount: Int) {

    val failedResult: SyncResult<*>?
        get() = syncResult
}
