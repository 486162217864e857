package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to toggleQuickReminder(); each invocation flips the host's reminder state once,
 * so repeated taps alternate it.
 */
internal class ToggleQuickReminderReference(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(
        0,
        host,
        EventEditComposeHost::class.java,
        "toggleQuickReminder",
        "toggleQuickReminder()V",
        0,
    ),
    Function0<Any?> {
    override fun invoke() {
        host.toggleQuickReminder()
    }
}
