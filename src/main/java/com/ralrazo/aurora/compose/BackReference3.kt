package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A third bound reference to back(), identical in behaviour to BackReference; invoking it simply
 * calls the host.
 */
internal class BackReference3(
    private val host: EventEditComposeHost,
) : FunctionReferenceImpl(0, host, EventEditComposeHost::class.java, "back", "back()V", 0),
    Function0<Any?> {
    override fun invoke() {
        host.back()
    }
}
