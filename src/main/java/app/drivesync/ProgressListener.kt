package app.drivesync

import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.job.JobName

/**
 * Told by DriveSyncManager, on the main thread, how the jobs of a sync flow advance.
 */
interface ProgressListener {
    fun onStart()

    fun onProgress(jobName: JobName, progress: Float, total: Int, acceleratedProcess: Int)

    fun onJobCount(jobName: JobName, process: Int, itemCount: Int)

    fun onFinish(baseResult: SyncResult<*>?, durationMs: Long)
}
