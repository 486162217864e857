package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorberio.eventsassistant.core.EventsAssistantManager

/**
 * Bottom app bar content lambda that renders icon buttons for user actions.
 */
class BottomBarActions(
    private val exportVisible: MutableState<Boolean>,
    private val filterVisible: MutableState<Boolean>,
    private val settingsVisible: MutableState<Boolean>
) {
    /**
     * Composable entry point for bottom app bar content.
     */
    @Composable
    operator fun invoke(bottomAppBar: RowScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each action captures only the state holders given at construction, so it is created
            // once per slot and never refreshed; a new state object passed later would not be
            // seen.
            val deleteAction: () -> Unit = remember { { EventsAssistantManager.clearEvents() } }
            // The four buttons appear in this fixed order: clear, export, filter, settings.
            BottomBarButton(Icons.Default.Delete, "清空", deleteAction)
            // Opening a dialog only sets its visibility flag; the dialog reads it on the next
            // recomposition.
            val exportAction: () -> Unit = remember { { exportVisible.value = true } }
            BottomBarButton(Icons.Default.Share, "导出", exportAction)
            val filterAction: () -> Unit = remember { { filterVisible.value = true } }
            BottomBarButton(Icons.Default.FilterList, "过滤", filterAction)
            val settingsAction: () -> Unit = remember { { settingsVisible.value = true } }
            BottomBarButton(Icons.Default.Settings, "设置", settingsAction)
        }
    }
}
