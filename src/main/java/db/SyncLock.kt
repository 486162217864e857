package db

import app.calendar.model.BaseResult
import android.os.Handler
import android.os.Looper

/**
 * Keeps one read job per account from running twice. Callers that ask while a job runs are added
 * as listeners and get the running job's result. The default listener hears every job of this
 * lock; added listeners hear only the next result and are then dropped. Listeners are called on
 * the main thread.
 */
class SyncLock(val name: String) {
    private val listeners = LinkedHashSet<SyncCallback>()
    private var defaultListener: SyncCallback? = null

    @Volatile
    private var running = false

    @Synchronized
    fun isRunning(): Boolean = running

    @Synchronized
    fun setDefaultListener(listener: SyncCallback?) {
        defaultListener = listener
    }

    @Synchronized
    fun addListener(listener: SyncCallback?) {
        if (listener != null) {
            listeners.add(listener)
        }
    }

    fun start() {
        val targets = synchronized(this) {
            running = true
            currentListeners()
        }
        post { targets.forEach { it.onSyncStart(name) } }
    }

    fun finish(result: BaseResult) {
        val targets = synchronized(this) {
            running = false
            val all = currentListeners()
            listeners.clear()
            all
        }
        post { targets.forEach { it.onSyncResult(result, name) } }
    }

    private fun currentListeners(): List<SyncCallback> {
        val all = ArrayList<SyncCallback>(listeners)
        defaultListener?.let { if (!all.contains(it)) all.add(0, it) }
        return all
    }

    private fun post(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
