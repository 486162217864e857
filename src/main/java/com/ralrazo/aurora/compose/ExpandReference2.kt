package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as ExpandReference: a separate class for another call site, invoking the host's
 * expand() unchanged.
 */
internal class ExpandReference2(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "expand", "expand()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.expand()
    }
}
