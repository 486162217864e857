package com.ralrazo.aurora.drivesync.job

import com.lorberio.libsync.ErrorCode
import com.lorberio.libsync.ErrorPolicy
import com.lorberio.libsync.GoogleDriveClient
import com.lorberio.libsync.ProgressCallback
import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncJobFlow
import com.lorberio.libsync.SyncJobShareData
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.error.DriveErrorMapper
import com.ralrazo.aurora.utils.ThreadPoolManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.asCoroutineDispatcher
import app.drivesync.ProgressListener
import syncsource.LocalDataSource

/**
 * Builds and runs the fixed seven-job sync flow on a pool thread, and reports start, progress and
 * finish to the listener on the main handler.
 */
class DriveSyncManager(private val fullSync: Boolean) {
    private var errorPolicy: ErrorPolicy? = null

    companion object {
        /**
         * Position in the flattened list of error codes that ErrorPolicyImpl reads to decide which
         * job throws.
         */
        var cursor: Int
            get() {
                return errorCursor
            }
            set(newValue) {
                errorCursor = newValue
            }

        private var errorCursor: Int = -1
        private var syncing: Boolean = false

        fun getIsRunning() = syncing

        /**
         * Flipping the flag resets the cursor to -1, so the next start with the flag set
         * increments it to 0, the first code.
         */
        fun toggleSyncing(): Boolean {
            syncing = !syncing
            errorCursor = -1
            return syncing
        }

        /**
         * Runs on a pool thread and blocks there until every job has returned; the listener is
         * only called through mainHandler.
         */
        private fun runSyncFlow(shareData: SyncJobShareData, manager: DriveSyncManager, listener: ProgressListener) {
            shareData.mainHandler.post {
                notifyStart(listener)
            }
            val startTime = System.currentTimeMillis()
            // Running sum of retryCount over the completed jobs, shared with the callback to give
            // later jobs a progress offset.
            val jobCount = Ref.IntRef()
            val jobCallback = JobProgressCallback(jobCount, shareData, listener)
            // The order matters: the config file is found and read first, then data, events, tasks
            // and memos are synced, and the config is written last.
            val jobList = arrayListOf(
                // 1.查询config文件
                Job1QueryConfigFile(
                    JobName.QUERY_CONFIG, "sync_config.json", SyncConfig2(
                        retryCount = 12,
                        timeoutMillis = 10_000, // 10秒
                        batchSize = 2
                    )
                ),
                // 2.读取config文件
                Job2ReadConfigFile(
                    JobName.READ_CONFIG, SyncConfig2(
                        retryCount = 8,
                        timeoutMillis = 15_000, // 15秒
                        batchSize = 2
                    )
                ),
                // 3.同步全量数据
                Job3DataSync(
                    JobName.DATA_SYNC, SyncConfig2(
                        retryCount = 5,
                        timeoutMillis = 6_000,
                        batchSize = 1
                    )
                ),
                // 4.同步事件信息
                EventSyncJob(
                    JobName.EVENT_SYNC, SyncConfig2(
                        retryCount = 25,
                        timeoutMillis = 6_000,
                        batchSize = 1
                    )
                ),
                // 5.同步任务信息
                TaskSyncJob(
                    JobName.TASK_SYNC, SyncConfig2(
                        retryCount = 15,
                        timeoutMillis = 6_000,
                        batchSize = 1
                    )
                ),
                // 6.同步便签信息
                MemoSyncJob(
                    JobName.MEMO_SYNC, SyncConfig2(
                        retryCount = 15,
                        timeoutMillis = 6_000,
                        batchSize = 1
                    )
                ),
                // 7.更新config文件
                Job7UpdateConfig(
                    JobName.UPDATE_CONFIG, "sync_config.json", SyncConfig2(
                        retryCount = 19,
                        timeoutMillis = 60_000,
                        batchSize = 3,
                        priority = 2
                    )
                )
            )

            val fullSync = manager.fullSync
            val result =
                SyncJobFlow(jobList, shareData, jobCallback, manager.errorPolicy).startJobs()
            val endTime = System.currentTimeMillis()
            shareData.mainHandler.post {
                notifyFinish(listener, result, endTime, startTime)
            }
        }

        private fun notifyStart(listener: ProgressListener) {
            listener.onStart()
        }

        private fun notifyFinish(listener: ProgressListener, result: SyncResult<*>?, endTime: Long, startTime: Long) {
            listener.onFinish(result, endTime - startTime)
        }
    }

    /**
     * 开始同步流程
     */
    fun start(driveService: GoogleDriveClient, progressListener: ProgressListener) {
        // When the flag is set, each start moves the cursor one code forward and installs a policy
        // that makes one job throw that sample error.
        if (syncing) {
            errorCursor++
            val queryConfigErrors = arrayOf(
                ErrorCode.DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED,
                ErrorCode.DRIVE_GOOGLE_PERMISSION,
                ErrorCode.NETWORK_CONNECT_EXCEPTION,
                ErrorCode.NETWORK_UNREACHABLE,
                ErrorCode.UNKNOWN
            )
            val dataJobErrors = arrayOf(
                ErrorCode.DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED,
                ErrorCode.DRIVE_GOOGLE_PERMISSION,
                ErrorCode.NETWORK_CONNECT_EXCEPTION,
                ErrorCode.NETWORK_UNREACHABLE,
                ErrorCode.UNKNOWN,
                ErrorCode.MISSION_FAIL,
                ErrorCode.PHONE_STORAGE_FULL
                )
            val updateConfigErrors = arrayOf(
                ErrorCode.DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED,
                ErrorCode.DRIVE_GOOGLE_PERMISSION,
                ErrorCode.NETWORK_CONNECT_EXCEPTION,
                ErrorCode.NETWORK_UNREACHABLE,
                ErrorCode.UNKNOWN
            )
            // Group 0 feeds QUERY_CONFIG, group 1 feeds the data, event, task and memo jobs, and
            // group 2 feeds UPDATE_CONFIG.
            val errorGroup = arrayListOf(queryConfigErrors, dataJobErrors, updateConfigErrors)
            var unit = 0
            errorGroup.forEach {
                unit += it.size
            }
            // With sizes 5+7+5 the unit is 17, so after index 16 the cursor wraps back to 0.
            val cycleCursor = errorCursor % unit
            errorCursor = cycleCursor
            errorPolicy = ErrorPolicyImpl(errorGroup)
        }
        val data = SyncJobShareData(
            driveService,
            ThreadPoolManager.syncExecutor.asCoroutineDispatcher(),
            LocalDataSource(),
            DriveErrorMapper(),
            fullSync
        )
        ThreadPoolManager.driveSyncPool.execute {
            runSyncFlow(data, this, progressListener)
        }
    }

    /**
     * Maps the global cursor to a job. Cursor 0–4 makes QUERY_CONFIG throw, 5–11 makes the four
     * sync jobs throw, and 12–16 makes UPDATE_CONFIG throw. For example, cursor 13 throws
     * codeGroups[2][1].
     */
    class ErrorPolicyImpl(private val codeGroups: ArrayList<Array<ErrorCode>>) : ErrorPolicy {

        val errorHandler = DriveErrorMapper()

        override fun createCallback(feature: Any): () -> Unit {
            return when (feature as JobName) {
                JobName.QUERY_CONFIG -> {
                    {
                        val cursor = cursor
                        // A cursor of -1 also passes this test and would index -1, so these
                        // actions assume start has already moved the cursor to 0 or above.
                        if (cursor < codeGroups[0].size) {
                            throw errorHandler.createSampleThrowable(codeGroups[0][cursor])
                        }
                    }
                }

                // No error is ever injected into reading the config.
                JobName.READ_CONFIG -> {
                    {}
                }

                JobName.DATA_SYNC -> {
                    {
                        val cursor = cursor
                        // Below group 0's size the index is negative, so this branch only ever
                        // acts on the group 1 range.
                        if (cursor < codeGroups[0].size + codeGroups[1].size) {
                            throw errorHandler.createSampleThrowable(codeGroups[1][cursor - codeGroups[0].size])
                        }
                    }
                }

                JobName.EVENT_SYNC -> {
                    {
                        val cursor = cursor
                        if (cursor < codeGroups[0].size + codeGroups[1].size) {
                            throw errorHandler.createSampleThrowable(codeGroups[1][cursor - codeGroups[0].size])
                        }
                    }
                }

                JobName.TASK_SYNC -> {
                    {
                        val cursor = cursor
                        if (cursor < codeGroups[0].size + codeGroups[1].size) {
                            throw errorHandler.createSampleThrowable(codeGroups[1][cursor - codeGroups[0].size])
                        }
                    }
                }

                JobName.MEMO_SYNC -> {
                    {
                        val cursor = cursor
                        if (cursor < codeGroups[0].size + codeGroups[1].size) {
                            throw errorHandler.createSampleThrowable(codeGroups[1][cursor - codeGroups[0].size])
                        }
                    }
                }

                JobName.UPDATE_CONFIG -> {
                    {
                        val cursor = cursor
                        // This covers every cursor below the unit, so it would also match cursors
                        // that belong to earlier groups; the index is only valid in the group 2
                        // range.
                        if (cursor < codeGroups[0].size + codeGroups[1].size + codeGroups[2].size) {
                            throw errorHandler.createSampleThrowable(codeGroups[2][cursor - codeGroups[0].size - codeGroups[1].size])
                        }
                    }
                }
            }
        }
    }

    class JobProgressCallback(
        private val totalProgress: Ref.IntRef,
        private val shareData: SyncJobShareData,
        private val listener: ProgressListener,
    ) : ProgressCallback {
        private var lastProgress = -1f
        override fun onRangeChanged(token: Any, index: Int, total: Int) {
            val job = token as SyncJobBase
            // Adding retryCount, not 1, makes each job take up a share of the overall progress
            // equal to its retryCount.
            totalProgress.element += job.jobParams.retryCount
            shareData.mainHandler.post {
                listener.onJobCount(job.getJobTag(), index, total)
            }
        }

        override fun onScrollChanged(token: Any, progress: Float, index: Int, total: Int) {
            val job = token as SyncJobBase
            // Progress is the raw job progress plus the offset from finished jobs, so the values
            // rise across the whole flow.
            val jobProgress = progress + totalProgress.element
            // Repeated identical values are dropped so the main thread gets no duplicate posts.
            if (lastProgress == jobProgress) {
                return
            }
            lastProgress = jobProgress
            shareData.mainHandler.post {
                listener.onProgress(job.getJobTag(), jobProgress, index, total)
            }
        }
    }
}
