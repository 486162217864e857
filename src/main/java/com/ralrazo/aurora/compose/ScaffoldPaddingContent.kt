package com.ralrazo.aurora.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.ralrazo.aurora.model.QAModel

/**
 * Scaffold body that passes the inner padding and the resolved model to the help screen.
 */
class ScaffoldPaddingContent(
    private val state: ScrollState,
    private val onOpenSettings: () -> Unit,
    private val qaModel: Lazy<QAModel?>
) : Function3<PaddingValues, Composer, Int, Unit> {

    @Composable
    fun Content(innerPadding: PaddingValues) {
        OPlusPerScreen(
            innerPadding,
            OPlusPerHelpComActivity.resolveQaModel(qaModel),
            state,
            onOpenSettings,
        )
    }

    private val content: @Composable (PaddingValues) -> Unit = { Content(it) }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(innerPadding: PaddingValues, composer: Composer, changed: Int) {
        (content as Function3<PaddingValues, Composer, Int, Unit>).invoke(innerPadding, composer, changed)
    }
}
