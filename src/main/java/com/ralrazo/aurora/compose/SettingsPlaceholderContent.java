package com.ralrazo.aurora.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Placeholder composable that draws nothing.
 */
public final class SettingsPlaceholderContent implements Function2 {
    public static final SettingsPlaceholderContent INSTANCE = new SettingsPlaceholderContent();

    public final void draw(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                1905683467,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposableSingletons$SettingsHostKt.lambda-1.<anonymous> (SettingsHost.kt:61)"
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
