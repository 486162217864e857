package com.ralrazo.aurora.compose

/** onClick for redrawAddRow "createNew" row. */
class CreateNewClick(private val onClick: (Any?) -> kotlin.Unit, private val item: Any?) : Function0<kotlin.Unit> {
    /**
     * Passes the row's item on, so either create-new key reaches the caller unchanged.
     */
    override fun invoke() {
        onClick(item)
    }
}
