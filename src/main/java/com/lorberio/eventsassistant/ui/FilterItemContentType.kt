package com.lorberio.eventsassistant.ui

/**
 * Content type lookup for the filter list items.
 */
class FilterItemContentType(
    private val contentType: (String) -> Any,
    private val items: List<String>
) : kotlin.Function1<Int, Any?> {
    /**
     * Returns the content type for the item at [index].
     */
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items, so items must be the same
        // list the lazy list was built from.
        val item = items[index]
        return contentType(item)
    }
}
