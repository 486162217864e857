package com.ralrazo.aurora.activity;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.theme.AppColors;
import app.theme.LocalAppColors;

public final class ColorCompat {
    public static final ColorCompat INSTANCE = new ColorCompat();

    /**
     * Reads bg from the AppColors provided by LocalAppColors at this point. The key 1313545856
     * goes to both composer.q and traceEventStart, so keep the two equal.
     */
    public final long featureBackground(Composer composer, int i) {
        composer.q(1313545856);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1313545856, i, -1, "com.ralrazo.aurora.activity.ColorCompat.featureBackground (FeatureDetailActivity.kt:87)");
        }
        long bg = ((AppColors) composer.D(LocalAppColors.getLocalSkinColors())).getBg();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.n();
        return bg;
    }
}
