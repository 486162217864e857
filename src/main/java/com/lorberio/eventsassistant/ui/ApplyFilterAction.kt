package com.lorberio.eventsassistant.ui

/**
 * The name is fixed at construction, so each instance always reports the same filter.
 */
class ApplyFilterAction(
    private val onSelect: (String) -> Unit,
    private val name: String
) : () -> Unit {
    fun select() {
        onSelect(name)
    }

    override fun invoke() {
        select()
    }
}
