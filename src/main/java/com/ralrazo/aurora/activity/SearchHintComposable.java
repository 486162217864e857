package com.ralrazo.aurora.activity;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Placeholder text for memo search, exposed as Function2 through invoke.
 */
public final class SearchHintComposable implements Function2 {

    public static final SearchHintComposable INSTANCE = new SearchHintComposable();

    public final void Content(Composer composer, int i) {
        // With i = 2 or i = 6, (i & 3) is 2, so drawing is skipped when composer.b() is true. i =
        // 3 always draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(345484106, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$MemoSearchActivityKt.lambda-2.<anonymous> (MemoSearchActivity.kt:101)");
        }
        // The search_notes_hint string resource is the only content-specific argument in this
        // call.
        androidx.compose.material3.TextKt.c(j0.h_2.a(calendar.agenda.calendarplanner.agendaplanner.R.string.search_notes_hint, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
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
