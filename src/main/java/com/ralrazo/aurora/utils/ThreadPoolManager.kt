package com.ralrazo.aurora.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's background executors, each created on first use. The cache pool grows as needed for
 * short jobs; the named pools run one job at a time, in order.
 */
object ThreadPoolManager {

    private fun factory(name: String) = object : ThreadFactory {
        private val count = AtomicInteger()
        override fun newThread(r: Runnable) = Thread(r, "$name-${count.incrementAndGet()}")
    }

    /** A new single-thread executor whose thread is named [name]. */
    @JvmStatic
    fun obtainPool(name: String): ExecutorService = Executors.newSingleThreadExecutor(factory(name))

    @get:JvmName("cachePoolValue")
    val cachePool: ExecutorService by lazy { Executors.newCachedThreadPool(factory("pool-cache")) }

    @get:JvmName("resourceIoPoolValue")
    val resourceIoPool: ExecutorService by lazy { obtainPool("pool-resource-io") }

    @get:JvmName("audioPoolValue")
    val audioPool: ExecutorService by lazy { obtainPool("pool-audio") }

    val syncExecutor: ExecutorService by lazy { obtainPool("pool-sync") }

    val driveSyncPool: ExecutorService by lazy { obtainPool("pool-drive-sync") }

    private val logExecutor: ExecutorService by lazy { obtainPool("pool-log") }

    private val contactSyncExecutor: ExecutorService by lazy { obtainPool("pool-contact-sync") }

    fun getCachePool(): ExecutorService = cachePool

    fun getExecutor(): ExecutorService = cachePool

    fun getResourceIoPool(): ExecutorService = resourceIoPool

    fun getAudioPool(): ExecutorService = audioPool

    fun getLogPool(): ExecutorService = logExecutor

    fun getContactSyncPool(): ExecutorService = contactSyncExecutor
}
