package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import calendar.agenda.calendarplanner.agendaplanner.R
import res.PainterResourcesKt
import res.StringResources
import app.theme.AppColors
import unit.DpKt
import kotlin.jvm.functions.Function2

/**
 * Delete icon: 24 dp small close glyph labelled with the delete string, tinted text colour at 30%
 * alpha, fainter than cancel's 70%.
 */
class DeleteIconContent(
    private val colors: AppColors,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Inputs unchanged: skip this group during recomposition.
        if ((changed and 0x3) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                1619678233,
                changed,
                -1,
                "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:503)",
            )
        }
        IconKt.c(
            PainterResourcesKt.painterResource(R.drawable.icon_close_round_small, composer, 6),
            StringResources.stringResource(R.string.general_delete, composer, 6),
            SizeKt.t(Modifier, DpKt.dp(24f)),
            colors.textColor().copy(alpha = 0.3f),
            composer,
            384,
            0,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
