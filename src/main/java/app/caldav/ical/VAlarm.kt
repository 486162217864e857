package app.caldav.ical

import com.ralrazo.aurora.database.event.sync.EventSyncConverter

class VAlarm(lineList: ArrayList<String>) : CaldavVData(lineList) {
    
    /**
     * The TRIGGER text arrives with its leading separator stripped. It is null when TRIGGER is
     * absent.
     */
    val trigger: Long?
        get() {
        val value = getPropertyValue("TRIGGER")
        return EventSyncConverter.instance.parseDurationMillis(value)
    }

}
