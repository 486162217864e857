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
    override suspend fun fetchResult(): Any? {
        return null
    }

    override fun execute() {
        Analytics.logConfigQuery()

        var mProgress = 0f
        // Timer tick length. For example, a timeoutMillis of 10000 and a retryCount of 4 give 2500
        // ms per tick.
        val duration = jobParams.timeoutMillis.div(jobParams.retryCount)
        runBlocking {
            val timerJob = async(syncContext!!.coroutineDispatcher) {
                try {
                    // Counts down from retryCount to 0, so the timer ticks retryCount + 1 times,
                    // each adding 1 to the progress value.
                    for(i in jobParams.retryCount downTo 0) {
                        delay(duration)
                        updateProgress(++mProgress)
                    }
                }catch (e:Exception) {

                }
            }
            val errorJob = async {
                var cErr:Throwable? = null
                // batchSize is the attempt limit for the first round. retryTimes is not reset
                // here, so a value already at the limit skips querying entirely and leaves cErr
                // null.
                if(retryTimes < jobParams.batchSize) {
                    val retry1 = kotlin.runCatching {
                        retryTimes
                        syncContext!!.let{
                            val obj = it.getDriveService().queryFiles(fileName)
                            if(obj.isNotEmpty()) {
                                it.setSessionToken(obj[0])
                                if(obj.size > 1){
                                    // More than one matching config file was found. The first
                                    // becomes the session token, and the full list is stashed
                                    // under the CONFIG slot.
                                    it.stashMap[StateType.CONFIG.ordinal] = obj
                                    DataReportUtils.reportEvent("sync_config_mulit")
                                }
                            }
                        }
                    }
                    if(retry1.isFailure) {
                        cErr = retry1.exceptionOrNull()
                        // Each failed attempt bumps retryTimes first. The loop exits with the last
                        // error once retryTimes reaches batchSize, or clears cErr on the first
                        // success.
                        while (true) {
                            retryTimes = retryTimes + 1
                            if (retryTimes >= jobParams.batchSize) {
                                break
                            }
                            val retry = kotlin.runCatching {
                                retryTimes
                                syncContext!!.let {
                                    val obj = it.getDriveService().queryFiles(fileName)
                                    if (obj.isNotEmpty()) {
                                        it.setSessionToken(obj[0])
                                        if (obj.size > 1) {
                                            it.stashMap[StateType.CONFIG.ordinal] = obj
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
                    val error = syncContext!!.errorParser.parse(jobName, cErr)
                    // A second round is allowed only when the parser marks the error as retryable.
                    // It uses priority as its attempt limit, counted by errorRetryTimes.
                    if (error.canRetry && jobParams.priority > 0 && errorRetryTimes < jobParams.priority) {
                        var pErr:Throwable? = null
                        val success = runCatching {
                            syncContext!!.let {
                                val obj = it.getDriveService().queryFiles(fileName)
                                if(obj.isNotEmpty()) {
                                    it.setSessionToken(obj[0])
                                    if(obj.size > 1){
                                        it.stashMap[StateType.CONFIG.ordinal] = obj
                                        DataReportUtils.reportEvent("sync_config_mulit")
                                    }
                                }
                            }
                        }
                        if(success.isFailure) {
                            pErr = success.exceptionOrNull()
                            while (true) {
                                errorRetryTimes = errorRetryTimes + 1
                                if (errorRetryTimes >= jobParams.priority) {
                                    break
                                }
                                val retry = kotlin.runCatching {
                                    syncContext!!.let {
                                        val obj =
                                            it.getDriveService().queryFiles(fileName)
                                        if (obj.isNotEmpty()) {
                                            it.setSessionToken(obj[0])
                                            if (obj.size > 1) {
                                                it.stashMap[StateType.CONFIG.ordinal] = obj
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
        completeProgress(mProgress)
    }

    override fun onSyncError(syncErrorInfo: SyncErrorInfo): SyncResult {
        Analytics.logSyncError(syncErrorInfo.toString())
        return super.onSyncError(syncErrorInfo)
    }
}
