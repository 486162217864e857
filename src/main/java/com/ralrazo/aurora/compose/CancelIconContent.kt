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
 * Composable lambda drawing the close icon: 24 dp, labelled with the cancel string, tinted text
 * colour at 70% alpha.
 */
class CancelIconContent(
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
        // Tracing calls are paired: start only when tracing is on, end under the same check
        // afterwards.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                500738967,
                changed,
                -1,
                "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:244)",
            )
        }
        IconKt.c(
            PainterResourcesKt.painterResource(R.drawable.svg_icon_close_round, composer, 6),
            StringResources.stringResource(R.string.general_cancel, composer, 6),
            SizeKt.t(Modifier, DpKt.dp(24f)),
            colors.textColor().copy(alpha = 0.7f),
            composer,
            384,
            0,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
