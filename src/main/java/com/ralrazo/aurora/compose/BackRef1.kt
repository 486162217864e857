package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Wraps host.back() as a no-argument function object, so each instance keeps its host.
 */
class BackRef1(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.back()
    }
}
