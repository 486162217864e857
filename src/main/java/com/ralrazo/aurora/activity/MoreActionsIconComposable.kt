/*
 * An object that can stand in for a composable lambda of type (Composer, Int) -> Unit. invoke
 * forwards the composer and change flags to a stored lambda, which draws the MoreVert icon through
 * Content.
 */
package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon

/**
 * Icon used as the content of MoreActionsButtonComposable.
 */
object MoreActionsIconComposable : Function2<Composer, Int, Unit> {

    @Composable
    fun Content() {
        Icon(Icons.Filled.MoreVert, contentDescription = "More actions")
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
