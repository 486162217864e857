package com.ralrazo.aurora.model

/**
 * One event or task of a day in the widgets' agenda lists, with the colour it is drawn in and its
 * place in a span of days (days, dayIndex), like a calendar day's EventInfo. headerTime is the
 * day's start for the first row of a day, which is drawn under the day's header, and -1 for the
 * day's other rows.
 */
class AgendaItem(
    val eventData: EventData,
    val color: Int,
    val days: Int,
    val dayIndex: Int,
) {
    var headerTime: Long = -1
}
