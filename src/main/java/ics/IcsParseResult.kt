package ics

import calendar.event.dao.IcsEventData
import com.ralrazo.aurora.database.event.data.EventIcsGroup

/**
 * A downloaded or locally built ICS calendar: its subscription and events (not stored yet), with
 * the HTTP status code and message of the download. A failed download has no group.
 */
class IcsParseResult(
    val group: EventIcsGroup?,
    val events: List<IcsEventData>?,
    val code: Int = 0,
    val message: String? = null,
)
