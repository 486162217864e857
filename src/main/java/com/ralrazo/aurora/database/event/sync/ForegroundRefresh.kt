package com.ralrazo.aurora.database.event.sync

import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * The accounts' refresh while the app is in front: [task] runs every [interval] on a background
 * timer from start() until stop(), which the app's going to the background calls.
 */
class ForegroundRefresh(private val name: String, private val interval: Long, private val task: () -> Unit) {
    private var timer: Timer? = null

    @Synchronized
    fun start() {
        if (timer != null) return
        timer = Timer(name, true).apply { schedule(timerTask { task() }, interval, interval) }
    }

    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
    }
}
