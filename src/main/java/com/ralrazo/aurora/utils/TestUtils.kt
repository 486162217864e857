package com.ralrazo.aurora.utils

import android.content.Context
import android.provider.CalendarContract

/** Debug helpers for the generated test events of a device calendar. */
object TestUtils {

    /**
     * Ids of every event of the calendar in the system calendar provider; empty when the provider
     * cannot be read, e.g. without the calendar permission.
     */
    fun loadEvents(context: Context, calendarId: Long): List<Long> {
        val ids = ArrayList<Long>()
        try {
            context.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(CalendarContract.Events._ID),
                "${CalendarContract.Events.CALENDAR_ID} = ?",
                arrayOf(calendarId.toString()),
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0))
                }
            }
        } catch (e: SecurityException) {
            // Without the permission there is nothing to list.
        }
        return ids
    }
}
