package app.calendar.date

import java.util.Calendar

/**
 * Wraps a pooled Calendar so it can be used with use { }; close hands it back to CalendarPool.
 */
class PooledCalendar(
    @get:JvmName("calendarValue") val calendar: Calendar
): AutoCloseable {
    fun getCalendar(): Calendar {
        return calendar
    }

    /**
     * Calling close twice returns the same object twice, which the pool rejects.
     */
    override fun close() {
        CalendarPool.release(this)
    }
}
