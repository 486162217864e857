package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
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

import com.lorberio.eventsassistant.core.EventsAssistantManager

import r.b_2

import t.c_2
import t.h_2
import t.m_2
import t.n_2

/**
 * Bottom app bar content lambda that renders icon buttons for user actions.
 */
class BottomBarActions(
    private val exportVisible: MutableState<Boolean>,
    private val filterVisible: MutableState<Boolean>,
    private val settingsVisible: MutableState<Boolean>
) : kotlin.Function3<RowScope, Composer, Int, Unit> {
    /**
     * Composable entry point for bottom app bar content.
     */
    override fun invoke(bottomAppBar: RowScope, composer: Composer, i: Int) {
        // Bits 0x11 equal 0x10 means the row scope is unchanged and the whole bar may be skipped.
        if ((i and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                411488890,
                i,
                -1,
                "com.lorberio.eventsassistant.ui.EventsAssistantScreen.<anonymous>.<anonymous> (EventsAssistantScreen.kt:92)"
            )
            val modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)
            val arrangement = Arrangement.e()
            val centerVertically = Alignment.CenterVertically
            // The row node is emitted by hand with the same steps as a Row call: measure policy,
            // locals, key hash, then modifier.
            val bottomBarRow = rowMeasurePolicy(arrangement, centerVertically, composer, 54)
            val bottomBarRowData = bottomBarRow
            val bottomBarRowKeyHash = composer.compoundKeyHash
            val bottomBarRowLocalMap = composer.currentCompositionLocalMap
            val bottomBarRowLayoutDirection = modifier
            val bottomBarRowModifier = composer.materialize(bottomBarRowLayoutDirection)
            val bottomBarRowNode = ComposeUiNode.Constructor
            // Emitting a layout node requires a real applier; otherwise composition aborts.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A fresh node is built only on first insertion; later passes reuse it.
            if (composer.inserting) {
                composer.createNode(bottomBarRowNode)
            } else {
                composer.useNode()
            }
            val bottomBarRowUpdater = Updater<ComposeUiNode>(composer)
            bottomBarRowUpdater.set(bottomBarRowData, ComposeUiNode.SetMeasurePolicy)
            bottomBarRowUpdater.set(bottomBarRowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val bottomBarRowSetKeyHash = ComposeUiNode.SetCompositeKeyHash
            val bottomBarRowInserting = composer.inserting
            // The key hash is pushed to the node only when inserting or when it changed since the
            // last pass.
            if (bottomBarRowInserting || composer.rememberedValue() != bottomBarRowKeyHash) {
                composer.updateRememberedValue(bottomBarRowKeyHash)
                composer.apply(bottomBarRowKeyHash, bottomBarRowSetKeyHash)
            }
            bottomBarRowUpdater.set(bottomBarRowModifier, ComposeUiNode.SetModifier)
            val bottomBarRowScope2 = RowScopeInstance
            val iconSet = b_2.a
            val delete = h_2.a(iconSet)
            composer.startReplaceGroup(-1372381767)
            var deleteCached = composer.rememberedValue()
            // Each action captures only the state holders given at construction, so it is created
            // once per slot and never refreshed; a new state object passed later would not be
            // seen.
            if (deleteCached === Composer.Empty) {
                deleteCached = { EventsAssistantManager.clearEvents() }
                composer.updateRememberedValue(deleteCached)
            }
            composer.endReplaceGroup()
            val deleteAction = deleteCached as () -> Unit
            // The four buttons appear in this fixed order: clear, export, filter, settings.
            bottomBarButton(delete, "清空", deleteAction, composer, 0x1b0)
            val export = n_2.a(iconSet)
            composer.startReplaceGroup(-1372376690)
            var exportCached = composer.rememberedValue()
            if (exportCached === Composer.Empty) {
                // Opening the dialog only sets the visibility flag; the dialog reads it on the
                // next recomposition.
                exportCached = { setShowExportDialog(exportVisible, true) }
                composer.updateRememberedValue(exportCached)
            }
            composer.endReplaceGroup()
            val exportAction = exportCached as () -> Unit
            bottomBarButton(export, "导出", exportAction, composer, 0x1b0)
            val filter = c_2.a(iconSet)
            composer.startReplaceGroup(-1372371954)
            var filterCached = composer.rememberedValue()
            if (filterCached === Composer.Empty) {
                filterCached = { setShowFilterDialog(filterVisible, true) }
                composer.updateRememberedValue(filterCached)
            }
            composer.endReplaceGroup()
            val filterAction = filterCached as () -> Unit
            bottomBarButton(filter, "过滤", filterAction, composer, 0x1b0)
            val settings = m_2.a(iconSet)
            composer.startReplaceGroup(-1372367120)
            var settingsCached = composer.rememberedValue()
            if (settingsCached === Composer.Empty) {
                settingsCached = { setShowSettingsDialog(settingsVisible, true) }
                composer.updateRememberedValue(settingsCached)
            }
            composer.endReplaceGroup()
            val settingsAction = settingsCached as () -> Unit
            bottomBarButton(settings, "设置", settingsAction, composer, 0x1b0)
            // Closes the row node; all buttons must be emitted before it.
            composer.endNode()
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
