package com.ralrazo.aurora.compose

import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.model.GoogleHolidayItem
import ics.IcsParseResult

/**
 * Fetches the ICS file for the item's download id from [generalUrl].
 */
internal suspend fun downloadIcsResult(item: GoogleHolidayItem, generalUrl: String): Result<IcsParseResult> =
    EventManagerIcs.downloadIcs(item.downloadId, generalUrl, 0, 2)
