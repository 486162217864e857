package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon

/**
 * Trailing icon for memo search: the clear icon, where the leading icon is the search icon.
 */
object SearchTrailingIconComposable : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(Icons.Default.Clear, contentDescription = null)
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
