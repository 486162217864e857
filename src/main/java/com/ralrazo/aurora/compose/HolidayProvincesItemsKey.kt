package com.ralrazo.aurora.compose

import kotlin.jvm.internal.Lambda

// Key provider for the indexed province list: forwards the index and the item at that index.
class HolidayProvincesItemsKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws IndexOutOfBoundsException when index is outside items, so the list and its count
        // must stay in step.
        return this.key.invoke(index, this.items[index])
    }
}
