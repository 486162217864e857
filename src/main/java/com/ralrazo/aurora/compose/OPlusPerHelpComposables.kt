package com.ralrazo.aurora.compose

import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.layout.b1_2
import androidx.compose.foundation.layout.s0_2
import androidx.compose.material3.ScaffoldKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.h_2
import androidx.compose.runtime.internal.b_2
import androidx.compose.runtime.j_2
import androidx.compose.ui.text.r0_2

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.AppColors
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import app.ui.topbar.CommonTopBar

import com.ralrazo.aurora.manager.SpecialQaProvider

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

internal object OPlusPerHelpComposables {
    @JvmField
    val `lambda-1`: Function3<b1_2, h_2, Int, Unit> =
        b_2.b(
            -1064266213,
            false,
            object : Function3<b1_2, h_2, Int, Unit> {
                override fun invoke(
                    buttonScope: b1_2,
                    composer: h_2,
                    changed: Int,
                ) {
                    // The scope and composer bits are checked together. A value of 16 means the
                    // inputs are unchanged and skipping is allowed.
                    if (changed and 0x11 == 16 && composer.b()) {
                        composer.k()
                        return
                    }
                    if (j_2.J()) {
                        j_2.S(
                            -1064266213,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}OPlusPerHelpComActivityKt.lambda-1.<anonymous> (OPlusPerHelpComActivity.kt:276)"
                        )
                    }
                    // The button style is copied with only the font size replaced by 18 sp. Every
                    // other style field keeps its value from buttonStyle.
                    TextKt.c(
                        j0.h_2.a(
                            R.string.dialog_xm_permission_guide_go_to_settings,
                            composer,
                            6
                        ),
                        null,
                        androidx.compose.ui.graphics.u1_2.b.f(),
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        r0_2.c(AppTypography.buttonStyle(), 0L, q0.v_2.g(18), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null),
                        composer,
                        384,
                        0,
                        65530
                    )
                    if (j_2.J()) {
                        j_2.R()
                    }
                }
            })

    /**
     * This content emits nothing and only records trace markers, so the slot it fills stays empty.
     */
    @JvmField
    val `lambda-2`: Function2<h_2, Int, Unit> =
        b_2.b(
            -25245467,
            false,
            object : Function2<h_2, Int, Unit> {
                override fun invoke(
                    composer: h_2,
                    changed: Int,
                ) {
                    // Lambdas that take no scope parameter check only the low two bits. A value of
                    // 2 means unchanged and skippable.
                    if (changed and 0x3 == 2 && composer.b()) {
                        composer.k()
                        return
                    }
                    if (j_2.J()) {
                        j_2.S(
                            -25245467,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}OPlusPerHelpComActivityKt.lambda-2.<anonymous> (OPlusPerHelpComActivity.kt:290)"
                        )
                    }
                    if (j_2.J()) {
                        j_2.R()
                    }
                }
            })

    @JvmField
    val `lambda-3`: Function2<h_2, Int, Unit> =
        b_2.b(
            1270832667,
            false,
            object : Function2<h_2, Int, Unit> {
                override fun invoke(
                    composer: h_2,
                    changed: Int,
                ) {
                    if (changed and 0x3 == 2 && composer.b()) {
                        composer.k()
                        return
                    }
                    if (j_2.J()) {
                        j_2.S(
                            1270832667,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}OPlusPerHelpComActivityKt.lambda-3.<anonymous> (OPlusPerHelpComActivity.kt:461)"
                        )
                    }
                    // The group opened here must be closed by composer.n() before CommonTopBar
                    // runs, or the slot table goes out of balance.
                    composer.q(-618590943)
                    // The no-op click handler is remembered so the same instance is reused across recompositions
                    var it = composer.M()
                    // The cached slot is filled only on first composition, when it still holds the
                    // empty marker. Later passes reuse the stored lambda.
                    if (it == h_2.a.a()) {
                        it = {}
                        composer.F(it)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onNavigationClick = it as Function0<Unit>
                    composer.n()
                    // The navigation click does nothing here, so the top bar's back action has no
                    // effect in this screen.
                    CommonTopBar(
                        true,
                        0,
                        0L,
                        onNavigationClick,
                        null,
                        null,
                        false,
                        composer,
                        3126,
                        116
                    )
                    if (j_2.J()) {
                        j_2.R()
                    }
                }
            })

    @JvmField
    val `lambda-4`: Function2<h_2, Int, Unit> =
        b_2.b(
            582145119,
            false,
            object : Function2<h_2, Int, Unit> {
                override fun invoke(
                    composer: h_2,
                    changed: Int,
                ) {
                    if (changed and 0x3 == 2 && composer.b()) {
                        composer.k()
                        return
                    }
                    if (j_2.J()) {
                        j_2.S(
                            582145119,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}OPlusPerHelpComActivityKt.lambda-4.<anonymous> (OPlusPerHelpComActivity.kt:459)"
                        )
                    }
                    // The scroll state is created in the outer lambda and captured by the inner
                    // content lambda. It survives recompositions of the padding content.
                    val scrollState =
                        ScrollKt.c(
                            0,
                            composer,
                            0,
                            1
                        )
                    // The top bar slot takes the lambda-3 singleton instead of a new lambda, so
                    // the same instance is passed on every recomposition.
                    ScaffoldKt.a(
                        null,
                        com.ralrazo.aurora.compose.OPlusPerHelpComposables.`lambda-3`,
                        null,
                        null,
                        null,
                        0,
                        (composer.D(LocalAppColors.local()) as AppColors).background(),
                        0L,
                        null,
                        b_2.d(
                            -416538320,
                            true,
                            object : Function3<s0_2, h_2, Int, Unit> {
                                override fun invoke(
                                    padding: s0_2,
                                    composer1: h_2,
                                    changed1: Int,
                                ) {
                                    // A copy of the changed flags is made so that the padding's
                                    // own change state can be added without touching the incoming
                                    // value.
                                    var dirty = changed1
                                    // If the caller gave no information about padding, its
                                    // equality is checked here: 4 marks it changed and 2 marks it
                                    // unchanged.
                                    if (dirty and 0x6 == 0) {
                                        dirty = dirty or if (composer1.p(padding)) 4 else 2
                                    }
                                    // A value of 18 means the padding is unchanged and the
                                    // composer is present, so the screen body can be skipped.
                                    if (dirty and 0x13 == 18 && composer1.b()) {
                                        composer1.k()
                                        return
                                    }
                                    if (j_2.J()) {
                                        j_2.S(
                                            -416538320,
                                            dirty,
                                            -1,
                                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}OPlusPerHelpComActivityKt.lambda-4.<anonymous>.<anonymous> (OPlusPerHelpComActivity.kt:463)"
                                        )
                                    }
                                    // The padding's change bits (dirty and 14) are passed on, so
                                    // OPlusPerScreen can skip when only unrelated inputs change.
                                    OPlusPerScreen(
                                        padding,
                                        SpecialQaProvider.createSpecialModel("lockScreen"),
                                        scrollState,
                                        null,
                                        composer1,
                                        dirty and 14,
                                        8
                                    )
                                    if (j_2.J()) {
                                        j_2.R()
                                    }
                                }
                            },
                            composer,
                            54
                        ), composer,
                        805306416,
                        445
                    )
                    if (j_2.J()) {
                        j_2.R()
                    }
                }
            })
}
