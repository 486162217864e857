package com.ralrazo.aurora.database.event.android;

/**
 * Unchecked, so recurrence parsing callers need not declare it.
 */
public class EventRecurrence$InvalidFormatException extends RuntimeException {
    public EventRecurrence$InvalidFormatException(String s) {
        super(s);
    }
}
