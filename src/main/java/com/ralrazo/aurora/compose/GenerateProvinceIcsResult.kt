package com.ralrazo.aurora.compose

import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.model.HolidayProvince
import ics.IcsParseResult

/**
 * Builds the ICS file for a province; any failure is captured in the result.
 */
internal suspend fun generateProvinceIcsResult(province: HolidayProvince, activity: RegionalHolidaysProvinceActivity): Result<IcsParseResult> =
    runCatching {
        // Any exception from building the file, including resolving the province name, becomes a
        // failed Result instead of escaping the coroutine.
        EventManagerIcs.generateIcs(
            province.code,
            province.getNameString(activity)
        )
    }
