package com.ralrazo.aurora

import android.os.Looper
import com.ralrazo.aurora.utils.ThreadPoolManager
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Runs the main looper until probe gives a value, for up to 20 s of real time; null if it never does. */
fun <T> waitFor(probe: () -> T?): T? {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        probe()?.let { return it }
        Thread.sleep(50)
    }
    return null
}

/** Waits until no task runs on the app's cache pool (its start-up loads among them); null if one still does after 20 s. */
fun waitForCachePool(): Boolean? = waitFor { true.takeIf { (ThreadPoolManager.cachePool as ThreadPoolExecutor).activeCount == 0 } }

/**
 * Waits for the memo reloads that run in the background (the start's warm-up on the cache pool, an
 * earlier case's Drive sync on its own pools); memos saved meanwhile would be dropped from the cache.
 */
fun waitForMemoReloads(): Boolean? {
    listOf(ThreadPoolManager.driveSyncPool, ThreadPoolManager.syncExecutor).forEach { it.submit {}.get(20, TimeUnit.SECONDS) }
    return waitForCachePool()
}
