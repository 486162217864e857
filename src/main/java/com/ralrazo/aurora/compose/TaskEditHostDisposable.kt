package com.ralrazo.aurora.compose

import androidx.compose.runtime.DisposableEffectResult
import com.ralrazo.aurora.helper.TaskEditComposeHost

/**
 * Returned from a DisposableEffect so the anchor listener is removed when the effect leaves
 * composition.
 */
internal class TaskEditHostDisposable(
    private val host: TaskEditComposeHost,
) : DisposableEffectResult {
    override fun dispose() {
        // Clearing with null stops the host from calling back into disposed content.
        host.setAnchorListener(null)
    }
}
