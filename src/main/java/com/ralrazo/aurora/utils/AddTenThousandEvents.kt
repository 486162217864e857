package com.ralrazo.aurora.utils

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import android.util.Log
import com.ralrazo.aurora.MainApplication
import java.util.Calendar

/**
 * Inserts 100 one-hour events into the given calendar, one per day. Calendar starts 1000 days back
 * and steps forward one day before each event, so the first event is 999 days ago.
 */
suspend fun addTenThousandEvents(context: Context, calendarId: Long): Int {

    val batchOperations = ArrayList<ContentProviderOperation.Builder>(100)
    val calendar = Calendar.getInstance()
    
    // Start 1000 days back
    calendar.add(Calendar.DAY_OF_YEAR, -1000)

    // Prepare all inserts in a single batch
    for (j in 0 until 100) {
        val insertOperation = ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI)
            .withYieldAllowed(true)
        batchOperations.add(insertOperation)
    }

    // Set up basic event data
    val duration = 60 * 60 * 1000
    var i = 0
    while (i < 100) {
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, "Event bbb ${i + 1}")
            put(CalendarContract.Events.DESCRIPTION, "This is event number ${i + 1}")
            put(CalendarContract.Events.DTSTART, calendar.timeInMillis)
            put(CalendarContract.Events.DTEND, calendar.timeInMillis + duration)
            put(CalendarContract.Events.EVENT_TIMEZONE, MainApplication.currentTimeZone.id)
        }
        batchOperations[i].withValues(values)

        // Apply batch when we have 100 operations or at the end
        if ((i + 1) % 100 == 0 || i == 100 - 1) {
            try {
                val operations = batchOperations.subList(i - 100 + 1, i + 1)
                    .map { it.build() }
                context.contentResolver.applyBatch(CalendarContract.AUTHORITY, ArrayList(operations))
            } catch (e: Exception) {
                Log.e("AddEvents", "Error inserting events", e)
            }
        }
        i++
    }

    return Log.d("AddEvents", "Finished inserting 100 events")
}
