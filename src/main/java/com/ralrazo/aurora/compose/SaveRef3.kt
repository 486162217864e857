package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Same action as SaveRef1, calling host.save() on the given host.
 */
class SaveRef3(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.save()
    }
}
