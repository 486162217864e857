package com.ralrazo.aurora.activity;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q.b_2;

/**
 * Icon used as the content of MoreActionsButtonComposable.
 */
public final class MoreActionsIconComposable implements Function2 {

    public static final MoreActionsIconComposable INSTANCE = new MoreActionsIconComposable();

    public final void Content(Composer composer, int i) {
        // For example, i = 22 gives (i & 3) = 2 and may skip, while i = 21 gives 1 and always
        // draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-526337113, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$VipTestActivityKt.lambda-1.<anonymous> (VipTestActivity.kt:80)");
        }
        // Passes the literal "More actions" where the search and location icons pass null.
        IconKt.d(s.h_2.a(b_2.a_2.a), "More actions", null, 0L, composer, 48, 12);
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
