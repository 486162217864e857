package com.ralrazo.aurora.helper.eventedit;

import java.util.List;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Turns one voice input result into analytics events, and ensures at most one batch per reset.
 */
public final class VoiceSmartInputTracker {

    public boolean smartInputEnabled;
    public boolean pendingAnalysis;
    public boolean smartEventsReported;

    public final boolean isEnabled() {
        return smartInputEnabled;
    }

    public final boolean hasSmartEventsReported() {
        return smartEventsReported;
    }

    /**
     * Starts a new input session: analysis is pending again and nothing has been reported yet.
     */
    public final void reset() {
        smartInputEnabled = true;
        pendingAnalysis = true;
        smartEventsReported = false;
    }

    public final void clearPending() {
        pendingAnalysis = false;
    }

    public final List<VoiceSmartInputAnalyticsEvent> collectSmartEvents(boolean parsedName, boolean parsedTime, boolean isNum) {
        // Only the first call after reset gives events; any later call returns an empty list.
        if (!pendingAnalysis) {
            return Collections.emptyList();
        }
        // Pending is cleared even when nothing was parsed, so a later call with results still
        // returns empty.
        pendingAnalysis = false;
        if (!parsedName && !parsedTime && !isNum) {
            return Collections.emptyList();
        }
        smartEventsReported = true;
        // SMART always comes first, then one event for each flag that is set.
        List<VoiceSmartInputAnalyticsEvent> out = new ArrayList<>();
        out.add(VoiceSmartInputAnalyticsEvent.SMART);
        if (parsedName) {
            out.add(VoiceSmartInputAnalyticsEvent.SMART_TIME);
        }
        if (parsedTime) {
            out.add(VoiceSmartInputAnalyticsEvent.SMART_DATE);
        }
        if (isNum) {
            out.add(VoiceSmartInputAnalyticsEvent.SMART_REPEAT);
        }
        return Collections.unmodifiableList(out);
    }
}
