package com.ralrazo.aurora.database.dateorder

/**
 * A section of a date's item list.
 */
enum class DateItemSection {
    /**
     * The grouping sections a date's items are split into.
     */
    EVENTS,
    OVERDUE_TASKS,
    DATED_TASKS,
    COMPLETED_ITEMS,
}
