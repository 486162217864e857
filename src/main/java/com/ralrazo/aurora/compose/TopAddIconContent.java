package com.ralrazo.aurora.compose;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.painter.Painter;

import calendar.agenda.calendarplanner.agendaplanner.R;

import theme.AppColors;
import theme.LocalAppColors;

import j0.e_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q0.h_2;

public final class TopAddIconContent implements Function2 {
    public static final TopAddIconContent INSTANCE = new TopAddIconContent();

    /**
     * Skips the whole group when the caller reports unchanged inputs and the composer allows
     * skipping.
     */
    public final void draw(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -750060736,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposableSingletons$CalendarManagementScreenKt.lambda-1.<anonymous> (CalendarManagementScreen.kt:116)"
            );
        }
        Painter painter = e_2.painterResource(
            R.drawable.svg_icon_top_add,
            composer,
            6
        );
        // Uses the theme icon color at 70% alpha. Mask 14 keeps the red, green and blue channels
        // from the original color.
        long color = Color.copy(
            ((AppColors) composer.consume(LocalAppColors.getLocalAppColors())).getIconColor(),
            0.7f,
            0.0f,
            0.0f,
            0.0f,
            14,
            null
        );
        // A 24 dp icon with no content description, so accessibility services do not announce it.
        IconKt.Icon(
            painter,
            null,
            SizeKt.t(Modifier.Companion, h_2.h(24)),
            color,
            composer,
            432,
            0
        );
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object arg0, Object arg1) {
        draw((Composer) arg0, ((Number) arg1).intValue());
        return Unit.INSTANCE;
    }
}
