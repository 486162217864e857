package com.ralrazo.aurora.calendarview;

/**
 * Maps an animation progress value to an output value, either alone or combined with a given
 * value.
 */
public interface ValueCurve {
    float transform(float progress);

    float transformWith(float progress, float value);
}
