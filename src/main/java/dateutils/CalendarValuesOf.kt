package dateutils

import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventDateTime

/** The local date and time fields of this moment (milliseconds). */
fun Long.getCalendarValues(): CalendarValues = EventDateTime.calendarValuesAt(this)
