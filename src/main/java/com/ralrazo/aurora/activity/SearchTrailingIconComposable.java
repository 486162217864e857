package com.ralrazo.aurora.activity;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q.b_2;

import s.d_2;

/**
 * Trailing icon for memo search. It draws from d_2, where the leading icon uses s.a_2.
 */
public final class SearchTrailingIconComposable implements Function2 {

    public static final SearchTrailingIconComposable INSTANCE = new SearchTrailingIconComposable();

    public final void Content(Composer composer, int i) {
        // Only the low two bits of i matter here. For example, i = 10 gives 2 and can skip, while
        // i = 11 gives 3 and draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(640866960, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$MemoSearchActivityKt.lambda-3.<anonymous> (MemoSearchActivity.kt:104)");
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
