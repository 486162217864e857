package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Same action as BackRef1, forwarding each call to host.back().
 */
class BackRef3(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.back()
    }
}
