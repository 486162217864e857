package com.ralrazo.aurora.database.event.sync

import android.content.ContentValues
import android.database.Cursor

import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.RoomConverters
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.caldav.model.CaldavRepeatSingle
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventRepeatUtils
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.SyncConst
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.local.EventLocal
import com.ralrazo.aurora.database.event.model.AlarmIcs
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventDoneInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.icloud.model.ICloudRepeatSingle
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.database.outlook.model.OutlookDateTime
import com.ralrazo.aurora.database.outlook.model.OutlookLocation
import com.ralrazo.aurora.database.outlook.model.OutlookRecurrence
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AppException
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.HtmlUtils
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventDateTime as GoogleEventDateTime
import com.google.api.services.calendar.model.EventReminder
import com.google.api.services.tasks.model.Task
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.microsoft.graph.models.BodyType
import com.microsoft.graph.models.DateTimeTimeZone
import com.microsoft.graph.models.EventType
import com.microsoft.graph.models.FreeBusyStatus
import com.microsoft.graph.models.Importance
import com.microsoft.graph.models.ItemBody
import com.microsoft.graph.models.Sensitivity

import app.caldav.ical.CaldavVEvent

import intent.AppLogger
import common.isInvalidZoneId
import common.toIntOrDefault
import common.toLongOrDefault

import cursor.CursorEventData

import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool

import android.text.Html

import app.icloud.ical.VEventData

import ics.IcsDuration
import ics.Iso2445Formatter

import calendar.event.dao.IcsEventData

import reminder.ReminderTimeUtils

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property

object EventSyncConverter {

    private val jsonFactory: JsonFactory = GsonFactory()
    private val timeZoneIdPattern = Pattern.compile("id=[^,=]*,")
    val gson: Gson = Gson()
    private val utcZone: ZoneId = ZoneId.of("UTC")
    private val utcTimeZone = TimeZone.getTimeZone(utcZone)
    @get:JvmName("roomConvertersValue")
    val roomConverters = RoomConverters()

    /** The converter itself, for the callers that reach it as EventSyncConverter.instance. */
    val instance: EventSyncConverter
        get() = this

    /**
     * All-day times are sent as UTC midnight of the local date with zone "UTC". Timed events use
     * their own zone's wall clock.
     */
    fun toOutlookDateTimeJson(eventDateTime: EventDateTime, isAllDay: Boolean): String {
        val timeStr = if (isAllDay) {
            toLocalDateTimeString(toUtcDayMillis(eventDateTime.time), utcZone.id)
        } else {
            toLocalDateTimeString(eventDateTime.time, eventDateTime.timeZoneStr)
        }.toString()
        val tzStr = if (isAllDay) utcZone.id else eventDateTime.timeZoneStr
        return Gson().toJson(
            OutlookDateTime(timeStr, tzStr)
        )
    }

    fun toLocalDateTimeString(milliseconds: Long, timeZoneStr: String): String {
        val instant = Instant.ofEpochMilli(milliseconds)
        val zoneId = parseZoneIdOrDefault(timeZoneStr)
        val localDateTime = LocalDateTime.ofInstant(instant, zoneId)
        return localDateTime.toString()
    }

    /**
     * Example: 2024-03-05T00:00Z read in UTC is day 2024-03-05, and the result is local midnight
     * of 2024-03-05.
     */
    fun toUtcStartOfDay(calendar: Calendar, startOfDayMillisecond: Long): Long {
        return toStartOfDayInZone(calendar, startOfDayMillisecond, utcTimeZone)
    }

    /**
     * Takes the day of [startOfDayMillisecond] as seen in [timeZone] and
     * returns the start of that day in the default time zone.
     */
    fun toStartOfDayInZone(
        calendar: Calendar,
        startOfDayMillisecond: Long,
        timeZone: TimeZone,
    ): Long {
        // The zone must be set before the time so that getDayIndex reads the day as seen in
        // timeZone.
        calendar.timeZone = timeZone
        calendar.timeInMillis = startOfDayMillisecond
        val dayIndex = with(CalendarDates) { calendar.getDateCode() }
        calendar.timeZone = TimeZone.getDefault()
        with(CalendarDates) { calendar.setDateFromCode(dayIndex) }
        with(CalendarDates) { calendar.clearTime() }
        return calendar.timeInMillis
    }

    /**
     * Returns the instant whose UTC wall clock equals the wall clock in timeZoneStr. For example,
     * 09:00 in UTC+8 gives 09:00Z, which is 8 hours later in epoch terms. On failure the input is
     * returned unchanged.
     */
    fun convertToUtcTime(epochMilli: Long, timeZoneStr: String): Long {
        return try {
            // Reads the wall-clock time in the given zone and treats it as UTC
            val localDateTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(epochMilli),
                parseZoneIdOrDefault(timeZoneStr)
            )
            // toEpochSecond()*1000 drops the sub-second part of the input.
            ZonedDateTime.of(localDateTime, ZoneId.of("UTC"))
                .toEpochSecond() * 1000
        } catch (e: Exception) {
            DataReportUtils.reportException(AppException("convertToUtcTime", e))
            epochMilli
        }
    }

    fun convertOutlookToEventBean(event: OutlookEvent): EventBean {
        val gson = Gson()
        val startTime = gson.fromJson(event.start, OutlookDateTime::class.java)
        val endTime = gson.fromJson(event.end, OutlookDateTime::class.java)
        return EventBean(
            event.calendarId,
            0L,
            0,
            EventDateTime(
                parseOutlookDateTimeMillis(startTime!!, event.isAllDay),
                startTime.timeZoneStr
            ),
            EventDateTime(
                parseOutlookDateTimeMillis(endTime!!, event.isAllDay),
                endTime.timeZoneStr
            )
        ).apply {
            eventOutlook = event
            title = event.subject ?: ""
            description = event.content ?: ""
            location = event.enhance.parseLocation().displayName ?: ""
            // With reminders off, the reminder minutes are ignored. A missing minute count with
            // reminders on yields a reminder at the start time.
            reminders = if (event.isReminderOn) {
                EventReminders(
                    arrayListOf(
                        ReminderTimeUtils.minutesToMillis(
                            event.reminderMinutesBeforeStart ?: 0
                        ).toLong()
                    )
                )
            } else {
                null
            }
            repeat = event.enhance.parseRecurrence()?.toEventRepeat()
            // valueOf throws when showAs is not a FreeBusyStatus name.
            status = FreeBusyStatus.valueOf(event.showAs).ordinal
            allDay = event.isAllDay
            // Upload and sync status 3 is read as deleted throughout these converters.
            delete = event.uploadStatus == 3
            iCalUID = event.iCalUId ?: ""
            updateAppSpecialInfo(event.appSpecialInfoObj)
        }
    }

    /**
     * Both branches parse timeStr as an ISO local date-time. For all-day events the zone in the
     * value is ignored: the time is read as UTC, and then the start of that UTC day in the default
     * zone is taken.
     */
    fun parseOutlookDateTimeMillis(
        outlookDateTime: OutlookDateTime,
        allDay: Boolean,
    ): Long {
        val originalTimeStr = outlookDateTime.timeStr
        val originalTimeZoneStr = outlookDateTime.timeZoneStr
        return if (allDay) {
            // All-day events: read the time as UTC, then move to the start of that day
            val originTime = LocalDateTime.parse(originalTimeStr)
            val originTimeZone = "UTC"
            val zonedDateTime = ZonedDateTime.of(originTime, ZoneId.of(originTimeZone))
            val epochMilli = zonedDateTime.toInstant().toEpochMilli()
            CalendarPool.obtain().use { pooled ->
                toUtcStartOfDay(pooled.calendar, epochMilli)
            }
        } else {
            // Timed events: read the time in the event's own time zone
            val originTime = LocalDateTime.parse(originalTimeStr)
            val originTimeZone = parseZoneIdOrDefault(originalTimeZoneStr)
            val zonedDateTime = ZonedDateTime.of(originTime, originTimeZone)
            val epochMilli = zonedDateTime.toInstant().toEpochMilli()
            epochMilli
        }
    }

    fun convertGoogleToEventBean(event: GoogleEvent, calendar: Calendar): EventBean {
        // start and end must be present, or the !! throws. A date-only value takes precedence over
        // a date-time.
        val startDateTime = event.start!!.date ?: event.start!!.dateTime
        val startDateTimeZone = event.start!!.timeZone ?: ZoneId.systemDefault().id
        val endDateTime = event.end!!.date ?: event.end!!.dateTime
        val endDateTimeZone = event.end!!.timeZone ?: ZoneId.systemDefault().id
        if (startDateTime == null) {
            AppLogger.log("googleTag", "${event.summary} startDateTime $startDateTime")
            AppLogger.log("googleTag", "${event.summary} endDateTime $endDateTime")
        }
        // DateTime is epoch milliseconds!
        val dateOnly = startDateTime.isDateOnly
        return EventBean(
            event.calendarId,
            event.created?.value ?: 0L,
            0,
            if (dateOnly) {
                // Google date-only values are midnight UTC, so they are mapped to local midnight
                // of the same calendar day.
                EventDateTime(
                    toUtcStartOfDay(calendar, startDateTime.value),
                    startDateTimeZone
                )
            } else {
                EventDateTime(startDateTime.value, startDateTimeZone)
            },
            if (dateOnly) {
                EventDateTime(
                    toUtcStartOfDay(calendar, endDateTime.value),
                    startDateTimeZone
                )
            } else {
                EventDateTime(endDateTime.value, endDateTimeZone)
            },
        ).apply {
            eventGoogle = event
            title = event.summary ?: ""
            description = event.description ?: ""
            location = event.location ?: ""
            // Both useDefault branches read only the overrides. An empty or missing override list
            // gives null reminders.
            reminders = event.reminders?.let { eventReminders ->
                if (eventReminders.useDefault) {
                    eventReminders.overrides?.map {
                        ReminderTimeUtils.minutesToMillis(it.minutes)
                    }?.let {
                        if (it.isNotEmpty()) {
                            EventReminders(
                                ArrayList(
                                    it
                                )
                            )
                        } else {
                            null
                        }
                    }
                } else {
                    eventReminders.overrides?.map {
                        ReminderTimeUtils.minutesToMillis(it.minutes)
                    }?.let {
                        if (it.isNotEmpty()) {
                            EventReminders(
                                ArrayList(
                                    it
                                )
                            )
                        } else {
                            null
                        }
                    }
                }
            }
            allDay = dateOnly
            enhance.setRepeatRule(
                event.recurrence?.firstOrNull { it.startsWith("RRULE:", ignoreCase = true) }
                    ?.substring(6) ?: "",
                event.instanceDateList
            )
            delete = event.uploadStatus == 3
            iCalUID = event.iCalUID ?: ""
            updateAppSpecialInfo(event.appSpecialInfoObj)
            event.attachments?.map {
                MediaBean(it)
            }?.let {
                attachments = EventAttachments(
                    ArrayList(it)
                )
            }
        }
    }

    fun convertYahooToEventBean(
        yahooEvent: YahooEvent,
        eventInfo: CaldavVEvent,
        excludeTimes: ArrayList<Long>,
    ): EventBean? {
        return try {
            EventBean(
                yahooEvent.calendarId,
                eventInfo.createdTime,
                0,
                EventDateTime(
                    eventInfo.startMillis!!,
                    eventInfo.startZone ?: TimeZone.getDefault().id
                ),
                EventDateTime(
                    eventInfo.endMillis!!,
                    eventInfo.endZone ?: TimeZone.getDefault().id
                )
            ).apply {
                eventYahoo = yahooEvent
                eventCaldavVEventData = eventInfo
                title = eventInfo.summary
                description = eventInfo.description
                location = eventInfo.location
                // CONFIRMED maps to 1 and CANCELED to 2; any other status, including null, maps to
                // 0.
                status = when (eventInfo.status) {
                    "CONFIRMED" -> 1
                    "CANCELED" -> 2
                    else -> 0
                }
                allDay = eventInfo.allDay
                delete = yahooEvent.editStatus == 3
                // Only the master event (no RECURRENCE-ID) gets a repeat rule. The extra
                // excludeTimes are normalised to start of day like the parsed EXDATEs.
                if (eventInfo.getRecurrenceIdValue() == null) {
                    enhance.setRepeatRule(
                        eventInfo.rrule,
                        parseExcludeDates(eventInfo.exdate).apply {
                            excludeTimes.forEach {
                                add(CalendarDates.getDayStartMillis(it))
                            }
                        }
                    )
                }
                // Alarm triggers are negated, so a trigger of -15 minutes becomes +15 minutes
                // before. Alarms without a trigger are dropped, and no alarms gives null
                // reminders.
                reminders = eventInfo.vAlarmDataList.mapNotNull {
                    val trigger = it.trigger
                    if (trigger != null) {
                        -trigger.toLong()
                    } else {
                        null
                    }
                }.ifEmpty { null }?.let { ArrayList(it) }?.let {
                    EventReminders(
                        it
                    )
                }
                updateAppSpecialInfo(eventInfo.appSpecialInfo)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    fun convertCaldavToEventBean(
        caldavEvent: CaldavEvent,
        eventInfo: CaldavVEvent,
        excludeTimes: ArrayList<Long>,
    ): EventBean? {
        return try {
            EventBean(
                caldavEvent.calendarId,
                eventInfo.createdTime,
                0,
                EventDateTime(
                    eventInfo.startMillis!!,
                    eventInfo.startZone ?: MainApplication.currentTimeZone.id
                ),
                EventDateTime(
                    eventInfo.endMillis!!,
                    eventInfo.endZone ?: MainApplication.currentTimeZone.id
                ),
            ).apply {
                eventCaldav = caldavEvent
                eventCaldavVEventData = eventInfo

                title = eventInfo.summary
                description = eventInfo.description
                location = eventInfo.location
                status = when (eventInfo.status) {
                    "CONFIRMED" -> 1
                    "CANCELED" -> 2
                    else -> 0
                }
                allDay = eventInfo.allDay
                delete = caldavEvent.syncStatus == 3
                if (eventInfo.getRecurrenceIdValue() == null) {
                    enhance.setRepeatRule(
                        eventInfo.rrule,
                        parseExcludeDates(eventInfo.exdate).apply {
                            excludeTimes.forEach {
                                add(CalendarDates.getDayStartMillis(it))
                            }
                        })
                }
                reminders = eventInfo.vAlarmDataList.mapNotNull {
                    val trigger = it.trigger
                    if (trigger != null) {
                        -trigger.toLong()
                    } else {
                        null
                    }
                }.ifEmpty { null }?.let { ArrayList(it) }?.let {
                    EventReminders(
                        it
                    )
                }
                updateAppSpecialInfo(eventInfo.appSpecialInfo)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    fun convertICloudToEventBean(
        iCloudEvent: ICloudEvent,
        eventInfo: VEventData,
        excludeTimes: ArrayList<Long>,
    ): EventBean? {
        return try {
            var start = eventInfo.startTime
            var end = eventInfo.endTime
            val allDayStart = start
            val allDayEnd = end
            // An all-day iCloud event is moved to local midnight of the date seen in its own zone.
            // The original length is kept, so a 1-day event stays 86400000 ms long.
            if (eventInfo.allDay && allDayStart != null && allDayEnd != null) {
                val timeZoneId = eventInfo.startZone
                val duration = Math.abs(allDayEnd - allDayStart)
                // Keep the calendar day of the event's own zone, moved to the default zone
                val startOfDay = CalendarPool.obtain().use { pooled ->
                    val calendar = pooled.calendar
                    // Here the time is set before the zone; the day index is read after the zone
                    // change, so it is the day in the event zone.
                    calendar.timeInMillis = allDayStart
                    calendar.timeZone = TimeZone.getTimeZone(parseZoneIdOrDefault(timeZoneId))
                    val dayIndex = with(CalendarDates) { calendar.getDateCode() }
                    calendar.timeZone = TimeZone.getDefault()
                    with(CalendarDates) { calendar.setDateFromCode(dayIndex) }
                    with(CalendarDates) { calendar.clearTime() }
                    calendar.timeInMillis
                }
                start = startOfDay
                end = startOfDay + duration
            }
            EventBean(
                iCloudEvent.calendarId,
                eventInfo.createdTime,
                0,
                EventDateTime(
                    start!!,
                    eventInfo.startZone ?: MainApplication.currentTimeZone.id
                ),
                EventDateTime(
                    end!!,
                    eventInfo.endZone ?: MainApplication.currentTimeZone.id
                ),
            ).apply {
                eventICloud = iCloudEvent
                eventICloudVEventData = eventInfo

                title = eventInfo.summary
                description = eventInfo.description
                location = eventInfo.location
                status = when (eventInfo.status) {
                    "CONFIRMED" -> 1
                    "CANCELED" -> 2
                    else -> 0
                }
                allDay = eventInfo.allDay
                delete = iCloudEvent.sortOrder == 3
                if (eventInfo.recurrenceId == null) {
                    enhance.setRepeatRule(
                        eventInfo.rrule,
                        parseExcludeDates(eventInfo.exdate).apply {
                            excludeTimes.forEach {
                                add(CalendarDates.getDayStartMillis(it))
                            }
                        })
                }
                reminders = eventInfo.alarms.mapNotNull { component ->
                    component.trigger?.let { -it.toLong() }
                }.ifEmpty { null }?.let { ArrayList(it) }?.let {
                    EventReminders(
                        it
                    )
                }
                updateAppSpecialInfo(eventInfo.specialInfo)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    fun parseIcsDateTimeMillis(icsString: String?, defTimeZoneId: String?): Long? {
        return parseIcsDateTime(icsString, defTimeZoneId).first
    }

    /**
     * Returns the epoch millis and the zone id used to read them. The millis are null when the
     * input is null or a TZID form has no ':' part. The zone falls back to parseDefTimeZoneId,
     * then to the device zone.
     */
    fun parseIcsDateTime(
        icsString: String?,
        parseDefTimeZoneId: String?,
    ): Pair<Long?, String?> {
        var dateTimeLong: Long? = null
        var timeZoneId = parseDefTimeZoneId
        if (icsString != null) {
            var datetimeStr: String = icsString

            // 檢查 datetimeStr 並處理分號後的時區資訊
            if (datetimeStr.contains(";")) {
                val listStr: List<String> = datetimeStr.split(";")
                for (part in listStr) {
                    if (part.startsWith("TZID=")) {
                        timeZoneId = listStr[0].substring(5)
                    } else if (part.contains(":")) {
                        datetimeStr = part
                    }
                }
            }
            // 檢查 datetimeStr 是否以 "TZID=" 開頭
            if (datetimeStr.startsWith("TZID=")) {//TZID=Greenwich Standard Time:20230316T090000Z
                // For "TZID=zone:20230316T090000Z", the part after "TZID=" (5 chars) is the zone
                // and the part after ':' is the time.
                val listStr: List<String> = datetimeStr.split(":")
                if (listStr.size > 1) {
                    // 獲取時區 ID 並格式化
                    val timeZoneIdCache = listStr[0].substring(5)
                    val icsStrCache = listStr[1]
                    val zoneId = parseZoneIdOrDefault(timeZoneIdCache).id
                    timeZoneId = zoneId
                    // 解析 ICS 格式日期時間字符串
                    dateTimeLong = EventManagerIcs.toEpochMillis(
                        icsStrCache, zoneId
                    )
                }
            } else if (datetimeStr.startsWith("VALUE=DATE-TIME:")) {// VALUE=DATE-TIME:20230507T000000
                // "VALUE=DATE-TIME:" is 16 characters, so substring(16) leaves just the time, such
                // as 20230507T000000.
                val icsStrCache = datetimeStr.substring(16)
                // 獲取時區 ID 並格式化
                val zoneId = parseZoneIdOrDefault(timeZoneId).id
                timeZoneId = zoneId
                // 解析 ICS 格式日期時間字符串
                dateTimeLong = EventManagerIcs.toEpochMillis(
                    icsStrCache, zoneId
                )
            } else if (datetimeStr.startsWith("VALUE=DATE:")) {
                // "VALUE=DATE:" is 11 characters. The date is taken as midnight in the device
                // zone, and timeZoneId is left unchanged.
                val icsStrCache = datetimeStr.substring(11)
                val localDate: LocalDate =
                    LocalDate.parse(icsStrCache, VEventData.getFormatter())
                val localDateTime: LocalDateTime = localDate.atStartOfDay()
                // 獲取當前系統時區的 ZoneId
                val zoneId: ZoneId = ZoneId.systemDefault()

                val zonedDateTime = ZonedDateTime.of(localDateTime, zoneId)
                val epochSecond = zonedDateTime.toEpochSecond()
                dateTimeLong = epochSecond * 1000
            } else {//20230316T090000Z
                // 上面都不符合，以本地時區為準
                val zoneId = parseZoneIdOrDefault(timeZoneId).id
                timeZoneId = zoneId
                // 解析 ICS 格式日期時間字符串
                dateTimeLong = EventManagerIcs.toEpochMillis(
                    datetimeStr, zoneId
                )
            }
        }
        return Pair(dateTimeLong, timeZoneId)
    }

    fun convertIcsEventToEventBean(
        event: IcsEventData,
        targetZone: ZoneId,
        isHoliday: Boolean,
    ): EventBean {
        // Regional holiday dates are resolved only for holiday feeds with one-off all-day events,
        // that is, with no RRULE and no RDATE. Repeating events keep their raw times.
        val regionalHolidayDates = if (isHoliday && event.allDay && event.rrule.isBlank() && event.rdate.isBlank()) {
            SubscriptionHelper.resolveRegionalHolidayDates(
                event.startTime,
                event.endTime,
                event.startTimeZone,
                event.endTimeZone,
            )
        } else {
            null
        }

        // Resolved holiday dates are pinned to midnight in the target zone. Otherwise the parsed
        // epoch times are kept as they are.
        val startTime = regionalHolidayDates?.start
            ?.atStartOfDay(targetZone)
            ?.toInstant()
            ?.toEpochMilli()
            ?: event.startTime
        val endTime = regionalHolidayDates?.endExclusive
            ?.atStartOfDay(targetZone)
            ?.toInstant()
            ?.toEpochMilli()
            ?: event.endTime
        // When a resolved date maps to an end at or before its start in the target zone, this
        // throws instead of building a zero-length or inverted event.
        if (regionalHolidayDates != null && endTime <= startTime) {
            throw IllegalArgumentException("Regional holiday date does not exist in target timezone")
        }

        // Resolved holidays always use the target zone. Other events keep their own zone and fall
        // back to the target zone when it is null.
        val startTimeZone = if (regionalHolidayDates != null) {
            targetZone.id
        } else {
            event.startTimeZone
                ?: targetZone.id
        }
        val endTimeZone = if (regionalHolidayDates != null) {
            targetZone.id
        } else {
            event.endTimeZone
                ?: targetZone.id
        }

        return EventBean(
            event.groupId,
            event.createdTime,
            0,
            EventDateTime(
                startTime,
                startTimeZone
            ),
            EventDateTime(
                endTime,
                endTimeZone
            ),
        ).apply {
            eventIcs = event
            this.regionalHolidayDates = regionalHolidayDates
            title = event.summary
            description = event.description
            location = event.location
            // Reminders from the event's own alarms come first. The group's all-day or timed
            // reminder list is then appended, but only when the group has reminders on.
            val reminderTimes = event.alarmReminders.reminderTimes
            if (reminderTimes.isNotEmpty()) {
                enhance.obtainReminders().addList(reminderTimes)
            }
            val group = event.group
            if (group != null && group.reminderOn) {
                if (event.allDay && group.allDayReminder != null) {
                    enhance.obtainReminders().addList(group.allDayReminder!!.reminderTimes)
                } else if (group.reminder != null) {
                    enhance.obtainReminders().addList(group.reminder!!.reminderTimes)
                }
            }
            status = when (event.status) {
                "CONFIRMED" -> 1
                "CANCELED" -> 2
                else -> 0
            }
            allDay = event.allDay
            // The enhance start and end are set to the same values as the constructor so both
            // views stay equal.
            enhance.updateStart(
                startTime,
                startTimeZone
            )
            enhance.updateEnd(
                endTime,
                endTimeZone
            )
            enhance.setRepeatRule(
                event.rrule,
                parseExcludeDates(
                    event.exdate
                )
            )
            iCalUID = event.uid
        }
    }

    /**
     * Returns null unless both _id and event_id are present and non-negative. A missing method
     * defaults to 0 and a missing minutes value to -1.
     */
    fun loadReminderFromCursor(reminderCursor: Cursor): EventLocal.Reminders? {
        val reminderId = reminderCursor.getLongColumn("_id")
        val eventId = reminderCursor.getLongColumn("event_id")

        if ((reminderId ?: -1L) >= 0 && (eventId ?: -1L) >= 0) {
            return EventLocal.Reminders(
                reminderId!!,
                eventId!!,
            ).apply {
                reminderMethod =
                    reminderCursor.getIntColumn("method") ?: 0
                reminderMinute =
                    reminderCursor.getIntColumn("minutes") ?: -1
            }
        }
        return null
    }

    /**
     * Null, blank or unparsable ids yield defZoneId, which is the device zone unless given. Parse
     * failures are reported, never thrown.
     */
    fun parseZoneIdOrDefault(
        timeZoneId: String?,
        defZoneId: ZoneId = ZoneId.systemDefault(),
    ): ZoneId {
        return try {
            timeZoneId?.let { id ->
                if (!id.isBlank()) {
                    ZoneId.of(
                        normalizeTimeZoneId(timeZoneId)
                    )
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        } ?: defZoneId
    }

    /**
     * Unwraps strings like "java.util.SimpleTimeZone[id=Foo,...]" to "Foo": the regex captures
     * "id=Foo,", then "id=" and the trailing comma are cut. Ids the helper rejects are replaced by
     * the app time zone.
     */
    fun normalizeTimeZoneId(timeZoneStr: String): String {
        var timeZoneId = timeZoneStr
        // e.g. java.util.SimpleTimeZone[id=...,offset=...,...]
        if (timeZoneId.startsWith("java.util.SimpleTimeZone[")) {
            val matcher = timeZoneIdPattern.matcher(timeZoneId)
            if (matcher.find()) {
                val result = matcher.toMatchResult().group()
                timeZoneId = result.replace("id=", "").let { it.substring(0, it.length - 1) }
            }
        }
        return if (timeZoneId.isInvalidZoneId()) MainApplication.currentTimeZone.id else timeZoneId
    }

    /**
     * The cursor must already be on a row, because the do/while reads before moving. Rows without
     * a valid _id are skipped, and continue still advances through the while condition.
     */
    fun loadRemindersFromCursor(eventLocal: EventLocal, reminderCursor: Cursor) {
        val remindersList: ArrayList<EventLocal.Reminders> = arrayListOf()
        do {
            val reminderId = reminderCursor.getLongColumn("_id")

            if ((reminderId ?: -1L) < 0) {
                continue
            }
            val reminders = EventLocal.Reminders(
                reminderId!!,
                eventLocal.eventDbId,
            ).apply {
                reminderMethod =
                    reminderCursor.getIntColumn("method") ?: 0
                reminderMinute =
                    reminderCursor.getIntColumn("minutes") ?: -1
            }
            remindersList.add(reminders)
        } while (reminderCursor.moveToNext())
        eventLocal.remindersList = remindersList
    }

    /**
     * Picks the first zone whose raw offset matches the DateTime shift in minutes. For example, a
     * shift of 480 gives 28800000 ms, which is a UTC+8 zone. DST is not considered, and when
     * nothing matches the app zone is used.
     */
    fun getTimeZoneIdFromDateTime(dateTime: DateTime?): String {
        if (dateTime == null) return MainApplication.currentTimeZone.id
        try {
            val rawOffset = dateTime.timeZoneShift * 60000
            val availableIDs = TimeZone.getAvailableIDs(rawOffset)
            if (availableIDs.isNotEmpty()) {
                return availableIDs[0]
            }
        } catch (ex: Exception) {
            DataReportUtils.reportException(ex)
        }
        return MainApplication.currentTimeZone.id
    }

    fun DateTime.getDateTimeEpochSeconds(): Long {
        val dateTimeZone = getTimeZoneIdFromDateTime(this)
        val utcTime = convertToUtcTime(value, dateTimeZone)
        return CalendarDates.getDateCode(utcTime).toLong()
    }

    /**
     * Date-only values are reduced to start of day in the default zone. Date-times are returned as
     * they are.
     */
    fun dateTimeToMillis(time: DateTime?): Long? {
        return time?.let {
            if (it.isDateOnly) CalendarDates.getDayStartMillis(it.value) else it.value
        }
    }

    fun eventDateTimeToMillis(time: GoogleEventDateTime?): Long? {
        return time?.let {
            // The date is preferred over the dateTime.
            dateTimeToMillis(it.date) ?: dateTimeToMillis(it.dateTime)
        }
    }

    fun createOutlookEvent(
        initEventType: String,
        event: EventBean,
        outlookCalendar: OutlookCalendar,
    ): OutlookEvent {
        return OutlookEvent(
            outlookCalendar.accountId,
            outlookCalendar.calendarGroupId,
            outlookCalendar.calendarId,
            System.currentTimeMillis().toString(),
            initEventType,
            toOutlookDateTimeJson(event.startTime, event.allDay),
            toOutlookDateTimeJson(event.endTime, event.allDay),
        ).apply {
            // start and end are set again after construction with the same values.
            start = toOutlookDateTimeJson(event.startTime, event.allDay)
            end = toOutlookDateTimeJson(event.endTime, event.allDay)
            fillOutlookEvent(this, event, outlookCalendar, true)
        }
    }

    fun createGoogleEvent(
        event: EventBean,
        googleCalendar: GoogleCalendar,
    ): GoogleEvent {
        return GoogleEvent(
            googleCalendar.accountId,
            googleCalendar.calendarId,
            UUID.randomUUID().toString(),
        ).apply {
            fillGoogleEvent(
                this,
                event,
                googleCalendar,
                true,
            )
        }
    }

    fun createICloudEvent(
        event: EventBean,
        iCloudCalendar: ICloudCalendar,
    ): ICloudEvent {
        return ICloudEvent(
            iCloudCalendar.userName,
            iCloudCalendar.icsUrl,
            UUID.randomUUID().toString().uppercase(Locale.ROOT)
        ).apply {
            val iCalendar = arrayListOf<String>().apply {
                add("BEGIN:VCALENDAR")
                add("CALSCALE:GREGORIAN")
                add("PRODID:-//Apple Inc.//iOS 14.4.2//EN")
                add("VERSION:2.0")
                // events
                addAll(
                    buildEventLines(
                        uid = uid,
                        event = event,
                        exportICS = false,
                        watermarkString = ""
                    )
                )
                // end
                add("END:VCALENDAR")
            }

            icsLines = GsonBuilder()
                .disableHtmlEscaping()
                .create().toJson(iCalendar)
            repeatSingles = arrayListOf(
                ICloudRepeatSingle(uid, AppSpecialInfo(event))
            )
        }
    }

    // 格式化排除日期
    private fun formatExcludeDates(
        event: EventBean,
        excludeDays: List<Long>,
    ): String {
        return buildString {
            excludeDays.forEachIndexed { index, longData ->
                if (index != 0) append(",")
                append(toIcsDateTime(event, longData))
            }
        }
    }

    fun dayIndexToMillis(dayIndex: Int): Long {
        return CalendarPool.obtain().use { pooled ->
            val calendar = pooled.calendar
            with(CalendarDates) { calendar.setDateFromCode(dayIndex) }
            with(CalendarDates) { calendar.clearTime() }
            calendar.timeInMillis
        }
    }

    /**
     * Keeps the calendar date as seen in the default zone and returns midnight UTC of that date.
     * For example, local 2024-03-05 23:00 at UTC+8 gives 2024-03-05T00:00Z.
     */
    fun toUtcDayMillis(eventStartTime: Long): Long {
        return CalendarPool.obtain().use { pooled ->
            val calendar: Calendar = pooled.calendar
            calendar.timeInMillis = eventStartTime
            val dateTime = LocalDateTime.of(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0, 0
            )

            // The date is captured before switching to UTC; switching first would read the date in
            // UTC and could shift it by a day.
            calendar.timeZone = utcTimeZone
            with(CalendarDates) { calendar.setDateFields(dateTime.year, dateTime.monthValue - 1, dateTime.dayOfMonth) }
            with(CalendarDates) { calendar.clearTime() }
            calendar.timeInMillis
        }
    }

    /**
     * For all-day events the excluded date is taken as UTC midnight. For timed events the excluded
     * date is combined with the event's start time and written in UTC.
     */
    private fun toIcsDateTime(event: EventBean, longData: Long): String {
        val longDataUtc = if (event.allDay) {
            toUtcDayMillis(longData)
        } else {
            CalendarDates.withTimeOf(longData, event.startTime.time)
        }

        val dateFormat = Iso2445Formatter(utcZone.id)
        dateFormat.set(longDataUtc)
        return dateFormat.format2445()
    }

    fun formatIcsDateTime(millis: Long, zoneId: String, allDay: Boolean = false): String {
        val dateFormat = Iso2445Formatter(zoneId)
        dateFormat.allDay = allDay
        dateFormat.set(millis)
        return dateFormat.format2445()
    }

    fun createYahooEvent(
        event: EventBean,
        yahooCalendar: YahooCalendar,
    ): YahooEvent {
        return YahooEvent(
            yahooCalendar.accountId,
            yahooCalendar.icsUrl,
            UUID.randomUUID().toString().uppercase(Locale.ROOT)
        ).apply {
            val iCalendar = arrayListOf<String>().apply {
                add("BEGIN:VCALENDAR")
                add("CALSCALE:GREGORIAN")
                add("PRODID:-//Example Labs//EN")
                add("VERSION:2.0")
                // events
                addAll(
                    buildEventLines(
                        uid = uid,
                        event = event,
                        exportICS = false,
                        watermarkString = ""
                    )
                )
                // end
                add("END:VCALENDAR")
            }

            icsLines = GsonBuilder()
                .disableHtmlEscaping()
                .create().toJson(iCalendar)
            repeatSingles = arrayListOf(
                CaldavRepeatSingle(uid, AppSpecialInfo(event))
            )
        }
    }

    fun createCaldavEvent(event: EventBean, caldavCalendar: CaldavCalendar): CaldavEvent {
        return CaldavEvent(
            caldavCalendar.userName,
            caldavCalendar.icsUrl,
            UUID.randomUUID().toString().uppercase(Locale.ROOT)
        ).apply {
            val iCalendar = arrayListOf<String>().apply {
                add("BEGIN:VCALENDAR")
                add("CALSCALE:GREGORIAN")
                add("PRODID:-//Example Labs//EN")
                add("VERSION:2.0")
                // events
                addAll(
                    buildEventLines(
                        uid = uid,
                        event = event,
                        exportICS = false,
                        watermarkString = ""
                    )
                )
                // end
                add("END:VCALENDAR")
            }

            icsLines = GsonBuilder()
                .disableHtmlEscaping()
                .create().toJson(iCalendar)
            repeatSingles = arrayListOf(
                CaldavRepeatSingle(uid, AppSpecialInfo(event))
            )
        }
    }

    fun buildIcsCalendar(exportICS: Boolean, watermark: String, events: List<EventBean>): String {
        val iCalendar = ArrayList<String>().apply {
            add("BEGIN:VCALENDAR")
            events.forEach { event ->
                val uid: String = UUID.randomUUID().toString().uppercase(Locale.ROOT)
                addAll(
                    buildEventLines(
                        uid,
                        event,
                        exportICS,
                        watermark
                    )
                )
            }
            add("END:VCALENDAR")
        }
        return StringBuilder().apply {
            iCalendar.forEach { line ->
                append(line)
                append("\n")
            }
        }.toString()
    }

    fun buildEventLines(
        uid: String,
        event: EventBean,
        exportICS: Boolean = false,
        watermarkString: String = "",
    ): ArrayList<String> =
        arrayListOf<String>().apply {
            val startTime: EventDateTime
            val endTime: EventDateTime
            add("BEGIN:VEVENT")


            val createTime = System.currentTimeMillis()

            add("UID:$uid")
            add("SEQUENCE:1")
            val icsStart: String
            val icsEnd: String
            // All-day events are written as VALUE=DATE at UTC midnight of their local dates. Timed
            // events carry TZID and wall-clock time in their own zone.
            if (event.allDay) {
                startTime = event.startTime
                endTime = event.endTime

                val allDayStart = startTime.time
                val allDayEnd = endTime.time
                val allDayStartVal = toUtcDayMillis(allDayStart)
                val allDayEndVal = toUtcDayMillis(allDayEnd)

                icsStart = "DTSTART;VALUE=DATE:${formatIcsDateTime(allDayStartVal, utcZone.id, true)}"
                icsEnd = "DTEND;VALUE=DATE:${formatIcsDateTime(allDayEndVal, utcZone.id, true)}"
            } else {
                startTime = event.startTime
                endTime = event.endTime

                icsStart = "DTSTART;TZID=${parseZoneIdOrDefault(startTime.timeZoneStr).id};VALUE=DATE-TIME:${formatIcsDateTime(startTime.time, startTime.timeZoneStr, false)}"
                icsEnd = "DTEND;TZID=${parseZoneIdOrDefault(endTime.timeZoneStr).id};VALUE=DATE-TIME:${formatIcsDateTime(endTime.time, endTime.timeZoneStr, false)}"
            }
            add(icsStart)
            add(icsEnd)

            // CREATED, DTSTAMP and LAST-MODIFIED are all set to "now", shifted by convertToUtcTime
            // so the device wall clock is written as UTC.
            val tzId = ZoneId.systemDefault().id
            val createAndModifyTime = formatIcsDateTime(
                convertToUtcTime(createTime, tzId),
                zoneId = utcZone.id,
                allDay = false
            )
            add("TZID:$tzId")
            add("CREATED:$createAndModifyTime")
            add("DTSTAMP:$createAndModifyTime")
            add("LAST-MODIFIED:$createAndModifyTime")

            val summary = event.title
            // In export mode the description is replaced by the watermark alone, and RRULE and
            // alarms are omitted.
            var descriptionStr = (if (exportICS) "" else sanitizeDescription(event.description)) + watermarkString
            val locationStr = event.location
            if (summary.isNotBlank()) add("SUMMARY:$summary")
            if (descriptionStr.isNotBlank()) add("DESCRIPTION:$descriptionStr")
            if (locationStr.isNotBlank()) add("LOCATION:$locationStr")

            val rRuleString = event.rRuleString
            if (!exportICS && rRuleString.isNotBlank()) add("RRULE:${rRuleString}")
            add("URL;VALUE=URI:")

            add("TRANSP:OPAQUE")


            if (!exportICS) event.reminders?.let { reminders ->
                reminders.reminderTimes?.forEach { time ->
                    addAll(buildAlarmLines(uid, time))
                }
            }
            add("END:VEVENT")
        }

    fun buildAlarmLines(uid: String, time: Long): ArrayList<String> =
        arrayListOf<String>().apply {
            add("BEGIN:VALARM")
            add("ACTION:DISPLAY")
            add("DESCRIPTION:${MainApplication.getLocalizedString(R.string.general_reminder)}")
            // A positive reminder time is written as a negative trigger (before start), and a
            // negative time as a positive trigger.
            add("TRIGGER:${IcsDuration.format(Math.abs(time), time >= 0)}")
            add("UID:$uid")
            add("X-WR-ALARMED:$uid")
            add("END:VALARM")
        }

    fun sanitizeDescription(
        description: String,
    ): String {
        return if (
            description.isBlank().not() &&
            HtmlUtils.isHtml(description)
        ) {
            runCatching {
                val flags = 8388611
                Html.fromHtml(
                    description,
                    flags
                ).toString()
            }.getOrElse {
                DataReportUtils.reportException(it)
                description
            }
        } else {
            description
        }
    }

    fun fillOutlookEvent(
        outlookEvent: OutlookEvent,
        event: EventBean,
        outlookCalendar: OutlookCalendar,
        isAdd: Boolean = false,
    ) {
        if (!isAdd) {
            outlookEvent.apply {
                accountId = outlookCalendar.accountId
                calendarGroupId = outlookCalendar.calendarGroupId
                calendarId = outlookCalendar.calendarId
                start = toOutlookDateTimeJson(event.startTime, event.allDay)
                end = toOutlookDateTimeJson(event.endTime, event.allDay)
            }
        }
        outlookEvent.apply {
            subject = event.title
            content = event.description

            location = gson.toJson(
                OutlookLocation().apply {
                    displayName = event.location
                }
            )
            recurrence = event.repeat?.let { gson.toJson(OutlookRecurrence(it)) }
            isReminderOn = event.hasReminder
            // Only the first reminder is sent, in whole minutes: 900000 ms gives 15. No reminders
            // gives 0.
            reminderMinutesBeforeStart = event.reminders?.reminderTimes?.let { reminderTimes ->
                reminderTimes.takeIf { it.size > 0 }
                    ?.let { (it[0] / DateUtils.MINUTE_IN_MILLIS).toInt() } ?: 0
            } ?: 0
            showAs = "BUSY"

            isAllDay = event.allDay
            iCalUId = event.iCalUID
            appSpecialInfo = Gson().toJson(AppSpecialInfo(event))
        }
    }

    fun fillGoogleEvent(
        googleEvent: GoogleEvent,
        event: EventBean,
        googleCalendar: GoogleCalendar,
        isAdd: Boolean = false,
    ) {
        if (!isAdd) {
            googleEvent.apply {
                accountId = googleCalendar.accountId
                calendarId = googleCalendar.calendarId
                // An existing event's sequence is bumped on each edit. A new event leaves sequence
                // untouched.
                sequence = (sequence ?: 0) + 1
            }
        }
        googleEvent.apply {
            created = DateTime(event.createTime)
            updated = DateTime(System.currentTimeMillis())

            val appTimeZone = MainApplication.currentTimeZone
            // All-day events are sent as dates from UTC midnight of their local dates. Both
            // branches tag the value with the app zone, not the event's own zone.
            if (event.allDay) {
                val allDayStart = event.startTime.time
                val allDayEnd = event.endTime.time
                val allDayStartVal = toUtcDayMillis(allDayStart)
                val allDayEndVal = toUtcDayMillis(allDayEnd)
                start = createGoogleDateTime(
                    allDayStartVal,
                    appTimeZone,
                    isAllDay = true
                )
                end = createGoogleDateTime(
                    allDayEndVal,
                    appTimeZone,
                    isAllDay = true
                )
            } else {
                start = createGoogleDateTime(
                    event.startTime.time,
                    appTimeZone,
                    isAllDay = false
                )
                end = createGoogleDateTime(
                    event.endTime.time,
                    appTimeZone,
                    isAllDay = false
                )
            }

            // body
            summary = event.title
            description = event.description.takeIf { it.isNotBlank() }
            location = event.location.takeIf { it.isNotBlank() }

            reminders = buildGoogleReminders(event.reminders?.reminderTimes)
            // Recurrence is set only for valid repeats with a non-blank rule. Otherwise any
            // existing recurrence is left as it is.
            if (event.repeatValid) {
                val rRuleString = event.rRuleString
                if (rRuleString.isNotBlank()) {
                    recurrence = arrayListOf<String>().apply {
                        add("RRULE:${rRuleString}")

                    }
                }
            }

            status = if (event.delete) {
                "cancelled"
            } else {
                "confirmed"
            }
            iCalUID = event.iCalUID.takeIf { it.isNotBlank() }
            appSpecialInfo = Gson().toJson(AppSpecialInfo(event))
        }
    }

    /** Builds a Google date (all-day) or date-time value. */
    fun createGoogleDateTime(
        startTimeMillis: Long,
        timeZone: TimeZone,
        isAllDay: Boolean = false
    ): GoogleEventDateTime {
        return GoogleEventDateTime().also {
            it.setFactory(jsonFactory)
            it.set(
                if (isAllDay) "date" else "dateTime",
                DateTime(
                    isAllDay,
                    startTimeMillis,
                    0
                )
            )
            it.timeZone = timeZone.id
        }
    }

    /**
     * Returns null for no reminders. Otherwise every reminder becomes a popup override in whole
     * minutes, with useDefault false.
     */
    private fun buildGoogleReminders(reminder: List<Long>?): Event.Reminders? {
        if (reminder.isNullOrEmpty()) return null
        return Event.Reminders().apply {
            val reminders: List<EventReminder> =
                reminder.map {
                    EventReminder().apply {
                        set("method", "popup")
                        set("minutes", (it / DateUtils.MINUTE_IN_MILLIS).toInt())
                    }
                }
            set("overrides", reminders)

            if (reminders.isNotEmpty()) set("useDefault", false)
        }
    }

    fun toGoogleApiEvent(googleEvent: GoogleEvent): Event {
        val event = Event()
        event.anyoneCanAddSelf = googleEvent.anyoneCanAddSelf
        event.attachments = googleEvent.attachments
        event.attendees = googleEvent.attendees
        event.attendeesOmitted = googleEvent.attendeesOmitted
        event.colorId = googleEvent.colorId
        event.conferenceData = googleEvent.conferenceData
        event.created = googleEvent.created
        event.creator = googleEvent.creator
        val description = googleEvent.description
        // Blank descriptions and locations are sent as null rather than as empty strings.
        event.description = if (description == null || description.isBlank()) null else description
        event.end = googleEvent.end
        event.endTimeUnspecified = googleEvent.endTimeUnspecified
        event.etag = googleEvent.etag
        event.eventType = googleEvent.eventType
        event.extendedProperties = googleEvent.extendedProperties
        event.gadget = googleEvent.gadget
        event.guestsCanInviteOthers = googleEvent.guestsCanInviteOthers
        event.guestsCanModify = googleEvent.guestsCanModify
        event.guestsCanSeeOtherGuests = googleEvent.guestsCanSeeOtherGuests
        event.hangoutLink = googleEvent.hangoutLink
        event.htmlLink = googleEvent.htmlLink
        event.iCalUID = googleEvent.iCalUID
        event.id = googleEvent.eventId
        event.kind = googleEvent.kind
        val location = googleEvent.location
        event.location = if (location != null && !location.isBlank()) location else null
        event.locked = googleEvent.locked
        event.organizer = googleEvent.organizer
        event.originalStartTime = googleEvent.originalStartTime
        event.privateCopy = googleEvent.privateCopy
        event.recurrence = googleEvent.recurrence
        event.recurringEventId = googleEvent.recurringEventId
        event.reminders = googleEvent.reminders
        event.sequence = googleEvent.sequence
        event.source = googleEvent.source
        event.start = googleEvent.start
        event.status = googleEvent.status
        event.summary = googleEvent.summary
        event.transparency = googleEvent.transparency
        event.updated = googleEvent.updated
        event.visibility = googleEvent.visibility
        return event
    }

    fun toGraphEvent(event: OutlookEvent): com.microsoft.graph.models.Event {
        val graphEvent = com.microsoft.graph.models.Event()
        val calendar = OutlookManager.getCalendar(event.calendarId)
        if (calendar != null) {
            graphEvent.calendar = calendar.toCalendar()
        }
        graphEvent.id = event.eventId
        // An unknown event type falls back to UNEXPECTED_VALUE. An unknown body type is reported
        // and sent as HTML.
        graphEvent.type = try {
            EventType.valueOf(event.eventType)
        } catch (e: Exception) {
            EventType.UNEXPECTED_VALUE
        }
        val start = event.enhance.parseStart()
        graphEvent.start = DateTimeTimeZone().apply {
            dateTime = start.timeStr
            timeZone = start.timeZoneStr
        }
        val end = event.enhance.parseEnd()
        graphEvent.end = DateTimeTimeZone().apply {
            dateTime = end.timeStr
            timeZone = end.timeZoneStr
        }
        graphEvent.iCalUId = event.iCalUId
        graphEvent.subject = event.subject
        val body = ItemBody()
        body.contentType = try {
            BodyType.valueOf(event.contentType.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            DataReportUtils.reportException(AppException("BodyType valueOf", e))
            BodyType.HTML
        }
        body.content = event.content
        graphEvent.body = body
        graphEvent.location = event.enhance.parseLocation().toLocation()
        graphEvent.recurrence = event.enhance.parseRecurrence()
            ?.toPatternedRecurrence(parseOutlookDateTimeMillis(start, event.isAllDay))
        graphEvent.bodyPreview = event.bodyPreview
        graphEvent.isAllDay = event.isAllDay
        graphEvent.isCancelled = event.isCancelled
        graphEvent.isDraft = event.isDraft
        graphEvent.allowNewTimeProposals = event.allowNewTimeProposals
        graphEvent.hasAttachments = event.hasAttachments
        graphEvent.hideAttendees = event.hideAttendees
        graphEvent.isOnlineMeeting = event.isOnlineMeeting
        graphEvent.isOrganizer = event.isOrganizer
        graphEvent.isReminderOn = event.isReminderOn
        graphEvent.reminderMinutesBeforeStart = event.reminderMinutesBeforeStart
        graphEvent.webLink = event.webLink
        // These valueOf calls throw on an unrecognised name.
        graphEvent.sensitivity = Sensitivity.valueOf(event.sensitivity)
        graphEvent.showAs = FreeBusyStatus.valueOf(event.showAs)
        graphEvent.seriesMasterId = event.seriesMasterId
        graphEvent.transactionId = event.transactionId
        graphEvent.importance = Importance.valueOf(event.importance)
        return graphEvent
    }

    fun toGoogleApiTask(googleTask: GoogleTask): Task {
        val task = Task()
        task.id = googleTask.taskId
        task.kind = googleTask.kind
        task.title = googleTask.title
        task.due = googleTask.due
        task.parent = googleTask.parent
        task.status = googleTask.status
        task.position = googleTask.position
        task.notes = googleTask.notes
        task.hidden = googleTask.hidden
        task.completed = googleTask.completed
        task.deleted = googleTask.deleted
        task.etag = googleTask.etag
        task.links = googleTask.links
        task.selfLink = googleTask.selfLink
        task.updated = googleTask.updated
        return task
    }

    fun convertContactToEventBean(contactData: ContactData): EventBean? {
        return try {
            val startTime = contactData.getStartTime()
            EventBean(
                ContactData.getContactGroup(),
                contactData.lastUpdateTimestamp,
                0,
                EventDateTime(
                    startTime,
                    MainApplication.currentTimeZone.id
                ),
                EventDateTime(
                    CalendarDates.dayEnd(startTime),
                    MainApplication.currentTimeZone.id
                ),
            ).apply {
                eventContact = contactData

                updateTime = contactData.lastUpdateTimestamp
                title = contactData.getNameFormat().toString()
                description = contactData.contactExtra?.description ?: ""
                allDay = true
                contactData.contactExtra?.let { extra ->
                    extra.appSpecialInfo?.let { appSpecialInfo ->
                        updateAppSpecialInfo(appSpecialInfo)
                    }
                    enhance.setReminders(
                        extra.eventReminders,
                        false
                    )
                }
                enhance.setRepeat(
                    EventRepeat().apply {
                        // Contact events always repeat with repeat type 4.
                        repeatType = 4
                    }
                )
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    fun convertLocalToEventBean(event: EventLocal): EventBean? {
        return try {
            // Events whose group has no unique id are skipped by returning null.
            val groupUniqueId: String = event.eventGroupLocal?.groupUniqueId ?: return null
            // A sync id of the form "event_<millis>" supplies the creation time. Otherwise, or
            // when the number cannot be parsed, dtStart is used.
            val createTime = if (event._syncId.startsWith("event_")) {
                event._syncId.replace("event_", "")
                    .toLongOrDefault(event.dtStart)
            } else {
                event.dtStart
            }

            val startTime = event.dtStart
            val startTimeZone = event.eventTimezone ?: MainApplication.currentTimeZone.id
            val endTime = event.dtEnd
            val endTimeZone = event.eventEndTimezone ?: MainApplication.currentTimeZone.id
            EventBean(
                groupUniqueId,
                createTime,
                0,
                EventDateTime(startTime, startTimeZone),
                EventDateTime(endTime, endTimeZone),
            ).apply {
                eventLocal = event
                updateTime = event._syncData1.toLongOrDefault(0L)
                title = event.title
                description = event.description
                location = event.eventLocation
                status = event.status
                allDay = event.allDay
                accessLevel = event.accessLevel
                availability = event.availability
                delete = event.judgeDelete()
                val eventExtra = event.eventExtra
                val appSpecialInfoObj = eventExtra?.getAppSpecialInfoObj()
                appSpecialInfoObj?.let { updateAppSpecialInfo(it) }
                enhance.setRepeatRule(
                    event.rrule,
                    event.excludeDayList
                )

                appSpecialInfoObj?.also { info ->
                    EventRepeatUtils.setWorkShiftFlag(
                        this,
                        info.isWorkShift
                    )
                }
                enhance.updateFromLocal(event)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    /**
     * Strips a leading VALUE=DURATION: or RELATED=START: before parsing. Blank input or parse
     * failure gives null, and failures are reported.
     */
    fun parseDurationMillis(icsString: String?): Long? {
        if (icsString.isNullOrBlank()) return null
        val durationStr = when {
            icsString.startsWith("VALUE=DURATION:") -> icsString.substring("VALUE=DURATION:".length)
            icsString.startsWith("RELATED=START:") -> icsString.substring("RELATED=START:".length)
            else -> icsString
        }
        return try {
            if (durationStr.isBlank()) null else IcsDuration().apply { parse(durationStr) }.millis
        } catch (error: Exception) {
            DataReportUtils.reportExceptionWithMessage(error, "cal ParseDuration:$icsString")
            null
        }
    }

    /**
     * A missing column or a SQL NULL gives null. Cursor errors are reported and also give null.
     */
    fun Cursor.getLongColumn(columnName: String): Long? {
        try {
            val id = getColumnIndex(columnName)
            if (id < 0 || isNull(id)) return null
            return getLong(id)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
        return null
    }

    fun Cursor.getStringColumn(columnName: String): String? {
        try {
            val id = getColumnIndex(columnName)
            if (id < 0 || isNull(id)) return null
            return getString(id)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
        return null
    }

    fun Cursor.getIntColumn(columnName: String): Int? {
        try {
            val id = getColumnIndex(columnName)
            if (id < 0 || isNull(id)) return null
            return getInt(id)
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
        return null
    }

    /**
     * Only 1 counts as true. A missing or null column gives defaultValue.
     */
    fun Cursor.getBooleanColumn(
        columnName: String,
        defaultValue: Boolean = false,
    ): Boolean {
        return try {
            val value = getIntColumn(columnName) ?: return defaultValue
            value == 1
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            defaultValue
        }
    }

    fun getRoomConverters() = roomConverters

    fun parseIcsEvents(
        eventIcsGroup: EventIcsGroup,
        icsCalendar: net.fortuna.ical4j.model.Calendar,
    ): ArrayList<IcsEventData> {
        val dataEventList: ArrayList<IcsEventData> = arrayListOf()
        val dataVAlarmList: ArrayList<AlarmIcs> = arrayListOf()
        val isRegionalHoliday = SubscriptionHelper.isRegionalHolidaySubscription(
            eventIcsGroup.subscriptionType,
            eventIcsGroup.sortType,
            eventIcsGroup.downloadId,
            EventManagerIcs.needDefaultHoliday()
        )
        val defaultZoneId = ZoneId.systemDefault()
        for (component in icsCalendar.components) {
            if (Component.VEVENT == component.name) {
                try {
                    val data = IcsEventData(eventIcsGroup.downloadId)
                    val timeZoneId = component.getProperty<Property>("TZID")?.value
                    val dtStart = component.getProperty<Property>("DTSTART")
                    val dtEnd = component.getProperty<Property>("DTEND")
                    // The date-only path applies only to regional holiday subscriptions whose
                    // DTSTART carries VALUE=DATE. Other feeds go through parseIcsDateTime, even
                    // for dates.
                    val isDateOnly = isRegionalHoliday && dtStart
                        ?.getParameter<Parameter>("VALUE")
                        ?.value == "DATE"
                    val startRaw = dtStart?.value
                    val endRaw = component.getProperty<Property>("DTEND")?.value
                    val durationRaw = component.getProperty<Property>("DURATION")?.value
                    // Date-only starts are read as a local date (yyyyMMdd) at midnight in the
                    // device zone, and that zone is recorded as the start zone.
                    val parsedStart = if (isDateOnly) {
                        val startMillis = LocalDate.parse(startRaw, DateTimeFormatter.BASIC_ISO_DATE)
                            .atStartOfDay(defaultZoneId)
                            .toInstant()
                            .toEpochMilli()
                        startMillis to defaultZoneId.id
                    } else {
                        parseIcsDateTime(startRaw, dtStart?.getParameter<Parameter>("TZID")?.value ?: timeZoneId)
                    }
                    // The !! throws when DTSTART is missing or unparsable. The catch below reports
                    // the error and skips this component.
                    data.startTime = parsedStart.first!!
                    data.startTimeZone = parsedStart.second
                    if (endRaw != null) {
                        // A DATE end is also taken as local midnight, but only when DTSTART was
                        // date-only as well. Otherwise the end is parsed with the event TZID.
                        val parsedEnd = if (isDateOnly && dtEnd
                                ?.getParameter<Parameter>("VALUE")
                                ?.value == "DATE"
                        ) {
                            val endMillis = LocalDate.parse(endRaw, DateTimeFormatter.BASIC_ISO_DATE)
                                .atStartOfDay(defaultZoneId)
                                .toInstant()
                                .toEpochMilli()
                            endMillis to defaultZoneId.id
                        } else {
                            parseIcsDateTime(endRaw, dtEnd?.getParameter<Parameter>("TZID")?.value ?: timeZoneId)
                        }
                        data.endTime = parsedEnd.first!!
                        data.endTimeZone = parsedEnd.second
                    } else if (isDateOnly) {
                        // Without DTEND, a date-only holiday lasts DURATION whole days, or one day
                        // if there is no DURATION. The duration must be a positive multiple of
                        // 86400000 ms, so P2D gives 2 days; a missing or unparsable duration fails
                        // requireNotNull.
                        val requestedDays = if (durationRaw != null) {
                            val durationMillis = requireNotNull(parseDurationMillis(durationRaw))
                            require(durationMillis > 0L && durationMillis % DateUtils.DAY_IN_MILLIS == 0L) {
                                "Invalid date-only holiday duration"
                            }
                            durationMillis / DateUtils.DAY_IN_MILLIS
                        } else {
                            1L
                        }
                        // The span must be 1 to 366 days. A failed require throws, and the catch
                        // below drops only this event.
                        require(requestedDays in 1L..366L) { "Invalid date-only holiday span" }
                        val effectiveStart = LocalDate.parse(startRaw, DateTimeFormatter.BASIC_ISO_DATE)
                        // The end is start date + N days at local midnight. For example, 20240101
                        // with P2D ends at 2024-01-03 00:00.
                        data.endTime = effectiveStart.plusDays(requestedDays)
                            .atStartOfDay(defaultZoneId)
                            .toInstant()
                            .toEpochMilli()
                        data.endTimeZone = defaultZoneId.id
                    } else if (durationRaw != null) {
                        val duration = parseDurationMillis(durationRaw)
                        if (duration != null) {
                            data.endTime = data.startTime + duration
                            data.endTimeZone = parsedStart.second
                        } else {
                            data.endTime = data.startTime + DateUtils.HOUR_IN_MILLIS
                            data.endTimeZone = parsedStart.second
                        }
                    } else {
                        data.endTime = data.startTime + DateUtils.HOUR_IN_MILLIS
                        data.endTimeZone = parsedStart.second
                    }
                    // Set when the event carries its own DTEND or DURATION
                    var hasEndProperty = false
                    for (property in component.properties) {
                        // Properties without a name are skipped; only the listed names are copied,
                        // and any other property is ignored.
                        when (property.name ?: continue) {
                            "DTSTAMP" -> {
                                data.dtStamp = property.value
                            }
                            "UID" -> {
                                data.uid = property.value
                            }
                            "DURATION",
                            "DTEND" -> {
                                hasEndProperty = true
                            }
                            "SUMMARY" -> {
                                data.summary = property.value
                            }
                            "DESCRIPTION" -> {
                                var description = property.value!!
                                val index = description.indexOf("\n")
                                if (index != -1 && index > 0) {
                                    description = description.substring(0, index)
                                }
                                data.description = description
                            }
                            "LOCATION" -> {
                                data.location = property.value
                            }
                            "RRULE" -> {
                                data.rrule = property.value
                            }
                            "RDATE" -> {
                                data.rdate = property.value
                            }
                            "EXRULE" -> {
                                data.exrule = property.value
                            }
                            "EXDATE" -> {
                                data.exdate = property.value
                            }
                            "STATUS" -> {// TENTATIVE，CONFIRMED，CANCELLED
                                data.status = property.value
                            }
                            "LAST-MODIFIED" -> {
                                data.lastModified = property.value
                            }
                            "CREATED" -> {
                                data.createdTime = EventManagerIcs.parseCreatedTime(
                                    property.value
                                )
                            }
                            "CLASS" -> {
                                data.classification = property.value
                            }
                            "TRANSP" -> {
                                data.transp = property.value
                            }
                            "SEQUENCE" -> {
                                data.sequence = property.value.toIntOrDefault(0)
                            }
                            else -> {
                            }
                        }
                    }
                    // Events without a UID are dropped. For subscription type 0 every event is
                    // all-day. An event with no DTEND or DURATION becomes an all-day event that
                    // ends at the end of its start day. An event whose start and end both fall
                    // exactly on midnight is also marked all-day.
                    if (data.uid.isNotBlank()) {
                        if (eventIcsGroup.subscriptionType == 0) {
                            data.allDay = true
                        } else if (!hasEndProperty) {
                            data.allDay = true
                            data.endTime = CalendarDates.dayEnd(data.startTime)
                        } else if (CalendarDates.getDayStartMillis(data.startTime) == data.startTime &&
                            CalendarDates.getDayStartMillis(data.endTime) == data.endTime
                        ) {
                            data.allDay = true
                        }
                        dataEventList.add(data)
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                    continue
                }
            } else if (Component.VALARM == component.name) {
                try {
                    for (vAlarmProperty in component.properties) {
                        when (vAlarmProperty.name) {
                            "ACTION" -> vAlarmProperty.value
                            "TRIGGER" -> parseDurationMillis(vAlarmProperty.value)
                        }
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
        }

        // Alarms are matched to events by UID; when two events share a UID, the last one in the
        // list wins. Reminder lists are serialised to JSON only for events that have reminders.
        if (dataVAlarmList.isNotEmpty()) {
            val uidIcsMap = HashMap<String, IcsEventData>()
            dataEventList.forEach {
                uidIcsMap[it.uid] = it
            }
            dataVAlarmList.forEach {
                val data = uidIcsMap[it.uid]
                if (data != null) {
                    if (data.reminders == null) {
                        val reminders = EventReminders(
                            arrayListOf(it.triggle)
                        )
                        data.reminders = reminders
                    } else {
                        data.reminders?.addData(it.triggle)
                    }
                }
            }

            dataEventList.forEach { eventData ->
                try {
                    eventData.reminders?.also {
                        eventData.remindersJson = Gson().toJson(it)
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                }
            }
        }
        return dataEventList
    }

    /**
     * Each EXDATE entry is reduced to the start of its day in the default zone. An entry that
     * fails to parse is skipped and the others are kept.
     */
    fun parseExcludeDates(timezoneExDate: String?): ArrayList<Long> {
        val excludeDates = ArrayList<Long>()
        if (timezoneExDate != null) {
            try {
                if (!timezoneExDate.isBlank()) {
                    val dates = timezoneExDate.split(",")
                    val localDates = ArrayList<Long>()
                    for (date in dates) {
                        try {
                            val time = parseIcsDateTimeMillis(date, null)
                            if (time != null) {
                                localDates.add(CalendarDates.getDayStartMillis(time))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    excludeDates.addAll(localDates)
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
        return excludeDates
    }

    // 將 Google Task 轉換為 TaskBean
    fun convertGoogleTaskToTaskBean(
        googleTask: GoogleTask,
        calendar: Calendar,
    ): TaskBean {
        val taskBean = TaskBean(googleTask.taskGroupId, 0L)
        taskBean.taskGoogle = googleTask

        val dueDateTime = googleTask.due?.takeIf { it.isNotBlank() }?.let { DateTime(it) }
        // The due time is moved to local midnight of its UTC date, and the task is always treated
        // as all-day.
        val allDayDueDt = dueDateTime?.let { toUtcStartOfDay(calendar, it.value) }
        taskBean.dueDateTime = allDayDueDt
        taskBean.dueDateTimeZone = dueDateTime?.let { getTimeZoneIdFromDateTime(it) }
        taskBean.taskGroupId = googleTask.taskGroupId
        taskBean.title = googleTask.title ?: ""
        taskBean.description = googleTask.notes ?: ""
        taskBean.appSpecialInfo = googleTask.appSpecialInfo?.let {
            AppSpecialInfo().apply {
                update(it)
            }
        }
        try {
            // A completed task records its completion day as a day index in doneInfo. A parse
            // failure is reported and leaves doneInfo unchanged.
            if (googleTask.status == "completed" && googleTask.completed != null) {
                val millis = DateTime(googleTask.completed)
                taskBean.appSpecialInfo = (taskBean.appSpecialInfo ?: AppSpecialInfo()).apply {
                    doneInfo = EventDoneInfo(
                        arrayListOf(millis.getDateTimeEpochSeconds()),
                        true,
                    )
                }
            }
        } catch (ex: Exception) {
            DataReportUtils.reportException(ex)
        }

        val createTime = googleTask.updated
            ?.takeIf { it.isNotBlank() }
            ?.let { DateTime(it).value }
            ?: System.currentTimeMillis()
        taskBean.updateTime = createTime

        taskBean.allDay = true
        taskBean.delete = googleTask.deleted || googleTask.uploadStatus == 3
        taskBean.reminders = googleTask.reminders
            ?.let { EventReminders(arrayListOf()).apply { updateData(it) } }

        taskBean.subTaskList.addAll(
            GoogleTaskManager.getChildTasks(googleTask)
                ?.map { toSubTask(it) }
                ?.takeIf { it.isNotEmpty() }
                ?: arrayListOf()
        )
        return taskBean
    }

    /**
     * 創建 GoogleTask 對象
     */
    fun createGoogleSubTask(subTask: SubTask, googleTask: GoogleTask): GoogleTask {
        val task = GoogleTask(
            googleTask.accountId,
            googleTask.taskGroupId,
            UUID.randomUUID().toString(),
        )
        fillGoogleSubTask(googleTask, task, subTask)
        return task
    }

    fun createGoogleTask(taskBean: TaskBean, googleTaskGroup: GoogleTaskGroup): GoogleTask {
        val googleTask = GoogleTask(
            googleTaskGroup.accountId,
            googleTaskGroup.taskGroupId,
            UUID.randomUUID().toString(),
        )
        fillGoogleTask(googleTask, taskBean)
        return googleTask
    }

    /**
     * 更新 GoogleTask 屬性
     */
    fun fillGoogleTask(googleTask: GoogleTask, task: TaskBean) {
        googleTask.kind = "tasks#task"
        googleTask.title = task.title
        // All-day due dates are sent as UTC midnight of the local date with a zero offset.
        googleTask.due = task.dueDateTime.takeIf { it != null }?.let {
            if (task.allDay) {
                DateTime(toUtcDayMillis(it), 0).toStringRfc3339()
            } else {
                DateTime(it).toStringRfc3339()
            }
        }
        googleTask.status = if (task.isEventDone()) "completed" else "needsAction"
        googleTask.notes = task.description
        if (task.isEventDone()) {
            // The completion time is rebuilt from the first done day index.
            googleTask.completed = task.appSpecialInfo?.doneInfo?.doneDates?.firstOrNull()
                ?.let { DateTime(CalendarDates.codeToMillis(it.toInt())).toStringRfc3339() }
        }
        googleTask.deleted = task.delete
        googleTask.updated = DateTime(task.updateTime).toStringRfc3339()
        googleTask.appSpecialInfo = task.appSpecialInfo?.let {
            AppSpecialInfo().apply {
                update(it)
            }
        }
        googleTask.reminders = task.reminders?.let {
            EventReminders(arrayListOf()).apply {
                updateData(it)
            }
        }
    }

    /**
     * 更新 GoogleTask 屬性
     */
    fun fillGoogleSubTask(googleTaskParent: GoogleTask, googleTask: GoogleTask, subTask: SubTask) {
        googleTask.kind = "tasks#task"
        googleTask.title = subTask.text
        if (subTask.complete) {
            googleTask.status = "completed"
            googleTask.completed = DateTime(System.currentTimeMillis()).toStringRfc3339()
        } else {
            googleTask.status = "needsAction"
        }
        googleTask.status = if (subTask.complete) {
            "completed"
        } else {
            "needsAction"
        }
        googleTask.parent = googleTaskParent.taskId
    }

    /**
     * GoogleTask 轉換為 SubTask
     */
    fun toSubTask(googleTask: GoogleTask): SubTask {
        return SubTask(
            googleTask.title,
            googleTask.position.toIntOrDefault(0),
            googleTask.status == "completed"
        ).apply {
            this.googleTask = googleTask
        }
    }

    fun buildEventLocalFromCursor(
        accountId: Long,
        groupLocal: EventGroupLocal,
        cursor: Cursor,
        calendar: Calendar,
    ): EventLocal {
        return EventLocal(
            accountId,
            groupLocal.groupUniqueId
        ).apply {
            this._syncId = cursor.getStringColumn("_sync_id")
                ?: ""
            this._syncData1 = cursor.getStringColumn("sync_data1")
                ?: ""

            this.title = cursor.getStringColumn("title")
                ?: ""
            this.description = cursor.getStringColumn("description")
                ?: ""
            // Title and description are capped at 2000 characters.
            if (this.title.length > 2000) {
                this.title = this.title.substring(0, 2000)
            }
            if (this.description.length > 2000) {
                this.description = this.description.substring(0, 2000)
            }
            this.eventLocation = cursor.getStringColumn("eventLocation")
                ?: ""
            this.eventColor = cursor.getIntColumn("eventColor")
            this.status = cursor.getIntColumn("eventStatus")
                ?: 0

            this.eventTimezone = cursor.getStringColumn("eventTimezone")
            this.eventEndTimezone = cursor.getStringColumn("eventEndTimezone")
            this.allDay = cursor.getBooleanColumn("allDay")

            dtStart = cursor.getLongColumn("dtstart") ?: 0L
            // A missing or non-positive dtend falls back to dtstart + duration, or one hour when
            // the duration is missing.
            dtEnd = cursor.getLongColumn("dtend")?.takeIf { it > 0L } ?: run {
                dtStart + (parseDurationMillis(cursor.getStringColumn("duration"))
                    ?: DateUtils.HOUR_IN_MILLIS)
            }
            // All-day rows are shifted to local midnight of the date seen in eventTimezone,
            // keeping their length. Rows without a zone are left as stored.
            if (allDay &&
                !eventTimezone.isNullOrBlank()
            ) {
                val duration = Math.abs(dtEnd - dtStart)
                dtStart = toStartOfDayInZone(
                    calendar,
                    dtStart,
                    TimeZone.getTimeZone(parseZoneIdOrDefault(eventTimezone))
                )
                dtEnd = dtStart + duration
            }

            this.accessLevel = cursor.getIntColumn("accessLevel")
                ?: 0
            this.availability = cursor.getIntColumn("availability")
                ?: 0
            this.hasAlarm = cursor.getBooleanColumn("hasAlarm")
            this.rrule = cursor.getStringColumn("rrule")
                ?: ""
            this.rdate = cursor.getStringColumn("rdate")
                ?: ""
            this.exrule = cursor.getStringColumn("exrule")
                ?: ""
            this.exdate = cursor.getStringColumn("exdate")
                ?: ""
            this.lastDate = cursor.getLongColumn("lastDate")
            this.hasAttendeeData = cursor.getBooleanColumn("hasAttendeeData")
            this.organizer = cursor.getStringColumn("organizer")

            this.originalId = cursor.getLongColumn("original_id")
            this.originalAllDay = cursor.getBooleanColumn("originalAllDay")
            this.originalInstanceTime = cursor.getLongColumn("originalInstanceTime")
            this.samsungContactId = cursor.getStringColumn(SyncConst.samsungContactIdColumn())
            this.samsungContactType = cursor.getStringColumn(SyncConst.samsungContactTypeColumn())
            this.setDeletedValue(cursor.getBooleanColumn("deleted"))
        }
    }

    fun buildEventRecordFromCursor(
        id: Long,
        cursor: Cursor,
        calendar: Calendar,
    ): CursorEventData {
        return CursorEventData(id).apply {
            title = cursor.getStringColumn("title")
                ?: ""

            if (title.length > 2000) {
                title = title.substring(0, 2000)
            }
            eventTimezone = cursor.getStringColumn("eventTimezone")
            eventEndTimezone = cursor.getStringColumn("eventEndTimezone")
            allDay = cursor.getBooleanColumn("allDay")

            dtStart = cursor.getLongColumn("dtstart") ?: 0L
            dtEnd = cursor.getLongColumn("dtend")?.takeIf { it > 0L } ?: run {
                dtStart + (parseDurationMillis(cursor.getStringColumn("duration"))
                    ?: DateUtils.HOUR_IN_MILLIS)
            }
            begin = cursor.getLongColumn("begin") ?: 0L
            end = cursor.getLongColumn("end") ?: 0L

            if (allDay &&
                !eventTimezone.isNullOrBlank()
            ) {
                val duration = Math.abs(dtEnd - dtStart)
                dtStart = toStartOfDayInZone(
                    calendar,
                    dtStart,
                    TimeZone.getTimeZone(parseZoneIdOrDefault(eventTimezone))
                )
                // begin is realigned in the same way. end is derived from begin plus the
                // dtstart/dtend length, not from its stored value.
                begin = toStartOfDayInZone(
                    calendar,
                    begin,
                    TimeZone.getTimeZone(parseZoneIdOrDefault(eventTimezone))
                )
                end = begin + duration
                dtEnd = dtStart + duration
            }
            originalId = cursor.getLongColumn("original_id")
            originalAllDay = cursor.getBooleanColumn("originalAllDay")
            originalInstanceTime = cursor.getLongColumn("originalInstanceTime")
        }
    }

    fun buildEventLocalFromValues(
        accountId: Long,
        groupLocal: EventGroupLocal,
        contentValues: ContentValues,
    ): EventLocal {
        return EventLocal(
            accountId,
            groupLocal.groupUniqueId
        ).apply {
            this._syncId = contentValues.getAsString("_sync_id")
                ?: ""
            this._syncData1 = contentValues.getAsString("sync_data1")
                ?: ""

            this.title = contentValues.getAsString("title")
                ?: ""
            this.description = contentValues.getAsString("description")
                ?: ""
            this.eventLocation = contentValues.getAsString("eventLocation")
                ?: ""
            this.eventColor = contentValues.getAsInteger("eventColor")
            this.status = contentValues.getAsInteger("eventStatus")
                ?: 0

            dtStart = contentValues.getAsLong("dtstart") ?: 0L
            dtEnd = contentValues.getAsLong("dtend")?.takeIf { it > 0L } ?: run {
                dtStart + (parseDurationMillis(contentValues.getAsString("duration"))
                    ?: DateUtils.HOUR_IN_MILLIS)
            }

            this.eventTimezone = contentValues.getAsString("eventTimezone")
            this.eventEndTimezone = contentValues.getAsString("eventEndTimezone")
            // Only an integer 1 sets all-day; null counts as false.
            this.allDay = contentValues.getAsInteger("allDay") == 1

            this.accessLevel = contentValues.getAsInteger("accessLevel")
                ?: 0
            this.availability = contentValues.getAsInteger("availability")
                ?: 0
            this.hasAlarm = contentValues.getAsBoolean("hasAlarm")
                ?: false
            this.rrule = contentValues.getAsString("rrule")
                ?: ""
            this.rdate = contentValues.getAsString("rdate")
                ?: ""
            this.exrule = contentValues.getAsString("exrule")
                ?: ""
            this.exdate = contentValues.getAsString("exdate")
                ?: ""
            this.lastDate = contentValues.getAsLong("lastDate")
            this.hasAttendeeData = contentValues.getAsBoolean("hasAttendeeData")
                ?: false
            this.organizer = contentValues.getAsString("organizer")

            this.originalId = contentValues.getAsLong("original_id")
            this.originalAllDay = contentValues.getAsBoolean("originalAllDay")
                ?: false
            this.originalInstanceTime = contentValues.getAsLong("originalInstanceTime")
            this.setDeletedValue(contentValues.getAsBoolean("deleted") == true)
                ?: false
        }
    }

    fun buildEventContentValues(eventBean: EventBean, processAllDayCursor: Boolean = true): ContentValues {
        return ContentValues().apply {
            put("title", eventBean.title)
            put("description", eventBean.description)
            put("eventLocation", eventBean.location)
            // A deleted event is written with eventStatus 2 whatever its own status is.
            if (eventBean.delete) {
                put("eventStatus", 2)
            } else {
                put("eventStatus", eventBean.status)
            }
            put("availability", eventBean.availability)
            put("allDay", if (eventBean.allDay) 1 else 0)
            put("accessLevel", eventBean.accessLevel)

            eventBean.colorInt?.let {
                put("eventColor", it)
            }

            val startInstant = eventBean.startTime.time
            val endInstant = eventBean.endTime.time
            val dtEnd = eventBean.endTime.time - eventBean.startTime.time
            // All-day events are stored at UTC midnight with zone UTC, keeping the original
            // length. When processAllDayCursor is false the raw times and zones are stored.
            val (startValue, endValue) = if (eventBean.allDay && processAllDayCursor) {
                put("eventTimezone", utcZone.id)
                put("eventEndTimezone", utcZone.id)
                val startValue = toUtcDayMillis(startInstant)
                val endValue = startValue + dtEnd
                startValue to endValue
            } else {
                put("eventTimezone", eventBean.startTime.timeZoneStr)
                put("eventEndTimezone", eventBean.endTime.timeZoneStr)
                val startValue = startInstant
                val endValue = endInstant
                startValue to endValue
            }
            put("dtstart", startValue)
            put("deleted", eventBean.delete)
            eventBean.eventLocal?.let {
                put("hasAlarm", it.hasAlarm)
                put("hasAttendeeData", it.hasAttendeeData)
                put("organizer", it.organizer)
                it.originalId?.also { originalId ->
                    put("original_id", originalId)
                }
                put("originalAllDay", it.originalAllDay)
                it.originalInstanceTime?.also { originalInstanceTime ->
                    put("originalInstanceTime", originalInstanceTime)
                }
            }

            put("rrule", eventBean.rRuleString)
            // A single event stores dtend and clears the duration. A valid repeating event instead
            // stores a duration (defaulting to 1 day for all-day events, or 1 hour otherwise, when
            // the length is not positive) together with EXDATE, and clears dtend.
            if (eventBean.repeat == null || eventBean.repeat?.isValid == false) {
                put("dtend", endValue)
                putNull("duration")
            } else {
                // Repeating events store a duration instead of an end time
                val duration = dtEnd.takeIf { it > 0L } ?: run {
                    val defaultDuration = if (eventBean.allDay) DateUtils.DAY_IN_MILLIS else DateUtils.HOUR_IN_MILLIS
                    defaultDuration
                }
                put(
                    "duration",
                    IcsDuration.format(Math.abs(duration), false)
                )
                put(
                    "exdate",
                    formatExcludeDates(
                        event = eventBean,
                        excludeDays = eventBean.repeat?.excludeDays ?: emptyList()
                    )
                )
                putNull("dtend")
            }
        }
    }


    fun buildReminderContentValues(eventId: Long, reminderMinute: Int, reminderMethod: Int = 1): ContentValues {
        return ContentValues().apply {
            put("event_id", eventId)
            put("minutes", reminderMinute)
            put("method", reminderMethod)
        }
    }

    /**
     * The id is -1 because these values come without a reminder row id.
     */
    fun buildRemindersFromValues(contentValues: ContentValues): EventLocal.Reminders {
        return EventLocal.Reminders(
            -1L,
            contentValues.getAsLong("event_id"),
        ).apply {
            reminderMinute = contentValues.getAsInteger("minutes")
            reminderMethod = contentValues.getAsInteger("method")
        }
    }

    fun parseIcsCalendarProperties(eventIcsGroup: EventIcsGroup, icsCalendar: net.fortuna.ical4j.model.Calendar) {
        for (property in icsCalendar.properties) {
            // Calendar properties without a name are skipped. X-WR-TIMEZONE and TIMEZONE-ID feed
            // the same field, so the last one seen wins.
            when (property.name ?: continue) {
                "X-WR-TIMEZONE",
                "TIMEZONE-ID" -> {
                    eventIcsGroup.xWrTimezone = property.value
                }
                "X-WR-CALNAME" -> {
                    eventIcsGroup.xWrCalName = property.value
                }
                "X-WR-CALDESC" -> {
                    eventIcsGroup.xWrCalDesc = property.value
                }
                "VERSION" -> {
                    eventIcsGroup.version = property.value
                }
                "CALSCALE" -> {
                    eventIcsGroup.calScale = property.value
                }
                "METHOD" -> {
                    eventIcsGroup.method = property.value
                }
                "X-PUBLISHED-TTL" -> {
                    //PT12H
                    eventIcsGroup.xPublishedTTL = property.value
                }
                "NAME" -> {
                    eventIcsGroup.name = property.value
                }
                "PRODID" -> {
                    eventIcsGroup.prodId = property.value
                }
                else -> {
                }
            }
        }
    }

}
