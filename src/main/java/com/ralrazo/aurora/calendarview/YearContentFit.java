package com.ralrazo.aurora.calendarview;

/**
 * Value holder for the text and spacing scales picked by YearContentFitter. Equality compares both
 * floats with Float.compare, so NaN equals NaN and 0.0 differs from -0.0.
 */
public final class YearContentFit {
    public final float spacingScale;
    public final float textScale;

    /**
     * The constructor takes textScale first, while the fields are declared spacing first.
     */
    public YearContentFit(float textScale, float spacingScale) {
        this.textScale = textScale;
        this.spacingScale = spacingScale;
    }

    public final float getSpacingScale() {
        return spacingScale;
    }

    public final float getTextScale() {
        return textScale;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof YearContentFit)) {
            return false;
        }
        YearContentFit that = (YearContentFit) other;
        return Float.compare(this.textScale, that.textScale) == 0
            && Float.compare(this.spacingScale, that.spacingScale) == 0;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because Float.hashCode and Float.compare both work on the
        // float bit patterns.
        return Float.hashCode(textScale) * 31 + Float.hashCode(spacingScale);
    }

    @Override
    public String toString() {
        return "YearContentFit(textScale=" + textScale + ", spacingScale=" + spacingScale + ")";
    }
}
