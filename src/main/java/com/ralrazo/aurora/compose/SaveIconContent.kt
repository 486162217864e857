package com.ralrazo.aurora.compose

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import calendar.agenda.calendarplanner.agendaplanner.R
import res.PainterResourcesKt
import res.StringResources
import shape.ButtonShapes
import app.theme.AppColors
import unit.DpKt
import kotlin.jvm.functions.Function2

/**
 * Save icon: a 36 dp accent-coloured rounded square with 8 dp padding on all sides, leaving a 20
 * dp glyph area tinted white-family colour.
 */
class SaveIconContent(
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
                1135596120,
                changed,
                -1,
                "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:477)",
            )
        }
        IconKt.c(
            PainterResourcesKt.painterResource(R.drawable.svg_icon_done_24dp, composer, 6),
            StringResources.stringResource(R.string.general_save, composer, 6),
            PaddingKt.i(
                BackgroundKt.a(
                    SizeKt.t(Modifier, DpKt.dp(36f)),
                    colors.accentColor(),
                    ButtonShapes.rounded(),
                ),
                DpKt.dp(8f),
            ),
            Color.Companion.f(),
            composer,
            3072,
            0,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
