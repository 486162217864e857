package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the host's back(); the name and signature passed to FunctionReferenceImpl
 * identify it for reflection and equality.
 */
internal class BackReference(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "back", "back()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.back()
    }
}
