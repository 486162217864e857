package app.invite

import java.time.ZoneId

/**
 * All-day dates are read in appZone, and timed events use startZone and endZone.
 */
data class InvitationEvent(
    val title: String,
    val description: String,
    val location: String,
    val startMillis: Long,
    val endMillis: Long,
    val startZone: ZoneId,
    val endZone: ZoneId,
    val allDay: Boolean,
    val appZone: ZoneId
)
