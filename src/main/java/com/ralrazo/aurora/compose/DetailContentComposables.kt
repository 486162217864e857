package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.j_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.internal.b_2

import kotlin.jvm.functions.Function3

internal object DetailContentComposables {
    @JvmField
    val `lambda-1`: Function3<j_2, h_2, Int, Unit> =
        b_2.b(
            -1733649988,
            false,
            object : Function3<j_2, h_2, Int, Unit> {
                override fun invoke(
                    detailField: j_2,
                    composer: h_2,
                    changed: Int,
                ) {
                    // When neither parameter is marked changed and the composer allows skipping,
                    // the previous output is kept and the body does not run again.
                    if (changed and 0x11 == 16 && composer.b()) {
                        composer.k()
                        return
                    }
                    // Trace start and end calls are paired and each is guarded by the same check,
                    // so they only run while composition tracing is on.
                    if (androidx.compose.runtime.j_2.J()) {
                        androidx.compose.runtime.j_2.S(
                            -1733649988,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}DetailContentKt.lambda-1.<anonymous> (DetailContent.kt:204)"
                        )
                    }
                    if (androidx.compose.runtime.j_2.J()) {
                        androidx.compose.runtime.j_2.R()
                    }
                }
            })
}
