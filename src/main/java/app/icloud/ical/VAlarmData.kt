package app.icloud.ical

import com.ralrazo.aurora.database.event.sync.EventSyncConverter

class VAlarmData(lineList: ArrayList<String>): ICalComponent(lineList) {
    /**
     * TRIGGER is passed with its separator stripped. A missing TRIGGER passes null to the parser.
     */
    val trigger: Long?
        get() {
        return EventSyncConverter.parseDurationMillis(getPropertyValue("TRIGGER"))
    }
}
