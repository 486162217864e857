package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.lorberio.eventsassistant.core.EventsAssistantManager

/**
 * Content lambda for the top app bar action area showing the current filter.
 */
class TopBarActionContent(
    private val filterState: State<String?>
) : kotlin.Function3<RowScope, Composer, Int, Unit> {
    /**
     * Renders the top app bar action content.
     */
    override fun invoke(topAppBar: RowScope, composer: Composer, i: Int) {
        // Bits 0x11 equal 0x10 means the receiver scope is unchanged and the block may be skipped.
        if ((i and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                1194358338,
                i,
                -1,
                "com.lorberio.eventsassistant.ui.EventsAssistantScreen.<anonymous>.<anonymous> (EventsAssistantScreen.kt:82)"
            )
            // The chip is shown only while a filter name exists; with none, nothing is emitted in
            // the action area.
            val currentName = getCurrentFilterName(filterState)
            if (currentName != null) {
                val filterName = currentName
                composer.startReplaceGroup(-1372400982)
                var cached = composer.rememberedValue()
                // The clear action has no captured inputs, so it is created once and kept for the
                // lifetime of this slot.
                if (cached === Composer.Empty) {
                    // Passing null clears the filter, which makes the chip disappear on the next
                    // read of the state.
                    cached = { EventsAssistantManager.setFilter(null) }
                    composer.updateRememberedValue(cached)
                }
                composer.endReplaceGroup()
                val onClear = cached as () -> Unit
                filterChipRow(filterName, onClear, composer, 0x30)
            }

            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
