package com.ralrazo.aurora.helper.eventedit;

/**
 * Value holder for the five conditions checked before offering voice smart input; equality, hash
 * and text cover all five fields.
 */
public final class VoiceSmartInputEligibility {
    public final boolean isNewEvent;
    public final boolean isCopiedEvent;
    public final boolean isSystemLanguageSupported;
    public final boolean isSmartInputEnabled;
    public final boolean hasRecognitionActivity;

    public VoiceSmartInputEligibility(boolean isNewEvent, boolean isCopiedEvent, boolean isSystemLanguageSupported, boolean isSmartInputEnabled, boolean hasRecognitionActivity) {
        this.isNewEvent = isNewEvent;
        this.isCopiedEvent = isCopiedEvent;
        this.isSystemLanguageSupported = isSystemLanguageSupported;
        this.isSmartInputEnabled = isSmartInputEnabled;
        this.hasRecognitionActivity = hasRecognitionActivity;
    }

    public final boolean getHasRecognitionActivity() {
        return hasRecognitionActivity;
    }

    public final boolean getIsCopiedEvent() {
        return isCopiedEvent;
    }

    public final boolean getIsNewEvent() {
        return isNewEvent;
    }

    public final boolean getIsSmartInputEnabled() {
        return isSmartInputEnabled;
    }

    public final boolean getIsSystemLanguageSupported() {
        return isSystemLanguageSupported;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VoiceSmartInputEligibility)) return false;

        VoiceSmartInputEligibility that = (VoiceSmartInputEligibility) other;

        if (isNewEvent != that.isNewEvent) return false;
        if (isCopiedEvent != that.isCopiedEvent) return false;
        if (isSystemLanguageSupported != that.isSystemLanguageSupported) return false;
        if (isSmartInputEnabled != that.isSmartInputEnabled) return false;
        return hasRecognitionActivity == that.hasRecognitionActivity;
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31, so objects that are equal
        // by equals always hash the same.
        int result = Boolean.hashCode(isNewEvent);
        result = 31 * result + Boolean.hashCode(isCopiedEvent);
        result = 31 * result + Boolean.hashCode(isSystemLanguageSupported);
        result = 31 * result + Boolean.hashCode(isSmartInputEnabled);
        result = 31 * result + Boolean.hashCode(hasRecognitionActivity);
        return result;
    }

    @Override
    public String toString() {
        return "VoiceSmartInputEligibility("
                + "isNewEvent=" + isNewEvent
                + ", isCopiedEvent=" + isCopiedEvent
                + ", isSystemLanguageSupported=" + isSystemLanguageSupported
                + ", isSmartInputEnabled=" + isSmartInputEnabled
                + ", hasRecognitionActivity=" + hasRecognitionActivity
                + ")";
    }
}
