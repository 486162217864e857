package com.ralrazo.aurora.manager

import android.os.Handler
import android.os.Looper
import app.promotion.PromotionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts down to the end of the running sale (the active promotion's end time) once a second on
 * the main thread. Each tick hands the listener the end time, whether a sale is running, the
 * remaining time as text ("2d 05:30") and its days, hours and minutes. Without a running sale
 * hasH5 is false and the numbers are 0.
 */
class SaleCountdown(private val listener: Listener) {

    interface Listener {
        fun onStart()

        fun onUpdate(h5EndTime: String?, hasH5: Boolean, h5Text: String, h5Days: Long, h5Hours: Long, h5Minutes: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            update()
            handler.postDelayed(this, 1000L)
        }
    }

    fun start() {
        handler.removeCallbacks(tick)
        listener.onStart()
        tick.run()
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    private fun update() {
        // A promotion context's getStartTime is its end (getEndTime is when it started).
        val endTime = PromotionManager.activePromotion?.context?.getStartTime()
        val left = if (endTime != null) endTime - System.currentTimeMillis() else 0L
        if (endTime == null || left <= 0) {
            listener.onUpdate(null, false, "", 0, 0, 0)
            return
        }
        val minutesLeft = left / 60_000
        val days = minutesLeft / (24 * 60)
        val hours = minutesLeft / 60 % 24
        val minutes = minutesLeft % 60
        val text = String.format(Locale.getDefault(), "%dd %02d:%02d", days, hours, minutes)
        val end = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(endTime))
        listener.onUpdate(end, true, text, days, hours, minutes)
    }
}
