package com.ralrazo.aurora.compose

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.ui.graphics.v1_2

import calendar.agenda.calendarplanner.agendaplanner.R

import j0.e_2

import kotlin.jvm.functions.Function3

import app.theme.AppColors

class DetailIconContent(
    private val colors: AppColors,
) : Function3<String, h_2, Int, Unit> {
    override fun invoke(
        p1: String,
        p2: h_2,
        p3: Int,
    ) {
        DetailIcon(p1, p2, p3)
    }

    /**
     * The string argument is ignored; the icon is always the same drawable.
     */
    fun DetailIcon(
        it: String,
        composer: h_2,
        i: Int,
    ) {
        // When no argument changed and the composer can skip, the previous output is reused and
        // nothing below runs.
        if (((i and 0x11) == 16) && composer.b()) {
            composer.k()
        } else {
            // Trace markers are only emitted while composition tracing is on, and every start is
            // paired with the end below.
            if (j_2.J()) {
                j_2.S(
                    -1029425711,
                    i,
                    -1,
                    "com.ralrazo.aurora.compose.DetailContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DetailContent.kt:114)",
                )
            }
            // Draws the birthday icon at full size with no content description, tinted with the
            // primary text colour at 87% alpha.
            ImageKt.a(
                e_2.c(R.drawable.ic_middle_birthday, composer, 6),
                null,
                SizeKt.f(androidx.compose.ui.h_2.n1, 0f, 1, null),
                null,
                null,
                0f,
                v1_2.a_2.b(
                    v1_2.b,
                    androidx.compose.ui.graphics.u1_2.k(colors.primaryTextColor(), 0.87f, 0f, 0f, 0f, 14, null),
                    0,
                    2,
                    null,
                ),
                composer,
                432,
                56,
            )
            if (j_2.J()) {
                j_2.R()
            }
        }
    }
}
