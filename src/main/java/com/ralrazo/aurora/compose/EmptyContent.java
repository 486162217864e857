package com.ralrazo.aurora.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Emits nothing, and only honours the skip and trace protocol.
 */
public final class EmptyContent implements Function2 {
    public static final EmptyContent INSTANCE = new EmptyContent();

    /**
     * The skip check must come before tracing so that skipped groups are not traced.
     */
    public final void draw(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                830514689,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposableSingletons$CalendarManagementScreenKt.lambda-2.<anonymous> (CalendarManagementScreen.kt:269)"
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
