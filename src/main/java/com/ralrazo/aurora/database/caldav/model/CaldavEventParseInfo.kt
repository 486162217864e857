package com.ralrazo.aurora.database.caldav.model

import app.caldav.ical.CaldavVEvent
import app.caldav.ical.VAlarm
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class CaldavEventParseInfo(val caldavEvent: CaldavEvent) {

    val events = ArrayList<CaldavVEvent>()
    val headerLines = ArrayList<String>()
    val footerLines = ArrayList<String>()

    var primaryEvent: CaldavVEvent? = null

    /**
     * Splits stored ICS lines into header, VEVENT blocks and footer; VALARM lines collect into the
     * alarm list of the event that ends next.
     */
    init {
        headerLines.clear()
        footerLines.clear()
        val lines = Gson().fromJson<ArrayList<String>>(caldavEvent.icsLines,  object: TypeToken<ArrayList<String>>() {}.type)
        var inEvent = false
        // once any VEVENT has begun, lines outside events belong to the footer
        var seenEvent = false
        var currentLines = ArrayList<String>()
        var inAlarm = false
        var currentAlarmLines = ArrayList<String>()
        var alarms = ArrayList<VAlarm>()
        for (line in lines) {
            // Alarm checks come first, so alarm lines inside an event never reach the event's own
            // lines.
            if (line.contains("END:VALARM")) {
                inAlarm = false
                if (currentAlarmLines.isNotEmpty()) {
                    alarms.add(VAlarm(currentAlarmLines))
                }
            } else if (inAlarm) {
                currentAlarmLines.add(line)
            } else if (line.contains("BEGIN:VALARM")) {
                inAlarm = true
                currentAlarmLines = ArrayList<String>()
            } else if (line.contains("END:VEVENT")) {
                inEvent = false
                // An event with no lines between BEGIN and END is dropped, but its alarms are
                // still cleared.
                if (currentLines.isNotEmpty()) {
                    events.add(CaldavVEvent(currentLines, alarms))
                }
                currentLines = ArrayList<String>()
                alarms = ArrayList<VAlarm>()
            } else if (inEvent) {
                currentLines.add(line)
            } else if (line.contains("BEGIN:VEVENT")) {
                inEvent = true
                seenEvent = true
            } else if (seenEvent) {
                footerLines.add(line)
            } else {
                headerLines.add(line)
            }
        }

        // When a UID is repaired the stored lines are rewritten so later reads see the fixed
        // event.
        val dirty = applySpecialInfoAndUids()
        if (dirty) {
            caldavEvent.icsLines = serializeLines()
        }
    }

    fun applySpecialInfoAndUids(): Boolean {
        val singleMap = HashMap<String, AppSpecialInfo>()
        val repeatSingleList = caldavEvent.repeatSingles
        for (repeatSingle in repeatSingleList) {
            singleMap.put(repeatSingle.uid, repeatSingle.appSpecialInfo)
        }

        // Falls back to the first event; the loop below replaces it with the last event lacking a
        // recurrence id.
        if (events.size > 0) {
            primaryEvent = events[0]
        }
        for (event in events) {
            if (event.recurrenceIdMillis == null) {
                primaryEvent = event
            }
            // Events with no matching repeat single get a fresh AppSpecialInfo, so appSpecialInfo
            // is never null afterwards.
            var appSpecialInfo = singleMap[event.eventKey]
            if (appSpecialInfo == null) {
                appSpecialInfo = AppSpecialInfo()
            }
            event.appSpecialInfo = appSpecialInfo
        }

        var dirty = false
        primaryEvent?.let { primaryEvent ->
            for (event in events) {
                val uid = event.getProperty("UID")
                // A missing UID, or one whose values are not exactly one, is replaced by the
                // primary event's UID.
                if (uid == null || uid.values?.size != 1) {
                    event.setProperty("UID", ":${primaryEvent.uid}")
                    dirty = true
                }
            }
        }

        return dirty
    }

    fun serializeLines(): String {
        val lines = ArrayList<String>()
        lines.addAll(headerLines)
        for (event in events) {
            lines.addAll(event.toLines())
        }
        lines.addAll(footerLines)
        // HTML escaping is off so characters such as "<" or "=" stay literal in the stored lines.
        return GsonBuilder().disableHtmlEscaping().create().toJson(lines)
    }
}
