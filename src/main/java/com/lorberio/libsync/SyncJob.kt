package com.lorberio.libsync

import codeblock.CodeBlock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.floor
import kotlin.math.max

abstract class SyncJob(val payload: Any?, val jobParams: SyncConfig2) {

    abstract val tag: String
    var errorHandler: SyncJobShareData? = null

    var progressListener: ProgressCallback? = null
    var taskIndex: Int = 0
    var taskIncrement: Int = 0
    var taskRetryIndex: Int = 0

    var completedCount: Int = 0
    var progressBase: Int = 0

    abstract suspend fun runJob(): SyncErrorInfo?

    abstract fun doWork()

    open fun createError(syncErrorInfo: SyncErrorInfo): SyncResult<Any?> {
        return SyncResult(payload, syncErrorInfo)
    }

    // 子类可覆盖以处理同步错误
    open fun onError(syncErrorInfo: SyncErrorInfo) {
    }

    fun runJobItems(dispatcher: CoroutineDispatcher, codeBlocks: List<CodeBlock>, itemProgress: Int = jobParams.retryCount): Float {
        var progressCur = 0f
        val progressUnit = itemProgress.toFloat() / codeBlocks.size
        var progressMax = progressUnit
        runBlocking {
            // For example, timeoutMillis 3000, 2 blocks and taskCount 10 give one tick every 600
            // ms.
            val time = jobParams.timeoutMillis * codeBlocks.size / jobParams.retryCount
            // 按固定间隔推进进度, 不超过当前已完成任务的上限
            val ticker = async {
                try {
                    var i = jobParams.retryCount
                    if (i < 0) return@async
                    delay(time)
                    while (true) {
                        i--
                        if (progressCur < progressMax) {
                            progressCur++
                            reportProgress(progressCur)
                        }
                        // The ticker runs taskCount + 1 times; with taskCount 2 it ticks three
                        // times.
                        if (i < 0) break
                        delay(time)
                    }
                } catch (e: Exception) {
                }
            }
            codeBlocks.map { codeBlock ->
                async(dispatcher) {
                    codeBlock.onStart()
                    var error: Throwable? = null
                    // Each block counts its own attempts, so failures in one block do not use up
                    // attempts for the others.
                    var attempt = 0
                    while (attempt < jobParams.threadCount) {
                        try {
                            codeBlock.execute(attempt)
                            error = null
                            break
                        } catch (e: Throwable) {
                            error = e
                            attempt++
                        }
                    }
                    codeBlock.onError(error)
                }
            }.forEach {
                it.await()
                completedCount++
                progressMax += progressUnit
                // This keeps progress one unit below the new cap, which leaves the ticker room for
                // exactly one more step.
                progressCur = progressMax - 1
                reportProgress(progressCur)
            }
            // Without this cancel, runBlocking would wait for the ticker's remaining delays.
            ticker.cancel()
        }
        return progressCur
    }

    /**
     * 子进度
     */
    fun notifyJobDone(subProgress: Float = jobParams.retryCount.toFloat(), increment: Int = 1, index: Int = 1) {
        runProgressToQuote(subProgress)
        progressListener?.onRangeChanged(this, index, increment)
    }

    fun reportProgress(subProgress: Float) {
        // Values above taskCount are dropped, not clamped.
        if (subProgress <= jobParams.retryCount) {
            progressListener?.onScrollChanged(this, subProgress, progressBase, completedCount)
        }
    }

    fun runProgressToQuote(progressCur: Float, runTime: Long = jobParams.progressDuration) {
        if (progressCur <= jobParams.retryCount - 1) {
            val subProgress = floor(jobParams.retryCount - progressCur).toInt()
            if (subProgress > 0) {
                // Only wifiOnly animates, and it blocks the caller until the animation ends;
                // otherwise progress jumps straight to taskCount.
                if (jobParams.wifiOnly) {
                    runBlocking {
                        launch {
                            runProgressInner(runTime, subProgress, progressCur)
                        }
                    }
                } else {
                    reportProgress(jobParams.retryCount.toFloat())
                }
            }
        }
    }

    // 分段推进到最终进度, 每段至少80ms
    private suspend fun runProgressInner(runTime: Long, subProgress: Int, progressCur: Float) {
        var runTimeOut = runTime / subProgress
        runTimeOut = max(runTimeOut, 80L)
        // For example, runTime 1000 and subProgress 20 raise the 50 ms segment to 80 ms, giving 12
        // steps of about 1.67 each. A runTime under 80 gives 0 steps and no report.
        val steps = (runTime / runTimeOut).toInt()
        for (i in 0 until steps) {
            delay(runTimeOut)
            reportProgress((i + 1) * (subProgress.toFloat() / steps) + progressCur)
        }
    }

    private suspend fun tickProgress(time: Long, progressCur: Float) {
        var pCur = progressCur
        try {
            var i = jobParams.retryCount
            if (i < 0) return
            delay(time)
            do {
                i--
                pCur++
                reportProgress(pCur)
                if (i < 0) break
                delay(time)
            } while (true)
        } catch (e: Exception) {
            // 任务结束时进度被取消
        }
    }

    private suspend fun runBlockWithRetry(codeBlock: suspend (taskIndex: Int) -> Unit, tick: Deferred<Unit>, codeBlockNoRetry: (suspend () -> Unit)? = null): Throwable? {
        var exception: Throwable? = null
        // Attempts are counted per call, so earlier calls do not use up attempts for this one.
        var attempt = 0
        while (attempt < jobParams.batchSize) {
            try {
                codeBlock.invoke(attempt)
                exception = null
                break
            } catch (e: Throwable) {
                exception = e
                attempt++
            }
        }
        // 任务执行失败，处理错误
        if (exception != null) {
            // errorHandler must be set before this point; the handler decides whether the failure
            // may be retried.
            val canRetry = errorHandler!!.syncErrorParser.handleThrowable(tag, exception, null).retryable
            if (canRetry && jobParams.priority > 0) {
                while (taskRetryIndex < jobParams.priority) {
                    try {
                        // Retries pass -1 instead of an attempt index and are bounded by priority,
                        // using their own counter taskRetryIndex.
                        codeBlock.invoke(-1)
                        exception = null
                        break
                    } catch (e: Throwable) {
                        exception = e
                        taskRetryIndex++
                    }
                }
            }

        }
        // The ticker stops whether the block succeeded or failed, and codeBlockNoRetry runs in
        // both cases.
        tick.cancel()
        codeBlockNoRetry?.invoke()
        return exception
    }

    suspend fun runWithProgressInJob(time: Long, progressCur: Float, codeBlock: suspend (taskIndex: Int) -> Unit, codeBlockNoRetry: (suspend () -> Unit)? = null) {
        val shareData = errorHandler!!
        coroutineScope {
            val ticker = async(shareData.coroutineDispatcher) {
                tickProgress(time, progressCur)
            }
            val blockJob = async {
                runBlockWithRetry(codeBlock, ticker, codeBlockNoRetry)
            }
            // tickProgress swallows its own cancellation, but await on a cancelled job still
            // throws, so it is caught here.
            try {
                ticker.await()
            } catch (e: Exception) {
                // 进度任务被取消时忽略
            }
            val exception = blockJob.await()
            // A failure is rethrown only after the ticker has finished, which makes the caller see
            // it.
            if (exception != null) {
                throw exception
            }
        }
    }
}
