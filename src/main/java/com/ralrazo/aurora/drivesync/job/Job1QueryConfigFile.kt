package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncErrorInfo
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.firebase.Analytics
import com.ralrazo.aurora.firebase.DataReportUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class Job1QueryConfigFile(
    jobName: JobName,
    private val fileName:String,
    jobParams: SyncConfig2
) : SyncJobBase(jobName, jobParams) {
    /**
     * This job does its work in execute and yields no result value.
     */
    override suspend fun getSyncResult(): SyncResult<*>? {
        return null
    }

    override fun execute() {
        Analytics.reportFetchDriveStart()

        var mProgress = 0f
        // Timer tick length. For example, a timeoutMillis of 10000 and a retryCount of 4 give 2500
        // ms per tick.
        val duration = jobParams.timeoutMillis.div(jobParams.retryCount)
        runBlocking {
            val timerJob = async(errorHandler!!.coroutineDispatcher) {
                try {
                    // Counts down from retryCount to 0, so the timer ticks retryCount + 1 times,
                    // each adding 1 to the progress value.
                    for(i in jobParams.retryCount downTo 0) {
                        delay(duration)
                        reportProgress(++mProgress)
                    }
                }catch (e:Exception) {

                }
            }
            val errorJob = async {
                var cErr:Throwable? = null
                // batchSize is the attempt limit for the first round. taskIncrement is not reset
                // here, so a value already at the limit skips querying entirely and leaves cErr
                // null.
                if(taskIncrement < jobParams.batchSize) {
                    val retry1 = kotlin.runCatching {
                        taskIncrement
                        errorHandler!!.let{
                            val configFiles = it.driveService.queryByName(fileName)
                            if(configFiles.isNotEmpty()) {
                                it.sessionToken = configFiles[0]
                                if(configFiles.size > 1){
                                    // More than one matching config file was found. The first
                                    // becomes the session token, and the full list is stashed
                                    // under the CONFIG slot.
                                    it.stashMap[StateType.CONFIG.ordinal] = configFiles
                                    DataReportUtils.reportEvent("sync_config_mulit")
                                }
                            }
                        }
                    }
                    if(retry1.isFailure) {
                        cErr = retry1.exceptionOrNull()
                        // Each failed attempt bumps taskIncrement first. The loop exits with the last
                        // error once taskIncrement reaches batchSize, or clears cErr on the first
                        // success.
                        while (true) {
                            taskIncrement = taskIncrement + 1
                            if (taskIncrement >= jobParams.batchSize) {
                                break
                            }
                            val retry = kotlin.runCatching {
                                taskIncrement
                                errorHandler!!.let {
                                    val configFiles = it.driveService.queryByName(fileName)
                                    if (configFiles.isNotEmpty()) {
                                        it.sessionToken = configFiles[0]
                                        if (configFiles.size > 1) {
                                            it.stashMap[StateType.CONFIG.ordinal] = configFiles
                                            DataReportUtils.reportEvent("sync_config_mulit")
                                        }
                                    }
                                }
                            }
                            if (retry.isSuccess) {
                                cErr = null
                                break
                            } else {
                                cErr = retry.exceptionOrNull()
                            }
                        }
                    }
                }
                if(cErr != null) {
                    val error = errorHandler!!.syncErrorParser.handleThrowable(tag, cErr, null)
                    // A second round is allowed only when the parser marks the error as retryable.
                    // It uses priority as its attempt limit, counted by taskRetryIndex.
                    if (error.retryable && jobParams.priority > 0 && taskRetryIndex < jobParams.priority) {
                        var pErr:Throwable? = null
                        val success = runCatching {
                            errorHandler!!.let {
                                val configFiles = it.driveService.queryByName(fileName)
                                if(configFiles.isNotEmpty()) {
                                    it.sessionToken = configFiles[0]
                                    if(configFiles.size > 1){
                                        it.stashMap[StateType.CONFIG.ordinal] = configFiles
                                        DataReportUtils.reportEvent("sync_config_mulit")
                                    }
                                }
                            }
                        }
                        if(success.isFailure) {
                            pErr = success.exceptionOrNull()
                            while (true) {
                                taskRetryIndex = taskRetryIndex + 1
                                if (taskRetryIndex >= jobParams.priority) {
                                    break
                                }
                                val retry = kotlin.runCatching {
                                    errorHandler!!.let {
                                        val configFiles =
                                            it.driveService.queryByName(fileName)
                                        if (configFiles.isNotEmpty()) {
                                            it.sessionToken = configFiles[0]
                                            if (configFiles.size > 1) {
                                                it.stashMap[StateType.CONFIG.ordinal] = configFiles
                                                DataReportUtils.reportEvent("sync_config_mulit")
                                            }
                                        }
                                    }
                                }
                                if (retry.isSuccess) {
                                    pErr = null
                                    break
                                }
                                pErr = retry.exceptionOrNull()
                            }
                        }
                        // The outcome of the second round replaces the first error, so a success
                        // here clears it.
                        cErr = pErr
                    }
                }

                // Stops the timer as soon as the query attempts end, so progress stops advancing
                // once the outcome is known.
                timerJob.cancel()
                cErr
            }
            // Awaiting a cancelled async throws CancellationException. It is swallowed here so
            // that only the query error decides whether execute throws.
            try {
                timerJob.await()
            }catch (e:Exception) {

            }
            // The error is rethrown inside runBlocking, which propagates it out of execute, so
            // completeProgress is reached only when no error remains.
            val error = errorJob.await()
            if(error != null) {
                throw error
            }
        }

        // Reports the ticks counted so far as the final progress.
        notifyJobDone(mProgress)
    }

    override fun createError(syncErrorInfo: SyncErrorInfo): SyncResult<Any?> {
        Analytics.reportFetchDriveFail(syncErrorInfo.toString())
        return super.createError(syncErrorInfo)
    }
}
