package com.ralrazo.aurora.activity;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Placeholder text for the location field, exposed as Function2 through invoke.
 */
public final class LocationHintComposable implements Function2 {

    public static final LocationHintComposable INSTANCE = new LocationHintComposable();

    public final void Content(Composer composer, int i) {
        // For example, i = 2 gives (i & 3) = 2, so drawing can be skipped, while i = 0 gives 0 and
        // draws.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-932981013, i, -1, "com.ralrazo.aurora.activity.ComposableSingletons$SelectLocationOwnActivityKt.lambda-2.<anonymous> (SelectLocationOwnActivity.kt:82)");
        }
        // The event_location_hint string resource is the only content-specific argument in this
        // call.
        TextKt.c(j0.h_2.a(calendar.agenda.calendarplanner.agendaplanner.R.string.event_location_hint, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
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
