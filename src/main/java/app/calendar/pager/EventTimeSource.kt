package app.calendar.pager

import app.calendar.model.EventInfo
import app.calendar.model.MoonPhaseData

/**
 * Start time of [event], falling back to [fallback] when the event has none.
 */
class EventTimeSource(val event: EventInfo? = null, val fallback: MoonPhaseData? = null) {
    fun getStartTime(): Long {
        // Returns 0 when neither the event nor the fallback supplies a value.
        return event?.eventData?.initStartTime ?: fallback?.size?.toLong() ?: 0L
    }
}
