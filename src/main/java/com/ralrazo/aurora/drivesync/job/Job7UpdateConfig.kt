package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.FileSpec
import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.GoogleDriveClient
import com.lorberio.libsync.SyncErrorInfo
import com.lorberio.libsync.SyncJobShareData
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.error.JobException
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.drivesync.model.SyncConfig
import com.ralrazo.aurora.firebase.Analytics
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import caldav.FileUtils
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class Job7UpdateConfig(
    jobName: JobName,
    private val fileName: String,
    jobParams: SyncConfig2
) : SyncJobBase(jobName, jobParams) {
    override suspend fun getSyncResult(): SyncResult<*>? {
        return null
    }

    private suspend fun updateSyncTime(
        driveService: GoogleDriveClient,
        cacheKey: Any?
    ) {
        try {
            // Local time is stored first, so it stays when the key is null or the remote fetch
            // fails.
            SharedPrefUtils.setConfigSyncTime(System.currentTimeMillis())
            val config = cacheKey ?: return
            val syncTime = driveService.getModifiedTimeFromObject(config)
            // Only a positive remote time replaces the local one and marks the config synced.
            if (syncTime > 0) {
                SharedPrefUtils.setConfigSyncTime(syncTime)
                SharedPrefUtils.setConfigSynced(true)
            }
        } catch (e: Exception) {
        }
    }

    override fun execute() {
        val shareData = errorHandler ?: return
        Analytics.reportConfigJsonStart()
        var fakeProgress = 0f
        // Each tick waits timeout divided by retry count, e.g. 30000 ms over 3 gives 10000 ms.
        val progressInterval = jobParams.timeoutMillis / jobParams.retryCount
        runBlocking {
            val progressJob = async(errorHandler!!.coroutineDispatcher) {  // 进度条定时更新
                try {
                    // Runs at most retry count plus one ticks, each adding 1 to progress, and is
                    // cancelled once the steps finish.
                    repeat(jobParams.retryCount + 1) {
                        delay(progressInterval)
                        fakeProgress += 1f  // 增加虚假进度
                        reportProgress(fakeProgress)
                    }
                } catch (e: Exception) {
                }
            }
            val resultJob = async { runSyncSteps(shareData, progressJob) }
            try {
                // Cancelling the progress job makes this await throw, and that is swallowed so the
                // step result is still read.
                progressJob.await()
            } catch (e: Exception) {
            }
            // A failure is rethrown only after progress has stopped, so notifyJobDone runs only on
            // success.
            resultJob.await()?.let { throw it }
        }
        notifyJobDone(fakeProgress)
    }

    private suspend fun runSyncSteps(shareData: SyncJobShareData, progressJob: Job): Throwable? {
        var throwable: Throwable? = null
        // Each failed attempt advances the block index, and the first success clears the error and
        // stops.
        while (taskIncrement < jobParams.batchSize) {
            try {
                taskIncrement
                runUploadStep(shareData)
                throwable = null
                break
            } catch (t: Throwable) {
                throwable = t
            }
            taskIncrement++
        }
        if (throwable != null) {
            val handleResult = errorHandler!!.syncErrorParser.handleThrowable(tag, throwable, null)
            // 可重试且允许重传时，重传失败数据
            if (handleResult.retryable && jobParams.priority > 0) {
                // The priority value caps the second round, which runs only when the error parser
                // marks the failure retryable.
                while (taskRetryIndex < jobParams.priority) {
                    try {
                        runUploadStep(shareData)
                        throwable = null
                        break
                    } catch (t: Throwable) {
                        throwable = t
                    }
                    taskRetryIndex++
                }
            }
        }
        progressJob.cancel()
        // A null cache key means no upload succeeded, so files created this run are removed;
        // otherwise the superseded old files are removed.
        if (shareData.cacheKey == null) {
            // Copying into a HashSet drops duplicate ids before deleting.
            for (fileId in HashSet(shareData.fileMetasNewInFlow)) {
                try {
                    shareData.driveService.deleteFile(fileId!!)
                } catch (e: Exception) {
                    DataReportUtils.reportError(JobException("deleteFile new ", e))
                }
            }
        } else {
            Analytics.reportConfigJsonFinish()
            Analytics.reportSyncFinish(this)
            for (fileId in HashSet(shareData.fileMetasReplaceInFlow)) {
                try {
                    shareData.driveService.deleteFile(fileId!!)
                } catch (e: Exception) {
                    DataReportUtils.reportError(JobException("deleteFile flow ", e))
                }
            }
        }
        // 清理本地临时文件
        try {
            IoUtils.deleteFile(FileUtils.getDownloadDir())
            IoUtils.deleteFile(FileUtils.getUploadDir())
        } catch (e: Exception) {
            DataReportUtils.reportError(JobException("deleteFile local", e))
        }
        return throwable
    }

    private suspend fun runUploadStep(shareData: SyncJobShareData) {
        // Only the paused state uploads, and the other state just refreshes the sync time.
        if (shareData.isPaused) {
            val CFid = (shareData.attachment!! as SyncConfig).cFid
            val localConfig = SyncPrefItemHelper.createGson()
                .toJson(shareData.attachment, SyncConfig::class.java)
            val uploadDir = FileUtils.getUploadDir()
            val dataFile = File(uploadDir, fileName)
            IoUtils.writeStringToFile(localConfig, dataFile)
            delay(100)
            sendFile(shareData, CFid, uploadDir)
        } else {
            updateSyncTime(shareData.driveService, shareData.sessionToken)
            delay(200)
        }
    }

    private suspend fun sendFile(shareData: SyncJobShareData, cfid: String?, uploadDir: File) {
        val driveService = shareData.driveService
        val fileContent = FileSpec(File(uploadDir, fileName), "application/json")
        val cacheKey = if (cfid.isNullOrBlank()) {
            driveService.uploadFile(fileContent)
        } else {
            driveService.updateFile(cfid, fileContent)
        }
        // Set before updateSyncTime, which reads it back, and later checked to pick which remote
        // files to delete.
        shareData.cacheKey = cacheKey
        updateSyncTime(shareData.driveService, shareData.cacheKey)
        // Counted only after the send returned without throwing.
        SharedPrefUtils.setConfigUploadCount(SharedPrefUtils.getConfigUploadCount() + 1)
    }

    override fun createError(syncErrorInfo: SyncErrorInfo): SyncResult<Any?> {
        Analytics.reportConfigJsonFail(syncErrorInfo.toString())
        return super.createError((syncErrorInfo))
    }
}
