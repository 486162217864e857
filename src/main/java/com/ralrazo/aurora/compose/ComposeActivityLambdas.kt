package com.ralrazo.aurora.compose

import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ScaffoldKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.l1_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import calendar.agenda.calendarplanner.agendaplanner.R
import app.ui.topbar.CommonTopBar

// Composable lambdas of ComposeActivity, created once and shared between compositions.
internal object ComposeActivityLambdas {
    /**
     * Each field is a singleton composable lambda with a fixed key; changing the key makes the
     * runtime treat it as new content and drop remembered state.
     */
    @JvmField
    val moreActionsIcon: Function2<Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            -2094152144,
            false
        ) { composer: Composer, changed: Int ->
            if ((changed and 3) != 2 || !composer.b()) {
                // Tracing calls are paired: traceEventStart here needs the matching ComposerKt.R()
                // after the body, so both must stay under the same ComposerKt.J() check.
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        -2094152144,
                        changed,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-1.<anonymous> (ComposeActivity.kt:53)"
                    )
                }
                IconKt.d(
                    s.h_2.a(q.b_2.a_2.a),
                    "More actions",
                    null,
                    0,
                    composer,
                    48,
                    12
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            } else {
                composer.k()
            }
        }

    @JvmField
    val navigationIcon: Function2<Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            2114204883,
            false
        ) { composer: Composer, changed: Int ->
            if ((changed and 3) != 2 || !composer.b()) {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        2114204883,
                        changed,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-2.<anonymous> (ComposeActivity.kt:52)"
                    )
                }
                composer.q(-1862973191)
                // The empty click handler is remembered in a keyed group so the same instance
                // survives recomposition; a fresh lambda each time would make IconButton see a
                // changed argument.
                var rememberedValue = composer.M()
                // Composer.a.a() is the empty slot marker, returned only on first composition of
                // this group, so the lambda is created and stored once.
                if (rememberedValue == Composer.a.a()) {
                    rememberedValue = { }
                    composer.F(rememberedValue)
                }
                // Closes the group opened with composer.q above; the open and close must stay
                // balanced or the slot table breaks.
                composer.n()
                // moreActionsIcon is passed as the icon content, so it must be initialised before
                // this lambda runs; object fields initialise top to bottom, which keeps that
                // order.
                IconButtonKt.e(
                    rememberedValue as Function0<Unit>,
                    null,
                    false,
                    null,
                    null,
                    moreActionsIcon,
                    composer,
                    196614,
                    30
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            } else {
                composer.k()
            }
        }

    @JvmField
    val innerPaddingContent: Function3<PaddingValues, Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            -1804094012,
            false
        ) { innerPadding: PaddingValues, composer: Composer, changed: Int ->
            var changed2 = changed
            // Bits 1-2 zero mean the caller did not know whether innerPadding changed, so the
            // composer compares it against the slot table and records 4 (changed) or 2 (same).
            if ((changed and 6) == 0) {
                changed2 = changed2 or if (composer.p(innerPadding)) 4 else 2
            }
            // Bit 1 of changed2 is unset and the parameter bits read 2, so padding is unchanged;
            // when the composer can also skip, the body is skipped and Greeting is not re-run.
            if ((changed2 and 19) == 18 && composer.b()) {
                composer.k()
            } else {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        -1804094012,
                        changed2,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-3.<anonymous> (ComposeActivity.kt:60)"
                    )
                }
                Greeting(
                    PaddingKt.padding(Modifier.n1, innerPadding),
                    composer,
                    0,
                    0
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            }
        }

    @JvmField
    val updateButtonText: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            -509954,
            false
        ) { buttonScope: RowScope, composer: Composer, changed: Int ->
            if ((changed and 17) == 16 && composer.b()) {
                composer.k()
            } else {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        -509954,
                        changed,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-4.<anonymous> (ComposeActivity.kt:101)"
                    )
                }
                TextKt.c(
                    "Update",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    6,
                    0,
                    131070
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            }
        }

    @JvmField
    val actionText: Function2<Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            -2128465515,
            false
        ) { composer: Composer, changed: Int ->
            if ((changed and 3) != 2 || !composer.b()) {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        -2128465515,
                        changed,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-5.<anonymous> (ComposeActivity.kt:141)"
                    )
                }
                // The clickable modifier wraps Modifier.n1, and the remembered no-op makes the
                // text react to taps without doing anything.
                val modifier: Modifier = Modifier.n1
                composer.q(-1635186979)
                var rememberedValue = composer.M()
                // Same remember pattern as the navigation icon: the handler is built only when the
                // slot is empty.
                if (rememberedValue == Composer.a.a()) {
                    rememberedValue = { }
                    composer.F(rememberedValue)
                }
                composer.n()
                TextKt.c(
                    "Action",
                    ClickableKt.d(
                        modifier,
                        false,
                        null,
                        null,
                        rememberedValue as Function0<Unit>,
                        7,
                        null
                    ),
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    l1_2.a.c(
                        composer,
                        l1_2.b
                    ).b(),
                    composer,
                    6,
                    0,
                    65532
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            } else {
                composer.k()
            }
        }

    @JvmField
    val settingsText: Function2<Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            -1123505489,
            false
        ) { composer: Composer, changed: Int ->
            if ((changed and 3) != 2 || !composer.b()) {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        -1123505489,
                        changed,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-6.<anonymous> (ComposeActivity.kt:134)"
                    )
                }
                // Group key differs from the other remember groups so each call site keeps its own
                // remembered lambda.
                composer.q(-127648226)
                var rememberedValue = composer.M()
                if (rememberedValue == Composer.a.a()) {
                    rememberedValue = { }
                    composer.F(rememberedValue)
                }
                composer.n()
                // actionText is passed as the top bar's action slot, so it has to be declared
                // above this field for the object's initialiser order.
                CommonTopBar(
                    true,
                    R.string.general_settings,
                    0,
                    rememberedValue as Function0<Unit>,
                    actionText,
                    null,
                    false,
                    composer,
                    27702,
                    100
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            } else {
                composer.k()
            }
        }

    /**
     * Same body as innerPaddingContent; kept as a separate instance with its own key so each
     * caller has a distinct composable identity.
     */
    @JvmField
    val paddedContent: Function3<PaddingValues, Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            1234257540,
            false
        ) { innerPadding: PaddingValues, composer: Composer, changed: Int ->
            var changed2 = changed
            if ((changed and 6) == 0) {
                changed2 = changed2 or if (composer.p(innerPadding)) 4 else 2
            }
            // 19 masks the parameter bits plus the force bit; 18 means padding is unchanged and no
            // forced recomposition.
            if ((changed2 and 19) == 18 && composer.b()) {
                composer.k()
            } else {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        1234257540,
                        changed2,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-7.<anonymous> (ComposeActivity.kt:148)"
                    )
                }
                Greeting(
                    PaddingKt.padding(Modifier.n1, innerPadding),
                    composer,
                    0,
                    0
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            }
        }

    @JvmField
    val scaffoldContent: Function2<Composer, Int, Any?> =
        ComposableLambdaKt.composableLambdaInstance(
            1232250867,
            false
        ) { composer: Composer, changed: Int ->
            if ((changed and 3) != 2 || !composer.b()) {
                if (ComposerKt.J()) {
                    ComposerKt.traceEventStart(
                        1232250867,
                        changed,
                        -1,
                        "com.ralrazo.aurora.compose.ComposableSingletons\$ComposeActivityKt.lambda-8.<anonymous> (ComposeActivity.kt:132)"
                    )
                }
                // settingsText and paddedContent are referenced here, so both must be declared
                // earlier in this object or they would still be null when this runs.
                ScaffoldKt.a(
                    null,
                    settingsText,
                    null,
                    null,
                    null,
                    0,
                    0L,
                    0L,
                    null,
                    paddedContent,
                    composer,
                    805306416,
                    509
                )
                if (ComposerKt.J()) {
                    ComposerKt.R()
                }
            } else {
                composer.k()
            }
        }
}
