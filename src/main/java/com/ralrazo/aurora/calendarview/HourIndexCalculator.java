package com.ralrazo.aurora.calendarview;

import kotlin.ranges.RangesKt;

public final class HourIndexCalculator {
    public static final HourIndexCalculator INSTANCE = new HourIndexCalculator();

    /**
     * Maps a vertical offset to an hour slot from 0 to 23. Example: y=250 with hourHeight=100
     * gives 2.
     */
    public final int hourIndex(float y, int hourHeight) {
        // A zero or negative height would divide by zero or flip the sign, so hour 0 is returned
        // instead.
        if (hourHeight <= 0) {
            return 0;
        }
        // Floor rather than truncation keeps a small negative y at -1 before clamping, and offsets
        // past the last hour clamp to 23.
        return RangesKt.coerceIn((int) Math.floor(y / hourHeight), 0, 23);
    }
}
