package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Another bound reference to save(), matching SaveReference; each call forwards once to the host
 * with no arguments.
 */
internal class SaveReference2(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "save", "save()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.save()
    }
}
