package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Same action as ExpandRef1, forwarding each call to host.expand().
 */
class ExpandRef3(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.expand()
    }
}
