package com.ralrazo.aurora.drivesync.error

/**
 * 同步任务数列异常
 */
class JobException(msg: String, cause: Throwable) : RuntimeException(msg, cause)
