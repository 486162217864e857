package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorberio.eventsassistant.core.EventsAssistantManager

/**
 * Content lambda for the top app bar action area showing the current filter.
 */
class TopBarActionContent(
    private val filterState: State<String?>
) {
    /**
     * Renders the top app bar action content.
     */
    @Composable
    operator fun invoke(topAppBar: RowScope) {
        // The chip is shown only while a filter name exists; with none, nothing is emitted in
        // the action area.
        val currentName = filterState.value
        if (currentName != null) {
            // The clear action has no captured inputs, so it is created once and kept for the
            // lifetime of this slot. Passing null clears the filter, which makes the chip
            // disappear on the next read of the state.
            val onClear: () -> Unit = remember { { EventsAssistantManager.setFilter(null) } }
            FilterChipRow(currentName, onClear)
        }
    }
}
