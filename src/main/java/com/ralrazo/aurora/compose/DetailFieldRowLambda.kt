package com.ralrazo.aurora.compose

import androidx.compose.runtime.Composable

class DetailFieldRowLambda(
    private val state: DetailUiState,
) {

    /**
     * Renders the start value of the detail state as a single text line.
     */
    @Composable
    fun DetailField() {
        showValue(state.start)
    }
}
