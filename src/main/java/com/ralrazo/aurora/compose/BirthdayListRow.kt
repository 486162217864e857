package com.ralrazo.aurora.compose

import com.ralrazo.aurora.database.event.data.EventBean

/**
 * key is kept apart from event, so rows are identified by it rather than by the bean.
 */
data class BirthdayListRow(
    val event: EventBean,
    val key: String,
    val title: String,
    val week: String,
    val day: String,
    val lunar: String,
    val type: String,
    val date: String,
    val color: Int,
    val icons: List<Any>,
)
