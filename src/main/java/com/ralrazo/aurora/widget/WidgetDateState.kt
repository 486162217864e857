package com.ralrazo.aurora.widget

import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventDateTime

/**
 * The day a widget (or a calendar pager) treats as today. It is taken from the clock when created
 * and kept until refreshed, so a widget drawn before midnight can tell afterwards that the day has
 * rolled over (changed) and move to the new day (hasPendingUpdate / refreshIfChanged).
 */
class WidgetDateState {

    /** Midnight of the tracked day. */
    var dayMillis: Long = startOfDay(System.currentTimeMillis())
        private set

    /** The moment the state was last refreshed; the widgets' settings dot compares against it. */
    var settingDot: Long = System.currentTimeMillis()
        private set

    val calendarValues: CalendarValues
        get() = EventDateTime.calendarValuesAt(dayMillis)

    /** yyyymmdd of the tracked day, month 1-based. */
    val dayCode: Int
        get() = EventDataCenter.dateCodeOf(dayMillis)

    /** A copy of the tracked day's values, for callers that move it about. */
    fun values(): CalendarValues = CalendarValues(calendarValues)

    fun getToday(): CalendarValues = values()

    fun getTodayCode(): Int = dayCode

    fun currentDay(): Int = dayCode

    fun getDisplayTime(): Long = dayMillis

    /** True once the clock has moved past the tracked day (or back before it). */
    fun changed(): Boolean = startOfDay(System.currentTimeMillis()) != dayMillis

    /** Moves to the clock's day when it has changed; true when it moved. */
    fun hasPendingUpdate(): Boolean {
        if (!changed()) return false
        refresh()
        return true
    }

    fun refreshToday(): Boolean = hasPendingUpdate()

    fun refreshIfChanged() {
        hasPendingUpdate()
    }

    fun refresh() {
        val now = System.currentTimeMillis()
        dayMillis = startOfDay(now)
        settingDot = now
    }

    fun reset() = refresh()

    private fun startOfDay(timeMillis: Long): Long {
        return java.util.Calendar.getInstance().apply {
            this.timeInMillis = timeMillis
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
