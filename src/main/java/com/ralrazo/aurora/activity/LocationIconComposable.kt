package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon

/**
 * Leading icon for the location field. It uses the same icon expression as SearchIconComposable.
 */
object LocationIconComposable : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
