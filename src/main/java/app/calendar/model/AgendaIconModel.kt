package app.calendar.model

import app.calendar.date.CalendarDates

/**
 * A day without events that has a sticker ([title], the sticker's name) or a moon phase ([icon]).
 * [positionValue] is the day's date code.
 */
class AgendaIconModel(
    val positionValue: Int,
    val title: String?,
    val selected: Boolean,
    var icon: MoonPhaseData? = null
) : AgendaBaseItem {

    override fun sortTime(): Long = CalendarDates.codeToMillis(positionValue)

    override fun timeOrNull(): Long = sortTime()
}
