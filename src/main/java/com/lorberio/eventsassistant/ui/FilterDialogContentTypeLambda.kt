package com.lorberio.eventsassistant.ui

/**
 * Returning null for every item gives all filter dialog rows a single shared content type.
 */
object FilterDialogContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
