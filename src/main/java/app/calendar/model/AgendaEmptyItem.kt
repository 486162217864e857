package app.calendar.model

import app.calendar.date.CalendarDates

/** Today's row when today has no event, sticker or moon phase. */
class AgendaEmptyItem(val dayMillis: Long = CalendarDates.getTodayStartMillis()) : AgendaBaseItem {

    override fun sortTime(): Long = dayMillis

    override fun timeOrNull(): Long = dayMillis
}
