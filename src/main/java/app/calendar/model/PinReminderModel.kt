package app.calendar.model

/**
 * What the pinned notification shows: its title and description as of tillMillis, and the time
 * of the next item it names (smartTime).
 */
data class PinReminderModel(
    val tillMillis: Long,
    val title: String,
    val desc: String,
    val smartTime: Long?,
)
