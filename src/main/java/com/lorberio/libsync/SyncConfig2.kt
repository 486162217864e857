package com.lorberio.libsync

/**
 * 作业配置
 */
class SyncConfig2(
    val retryCount: Int,
    val enabled: Boolean = true,          // 是否启用任务
    val timeoutMillis: Long = 10000L,     // 任务执行超时时间（毫秒）
    val batchSize: Int = 1,               // 批处理数量
    val threadCount: Int = 1,             // 用于任务处理的线程数或协程数
    val priority: Int = 1,                // 任务优先级
    var wifiOnly: Boolean = true,         // 是否仅在Wi-Fi环境下执行任务
    var intervalSeconds: Long = 600,      // 定时任务的间隔时间（秒），默认10分钟
    val progressDuration: Long = 1000L    // time the progress takes to run up to the job's share when it finishes early
) {

}
