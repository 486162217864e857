package app.calendar.model

/** An event row of a day; [offsetMillis] is the time the row is placed at. */
open class EventTimeModel(
    @get:JvmName("eventInfoValue") val eventInfo: EventInfo,
    @get:JvmName("offsetMillisValue") val offsetMillis: Long
) : AgendaBaseItem {

    fun getEventInfo(): EventInfo = eventInfo

    override fun sortTime(): Long = offsetMillis

    override fun timeOrNull(): Long = offsetMillis

    /** The event's own id, so the same event is found again after the list is rebuilt. */
    override val itemId: String
        get() = eventInfo.eventData.uniqueId
}
