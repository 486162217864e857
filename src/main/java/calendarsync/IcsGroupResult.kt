package calendarsync

import app.calendar.model.BaseResult
import com.ralrazo.aurora.database.event.data.EventIcsGroup

/**
 * Result of an ICS group operation, carrying the group and an error message alongside the success
 * flag.
 */
class IcsGroupResult(
    success : Boolean,
    val eventIcsGroup: EventIcsGroup,
    private val errMsg : String
):BaseResult(success)
