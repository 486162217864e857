package com.ralrazo.aurora.compose

import androidx.compose.material3.ScaffoldKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt

/**
 * Scaffold body for ComposeActivity: the top bar comes from TopBarContent and the inner content
 * from a shared lambda.
 */
class ScaffoldContent(private val activity: ComposeActivity) :
    Function2<Composer, Int, kotlin.Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips only when the changed bits say nothing changed and the composer allows skipping.
        if ((changed and 0b11) == 0b10 && composer.b()) {
            composer.k()
        } else {
            if (ComposerKt.J()) ComposerKt.S(
                635861557,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposeActivity.onCreate.<anonymous>.<anonymous> (ComposeActivity.kt:44)"
            )
            // Only the top bar and content slots are given; the null and zero arguments rely on
            // the defaults selected by the mask 509.
            ScaffoldKt.a(
                null,
                ComposableLambdaKt.d(
                    789098233,
                    true,
                    TopBarContent(activity),
                    composer,
                    54
                ),
                null,
                null,
                null,
                0,
                0L,
                0L,
                null,
                ComposeActivityLambdas.innerPaddingContent,
                composer,
                805306416,
                509
            )
            if (ComposerKt.J()) ComposerKt.R()
        }
    }
}
