package com.ralrazo.aurora.database.icloud.model

import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import app.icloud.ical.VAlarmData
import app.icloud.ical.VEventData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

/**
 * Splits the stored ICS lines into header, event blocks with their alarms, and footer, and may
 * rewrite sourceEvent.icsLines.
 */
class ICloudEventParseInfo(val sourceEvent: ICloudEvent) {
    val headerLines = ArrayList<String>()
    val footerLines = ArrayList<String>()
    val eventBlocks = ArrayList<VEventData>()
    var currentEvent: VEventData? = null

    init {
        headerLines.clear()
        footerLines.clear()
        val type = object : TypeToken<ArrayList<String?>?>() {}.type
        val lines: MutableList<String> = Gson().fromJson(sourceEvent.icsLines, type)

        var inEvent = false
        var inAlarm = false
        // Lines outside events after the first event began go to the footer
        var eventStarted = false

        var eventLines = ArrayList<String>()
        var alarmLines = ArrayList<String>()
        var alarms = ArrayList<VAlarmData>()

        for (line in lines) {
            when {
                // Checked before inAlarm so the closing line ends the alarm instead of joining it;
                // alarm lines never reach eventLines.
                line.contains("END:VALARM") -> {
                    if (alarmLines.isNotEmpty()) {
                        val alarmData = VAlarmData(alarmLines)
                        alarms.add(alarmData)
                    }
                    inAlarm = false
                    continue
                }
                inAlarm -> alarmLines.add(line)
                // Matching uses contains, so any line holding one of these markers switches state.
                line.contains("BEGIN:VALARM") -> {
                    alarmLines = ArrayList()
                    inAlarm = true
                    continue
                }
                // Alarms collected since the last event end attach to this block; a block with no
                // lines is dropped and its alarms discarded.
                line.contains("END:VEVENT") -> {
                    if (eventLines.isNotEmpty()) {
                        val eventData = VEventData(eventLines, alarms)
                        eventBlocks.add(eventData)
                    }
                    eventLines = ArrayList()
                    alarms = ArrayList()
                    inEvent = false
                    continue
                }
                inEvent -> eventLines.add(line)
                line.contains("BEGIN:VEVENT") -> {
                    inEvent = true
                    eventStarted = true
                    continue
                }
                // After the first BEGIN:VEVENT, lines outside any event, such as END:VCALENDAR, go
                // to the footer.
                eventStarted -> footerLines.add(line)
                else -> headerLines.add(line)
            }
        }

        // Apply special info
        val needRewrite = applySpecialInfoAndUids()
        // icsLines is rewritten only when some block was given a UID.
        if (needRewrite) {
            // Rebuild the sourceEvent
            this.sourceEvent.icsLines = toJsonString()
        }
    }

    fun applySpecialInfoAndUids(): Boolean {
        var needRewrite = false
        val repeatSingles = sourceEvent.repeatSingles
        val storedMap = HashMap<String, AppSpecialInfo>().apply {
            repeatSingles.forEach {
                this[it.uid] = it.appSpecialInfo
            }
        }

        // Default to the first event
        if (eventBlocks.size > 0) {
            // Fallback when every block has a recurrence id.
            currentEvent = eventBlocks[0]
        }

        eventBlocks.forEach {
            // Find the current event
            if (it.recurrenceIdTime == null) {
                // If several blocks lack a recurrence id, the last one wins.
                currentEvent = it
            }
            // Find exist specialInfo
            var specialInfo = storedMap[it.uniqueId]
            // If null, use default
            if (specialInfo == null) {
                specialInfo = AppSpecialInfo()
            }
            // Every block gets special info, either stored under its uniqueId or a fresh default.
            it.specialInfo = specialInfo
        }

        // Apply the event's uid
        val current = currentEvent
        if (current != null) {
            eventBlocks.forEach {
                val uidProp = it.getProperty("UID")
                val values = uidProp?.values
                // A block with no UID, or one without exactly one value, takes the current event's
                // UID.
                if (values == null || values.size != 1) {
                    it.setProperty("UID", ":${current.uid}")
                    needRewrite = true
                }
            }
        }
        return needRewrite
    }

    fun toJsonString(): String {
        val lines = ArrayList<String>().apply {
            addAll(headerLines)
            eventBlocks.forEach {
                addAll(it.buildLines())
            }
            addAll(footerLines)
        }
        val jsonString = GsonBuilder()
            .disableHtmlEscaping()
            .create()
            .toJson(lines)
        return jsonString
    }
}
