package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Trailing icon for the location field: the clear icon of [SearchTrailingIconComposable].
 */
object LocationTrailingIconComposable : Function2<Composer, Int, Unit> by SearchTrailingIconComposable {

    @Composable
    fun Content() = SearchTrailingIconComposable.Content()
}
