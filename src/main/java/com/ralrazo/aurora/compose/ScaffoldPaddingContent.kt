package com.ralrazo.aurora.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.s0_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import com.ralrazo.aurora.model.QAModel

/**
 * Scaffold body that passes the inner padding and the resolved model to the help screen.
 */
class ScaffoldPaddingContent(
    private val state: ScrollState,
    private val onOpenSettings: () -> Unit,
    private val qaModel: Lazy<QAModel?>
) : Function3<s0_2, h_2, Int, Unit> {
    override fun invoke(innerPadding: s0_2, composer: h_2, changed: Int) {
        var bitflags = changed
        // Record whether innerPadding changed (4) or is unchanged (2) when the caller left it
        // unset.
        if (bitflags and 6 == 0) {
            bitflags = bitflags or if (composer.p(innerPadding)) 4 else 2
        }
        if (bitflags and 19 != 18 || !composer.b()) {
            if (j_2.J()) {
                j_2.S(
                    -591370876,
                    bitflags,
                    -1,
                    "com.ralrazo.aurora.compose.OPlusPerHelpComActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (OPlusPerHelpComActivity.kt:127)"
                )
            }
            OPlusPerScreen(
                innerPadding,
                OPlusPerHelpComActivity.resolveQaModel(qaModel),
                state,
                onOpenSettings,
                composer,
                bitflags and 14,
                0
            )
            if (j_2.J()) {
                j_2.R()
            }
        } else {
            composer.k()
        }
    }
}
