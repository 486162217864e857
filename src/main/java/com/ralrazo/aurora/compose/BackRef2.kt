package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Same action as BackRef1, calling host.back() on the given host.
 */
class BackRef2(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.back()
    }
}
