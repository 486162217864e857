package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.firebase.Analytics
import kotlinx.coroutines.runBlocking

/**
 * Reads the config file found by the query job (the share data's session token) into a
 * SyncConfig, which becomes the share data's attachment for the later jobs. With no config file
 * on the Drive the sync starts from an empty SyncConfig.
 */
class Job2ReadConfigFile(
    jobName: JobName,
    jobParams: SyncConfig2
) : SyncJobBase(jobName, jobParams) {
    /**
     * This job does its work in execute and yields no result value.
     */
    override suspend fun getSyncResult(): SyncResult<*>? {
        return null
    }

    override fun execute() {
        val shareData = errorHandler!!
        // Each tick waits timeout divided by retry count, as in the other jobs.
        val tick = jobParams.timeoutMillis / jobParams.retryCount
        runBlocking {
            runWithProgressInJob(tick, 0f, {
                val configFile = shareData.sessionToken
                if (configFile == null) {
                    Analytics.reportFetchDriveEmpty()
                    shareData.attachment = SyncConfig()
                } else {
                    val json = shareData.driveService.openFileStream(configFile).bufferedReader().use { it.readText() }
                    // A blank file reads as an empty config.
                    val config = SyncPrefItemHelper.createGson().fromJson(json, SyncConfig::class.java) ?: SyncConfig()
                    // The file id is kept so the last job updates this file instead of adding one.
                    config.cFid = shareData.driveService.fileIdOf(configFile)
                    shareData.attachment = config
                    Analytics.reportFetchDriveOk()
                }
            })
        }
        notifyJobDone()
    }
}
