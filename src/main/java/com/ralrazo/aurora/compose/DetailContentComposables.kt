package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object DetailContentComposables {
    /**
     * An empty field slot of the detail page: it draws nothing.
     */
    @JvmField
    val emptyField: @Composable ColumnScope.() -> Unit = {
    }
}
