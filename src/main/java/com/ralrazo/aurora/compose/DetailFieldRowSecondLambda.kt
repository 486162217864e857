package com.ralrazo.aurora.compose

import androidx.compose.runtime.Composable

class DetailFieldRowSecondLambda(
    private val state: DetailUiState,
) {

    /**
     * Renders the group value of the detail state as a single text line.
     */
    @Composable
    fun DetailField() {
        showValue(state.group)
    }
}
