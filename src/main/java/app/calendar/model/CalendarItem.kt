package app.calendar.model

import app.astro.AlternateCalendarFormatter
import com.ralrazo.aurora.calendarview.Calendar

/**
 * sortKey is fixed from time at construction, so the sort order never depends on calendar.
 */
class CalendarItem(val time: Long, val calendar: Calendar): AgendaBaseItem {

    private val sortKey: Long

    /**
     * Recomputed on every read, with a leading space and parentheses, e.g. " (…)".
     */
    val dateLabel: String
        get() = " (${AlternateCalendarFormatter.formatCalendarFull(calendar, shouldShowYear = true, showMonth = true, showDay = false, withLocale = true)})"

    init {
        sortKey = time
    }

    override fun sortTime(): Long {
        return sortKey
    }

    override fun indexOrNull(): Int? {
        return null
    }

    override fun timeOrNull(): Long {
        return time
    }
}
