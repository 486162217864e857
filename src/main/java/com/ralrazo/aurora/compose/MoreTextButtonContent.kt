package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import calendar.agenda.calendarplanner.agendaplanner.R
import res.StringResources
import app.theme.AppColors
import kotlin.jvm.functions.Function3

/**
 * Row content for the "more" button: the label in accent colour with every other text parameter
 * left at its default.
 */
class MoreTextButtonContent(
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
                1054370869,
                changed,
                -1,
                "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:488)",
            )
        }
        // Default mask 131066 means the modifier and style fall back to defaults; only text and
        // colour are passed explicitly.
        TextKt.c(
            StringResources.stringResource(R.string.general_more, composer, 6),
            null,
            colors.accentColor(),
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
            null,
            composer,
            0,
            0,
            131066,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
