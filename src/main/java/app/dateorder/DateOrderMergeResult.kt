package app.dateorder

import com.ralrazo.aurora.database.dateorder.DateItemSection

/**
 * storedKeys can keep recorded keys with no current item, while projectedKeys holds only current
 * items, grouped by section.
 */
data class DateOrderMergeResult(
    val storedKeys: List<String>,
    val projectedKeys: Map<DateItemSection, List<String>>,
    val hasNewItems: Boolean,
)
