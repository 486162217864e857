/*
 * Gets a row's day code from its start millis; month and timeline rows, and rows without a key,
 * give null.
 */
package agenda.refresh

import app.calendar.date.CalendarDates
import app.calendar.model.AgendaBaseItem
import app.calendar.model.CalendarItem
import app.calendar.model.TimeStringEvent

internal fun AgendaBaseItem.rowJulianDay(): Int? {
    if (this is TimeStringEvent) return null
    if (this is CalendarItem) return null
    val startMillis = getLongKey() ?: return null
    return CalendarDates.getDateCode(startMillis)
}
