package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Wraps host.expand() as a no-argument function object bound to one host.
 */
class ExpandRef1(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.expand()
    }
}
