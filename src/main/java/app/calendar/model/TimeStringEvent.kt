package app.calendar.model

/** The current-time marker of the agenda, showing [timeString]; it belongs to no day. */
class TimeStringEvent(private val timeString: String) : AgendaBaseItem {

    private val createdAt = System.currentTimeMillis()

    fun getTimeString(): String = timeString

    override fun sortTime(): Long = createdAt
}
