package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.j_2

import kotlin.jvm.functions.Function3

class DetailFieldRowLambda(
    private val state: DetailUiState,
) : Function3<j_2, androidx.compose.runtime.h_2, Int, Unit> {
    override fun invoke(p1: j_2, p2: androidx.compose.runtime.h_2, p3: Int) {
        DetailField(p1, p2, p3)
    }

    /**
     * Renders the start value of the detail state as a single text line.
     */
    fun DetailField(it: j_2, composer: androidx.compose.runtime.h_2, i: Int) {
        // Skips recomposition when the changed flags say nothing moved and the composer allows
        // skipping.
        if (((i and 0x11) == 16) && composer.b()) {
            composer.k()
        } else {
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.S(
                    2128156069,
                    i,
                    -1,
                    "com.ralrazo.aurora.compose.DetailContent.<anonymous>.<anonymous>.<anonymous> (DetailContent.kt:189)",
                )
            }
            showValue(state.start, 0f, composer, 0, 2)
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.R()
            }
        }
    }
}
