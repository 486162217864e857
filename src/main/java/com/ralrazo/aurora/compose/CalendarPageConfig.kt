package com.ralrazo.aurora.compose

/**
 * One month section of the birthday list: its header title and the birthday rows in it.
 */
data class CalendarPageConfig(
    val id: String,
    val title: String,
    val rows: List<BirthdayListRow>,
)
