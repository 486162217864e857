package app.icloud.ical

import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.sync.EventSyncConverter

import ics.IcsDuration

import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.SignStyle
import java.time.temporal.ChronoField
import java.util.Locale
import kotlin.math.abs

class VEventData(eventLineList: ArrayList<String>, vAlarmDataList: ArrayList<VAlarmData>): ICalComponent(eventLineList) {

    companion object {
        private var DATE_FORMATTER = DateTimeFormatterBuilder()
            .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
            .appendValue(ChronoField.MONTH_OF_YEAR, 2)
            .appendValue(ChronoField.DAY_OF_MONTH, 2)
            .toFormatter(Locale.US)

        fun getFormatter() = DATE_FORMATTER
    }

    var startTime : Long? = null
    var startZone : String? = null
    var endTime : Long? = null
    var endZone : String? = null
    val alarms: ArrayList<VAlarmData>
    val timeZone: String
    var specialInfo : AppSpecialInfo

    /** A DTSTART written as a date (VALUE=DATE) marks an all-day event. */
    val allDay: Boolean
        get() = getPropertyValue("DTSTART")?.let { it.contains("VALUE=DATE:") || it.contains("VALUE=DATE;") } == true


    init {
        this.alarms = vAlarmDataList
        // An absent TZID becomes an empty string. It is the fallback zone for every time parse
        // below.
        this.timeZone = getLastPropertyValue("TZID") ?: ""
        val startDateTime = getPropertyValue("DTSTART")
        val endDateTime = getPropertyValue("DTEND")
        val converter = EventSyncConverter
        // Both values arrive with the parameters still attached, for example "TZID=X:…", and the
        // converter splits them out.
        val (startMillis, startZoneId) = converter.parseIcsDateTime(startDateTime, timeZone)
        val (endMillis, endZoneId) = converter.parseIcsDateTime(endDateTime, timeZone)
        this.startTime = startMillis
        this.startZone = startZoneId
        this.endTime = endMillis
        this.endZone = endZoneId
        specialInfo = AppSpecialInfo()
    }

    fun getTimeProperty(key: String): Long? {
        return EventSyncConverter.parseIcsDateTimeMillis(getPropertyValue(key), timeZone)
    }

    /**
     * A missing SEQUENCE counts as 0, so the first increment writes ":1". A non-numeric value
     * throws.
     */
    fun incrementSequence() {
        val property = getProperty("SEQUENCE") ?: ICalProperty("SEQUENCE", arrayListOf())
        val value = property.getFirstValue() ?: ":0"
        val nValue = value.substring(1, value.length)
        setProperty("SEQUENCE", ":${nValue.toInt() + 1}")
    }

    fun buildLines(): ArrayList<String> {
        val lines = ArrayList<String>()
        // Without properties nothing is emitted, not even the BEGIN and END lines.
        if(getPropertyMap().size > 0) {
            lines.add("BEGIN:VEVENT")
            toLines(lines)
            // Alarms nest inside the event, between its properties and END:VEVENT.
            for (i in alarms.indices) {
                val vAlarm = alarms[i]
                lines.add("BEGIN:VALARM")
                vAlarm.toLines(lines)
                lines.add("END:VALARM")
            }
            lines.add("END:VEVENT")
        }

        return lines
    }

    fun applyEventBean(eventBean: EventBean) {
        val title = eventBean.title
        val description = eventBean.description
        val location = eventBean.location
        // A blank title keeps any existing SUMMARY. Description and location are always
        // overwritten.
        if (title.isNotBlank()) {
            setProperty("SUMMARY", ":$title")
        }
        setProperty("DESCRIPTION", ":$description")
        setProperty("LOCATION", ":$location")
        val startTime = eventBean.startTime.time
        val startZone = eventBean.startTime.timeZoneStr
        val endTime = eventBean.endTime.time
        val endZone = eventBean.endTime.timeZoneStr
        val converter = EventSyncConverter
        // All-day events are written as UTC dates. The end is the UTC day start plus the original
        // length, so a two-day event spanning 48 hours ends two days after its start date.
        val (start, end) = if (eventBean.allDay) {
            val duration = abs(endTime - startTime)
            val utcStart = converter.toUtcDayMillis(startTime)
            val startText = converter.formatIcsDateTime(utcStart, "UTC", true)
            val endText = converter.formatIcsDateTime(utcStart + duration, "UTC", true)
            ";VALUE=DATE:$startText" to ";VALUE=DATE:$endText"
        } else {
            // The zone id is repeated in TZID so readers can interpret the local time.
            val startZoneId = converter.parseZoneIdOrDefault(startZone).id!!
            val startText = converter.formatIcsDateTime(startTime, startZoneId)
            val endZoneId = converter.parseZoneIdOrDefault(endZone).id!!
            val endText = converter.formatIcsDateTime(endTime, endZoneId)
            ";TZID=$startZoneId;VALUE=DATE-TIME:$startText" to ";TZID=$endZoneId;VALUE=DATE-TIME:$endText"
        }
        setProperty("DTSTART", start)
        setProperty("DTEND", end)
        val reminders = eventBean.reminders?.reminderTimes
        // With no reminders, existing alarms are left as they are.
        if (!reminders.isNullOrEmpty()) {
            // Extra alarms are dropped so that the alarm count equals the reminder count.
            if (alarms.size > reminders.size)
                alarms.subList(reminders.size, alarms.size).clear()
            for ((index, reminder) in reminders.withIndex()) {
                // New alarms are built for reminders beyond the existing count. Existing alarms
                // only have their TRIGGER rewritten.
                if (alarms.size <= index) {
                    alarms.add(VAlarmData(converter.buildAlarmLines(uid, reminder)))
                } else {
                    val alarm = alarms[index]
                    // IcsDuration receives the magnitude and the sign flag reminder >= 0
                    // separately.
                    alarm.setProperty("TRIGGER", ":${IcsDuration.format(abs(reminder), reminder >= 0)}")
                }
            }
        }
        // The cached fields are updated to the bean's values. They are not re-parsed from the
        // written properties.
        this.startTime = startTime
        this.endTime = endTime
        this.startZone = startZone
        this.endZone = endZone
    }

    fun updateLastModified() {
        setProperty("LAST-MODIFIED", ":${EventSyncConverter.formatIcsDateTime(System.currentTimeMillis(), "UTC", false)}")
    }

    fun applyRRule(eventBean: EventBean) {
        val rRuleString = eventBean.rRuleString
        // A blank rule leaves any existing RRULE in place. It is never removed here.
        if (rRuleString.isNotBlank()) {
            setProperty("RRULE", ":$rRuleString")
        }
    }

    /**
     * The value needs its own leading separator. Identical values are ignored.
     */
    fun addExDate(exDateValue: String) {
        addProperty("EXDATE", exDateValue)
    }

    val createdTime: Long
        get() {
        return getTimeProperty("CREATED") ?: 0
    }

    val description: String
        get() {
        return getPropertyValue("DESCRIPTION") ?: ""
    }

    /**
     * The separator of each EXDATE is stripped and the results are joined with commas. Any
     * parameters stay in front of the dates.
     */
    val exdate: String
        get() {
        val exDate = getPropertyMap()["EXDATE"]
        val sb = StringBuilder()
        if(exDate != null) {
            exDate.values.forEachIndexed { index, v ->
                sb.append(if(index == 0) "" else ",")
                sb.append(v.substring(1, v.length))
            }
        }
        return sb.toString()
    }

    val location: String
        get() {
        return getPropertyValue("LOCATION") ?: ""
    }

    val recurrenceIdTime: Long?
        get() {
        return getTimeProperty("RECURRENCE-ID")
    }

    val recurrenceId: String?
        get() {
        return getPropertyValue("RECURRENCE-ID")
    }

    val rrule: String
        get() {
        return getPropertyValue("RRULE") ?: ""
    }

    val status: String
        get() {
        return getPropertyValue("STATUS") ?: ""
    }

    val summary: String
        get() {
        return getPropertyValue("SUMMARY") ?: ""
    }

    /**
     * Uses the RECURRENCE-ID when it is present and non-blank, otherwise the UID.
     */
    val uniqueId: String
        get() {
        val rId = recurrenceId
        return if(rId != null) {
            if(rId.isBlank()) uid else rId
        } else uid
    }

    val uid: String
        get() {
        return getLastPropertyValue("UID") ?: ""
    }
}
