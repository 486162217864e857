package com.ralrazo.aurora.compose

import app.calendar.model.TimeZoneModel

/**
 * isAuto marks an entry chosen automatically rather than picked from the model.
 */
data class TimeZoneUiItem(
    val model: TimeZoneModel,
    val isAuto: Boolean
)
