package com.lorberio.libsync

import java.io.File

// 错误信息类
class SyncErrorInfo(
    val errorCode: ErrorCode,       // 错误码
    val message: String,            // 描述文本
    val cause: Throwable? = null,   // 可选异常链
    val retryable: Boolean = false, // 是否请求重试
    val reportable: Boolean = false,// 是否请求提交异常
    val file: File? = null         // 附加的本地文件
) {
    override fun toString(): String {
        // Prints the cause's own cause message, not the cause's message, so a single-level
        // exception shows null.
        return "ErrorInfo(code=${errorCode.code}, '$message', cause: ${cause?.cause?.message})"
    }
}
