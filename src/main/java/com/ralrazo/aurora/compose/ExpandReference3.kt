package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A third bound reference to the host's expand(), behaving exactly like ExpandReference when
 * invoked from its call site.
 */
internal class ExpandReference3(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "expand", "expand()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.expand()
    }
}
