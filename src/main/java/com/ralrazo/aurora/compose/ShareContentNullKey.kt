package com.ralrazo.aurora.compose

/**
 * Default content type for share rows: always null.
 */
internal object ShareContentNullKey : Function1<Any?, Any?> {
    /**
     * Every row reports the same null content type.
     */
    override fun invoke(v: Any?): Any? = null
}
