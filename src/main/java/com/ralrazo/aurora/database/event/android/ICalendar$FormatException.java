package com.ralrazo.aurora.database.event.android;

/**
 * Checked exception for malformed calendar text; may carry a cause.
 */
public class ICalendar$FormatException extends Exception {
    public ICalendar$FormatException() {
    }

    public ICalendar$FormatException(String message) {
        super(message);
    }

    public ICalendar$FormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
