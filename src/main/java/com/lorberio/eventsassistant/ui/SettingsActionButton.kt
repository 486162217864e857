package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SettingsActionButton(private val isConfirmed: () -> Boolean, private val onConfirm: () -> Unit) {
    @Composable
    operator fun invoke(topAppBar: RowScope) {
        // The click lambda is rebuilt when either callback changes, so it never calls a stale
        // isConfirmed or onConfirm. isConfirmed is evaluated at click time, not at composition
        // time, so it sees the latest state.
        val onClick: () -> Unit = remember(isConfirmed, onConfirm) { { runIfConfirmed(isConfirmed, onConfirm) } }
        Button(onClick = onClick) {
            Text("保存")
        }
    }

    companion object {
        /**
         * Invokes [onConfirm] only when [isConfirmed] returns true.
         */
        private fun runIfConfirmed(isConfirmed: () -> Boolean, onConfirm: () -> Unit) {
            // When the check returns false the click does nothing.
            if (isConfirmed()) {
                onConfirm()
            }
        }
    }
}
