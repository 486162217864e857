package com.ralrazo.aurora.database.yahoo.model

import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.caldav.ical.CaldavVEvent
import app.caldav.ical.VAlarm

/**
 * Splits the stored ICS lines into header lines, VEVENT blocks with their VALARMs, and trailer
 * lines; if UIDs were filled in, the stored JSON is rewritten on construction.
 */
class YahooEventParseInfo(private val yahooEvent: YahooEvent) {
    val headerLines = mutableListOf<String>()
    val trailerLines = mutableListOf<String>()
    val events = mutableListOf<CaldavVEvent>()
    var mainEvent: CaldavVEvent? = null
        private set

    init {
        headerLines.clear()
        trailerLines.clear()
        val originalEventLines = Gson().fromJson<ArrayList<String>>(yahooEvent.icsLines, object : TypeToken<ArrayList<String>>(){}.type)
        var vEventLines = arrayListOf<String>()
        var vAlarmLines = arrayListOf<String>()
        var alarms = arrayListOf<VAlarm>()

        var startEvent = false
        var startAlarm = false
        // Lines outside any VEVENT belong to the header until the first VEVENT begins, to the trailer after that
        var afterEvent = false
        // Checks run in this order so that VALARM lines are caught before VEVENT lines and END
        // markers are seen before the in-block checks; BEGIN and END lines are not kept in the
        // block lists.
        originalEventLines.forEach { line ->
            if (line.contains("END:VALARM")) {
                if (vAlarmLines.isNotEmpty()) {
                    alarms.add(VAlarm(vAlarmLines))
                }
                startAlarm = false
                return@forEach
            }
            if (startAlarm) {
                vAlarmLines.add(line)
                return@forEach
            }
            if (line.contains("BEGIN:VALARM")) {
                vAlarmLines = arrayListOf()
                startAlarm = true
                return@forEach
            }
            if (line.contains("END:VEVENT")) {
                // An empty VEVENT block is dropped, and its alarms are discarded with it.
                if (vEventLines.isNotEmpty()) {
                    events.add(CaldavVEvent(vEventLines, alarms))
                }
                vEventLines = arrayListOf()
                alarms = arrayListOf<VAlarm>()
                startEvent = false
                return@forEach
            }
            if (startEvent) {
                vEventLines.add(line)
                return@forEach
            }
            if (line.contains("BEGIN:VEVENT")) {
                startEvent = true
                afterEvent = true
                return@forEach
            }

            // Lines between or after VEVENTs all go to the trailer, so in toJsonString they end up
            // after every event.
            if (afterEvent) {
                trailerLines.add(line)
            } else {
                headerLines.add(line)
            }
        }

        val isUpdate = applySpecialInfo()
        if (isUpdate) {
            yahooEvent.icsLines = (toJsonString())
        }
    }

    // Attaches the stored app info to each event and gives every event without a single UID the main event's UID
    fun applySpecialInfo(): Boolean {
        var update = false

        val repeatList = yahooEvent.repeatSingles
        val repeatKeyAppSpecialInfoPairList = mutableMapOf<String, AppSpecialInfo?>()
        repeatList.forEach { repeat ->
            repeatKeyAppSpecialInfoPairList[repeat.uid] = repeat.appSpecialInfo
        }

        // The first event is the fallback main event; the last event with no recurrence id takes
        // its place.
        if (events.size > 0) {
            mainEvent = events[0]
        }

        events.forEach { vEvent ->
            if (vEvent.recurrenceIdMillis == null) {
                mainEvent = vEvent
            }

            // Events with no stored app info get a fresh default rather than keeping null.
            val appSpecialInfo = repeatKeyAppSpecialInfoPairList[vEvent.eventKey] ?: AppSpecialInfo()
            vEvent.appSpecialInfo = appSpecialInfo
        }

        mainEvent?.let { vMainEvent ->
            events.forEach { vEvent ->
                if (vEvent.getProperty("UID")?.values?.size != 1) {
                    vEvent.setProperty("UID", ":${vMainEvent.uid}")
                    update = true
                }
            }
        }

        return update
    }

    fun toJsonString(): String {
        val lines = mutableListOf<String>()
        lines.addAll(headerLines)
        events.forEach { vEvent ->
            lines.addAll(vEvent.toLines())
        }
        lines.addAll(trailerLines)
        // HTML escaping is off so characters such as < > & = in ICS text stay literal in the JSON.
        return GsonBuilder().disableHtmlEscaping().create().toJson(lines)
    }
}
