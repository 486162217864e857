package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the host's expand(); equality and reflection use the "expand" name and its
 * signature string.
 */
internal class ExpandReference(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "expand", "expand()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.expand()
    }
}
