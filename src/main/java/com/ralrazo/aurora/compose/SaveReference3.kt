package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A third bound reference to save(); the receiver is fixed at construction, so each instance
 * targets one host.
 */
internal class SaveReference3(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "save", "save()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.save()
    }
}
