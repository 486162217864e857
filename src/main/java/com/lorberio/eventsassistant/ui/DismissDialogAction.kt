package com.lorberio.eventsassistant.ui

import androidx.compose.runtime.MutableState
import model.LogEntry

/**
 * Dismissing always writes null to the shared dialog state; the entry argument plays no part in
 * it.
 */
class DismissDialogAction(
    entry: LogEntry?,
    private val showDetailDialog: MutableState<LogEntry?>
) : () -> Unit {
    fun dismiss() {
        showDetailDialog.value = null
    }

    override fun invoke() {
        dismiss()
    }
}
