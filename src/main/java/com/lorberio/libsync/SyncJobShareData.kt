package com.lorberio.libsync

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import kotlinx.coroutines.CoroutineDispatcher

/**
 * 用于多个SyncJob之间共享数据的类。
 */
open class SyncJobShareData(
    var driveService: GoogleDriveClient,
    var coroutineDispatcher: CoroutineDispatcher,
    var owner: Any?,
    var syncErrorParser: ThrowableHandler,
    val forceUpload: Boolean = false,  // 强制上传
    val mainHandler: Handler = Handler(Looper.getMainLooper()),  //创建一个在主线程执行消息的Handler
    var attachment: Any? = null,
    var sessionToken: Any? = null,
    var cacheKey: Any? = null,
    var isPaused: Boolean = false,
    var fileMetasNewInFlow: ArrayList<String> = ArrayList(),
    var fileMetasReplaceInFlow: ArrayList<String> = ArrayList(),
    var stashMap: SparseArray<Any?> = SparseArray(10),
)
