package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Leading icon for the location field: the search icon of [SearchIconComposable].
 */
object LocationIconComposable : Function2<Composer, Int, Unit> by SearchIconComposable {

    @Composable
    fun Content() = SearchIconComposable.Content()
}
