package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Same action as ExpandRef1, calling host.expand() on the given host.
 */
class ExpandRef2(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.expand()
    }
}
