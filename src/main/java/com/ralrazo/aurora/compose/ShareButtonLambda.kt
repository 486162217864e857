package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.b1_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.ui.text.r0_2

import calendar.agenda.calendarplanner.agendaplanner.R

import kotlin.jvm.functions.Function3

import q0.v_2

import app.theme.AppTypography

object ShareButtonLambda : Function3<b1_2, h_2, Int, Unit> {
    override fun invoke(p1: b1_2, p2: h_2, p3: Int) {
        ShareButtonContent(p1, p2, p3)
    }

    /**
     * Shows the localised share label in the large label style at 16 sp.
     */
    fun ShareButtonContent(it: b1_2, composer: h_2, changed: Int) {
        // Skips recomposition when the changed flags say nothing moved and the composer allows
        // skipping.
        if ((changed and 0x11) == 16 && composer.b()) {
            composer.k()
        } else {
            if (j_2.J()) {
                j_2.S(
                    -1000244562,
                    changed,
                    -1,
                    "com.ralrazo.aurora.compose.ComposableSingletons\$ShareContentKt.lambda-1.<anonymous> (ShareContent.kt:142)",
                )
            }
            // Only the font size is overridden; the colour comes from the surrounding button
            // content.
            TextKt.c(
                j0.h_2.a(R.string.general_share, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null,
                r0_2.c(
                    AppTypography.labelLarge(), 0L, v_2.g(16), null, null, null, null, null, 0L, null, null, null,
                    0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null,
                ),
                composer, 0, 0, 65534,
            )
            if (j_2.J()) {
                j_2.R()
            }
        }
    }
}
