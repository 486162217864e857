package com.ralrazo.aurora.compose

import androidx.compose.runtime.Composable

class DetailFieldRowThirdLambda(
    private val state: DetailUiState,
) {

    /**
     * Renders the repeat value of the detail state as a single text line.
     */
    @Composable
    fun DetailField() {
        showValue(state.repeat)
    }
}
