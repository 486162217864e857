package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the host's save(); arity zero, so it is usable wherever a Function0 callback
 * is expected.
 */
internal class SaveReference(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "save", "save()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.save()
    }
}
