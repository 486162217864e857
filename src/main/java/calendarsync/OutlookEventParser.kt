package calendarsync

import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.database.outlook.model.OutlookDateTime
import com.ralrazo.aurora.database.outlook.model.OutlookLocation
import com.ralrazo.aurora.database.outlook.model.OutlookRecurrence
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.gson.Gson

/**
 * Turns the JSON strings stored on an Outlook event into typed objects, one Gson instance per
 * call.
 */
class OutlookEventParser(private val outlookEvent: OutlookEvent) {

    fun parseStart(): OutlookDateTime {
        return Gson().fromJson(outlookEvent.start, OutlookDateTime::class.java)
    }

    fun parseEnd(): OutlookDateTime {
        return Gson().fromJson(outlookEvent.end, OutlookDateTime::class.java)
    }

    /**
     * Falls back to an empty location, so callers never receive null even when the stored JSON is
     * null or absent.
     */
    fun parseLocation(): OutlookLocation {
        val location = Gson().fromJson(outlookEvent.location, OutlookLocation::class.java)
        return if (location != null) location
        else OutlookLocation()
    }

    /**
     * Malformed recurrence JSON is reported and turned into null, so a bad rule does not abort
     * parsing of the event.
     */
    fun parseRecurrence(): OutlookRecurrence? {
        return try {
            Gson().fromJson(outlookEvent.recurrence, OutlookRecurrence::class.java)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }
}
