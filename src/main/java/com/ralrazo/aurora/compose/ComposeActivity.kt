package com.ralrazo.aurora.compose

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt

import app.theme.LocalSkinColors as LocalAppColors

import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.BaseActivity

class ComposeActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is turned on before setContent, so the content is laid out behind the
        // system bars from the first frame.
        enableEdgeToEdge()
        setContent(
            content = ComposableLambdaKt.b(189664947, true, object : Function2<Composer, Int, kotlin.Unit> {
                override fun invoke(composer: Composer, changed: Int) {
                    // Skips only when the changed bits say nothing changed and the composer allows
                    // skipping.
                    if ((changed and 0b11) == 0b10 && composer.b()) {
                        composer.k()
                    } else {
                        if (ComposerKt.J()) ComposerKt.S(
                            189664947,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposeActivity.onCreate.<anonymous> (ComposeActivity.kt:43)"
                        )
                        // The skin entry is read on every recomposition that is not skipped, and
                        // its colors are provided to everything below.
                        val entry: SkinEntry = getSkinEntry()
                        // The scaffold lambda is built with the activity, so the top bar can
                        // finish it.
                        LocalAppColors.Provider(
                            entry,
                            false,
                            ComposableLambdaKt.d(
                                635861557,
                                true,
                                ScaffoldContent(this@ComposeActivity),
                                composer,
                                54
                            ),
                            composer,
                            384,
                            2
                        )
                        if (ComposerKt.J()) ComposerKt.R()
                    }
                }
            })
        )
    }
}
