package app.drivesync

import com.ralrazo.aurora.drivesync.SyncStep

/**
 * Hears a Drive sync run registered with SyncManager: its start, the progress of each step and
 * its end.
 */
interface SyncListener {
    fun onSyncStart()

    fun onSyncProgress(syncStep: SyncStep, process: Int, itemCount: Int, fullCount: Int)

    fun onSyncFinish(syncResponse: SyncResponse)
}
