package com.ralrazo.aurora.activity;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q.b_2;

/**
 * Leading icon for memo search. invoke adapts Content to Function2, taking the composer and an int
 * of flags.
 */
public final class SearchIconComposable implements Function2 {

    public static final SearchIconComposable INSTANCE = new SearchIconComposable();

    public final void Content(Composer composer, int i) {
        // (i & 3) == 2 checks the low two bits. For example, i = 6 gives 2 and may skip, while i =
        // 7 gives 3 and always draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-919368788, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$MemoSearchActivityKt.lambda-1.<anonymous> (MemoSearchActivity.kt:95)");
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
