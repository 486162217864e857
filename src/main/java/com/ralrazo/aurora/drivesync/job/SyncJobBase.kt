package com.ralrazo.aurora.drivesync.job

import codeblock.CodeBlock
import com.lorberio.libsync.ErrorCode
import com.lorberio.libsync.SyncConfig2
import com.lorberio.libsync.SyncErrorInfo
import com.lorberio.libsync.SyncJob
import com.lorberio.libsync.SyncJobShareData
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.drivesync.base.MissionState
import kotlinx.coroutines.CoroutineDispatcher

/**
 * A step of the Drive sync flow, named by its [JobName]. The work runs in [execute]; the result,
 * read after every job has run, is a failure when [getSyncResult] gives one.
 */
abstract class SyncJobBase(private val jobName: JobName, jobParams: SyncConfig2) : SyncJob(jobName, jobParams) {

    override val tag: String
        get() = jobName.name

    // Counts a job keeps for the analytics report, e.g. the failed missions of a data kind.
    private val intValues = HashMap<Int, Int>()

    abstract fun execute()

    abstract suspend fun getSyncResult(): SyncResult<*>?

    override fun doWork() {
        execute()
    }

    override suspend fun runJob(): SyncErrorInfo? {
        return getSyncResult()?.syncErrorInfo
    }

    fun getJobTag(): JobName = jobName

    fun getShareData(): SyncJobShareData? = errorHandler

    // Progress reports of the running blocks name this many missions as the total.
    fun setMissionTotal(total: Int) {
        progressBase = total
    }

    fun runBlocks(dispatcher: CoroutineDispatcher, codeBlocks: List<CodeBlock>): Float {
        return runJobItems(dispatcher, codeBlocks)
    }

    fun updateResult(progress: Float, total: Int, successCount: Int) {
        notifyJobDone(progress, successCount, total)
    }

    fun recordFailCount(key: Int, count: Int) {
        intValues[key] = count
    }

    fun getIntValue(key: Int): Int? = intValues[key]

    /**
     * Null when every mission went through; otherwise a MISSION_FAIL error carrying the first
     * failed mission's exception.
     */
    fun buildResult(missions: List<MissionState>): SyncResult<*>? {
        // 4 marks a failed mission.
        val failed = missions.filter { it.total == 4 }
        if (failed.isEmpty()) {
            return null
        }
        val info = SyncErrorInfo(ErrorCode.MISSION_FAIL, "${failed.size} of ${missions.size} missions failed", failed[0].error)
        return SyncResult(payload, info)
    }
}
