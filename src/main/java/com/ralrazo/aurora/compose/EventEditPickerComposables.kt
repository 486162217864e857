package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.b1_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.h_2
import androidx.compose.runtime.internal.b_2
import androidx.compose.runtime.j_2

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.AppColors
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import kotlin.jvm.functions.Function3

internal object EventEditPickerComposables {
    @JvmField
    val `lambda-1`: Function3<b1_2, h_2, Int, Unit> =
        b_2.b(
            -39893390,
            false,
            object : Function3<b1_2, h_2, Int, Unit> {
                override fun invoke(
                    it: b1_2,
                    composer: h_2,
                    changed: Int,
                ) {
                    // This skip check must stay ahead of any emitted content, or recomposition
                    // would duplicate or rebuild the text for no reason.
                    if (changed and 0x11 == 16 && composer.b()) {
                        composer.k()
                        return
                    }
                    if (j_2.J()) {
                        j_2.S(
                            -39893390,
                            changed,
                            -1,
                            "com.ralrazo.aurora.compose.ComposableSingletons${'$'}EventEditPickerDialogsKt.lambda-1.<anonymous> (EventEditPickerDialogs.kt:161)"
                        )
                    }
                    // The cancel label uses the theme text colour at half alpha, so it reads as a
                    // secondary action next to the confirm button.
                    TextKt.c(
                        j0.h_2.a(
                            R.string.general_cancel,
                            composer,
                            6
                        ),
                        null,
                        androidx.compose.ui.graphics.u1_2.k((composer.D(LocalAppColors.local()) as AppColors).textColor(), 0.5f, 0.0f, 0.0f, 0.0f, 14, null),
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
                        AppTypography.textButtonStyle(),
                        composer,
                        0,
                        1572864,
                        65530
                    )
                    if (j_2.J()) {
                        j_2.R()
                    }
                }
            })
}
