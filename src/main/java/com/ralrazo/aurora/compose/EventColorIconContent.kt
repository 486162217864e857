package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import calendar.agenda.calendarplanner.agendaplanner.R
import res.PainterResourcesKt
import res.StringResources
import unit.DpKt
import kotlin.jvm.functions.Function2

/**
 * Icon showing the event's current colour; when shifted is true it is nudged 1.5 dp left,
 * otherwise left unmoved.
 */
class EventColorIconContent(
    private val shifted: Boolean,
    private val state: EventEditContentState,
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
                -1035046598,
                changed,
                -1,
                "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:279)",
            )
        }
        IconKt.c(
            PainterResourcesKt.painterResource(R.drawable.ic_event_color_select, composer, 6),
            StringResources.stringResource(
                R.string.calendars_edit_event_color_title,
                composer,
                6,
            ),
            SizeKt.t(
                OffsetKt.d(
                    Modifier,
                    if (shifted) {
                        // Negative offset moves the icon left by 1.5 dp, presumably to align it
                        // optically with neighbours when shifted.
                        DpKt.dp(-1.5f)
                    } else {
                        DpKt.dp(0f)
                    },
                ),
                DpKt.dp(24f),
            ),
            Color(state.color),
            composer,
            0,
            0,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
