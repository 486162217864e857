package com.ralrazo.aurora.compose

import androidx.compose.material3.IconButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

/**
 * Content lambda that wraps an icon button running onClick and showing the shared top add icon.
 */
class IconButtonContent(private val onClick: () -> Unit) :
    Function2<Composer, Int, kotlin.Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips only when the changed bits say nothing changed and the composer allows skipping.
        if ((changed and 0b11) == 0b10 && composer.b()) {
            composer.k()
        } else {
            if (ComposerKt.J()) ComposerKt.S(
                318760381,
                changed,
                -1,
                "com.ralrazo.aurora.compose.CalendarManagementScreen.<anonymous>.<anonymous> (CalendarManagementScreen.kt:115)"
            )
            IconButtonKt.e(
                onClick,
                null,
                false,
                null,
                null,
                CalendarManagementSingletons.topAddIconLambda,
                composer,
                196608,
                30
            )
            if (ComposerKt.J()) ComposerKt.R()
        }
    }
}
