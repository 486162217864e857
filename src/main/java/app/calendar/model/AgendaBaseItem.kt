package app.calendar.model

/**
 * A row of the agenda list: a month header (CalendarItem), the current-time marker
 * (TimeStringEvent), today's empty row (AgendaEmptyItem), a sticker or moon-phase day
 * (AgendaIconModel) or an event of a day (EventTimeModel, DerivedEventTime for a day's first).
 * Rows are ordered by sortTime.
 */
interface AgendaBaseItem {

    fun sortTime(): Long

    /** The row's position among rows of the same time, when it has one. */
    fun indexOrNull(): Int? = null

    /** The time the row stands for; null for rows without a day (the time marker). */
    fun timeOrNull(): Long? = null

    /** The day the row belongs to, for scroll anchoring. */
    fun getLongKey(): Long? = timeOrNull()

    /** The time the current-time marker is compared with. */
    fun getOffsetMillis(): Long? = timeOrNull()

    /** Tells rows of one day apart when the list is rebuilt. */
    val itemId: String
        get() = javaClass.simpleName + ":" + sortTime() + ":" + (indexOrNull() ?: 0)

    /** The event's id for event rows. */
    fun getEventId(): Long? = null

    fun getDayTime(): Long? = timeOrNull()

    /** The time a click on the row selects. */
    val selectTime: Long?
        get() = timeOrNull()
}
