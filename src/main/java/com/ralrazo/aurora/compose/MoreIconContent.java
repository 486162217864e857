package com.ralrazo.aurora.compose;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;

import calendar.agenda.calendarplanner.agendaplanner.R;

import theme.AppColors;
import theme.LocalAppColors;

import j0.e_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import q0.h_2;

public final class MoreIconContent implements Function2 {
    public static final MoreIconContent INSTANCE = new MoreIconContent();

    /**
     * Same layout as the top add icon, but drawn in the full theme icon color with no alpha
     * change.
     */
    public final void draw(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                1726767623,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposableSingletons$CalendarManagementScreenKt.lambda-3.<anonymous> (CalendarManagementScreen.kt:693)"
            );
        }
        Painter painter = e_2.painterResource(
            R.drawable.svg_icon_more_ver,
            composer,
            6
        );
        long color = ((AppColors) composer.consume(
            LocalAppColors.getLocalAppColors()
        )).getIconColor();
        // No content description is given, so screen readers get no label for this icon.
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
