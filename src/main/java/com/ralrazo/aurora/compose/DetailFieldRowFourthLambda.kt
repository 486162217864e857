package com.ralrazo.aurora.compose

import androidx.compose.runtime.Composable

class DetailFieldRowFourthLambda(
    private val state: DetailUiState,
) {

    /**
     * Renders the group value again, the same field the second row shows.
     */
    @Composable
    fun DetailField() {
        showValue(state.group)
    }
}
