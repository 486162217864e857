package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lazy item content lambda that renders one filter row per index.
 */
class FilterItemRow(
    private val items: List<String>,
    private val onSelectFilter: (String?) -> Unit,
    private val currentFilter: String?
) {
    /**
     * Renders one filter list row with radio and label.
     */
    @Composable
    operator fun invoke(lazyItem: LazyItemScope, index: Int) {
        // The filter is read by position, so reordering items while this row is live changes
        // which filter it shows.
        val filter = items[index]
        // The remembered click action is rebuilt only when the callback or the filter string
        // changes; otherwise the same instance is reused across recompositions.
        val invoke: () -> Unit = remember(onSelectFilter, filter) { SelectFilterAction(onSelectFilter, filter) }
        // The clickable comes before padding so the whole padded row area, not just the inner
        // content, reacts to taps.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = invoke).padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null currentFilter never matches, since filter comes from a list of non-null
            // strings.
            val selected = currentFilter == filter
            // The radio keeps its own remembered action, keyed the same way as the row click.
            val onRadioClick: () -> Unit = remember(onSelectFilter, filter) { ApplyFilterAction(onSelectFilter, filter) }
            RadioButton(selected = selected, onClick = onRadioClick)
            Spacer(Modifier.width(8.dp))
            Text(filter)
        }
    }
}
