package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as BackReference: another call site's bound reference, forwarding straight to the
 * host's back().
 */
internal class BackReference2(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "back", "back()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.back()
    }
}
