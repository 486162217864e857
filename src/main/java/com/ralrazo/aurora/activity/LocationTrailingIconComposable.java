package com.ralrazo.aurora.activity;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q.b_2;

import s.d_2;

/**
 * Trailing icon for the location field. It uses the same icon expression as
 * SearchTrailingIconComposable.
 */
public final class LocationTrailingIconComposable implements Function2 {

    public static final LocationTrailingIconComposable INSTANCE = new LocationTrailingIconComposable();

    public final void Content(Composer composer, int i) {
        // Skipping needs both (i & 3) == 2 and composer.b(). For example, i = 18 gives 2, while i
        // = 19 gives 3 and draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2020006223, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$SelectLocationOwnActivityKt.lambda-3.<anonymous> (SelectLocationOwnActivity.kt:85)");
        }
        IconKt.d(d_2.a(b_2.a.a()), null, null, 0L, composer, 48, 12);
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
