package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * Holds the composable lambda that draws the Yahoo pass tip inside the padding a parent scaffold
 * passes in.
 */
internal object YahooPassTipComposables {

    val `lambda-1`: Function3<*, *, *, *> = composableLambdaInstance(
        691591575,
        false,
        YahooPassTipContent,
    )

    object YahooPassTipContent : Function3<PaddingValues, Composer, Int, Unit> {
            override fun invoke(
                paddingValues: PaddingValues,
                composer: Composer,
                changed: Int
            ) {
                var changed = changed
                // Bits 1-2 hold the change state of paddingValues; when they are unset, compare it
                // with the stored value and record 4 (changed) or 2 (same).
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.p(paddingValues)) 4 else 2
                }
                // Nothing changed and the composer may skip this group
                if ((changed and 19) == 18 && composer.b()) {
                    composer.k()
                    return
                }
                if (isTraceInProgress()) {
                    traceEventStart(
                        691591575,
                        changed,
                        -1,
                        "com.ralrazo.aurora.activity.ComposableSingletons\$YahooPassTipActivityKt.lambda-1.<anonymous> (YahooPassTipActivity.kt:36)"
                    )
                }
                // The padding is applied as a modifier, so the tip content stays clear of the area
                // the caller reserves.
                drawYahooPassTip(
                    PaddingKt.h(
                        Modifier.Companion,
                        paddingValues
                    ),
                    composer,
                    0,
                    0
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
}
