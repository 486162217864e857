package com.ralrazo.aurora.database.event;

import kotlin.collections.ArraysKt;

/**
 * Column name sets used to query event, instance and contact-event rows.
 */
public abstract class SamsungContactColumns {

    /**
     * Projection order defines cursor column positions, so reordering changes what index-based
     * readers get.
     */
    public static final String[] eventColumns = {
            "_id",
            "calendar_id",
            "title",
            "description",
            "dtstart",
            "dtend",
            "duration",
            "allDay",
            "deleted",
            "_sync_id",
            "sync_data1",
            "eventLocation",
            "eventTimezone",
            "eventEndTimezone",
            "original_id",
            "original_sync_id",
            "originalAllDay",
            "originalInstanceTime",
            "rrule",
            "rdate",
            "exrule",
            "exdate",
            "organizer",
            "eventColor",
            "eventStatus",
            "accessLevel",
            "availability",
            "hasAlarm",
            "lastDate",
            "hasAttendeeData"
    };

    /**
     * Returns the shared array itself, so callers that modify it change it for everyone.
     */
    public static final String[] getEventColumns() {
        return eventColumns;
    }

    /**
     * Instance projection; begin and end are the occurrence bounds, distinct from the event's own
     * dtstart and dtend.
     */
    public static final String[] instanceColumns = {
            "_id",
            "event_id",
            "title",
            "dtstart",
            "dtend",
            "duration",
            "begin",
            "end",

            "allDay",
            "eventTimezone",
            "eventEndTimezone",
            "original_id",
            "originalAllDay",
            "originalInstanceTime",
    };

    public static final String[] getInstanceColumns() {
        return instanceColumns;
    }


    public static final String contactIdColumn = "contact_id";
    public static final String contactEventTypeColumn = "contactEventType";
    /**
     * Event columns followed by contact_id and contactEventType, in that order, so the first
     * indexes match eventColumns.
     */
    public static final String[] contactEventColumns = ArraysKt.plus(
            eventColumns, new String[]{"contact_id", "contactEventType"});

    public static final String[] getContactEventColumns() {
        return contactEventColumns;
    }

    public static final String getContactEventType() {
        return contactEventTypeColumn;
    }

    public static final String getContactIdColumn() {
        return contactIdColumn;
    }
}
