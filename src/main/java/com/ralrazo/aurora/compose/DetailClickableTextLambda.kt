package com.ralrazo.aurora.compose

import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.j_2
import androidx.compose.material3.TextKt
import androidx.compose.ui.text.r0_2

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

import q0.v_2

import app.theme.AppColors

class DetailClickableTextLambda(
    private val state: DetailUiState,
    private val onClick: Function0<Unit>,
    private val colors: AppColors,
) : Function3<j_2, androidx.compose.runtime.h_2, Int, Unit> {
    override fun invoke(p1: j_2, p2: androidx.compose.runtime.h_2, p3: Int) {
        DetailField(p1, p2, p3)
    }

    /**
     * Shows the location as full-width text that runs the click callback when tapped.
     */
    fun DetailField(it: j_2, composer: androidx.compose.runtime.h_2, i: Int) {
        if (((i and 0x11) == 16) && composer.b()) {
            composer.k()
        } else {
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.S(
                    -1352764255,
                    i,
                    -1,
                    "com.ralrazo.aurora.compose.DetailContent.<anonymous>.<anonymous>.<anonymous> (DetailContent.kt:143)",
                )
            }
            val text = state.location
            // Vertical padding is 4 dp on top and bottom; the whole row width is the tap target.
            val modifier =
                PaddingKt.k(
                    ClickableKt.d(
                        SizeKt.h(androidx.compose.ui.h_2.n1, 0f, 1, null),
                        false,
                        null,
                        null,
                        onClick,
                        7,
                        null,
                    ),
                    0f,
                    q0.h_2.h(4),
                    1,
                    null,
                )
            // In full-content mode the text is dimmed to 50% alpha instead of the usual 87%.
            val color =
                androidx.compose.ui.graphics.u1_2.k(
                    colors.primaryTextColor(),
                    if (state.fullContent) 0.5f else 0.87f,
                    0f,
                    0f,
                    0f,
                    14,
                    null,
                )
            // The regular phone style is kept, with its font size replaced by the scaled 14 sp
            // phone size.
            val baseStyle = PhoneTextMetrics.phoneTextStyleRegular(composer, 0)
            // Includes font padding on the platform style so the text line height matches the
            // legacy view.
            val platformStyle = androidx.compose.ui.text.b0_2(true)
            TextKt.c(
                text, modifier, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                r0_2.c(
                    baseStyle, 0L, PhoneTextMetrics.phoneTextSize(v_2.g(14), composer, 6), null, null, null, null,
                    null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, platformStyle, null, 0, 0,
                    null, 16252925, null,
                ),
                composer, 0, 0, 65528,
            )
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.R()
            }
        }
    }
}
