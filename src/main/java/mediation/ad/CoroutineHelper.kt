package mediation.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 协程工具类
 * 使用 Kotlin 协程实现延迟执行
 */
object CoroutineHelper {

    /**
     * 在主线程延迟执行任务
     * @param delayMillis 延迟时间（毫秒）
     * @param action 要执行的任务
     */
    @JvmStatic
    fun delayOnMain(delayMillis: Long, action: Runnable) {
        // Each call builds a fresh scope whose job nobody keeps, so the task cannot be cancelled
        // and still runs after the caller is gone. A delay of zero or less runs it without
        // waiting.
        CoroutineScope(Dispatchers.Main).launch {
            delay(delayMillis)
            action.run()
        }
    }

    /**
     * 在 IO 线程延迟执行任务
     * @param delayMillis 延迟时间（毫秒）
     * @param action 要执行的任务
     */
    @JvmStatic
    fun delayOnIO(delayMillis: Long, action: Runnable) {
        CoroutineScope(Dispatchers.IO).launch {
            delay(delayMillis)
            action.run()
        }
    }

    /**
     * 在 IO 线程执行任务
     * @param action 要执行的任务
     */
    @JvmStatic
    fun runOnIO(action: Runnable) {
        // With no delay the task is still only queued on the IO pool, so it runs after this method
        // returns.
        CoroutineScope(Dispatchers.IO).launch {
            action.run()
        }
    }

    /**
     * 在主线程执行任务
     * @param action 要执行的任务
     */
    @JvmStatic
    fun runOnMain(action: Runnable) {
        CoroutineScope(Dispatchers.Main).launch {
            action.run()
        }
    }
}
