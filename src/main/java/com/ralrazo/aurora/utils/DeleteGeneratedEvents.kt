package com.ralrazo.aurora.utils

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.CalendarContract
import android.util.Log

/**
 * Deletes every event TestUtils.loadEvents returns for the calendar, in batches of 100. For
 * example, 250 ids are deleted as 100, 100 and 50.
 */
suspend fun deleteGeneratedEvents(context: Context, calendarId: Long) {
    val eventIds = TestUtils.loadEvents(context, calendarId)
    if (eventIds.isEmpty()) {
        Log.d("DeleteEvents", "No events found to delete")
        return
    }

    val operations = ArrayList<ContentProviderOperation>()
    
    for ((index, eventId) in eventIds.withIndex()) {
        val operation = ContentProviderOperation.newDelete(
            CalendarContract.Events.CONTENT_URI.buildUpon()
                .appendPath(eventId.toString())
                .build()
        )
            .build()
        operations.add(operation)

        // Apply batch when we reach 100 operations or at the end
        if (operations.size >= 100 || index == eventIds.size - 1) {
            try {
                context.contentResolver.applyBatch(CalendarContract.AUTHORITY, operations)
            } catch (e: Exception) {
                // A failed batch is logged and skipped, and later batches still run.
                Log.e("DeleteEvents", "Error deleting events", e)
            }
            // Cleared after every apply, failed or not, so no operation is sent twice.
            operations.clear()
        }
    }

}
