package com.ralrazo.aurora.compose;

import android.content.res.Configuration;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.text.TextStyle;

import theme.AppTypography;

import com.ralrazo.aurora.helper.eventedit.EventEditDialogHelper;

import q0.Density;

public abstract class PhoneTextMetrics {
    /**
     * Returns the base text size unchanged on phones. On larger screens it is converted through
     * the current Density. The group start q and end n must stay paired.
     */
    public static final long phoneTextSize(
        long base,
        Composer composer,
        int changed
    ) {
        composer.q(-520985433);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -520985433,
                changed,
                -1,
                "com.ralrazo.aurora.compose.phoneTextSize (PhoneTextMetrics.kt:11)"
            );
        }
        long resolved = base;
        // Phone detection reads the current Configuration from the composition.
        if (!EventEditDialogHelper.sizeChecker.isPhone(((Configuration) composer.consume(
            AndroidCompositionLocals_androidKt.getLocalConfiguration()))
            )) {
            Density density = (Density) composer.consume(
                CompositionLocalsKt.getLocalDensity()
            );
            // Converts the size with the density's P1 and then U methods.
            resolved = density.U(density.P1(base));
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.n();
        return resolved;
    }

    /**
     * Body text style with its font size replaced by the phoneTextSize result. Every other field
     * is kept by the copy defaults.
     */
    public static final TextStyle phoneTextStyleRegular(Composer composer, int changed) {
        composer.q(-1972487284);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1972487284, changed, -1, "com.ralrazo.aurora.compose.<get-phoneTextStyleRegular> (PhoneTextMetrics.kt:15)");
        }
        TextStyle textStyle = TextStyle.copy(
            AppTypography.getBodyTextStyle(),
            0L,
            phoneTextSize(AppTypography.getBodyTextStyle().getFontSize(), composer, 0),
            null,
            null,
            null,
            null,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            null,
            0,
            0,
            0L,
            null,
            null,
            null,
            0,
            0,
            null,
            16777213,
            null
        );
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.n();
        return textStyle;
    }
}
