package app.adapter

import app.calendar.model.EventInfo
import app.dateorder.DateItem
import com.ralrazo.aurora.database.dateorder.DateItemSection

/**
 * 某一天中的一行事件。
 *
 * - [dayDateInt] 为该行所在日期。
 * - [isDraggable] 为 true 且 [section]、[itemKey] 均有值时可转换为 [DateItem]。
 */
data class DateItemRow(
    val eventInfo: EventInfo,
    val dayDateInt: Int,
    /** 同日内的排序 section。 */
    val section: DateItemSection?,
    /** 同日内的顺序 key。 */
    val itemKey: String?,
    /** 该行是否可拖拽。 */
    val isDraggable: Boolean,
) {
    /**
     * 仅当可拖拽且 section 与 itemKey 均有值时构造 [DateItem]，否则为 null。
     */
    val asDateItem: DateItem?
        get() = if (isDraggable && section != null && itemKey != null) {
            // Both fields are smart-cast to non-null by the check above, so a row missing either
            // one is never reorderable even when isDraggable is true.
            DateItem(itemKey, section)
        } else null
}
