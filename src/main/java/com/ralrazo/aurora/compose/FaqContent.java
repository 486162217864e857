package com.ralrazo.aurora.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable that emits no UI, and only skips or traces.
 */
public final class FaqContent implements Function2 {
    public static final FaqContent INSTANCE = new FaqContent();

    public final void draw(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -1476837325,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposableSingletons$SubsFAQActivityKt.lambda-1.<anonymous> (SubsFAQActivity.kt:166)"
            );
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        draw((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
