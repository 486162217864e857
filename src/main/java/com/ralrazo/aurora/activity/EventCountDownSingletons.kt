package com.ralrazo.aurora.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import calendar.agenda.calendarplanner.agendaplanner.R
import kotlin.Function3

/** Composable lambda singletons of the event countdown screen. */
internal object EventCountDownSingletons {
    /**
     * Each lambda has its own stable key. Keys must stay unique within the object, or the groups
     * become indistinguishable to the composer.
     */
    val upcomingHeader: Function3<LazyItemScope, Composer, Int, Any?> = composableLambdaInstance(810037265, false, { _: LazyItemScope, composer: Composer, changed: Int ->
        // Nothing changed and the composer may skip: jump to the end of the group
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(810037265, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$EventCountDownActivityKt.lambda-1.<anonymous> (EventCountDownActivity.kt:150)")
            }
            // 6 marks the resource id as a static argument, which lets the callee skip when it is
            // called again with the same id.
            forwardSectionTitle(R.string.general_upcoming, composer, 6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })

    /**
     * This has the same shape as the upcoming header and differs only in key, trace name and
     * resource.
     */
    val pastHeader: Function3<LazyItemScope, Composer, Int, Any?> = composableLambdaInstance(2106986874, false, { _: LazyItemScope, composer: Composer, changed: Int ->
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(2106986874, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$EventCountDownActivityKt.lambda-2.<anonymous> (EventCountDownActivity.kt:154)")
            }
            forwardSectionTitle(R.string.general_past, composer, 6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })
}
