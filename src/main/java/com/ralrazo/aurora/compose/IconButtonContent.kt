package com.ralrazo.aurora.compose

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Content lambda that wraps an icon button running onClick and showing the shared top add icon.
 */
class IconButtonContent(private val onClick: () -> Unit) :
    Function2<Composer, Int, kotlin.Unit> {

    @Composable
    fun Content() {
        // The icon is the one CalendarManagementSingletons.topAddIconLambda shows.
        IconButton(onClick = onClick) {
            TopAddIconContent.draw()
        }
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
