package com.ralrazo.aurora.compose

import kotlin.jvm.internal.Lambda

// Content type provider for the indexed province list; every item shares the same (null) type.
class HolidayProvincesItemsContentType(private val items: List<Any?>) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup is kept only for its bounds check on index; the item itself is never used.
        this.items[index]
        return null
    }
}
