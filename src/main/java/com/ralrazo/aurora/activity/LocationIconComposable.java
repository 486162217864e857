package com.ralrazo.aurora.activity;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q.b_2;

/**
 * Leading icon for the location field. It uses the same icon expression as SearchIconComposable.
 */
public final class LocationIconComposable implements Function2 {

    public static final LocationIconComposable INSTANCE = new LocationIconComposable();

    public final void Content(Composer composer, int i) {
        // The skip check looks only at (i & 3). For example, i = 14 gives 2 and may skip, while i
        // = 13 gives 1 and draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-751557427, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$SelectLocationOwnActivityKt.lambda-1.<anonymous> (SelectLocationOwnActivity.kt:76)");
        }
        IconKt.d(s.a_2.a(b_2.a.a()), null, null, 0L, composer, 48, 12);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Content((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
