package com.ralrazo.aurora.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import b9.SkinSettingsScreen

class ComSettingActivity : ComBaseSettingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is turned on before setContent, so the first composed frame is already laid
        // out under the system bars.
        enableEdgeToEdge()
        setContent(
            content = ComposableLambdaKt.composableLambdaInstance(
                1962664453,
                true,
                object : Function2<Composer, Int, Unit> {
                    override fun invoke(composer: Composer, changed: Int) {
                        // When the low two bits of changed equal 2 and composer.i() holds,
                        // composer.K() is called and the body returns without drawing anything
                        // new.
                        if ((changed and 3) == 2 && composer.i()) {
                            composer.K()
                            return
                        }
                        if (ComposerKt.H()) {
                            // The key 1962664453 must stay equal to the composableLambdaInstance
                            // key above, so trace events line up with this lambda.
                            ComposerKt.traceEventStart(
                                1962664453,
                                changed,
                                -1,
                                "com.ralrazo.aurora.compose.ComSettingActivity.onCreate.<anonymous> (ComSettingActivity.kt:33)"
                            )
                        }
                        // The key 1430397959 passed here is the same one ScaffoldContent uses in
                        // its own trace call. If either is changed, the other must change with it.
                        SkinSettingsScreen.skinTheme(
                            getSkinEntry(),
                            false,
                            ComposableLambdaKt.rememberComposableLambda(
                                1430397959,
                                true,
                                ScaffoldContent(this@ComSettingActivity),
                                composer,
                                54
                            ),
                            composer,
                            384,
                            2
                        )
                        if (ComposerKt.H()) {
                            ComposerKt.P()
                        }
                    }
                }
            )
        )
    }
}
