package calendarmodel

import app.calendar.model.AgendaBaseItem

/** The last row of the agenda widget's list: "more", under the last day shown (dayMillis). */
class AgendaMoreItem(val dayMillis: Long) : AgendaBaseItem {
    override fun sortTime(): Long = dayMillis

    override fun timeOrNull(): Long = dayMillis
}
