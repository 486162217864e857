package com.ralrazo.aurora.compose

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import calendar.agenda.calendarplanner.agendaplanner.R
import res.StringResources
import shape.ButtonShapes
import app.theme.AppColors
import unit.DpKt
import kotlin.jvm.functions.Function3

/**
 * Row content for the save button: the save label on an accent-coloured rounded background, padded
 * 18 dp horizontally, 8 dp vertically.
 */
class SaveTextButtonContent(
    private val colors: AppColors,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Inputs unchanged: skip this group during recomposition.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -371496713,
                changed,
                -1,
                "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:251)",
            )
        }
        // The trailing mask 65528 marks which arguments are left at their defaults; only the text,
        // modifier, colour and style are supplied.
        TextKt.c(
            StringResources.stringResource(R.string.general_save, composer, 6),
            PaddingKt.j(
                BackgroundKt.a(Modifier, colors.accentColor(), ButtonShapes.rounded()),
                DpKt.dp(18f),
                DpKt.dp(8f),
            ),
            Color.Companion.f(),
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
            PhoneTextMetrics.phoneTextStyleRegular(composer, 0),
            composer,
            384,
            0,
            65528,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
