package com.ralrazo.aurora.compose

/** Key lambda for itemsIndexed: applies [key] to the index and the item at that index. */
class CalendarRowsItemKeyLambda(
    private val key: (index: Int, item: Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must be within items; an out-of-range index throws before the key is applied.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
