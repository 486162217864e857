package com.ralrazo.aurora.utils

import android.os.Looper
import android.os.MessageQueue
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object IdleDetector {
    /**
     * Emits once when the current thread's queue next goes idle. It needs a Looper on the
     * collecting thread.
     */
    fun waitForIdle(): Flow<Unit> = callbackFlow {
        val listener = MessageQueue.IdleHandler {
            trySend(Unit)
            // Returning false drops the handler after one call. The flow stays open until
            // cancelled.
            false // 只触发一次
        }

        Looper.myQueue().addIdleHandler(listener)

        awaitClose {
            Looper.myQueue().removeIdleHandler(listener)
        }
    }
}
