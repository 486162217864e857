package com.ralrazo.aurora.calendarview

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool

class TimeTicker(private val updateListener: TickListener) {
    interface TickListener {
        fun onUpdate()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var stale = true
    private var timeText = ""

    @JvmField
    var dayProgress: Float = 0f

    private val tickRunnable = Runnable { onTick(this) }
    private var secondsEnabled = false

    /**
     * Recomputes the text and day progress at most once per tick and schedules the next tick for
     * the next minute boundary.
     */
    fun getTimeText(): String {
        if (stale || timeText.isEmpty()) {
            stale = false
            val now = System.currentTimeMillis()
            timeText = DateFormatUtils.formatTime(now)
            CalendarPool.borrow().use { pooledCalendar ->
                val cal = pooledCalendar.getCalendar()
                cal.timeInMillis = now
                dayProgress = CalendarUtils.toHourFloat(cal)
                // Removing the pending tick first keeps only one tick scheduled at a time.
                handler.removeCallbacks(tickRunnable)
                handler.postDelayed(
                    tickRunnable,
                    // to next minute boundary
                    DateUtils.MINUTE_IN_MILLIS - CalendarDates.run { cal.getSecond() } * DateUtils.SECOND_IN_MILLIS
                )
            }
        }
        return timeText
    }

    fun getDayProgress(): Float {
        getTimeText()
        return dayProgress
    }

    @JvmName("isSecondsEnabled")
    fun isSecondsEnabled(): Boolean = secondsEnabled

    fun startTicking() {
        secondsEnabled = SharedPrefUtils.isSecondsEnabled()
        handler.removeCallbacks(tickRunnable)
        // Runs a tick at once, marking the text stale and notifying the listener, instead of
        // waiting up to a minute.
        handler.post(tickRunnable)
    }

    fun stopTicking() {
        handler.removeCallbacks(tickRunnable)
    }

    private fun onTick(ticker: TimeTicker) {
        ticker.stale = true
        ticker.updateListener.onUpdate()
    }
}
