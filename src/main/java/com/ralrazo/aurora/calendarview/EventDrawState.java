package com.ralrazo.aurora.calendarview;

import android.text.TextPaint;

/**
 * Mutable per-event drawing state. textPaint and lineWidth start null until they are set, and
 * rectF always starts as a fresh instance.
 */
public final class EventDrawState {
    public TextPaint textPaint;
    public CalendarEventRectF rectF = new CalendarEventRectF();
    /**
     * Boxed so that null can mean no line width has been set.
     */
    public Float lineWidth;

    public final CalendarEventRectF getRectF() {
        return rectF;
    }

    public final Float getLineWidth() {
        return lineWidth;
    }

    public final TextPaint getTextPaint() {
        return textPaint;
    }

    public final void setLineWidth(Float value) {
        lineWidth = value;
    }

    public final void setTextPaint(TextPaint paint) {
        textPaint = paint;
    }
}
