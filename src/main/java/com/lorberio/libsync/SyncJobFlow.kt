package com.lorberio.libsync

import kotlinx.coroutines.runBlocking

/**
 * 作业流控制
 */
class SyncJobFlow(
    private val syncJobs: List<SyncJob>,
    private val jobShareData: SyncJobShareData,
    listener: ProgressCallback,
    private val callback: ErrorPolicy?
) {
    init {
        // 为每个作业设置回调和共享数据
        syncJobs.forEach { job ->
            job.progressListener = listener
            job.errorHandler = jobShareData
        }
    }


    /**
     * 阻塞方法，依次执行所有作业，出错时返回结果
     */
    fun startJobs(): SyncResult<*>? {
        // Jobs run strictly in list order and each job's callback fires only after its own execute
        // returns.
        for (job in syncJobs) {
            try {
                job.doWork()
                callback?.createCallback(job.payload)?.invoke()
            } catch (t: Throwable) {
                val info = jobShareData.syncErrorParser.handleThrowable(
                    job.tag, t, null
                )
                // 由作业配置决定是否立即结束作业流
                if (job.jobParams.enabled) return job.createError(info)
                else job.onError(info)
            }
        }
        var result: SyncResult<*>? = null
        // Second pass starts only after every job has executed; the first job returning non-null
        // info becomes the result, otherwise null.
        runBlocking {
            for (job in syncJobs) {
                val info = job.runJob() ?: continue
                result = SyncResult(job.payload, info)
                break
            }
        }
        return result
    }
}
