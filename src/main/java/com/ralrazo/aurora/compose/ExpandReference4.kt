package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A fourth bound reference to expand(); it holds the host strongly for as long as the callback
 * lives.
 */
internal class ExpandReference4(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "expand", "expand()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.expand()
    }
}
