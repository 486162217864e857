/*
 * Keeps calendars and events in two in-memory tables keyed by row id. A test fills the tables
 * directly with addCalendar and addEvent, and the app reaches the same rows through query, insert
 * and update. Those three pick a table by the URI's first path segment. Every new id, whichever
 * way it is added, is one past the table's largest id, so the ids start at 1. query ignores the
 * selection, so the app sees every row of the table, and delete never removes anything.
 */
package com.ralrazo.aurora.account

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events

/**
 * The phone's calendar provider (CalendarContract.AUTHORITY) for tests: calendars and events kept
 * in memory. Robolectric has none; a test registers it with Robolectric.setupContentProvider.
 */
class PhoneCalendarProvider : ContentProvider() {

    /**
     * LinkedHashMap keeps rows in the order they were added, and query returns them in that order.
     */
    private val calendars = LinkedHashMap<Long, ContentValues>()
    private val events = LinkedHashMap<Long, ContentValues>()

    override fun onCreate() = true

    fun addCalendar(accountType: String, accountName: String, displayName: String, color: Int): Long {
        // One past the largest id, or 1 for an empty table; with ids 1 and 2 present, the next id
        // is 3.
        val id = (calendars.keys.maxOrNull() ?: 0L) + 1
        calendars[id] = ContentValues().apply {
            put(Calendars._ID, id)
            put(Calendars.ACCOUNT_TYPE, accountType)
            put(Calendars.ACCOUNT_NAME, accountName)
            put(Calendars.CALENDAR_DISPLAY_NAME, displayName)
            put(Calendars.VISIBLE, 1)
            put(Calendars.CALENDAR_COLOR, color)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.CALENDAR_TIME_ZONE, "UTC")
            put(Calendars.OWNER_ACCOUNT, accountName)
        }
        return id
    }

    fun addEvent(calendarId: Long, title: String, start: Long, end: Long): Long {
        val id = (events.keys.maxOrNull() ?: 0L) + 1
        events[id] = ContentValues().apply {
            put(Events._ID, id)
            put(Events.CALENDAR_ID, calendarId)
            put(Events.TITLE, title)
            put(Events.DTSTART, start)
            put(Events.DTEND, end)
            put(Events.EVENT_TIMEZONE, "UTC")
            put(Events.ALL_DAY, 0)
            put(Events.DELETED, 0)
        }
        return id
    }

    /**
     * A URI whose path starts with events, such as events/5, gives the events table; any other
     * first segment gives null, which query turns into an empty cursor and insert into a null
     * result.
     */
    private fun table(uri: Uri): MutableMap<Long, ContentValues>? = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> calendars
        "events" -> events
        else -> null
    }

    /**
     * Projection, selection, args and sort are all ignored. The cursor's columns are those of the
     * table's first row, and a row that lacks one of them gets null there. An empty table gives a
     * cursor with only an _id column and no rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val rows = table(uri)?.values.orEmpty()
        val columns = rows.firstOrNull()?.keySet()?.toTypedArray() ?: arrayOf("_id")
        return MatrixCursor(columns).apply {
            rows.forEach { row -> addRow(columns.map { row.get(it) }) }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val rows = table(uri) ?: return null
        val id = (rows.keys.maxOrNull() ?: 0L) + 1
        // The given values are copied first, so the _id and DELETED = 0 set here override any the
        // caller passed.
        rows[id] = ContentValues(values).apply { put("_id", id); put(Events.DELETED, 0) }
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // The row is picked by the id at the end of the URI; an unknown table or id changes
        // nothing and reports 0 rows. putAll changes the stored ContentValues in place, so later
        // queries see the update.
        val row = table(uri)?.get(ContentUris.parseId(uri)) ?: return 0
        values?.let { row.putAll(it) }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}
