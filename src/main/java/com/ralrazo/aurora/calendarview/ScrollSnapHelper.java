package com.ralrazo.aurora.calendarview;

public final class ScrollSnapHelper {
    public static final ScrollSnapHelper INSTANCE = new ScrollSnapHelper();

    /**
     * Target offset is minus velocity times pageWidth. The velocity is passed through, and the
     * final flag is true.
     */
    public final HorizontalReleaseDecision newScroll(
        int velocity,
        int pageWidth
    ) {
        int targetDx = -velocity * pageWidth;
        return new HorizontalReleaseDecision(targetDx, velocity, true);
    }

    // Snaps a full page once the drag passes half a page or the fling is faster than 600.
    public final HorizontalReleaseDecision newSnapScroll(
        int targetDx,
        int pageWidth,
        int velocity
    ) {
        // A zero or negative page width cannot snap, and null means no snap.
        if (pageWidth <= 0) {
            return null;
        }
        // Both limits are inclusive, so a drag of exactly half a page with speed 600 does not
        // snap. Integer division rounds an odd half-width down.
        if (Math.abs(targetDx) <= pageWidth / 2 && Math.abs(velocity) <= 600) {
            return null;
        }
        // Dragging left moves a full page forward with direction 1. Otherwise it moves back with
        // -1.
        if (targetDx < 0) {
            return new HorizontalReleaseDecision(-pageWidth, 1, false);
        }
        return new HorizontalReleaseDecision(pageWidth, -1, false);
    }

    public final int signedBy(boolean forward, int value) {
        if (forward) {
            return value;
        }
        return -value;
    }
}
