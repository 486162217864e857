package com.ralrazo.aurora.compose

/** Content type lambda for itemsIndexed; every row has a null content type. */
class CalendarRowsItemTypeLambda(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is read only so that an out-of-range index still throws, as it does for the key
        // and content lambdas.
        items[index]
        return null
    }
}
