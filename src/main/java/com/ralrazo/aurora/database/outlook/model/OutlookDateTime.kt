package com.ralrazo.aurora.database.outlook.model

import com.microsoft.graph.models.DateTimeTimeZone

/**
 * A Microsoft Graph date-time as stored in an OutlookEvent's JSON: the wall-clock time
 * ("2024-05-01T09:00:00.0000000") and the name of its time zone.
 */
class OutlookDateTime(
    val timeStr: String = "",
    val timeZoneStr: String = "UTC",
) {
    constructor(dateTime: DateTimeTimeZone) : this(dateTime.dateTime ?: "", dateTime.timeZone ?: "UTC")
}
