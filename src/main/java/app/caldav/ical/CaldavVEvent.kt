package app.caldav.ical

import android.util.Log
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import ics.IcsDuration
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.SignStyle
import java.time.temporal.ChronoField
import java.util.Locale
import kotlin.math.abs

class CaldavVEvent(eventLineList: ArrayList<String>, val vAlarmDataList: ArrayList<VAlarm>): CaldavVData(eventLineList) {
    
    /**
     * Declared before init so it is already set when init parses DTSTART and DTEND. When TZID has
     * several values, the last one wins.
     */
    val timeZoneId: String = getLastPropertyValue("TZID") ?: ""

    var startMillis: Long?
    var startZone: String?
    var endMillis: Long?
    var endZone: String?
    var appSpecialInfo: AppSpecialInfo

    val allDay: Boolean
        get() {
        // DTSTART parameters survive in the value, so the all-day marker written by applyEventBean
        // is found here.
        return getPropertyValue("DTSTART")?.contains("VALUE=DATE:") == true
    }

    init {
        val dtStartValue = getPropertyValue("DTSTART")
        val dtEndValue = getPropertyValue("DTEND")
        val syncConverter = EventSyncConverter.instance
        val parsedStart = syncConverter.parseIcsDateTime(dtStartValue, timeZoneId)
        val parsedEnd = syncConverter.parseIcsDateTime(dtEndValue, timeZoneId)
        this.startMillis = parsedStart.first
        this.startZone = parsedStart.second
        this.endMillis = parsedEnd.first
        this.endZone = parsedEnd.second
        // A missing or unparseable time is only logged; the event is still built with null millis.
        if (this.startMillis == null || this.endMillis == null) {
            Log.e("CalDavHelper", "fatal dtStartString ${dtStartValue}")
            Log.e("CalDavHelper", "fatal dtzEndString ${dtEndValue}")
        }
        this.appSpecialInfo = AppSpecialInfo()
    }
    
    fun getDateMillis(propertyKey: String): Long? {
        val value = getPropertyValue(propertyKey)
        return EventSyncConverter.instance.parseIcsDateTimeMillis(value, timeZoneId)
    }
    
    val createdTime: Long
        get() {
        return getDateMillis("CREATED") ?: 0
    }
    
    val summary: String
        get() {
        val value = getPropertyValue("SUMMARY") ?: ""
        return value
    }
    
    val description: String
        get() {
        val value = getPropertyValue("DESCRIPTION") ?: ""
        return value
    }
    
    val location: String
        get() {
        val value = getPropertyValue("LOCATION") ?: ""
        return value
    }
    
    val rrule: String
        get() {
        val value = getPropertyValue("RRULE") ?: ""
        return value
    }
    
    val exdate: String
        get() {
        // EXDATE may hold several values; they are joined with commas
        val sb = StringBuilder()
        // Each value loses its separator: ":20240101" and ":20240108" give "20240101,20240108".
        // Every value must be non-empty.
        val exDate = vProperties["EXDATE"]
        exDate?.values?.forEachIndexed { index, value ->
            sb.append(if (index == 0) "" else ",")
            sb.append(value.substring(1, value.length))
        }
    
        return sb.toString()
    }
    
    val status: String
        get() {
        val value = getPropertyValue("STATUS") ?: ""
        return value
    }
    
    /**
     * A non-blank RECURRENCE-ID, parameters included, is the key; otherwise the UID is.
     */
    val eventKey: String
        get() {
        val recurrenceId = getRecurrenceIdValue()
        if (recurrenceId != null) {
            return recurrenceId.ifBlank { uid }
        }
        return uid
    }
    
    val uid: String
        get() {
        val value = getLastPropertyValue("UID") ?: ""
        return value
    }
    
    val recurrenceIdMillis: Long?
        get() {
        return getDateMillis("RECURRENCE-ID")
    }

    fun getRecurrenceIdValue(): String? {
        return getPropertyValue("RECURRENCE-ID")
    }
    
    /**
     * A missing SEQUENCE counts as 0, so the first call writes ":1". A non-numeric value throws
     * NumberFormatException.
     */
    fun incrementSequence() {
        val sequenceProperty = getProperty("SEQUENCE")
            ?: VProperty("SEQUENCE", arrayListOf())
        val value = sequenceProperty.getFirstValue() ?: ":0"
        val currentValue = value.substring(1, value.length).toInt()
        setProperty("SEQUENCE", ":${currentValue + 1}")
    }

    /**
     * No properties gives an empty list, even if there are alarms. Alarms are written after the
     * event's own properties, inside the VEVENT.
     */
    fun toLines(): ArrayList<String> {
        val lines: ArrayList<String> = arrayListOf()
        if (vProperties.size > 0) {
            lines.add("BEGIN:VEVENT")
            collectLines(lines)
            for (alarm in vAlarmDataList) {
                lines.add("BEGIN:VALARM")
                alarm.collectLines(lines)
                lines.add("END:VALARM")
            }
            lines.add("END:VEVENT")
        }
        return lines
    }

    fun applyEventBean(eventBean: EventBean) {
        val summary = eventBean.title
        val syncConverter = EventSyncConverter.instance
        val description = syncConverter.sanitizeDescription(eventBean.description)
        val location = eventBean.location
        
        // A blank title keeps the existing SUMMARY. Description and location are always
        // overwritten, even with empty text.
        if (summary.isNotBlank()) setProperty("SUMMARY", ":${summary}")
        setProperty("DESCRIPTION", ":${description}")
        setProperty("LOCATION", ":${location}")
    
        val startTime = eventBean.startTime.time
        val startZoneId = eventBean.startTime.timeZoneStr
        val endTime = eventBean.endTime.time
        val endZoneId = eventBean.endTime.timeZoneStr
        val dtStartText: String
        val dtEndText: String
        // All-day dates are converted to UTC and carry the VALUE=DATE marker that isAllDay looks
        // for.
        if (eventBean.allDay) {
            val utcStart = syncConverter.convertToUtcTime(startTime, startZoneId)
            val utcEnd = syncConverter.convertToUtcTime(endTime, endZoneId)
            dtStartText = ";VALUE=DATE:${syncConverter.formatIcsDateTime(utcStart, "UTC", true)}"
            dtEndText = ";VALUE=DATE:${syncConverter.formatIcsDateTime(utcEnd, "UTC", true)}"
        } else {
            val startZone = syncConverter.parseZoneIdOrDefault(startZoneId)
            val endZone = syncConverter.parseZoneIdOrDefault(endZoneId)
            val startTzId = startZone.id!!
            val endTzId = endZone.id!!
            dtStartText = ";TZID=${startTzId};VALUE=DATE-TIME:${syncConverter.formatIcsDateTime(startTime, startTzId)}"
            dtEndText = ";TZID=${endTzId};VALUE=DATE-TIME:${syncConverter.formatIcsDateTime(endTime, endTzId)}"
        }
    
        setProperty("DTSTART", dtStartText)
        setProperty("DTEND", dtEndText)
    
        // With no reminders, the existing alarms stay as they are. Otherwise alarms beyond the
        // reminder count are removed, the remaining ones get a new TRIGGER, and missing ones are
        // built.
        val reminderTimes = eventBean.reminders?.reminderTimes
        if (!reminderTimes.isNullOrEmpty()) {
            if (vAlarmDataList.size > reminderTimes.size) {
                vAlarmDataList.subList(reminderTimes.size, vAlarmDataList.size).clear()
            }
        
            for ((index, time) in reminderTimes.withIndex()) {
                if (vAlarmDataList.size <= index) {
                    val alarmLines = syncConverter.buildAlarmLines(uid, time)
                    vAlarmDataList.add(VAlarm(alarmLines))
                    continue
                }
                // Magnitude and sign are passed separately: a time of -900000 formats 900000 with
                // the flag false.
                val trigger = IcsDuration.format(abs(time), time >= 0L)
                vAlarmDataList[index].setProperty("TRIGGER", ":${trigger}")
            }
        }

        // The cached fields follow the values just written, without reparsing.
        startMillis = startTime
        endMillis = endTime
        startZone = startZoneId
        endZone = endZoneId
    }

    fun updateLastModified() {
        setProperty(
            "LAST-MODIFIED",
            ":${EventSyncConverter.instance.formatIcsDateTime(System.currentTimeMillis(), "UTC", false)}"
        )
    }

    fun applyRRule(eventBean: EventBean) {
        val rRule = eventBean.rRuleString
        // A blank rule leaves any existing RRULE in place.
        if (rRule.isNotBlank()) {
            setProperty("RRULE", ":${rRule}")
        }
    }

    /**
     * exDateValue must begin with its separator, e.g. ":20240101", because getExDates strips one
     * character. An identical value is kept only once.
     */
    fun addExDate(exDateValue: String) {
        addProperty("EXDATE", exDateValue)
    }
    
    companion object {
        /**
         * Basic date form yyyyMMdd: 2024-03-05 gives "20240305". A sign is printed only for
         * negative years or years longer than four digits.
         */
        var DATE_FORMAT: DateTimeFormatter = DateTimeFormatterBuilder()
            .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
            .appendValue(ChronoField.MONTH_OF_YEAR, 2)
            .appendValue(ChronoField.DAY_OF_MONTH, 2)
            .toFormatter(Locale.US)
    }
}
