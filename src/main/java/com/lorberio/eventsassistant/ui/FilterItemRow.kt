package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

/**
 * Lazy item content lambda that renders one filter row per index.
 */
class FilterItemRow(
    private val items: List<String>,
    private val onSelectFilter: (String?) -> Unit,
    private val currentFilter: String?
) : kotlin.Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Renders one filter list row with radio and label.
     */
    override fun invoke(lazyItem: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        // Bits 0x6 track the lazyItem parameter and 0x30 track index; a zero pair means the caller
        // left that parameter's change state unknown.
        var dirty = flags
        if ((dirty and 0x6) == 0) {
            // 0x4 marks lazyItem as changed, 0x2 as unchanged.
            dirty = dirty or if (composer.changed(lazyItem)) 0x4 else 0x2
        }
        if ((dirty and 0x30) == 0) {
            // 0x20 marks index as changed, 0x10 as unchanged.
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // 0x92 means both parameters are unchanged and bit 0 is clear, so the whole row can be
        // skipped when the composer allows it.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
            // The filter is read by position, so reordering items while this row is live changes
            // which filter it shows.
            val filter = items[index]
            composer.startReplaceGroup(1699631612)
            val modifier = Modifier.fillMaxWidth()
            composer.startReplaceGroup(1024662431)
            // The remembered click action is rebuilt only when the callback or the filter string
            // changes; otherwise the same instance is reused across recompositions.
            val invalid = composer.changed(onSelectFilter) or composer.changed(filter)
            var cached = composer.rememberedValue()
            if (invalid || cached === Composer.Empty) {
                cached = SelectFilterAction(onSelectFilter, filter)
                composer.updateRememberedValue(cached)
            }
            val invoke = cached as () -> Unit
            composer.endReplaceGroup()
            // The clickable comes before padding so the whole padded row area, not just the inner
            // content, reacts to taps.
            val rowModifier = modifier.clickable(onClick = invoke).padding(vertical = 8.dp)
            // Inlined Row layout: radio button, spacer and label
            val measurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materialize(rowModifier)
            val factory = ComposeUiNode.Constructor
            // Node emission requires a real applier; anything else aborts composition here.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A new layout node is created only on first insertion; later passes reuse the
            // existing one so updater sets apply to it.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written to the node only when inserting or when it differs from the
            // remembered one, avoiding a redundant apply on each pass.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materialized, ComposeUiNode.SetModifier)
            val rowScope = RowScopeInstance
            // A null currentFilter never matches, since filter comes from a list of non-null
            // strings.
            val selected = currentFilter == filter
            composer.startReplaceGroup(-1753593570)
            // The radio keeps its own remembered action, keyed the same way as the row click, in a
            // separate group so the two slots never collide.
            val radioInvalid = composer.changed(onSelectFilter) or composer.changed(filter)
            var radioCached = composer.rememberedValue()
            if (radioInvalid || radioCached === Composer.Empty) {
                radioCached = RadioSelectFilterAction(onSelectFilter, filter)
                composer.updateRememberedValue(radioCached)
            }
            val onRadioClick = radioCached as () -> Unit
            composer.endReplaceGroup()
            RadioButton(selected, onRadioClick, null, false, null, null, composer, 0, 60)
            Spacer(Modifier.width(8.dp), composer, 6)
            Text(
                filter, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 0, 0, 131070
            )
            // Closes the node opened by startReusableNode; the row's children must all be emitted
            // before this.
            composer.endNode()
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
