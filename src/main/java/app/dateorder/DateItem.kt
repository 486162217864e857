package app.dateorder

import com.ralrazo.aurora.database.dateorder.DateItemSection

/**
 * One orderable row of a day: its order key and the section it is sorted within.
 */
data class DateItem(
    val key: String,
    val section: DateItemSection,
)
