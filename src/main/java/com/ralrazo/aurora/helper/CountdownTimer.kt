package com.ralrazo.aurora.helper

import android.os.Handler
import android.os.Looper

/**
 * Calls its listener on the main thread every [intervalMillis] until cancelled; a new start
 * replaces the running one.
 */
class CountdownTimer(private val intervalMillis: Long) {

    class TickListener(private val onTick: Runnable) {
        fun onTick() = onTick.run()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: TickListener? = null

    private val tick = object : Runnable {
        override fun run() {
            val current = listener ?: return
            // Queued before the tick, so a start or cancel from inside onTick replaces or drops it.
            handler.postDelayed(this, intervalMillis)
            current.onTick()
        }
    }

    fun start(listener: TickListener) {
        cancel()
        this.listener = listener
        handler.post(tick)
    }

    fun cancel() {
        listener = null
        handler.removeCallbacks(tick)
    }
}
