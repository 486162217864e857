package com.ralrazo.aurora.compose

import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Same action as SaveRef1, forwarding each call to host.save().
 */
class SaveRef2(
    private val host: TaskEditComposeHost,
) : () -> Unit {
    override fun invoke() {
        host.save()
    }
}
