package com.ralrazo.aurora.activity

import com.ralrazo.aurora.database.event.data.EventBean

/**
 * One row of a countdown list: an event with its display key, title, date text, color, and whether
 * it is still upcoming.
 */
data class CountdownRow(
    val event: EventBean,
    val key: String,
    val title: String,
    val date: String,
    val color: Int,
    val upcoming: Boolean
)
