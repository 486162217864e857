package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Function2
import kotlin.Function3

/** Composable lambda singletons of the debug notification screen. */
internal object DebugNotificationSingletons {
    /**
     * Singleton lambda with no captures. The key is stable across recompositions, and `false`
     * leaves it untracked. Changing the key discards the group's remembered state.
     */
    val delayTimeLabel: Function2<Composer, Int, Any?> = composableLambdaInstance(1310415936, false, { composer: Composer, changed: Int ->
        // Nothing changed and the composer may skip: jump to the end of the group
        if ((changed and 0x3) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Start and end are both gated on the same check, so a trace event is never opened
                // without its matching end in this branch.
                traceEventStart(1310415936, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$DebugNotificationActivityKt.lambda-1.<anonymous> (DebugNotificationActivity.kt:181)")
            }
            // 6 marks the string literal as a static argument. 131070 is 0x1FFFE: bits 1 to 16 are
            // set, so every parameter after the text takes its default value.
            TextKt.c("\u5ef6\u65f6\u901a\u77e5\u65f6\u95f4\uff08\u79d2\uff09", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })

    /**
     * Unlike the two-argument lambda above, this one has an extra scope parameter, so the skip
     * mask becomes 0x11 instead of 0x3.
     */
    val sendNotificationLabel: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(-603576150, false, { _: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-603576150, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$DebugNotificationActivityKt.lambda-2.<anonymous> (DebugNotificationActivity.kt:188)")
            }
            // Same flags as above: a static literal (6) with defaults for all remaining parameters
            // (0x1FFFE).
            TextKt.c("\u53d1\u9001\u666e\u901a\u901a\u77e5", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })

    val sendAlarmNotificationLabel: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(1671971219, false, { _: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1671971219, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$DebugNotificationActivityKt.lambda-3.<anonymous> (DebugNotificationActivity.kt:192)")
            }
            TextKt.c("\u53d1\u9001 alarm \u901a\u77e5", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })

    val openNotificationSettingsLabel: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(-300636184, false, { _: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-300636184, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$DebugNotificationActivityKt.lambda-4.<anonymous> (DebugNotificationActivity.kt:202)")
            }
            TextKt.c("\u6253\u5f00\u5e94\u7528\u901a\u77e5\u8bbe\u7f6e", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })

    /**
     * This lambda takes a lazy item scope instead of a row scope. The skip rule is the same.
     */
    val noChannelsLabel: Function3<LazyItemScope, Composer, Int, Any?> = composableLambdaInstance(-766120801, false, { _: LazyItemScope, composer: Composer, changed: Int ->
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-766120801, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons\$DebugNotificationActivityKt.lambda-5.<anonymous> (DebugNotificationActivity.kt:205)")
            }
            TextKt.c("\u6682\u65e0\u5df2\u521b\u5efa\u7684\u901a\u77e5\u6e20\u9053", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    })
}
