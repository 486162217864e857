package com.lorberio.eventsassistant.ui

/**
 * Indexes are read straight from items, so an index outside 0 until items.size throws.
 */
class FilterDialogKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
