package com.lorberio.eventsassistant.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class SettingsNavigationIcon(private val onClick: () -> Unit) : kotlin.Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, i: Int) {
        // Bits 3 equal 2 means no parameters changed, so the icon may be skipped.
        if ((i and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(856532513, i, -1, "com.lorberio.eventsassistant.ui.SettingsScreen.<anonymous>.<anonymous> (EventsAssistantScreen.kt:572)")
            // The icon content is shared from EventsAssistantScreenLambdas, so only onClick varies
            // per instance.
            IconButton(onClick, null, false, null, null, EventsAssistantScreenLambdas.navigationIconContent, composer, 0x30000, 0x1e)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
