package com.ralrazo.aurora.calendarview;

import kotlin.ranges.RangesKt;

public abstract class YearContentFitter {
    /**
     * Fits text and spacing into a width. Example: width 100, height 200, padding 50, fraction 0.5
     * gives text 100, lineSpacing 0.5, scale 0.8, so the result is (0.4, 0.4).
     */
    public static final YearContentFit fit(float width, float height, float padding, float textSizeFraction) {
        float textFraction = RangesKt.coerceIn(textSizeFraction, 0.0f, 1.0f);
        float adjustedTextSize = height * textFraction;
        // Spacing is held between 0.5 and 1. A padding of 0 gives an infinite value or NaN before
        // clamping.
        float lineSpacing = RangesKt.coerceIn((width - adjustedTextSize) / padding, 0.5f, 1.0f);
        // Scale is never above 1, so content is only shrunk to fit and never enlarged.
        float scale = RangesKt.coerceIn(width / (adjustedTextSize + (padding * lineSpacing)), 0.0f, 1.0f);
        return new YearContentFit(textFraction * scale, lineSpacing * scale);
    }
}
