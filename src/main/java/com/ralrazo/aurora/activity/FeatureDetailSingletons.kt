package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import calendar.agenda.calendarplanner.agendaplanner.R
import kotlin.Function3

/** Composable lambda singletons of the feature detail screen. */
internal object FeatureDetailSingletons {
    /**
     * Stable key for this group. The trace string names the source location only for tracing and
     * has no effect on behaviour.
     */
    val previousLabel: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(422103854, false, { _: RowScope, composer: Composer, changed: Int ->
        // Nothing changed and the composer may skip: jump to the end of the group
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(422103854, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$FeatureDetailActivityKt.lambda-1.<anonymous> (FeatureDetailActivity.kt:75)")
            }
            // The text is computed at call time rather than being a literal, so its changed flags
            // are passed as 0 instead of 6, and the callee compares the value itself. The 6 on the
            // inner call marks the resource id as static.
            TextKt.c(j0.h_2.a(R.string.general_previous, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })

    val nextLabel: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(-1609442523, false, { _: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1609442523, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$FeatureDetailActivityKt.lambda-2.<anonymous> (FeatureDetailActivity.kt:79)")
            }
            // Same pattern as the previous label. Only the resource id differs.
            TextKt.c(j0.h_2.a(R.string.general_next, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })
}
