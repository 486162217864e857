package com.ralrazo.aurora.database.event.android;

/**
 * Checked exception for a date value that cannot be handled.
 */
public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
