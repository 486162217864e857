package com.lorberio.libsync

// 表示任务结果，包含数据+错误信息
class SyncResult<T>(val value: T, val syncErrorInfo: SyncErrorInfo)
