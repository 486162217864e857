package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class SettingsActionButton(private val isConfirmed: () -> Boolean, private val onConfirm: () -> Unit) : kotlin.Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(topAppBar: RowScope, composer: Composer, i: Int) {
        // Bits 0x11 equal 0x10 means the scope is unchanged and the button may be skipped.
        if ((i and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-470203382, i, -1, "com.lorberio.eventsassistant.ui.SettingsScreen.<anonymous>.<anonymous> (EventsAssistantScreen.kt:577)")
            composer.startReplaceGroup(1363988975)
            // The click lambda is rebuilt when either callback changes, so it never calls a stale
            // isConfirmed or onConfirm.
            val directInvokeCached = composer.changed(isConfirmed) or composer.changed(onConfirm)
            var cachedLambda = composer.rememberedValue()
            if (directInvokeCached || cachedLambda === Composer.Empty) {
                val capturedIsConfirmed = isConfirmed
                // isConfirmed is evaluated at click time, not at composition time, so it sees the
                // latest state.
                cachedLambda = { runIfConfirmed(capturedIsConfirmed, onConfirm) }
                composer.updateRememberedValue(cachedLambda)
            }
            composer.endReplaceGroup()
            ButtonKt.e(cachedLambda as () -> Unit, null, false, null, null, null, null, null, null, EventsAssistantScreenLambdas.actionButtonContent, composer, 0x30000000, 0x1fe)
            if (isTraceInProgress()) traceEventEnd()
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
