package com.ralrazo.aurora.database.event

import calendar.event.dao.IcsEventData
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.EventInstanceCache
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.event.sync.ForegroundRefresh
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import app.holidays.Item
import holiday.region.HolidayRegionFactory
import ics.IcsParseResult
import java.io.StringReader
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import net.fortuna.ical4j.data.CalendarBuilder
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The ICS subscriptions (EventIcsGroup rows: holiday calendars and subscribed webcal/http feeds)
 * and their events (EventIcs rows). Both are kept in memory after loadAll; the events of the
 * visible subscriptions are handed to EventDataCenter as EventBeans.
 */
object EventManagerIcs {

    /** Type 6 in the data centre's change messages. */
    private const val EVENT_TYPE = 6

    private val groups = CopyOnWriteArrayList<EventIcsGroup>()
    private val events = CopyOnWriteArrayList<IcsEventData>()

    @Volatile
    private var loaded = false

    /** The EventBeans handed to the data centre by the last publish. */
    @Volatile
    private var published: List<EventBean> = emptyList()

    private const val REFRESH_INTERVAL = 60 * 60 * 1000L

    private val refresh = ForegroundRefresh("ics-refresh", REFRESH_INTERVAL) { refreshSubscriptions() }

    private val icsDateTime = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")
    private val icsDate = DateTimeFormatter.ofPattern("yyyyMMdd")

    private fun database() = AppDatabase.getInstance()

    /** Reads the subscriptions and their events and hands the visible ones to the data centre. */
    @JvmStatic
    @Synchronized
    fun loadAll() {
        groups.clear()
        groups.addAll(database().eventIcsGroupDao().getAll())
        events.clear()
        events.addAll(database().eventIcsDao().getAll())
        loaded = true
        publishEvents()
    }

    private fun ensureLoaded() {
        if (!loaded) loadAll()
    }

    /** The EventBeans of the visible subscriptions replace the ICS cache of the data centre. */
    private fun publishEvents() {
        EventInstanceCache.getIcsCache().clear()
        val zone = ZoneId.systemDefault()
        val beans = ArrayList<EventBean>()
        for (event in events) {
            val group = findGroup(event.groupName) ?: continue
            if (group.delete || !group.checked) continue
            try {
                beans.add(EventSyncConverter.convertIcsEventToEventBean(event, zone, group.isHoliday))
            } catch (e: IllegalArgumentException) {
                // A regional holiday date that does not exist in this zone is left out.
            }
        }
        // The events of a subscription hidden or removed since the last publish leave the data
        // centre.
        val shown = beans.mapTo(HashSet()) { it.syncId }
        published.filter { it.syncId !in shown }.takeIf { it.isNotEmpty() }?.let { EventDataCenter.deleteEvents(it) }
        published = beans
        EventDataCenter.updateEvents(beans, notify = false)
        EventDataCenter.refreshEvents(EVENT_TYPE)
    }

    // --- subscriptions ----------------------------------------------------------------------

    /** All subscriptions; includeDeleted keeps the ones the user removed. */
    @JvmStatic
    fun getIcsGroups(includeDeleted: Boolean): List<EventIcsGroup> {
        ensureLoaded()
        return groups.filter { includeDeleted || !it.delete }
    }

    @JvmStatic
    fun getAllGroups(includeDeleted: Boolean): List<EventIcsGroup> = getIcsGroups(includeDeleted)

    @JvmStatic
    fun getGroups(includeDeleted: Boolean): List<EventIcsGroup> = getIcsGroups(includeDeleted)

    @JvmStatic
    fun getGroupList(): List<EventIcsGroup> = getIcsGroups(false)

    @JvmStatic
    fun findGroup(downloadId: String?): EventIcsGroup? {
        downloadId ?: return null
        ensureLoaded()
        return groups.firstOrNull { it.downloadId == downloadId }
    }

    @JvmStatic
    fun findGroupByUrl(url: String?): EventIcsGroup? = findGroup(url)

    /** The subscription of a holiday calendar of the holiday list. */
    @JvmStatic
    fun findIcsGroup(item: GoogleHolidayItem): EventIcsGroup? = findGroup(item.id)

    @JvmStatic
    fun findGroupForItem(item: GoogleHolidayItem): EventIcsGroup? = findGroup(item.id)

    @JvmStatic
    fun findHolidayGroup(item: GoogleHolidayItem): EventIcsGroup? = findGroup(item.id)

    /** The holiday subscription of a region (its downloadId is the region's code). */
    @JvmStatic
    fun getProvinceGroup(province: HolidayProvince): EventIcsGroup? = findGroup(province.code)

    /** A holiday subscription whose id ends with the country code. */
    @JvmStatic
    fun findGroupByCountry(country: String): EventIcsGroup? {
        ensureLoaded()
        return groups.firstOrNull { it.isHoliday && it.downloadId.endsWith(country, ignoreCase = true) }
    }

    /**
     * A holiday subscription of the country, or one named like the calendar, with its stored
     * events.
     */
    @JvmStatic
    fun findLocalGroup(country: String, title: String): IcsParseResult? {
        val group = findGroupByCountry(country) ?: groups.firstOrNull { it.isHoliday && it.groupName == title }
            ?: return null
        return IcsParseResult(group, events.filter { it.groupName == group.downloadId })
    }

    /**
     * Downloads the ICS calendar at url and reads it into a subscription of the given type and sort
     * order, keyed by downloadId, with its events; nothing is stored. An HTTP error gives a result
     * without group, carrying the status code and message.
     */
    @JvmStatic
    fun downloadIcs(downloadId: String, url: String, subscriptionType: Int, sortType: Int): Result<IcsParseResult> =
        runCatching {
            val request = Request.Builder().url(url).build()
            OkHttpClient().newCall(request).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    return@use IcsParseResult(null, null, response.code, response.message)
                }
                val calendar = CalendarBuilder().build(body.byteStream())
                val group = EventIcsGroup(downloadId, subscriptionType, sortType)
                EventSyncConverter.parseIcsCalendarProperties(group, calendar)
                val icsEvents = EventSyncConverter.parseIcsEvents(group, calendar)
                IcsParseResult(group, icsEvents, response.code, response.message)
            }
        }

    /**
     * Builds the holiday calendar of a province (a region code such as "DE_BY") from the app's own
     * holiday rules, for last year to next year, and reads it like a downloaded one; nothing is
     * stored. A region without rules throws.
     */
    @JvmStatic
    fun generateIcs(provinceCode: String, provinceName: String): IcsParseResult {
        val repository = HolidayRegionFactory.resolveRegion(provinceCode)
            ?: throw IllegalArgumentException("no holiday rules for $provinceCode")
        fun text(value: String) = value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
        val ics = StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//holidays//$provinceCode//EN\r\n")
            .append("X-WR-CALNAME:").append(text(provinceName)).append("\r\n")
        val year = LocalDate.now().year
        for (y in year - 1..year + 1) {
            for (item in repository.loadItems(provinceCode, y).filterIsInstance<Item>()) {
                val start = LocalDate.parse(item.code.toString(), DateTimeFormatter.BASIC_ISO_DATE)
                val end = start.plusDays(maxOf(item.days, 1).toLong()).format(DateTimeFormatter.BASIC_ISO_DATE)
                ics.append("BEGIN:VEVENT\r\nUID:${provinceCode}_${item.code}_${item.idLabel}\r\n")
                    .append("DTSTART;VALUE=DATE:${item.code}\r\nDTEND;VALUE=DATE:$end\r\n")
                    .append("SUMMARY:").append(text(item.englishName)).append("\r\nEND:VEVENT\r\n")
            }
        }
        ics.append("END:VCALENDAR\r\n")
        val calendar = CalendarBuilder().build(StringReader(ics.toString()))
        val group = EventIcsGroup(provinceCode, EventIcsGroup.TYPE_PROVINCE, EventIcsGroup.TYPE_PROVINCE)
        group.name = provinceName
        EventSyncConverter.parseIcsCalendarProperties(group, calendar)
        return IcsParseResult(group, EventSyncConverter.parseIcsEvents(group, calendar))
    }

    /**
     * The holidays of a calendar that the app's own rules provide (a region code such as
     * "DE_SCHOOL_BY", or "pagan_northern"), built as generateIcs builds them; null when there are
     * no rules for it. Nothing is stored.
     */
    @JvmStatic
    fun loadLocalHolidays(code: String, name: String): IcsParseResult? =
        runCatching { generateIcs(code, name) }.getOrNull()

    @JvmStatic
    fun loadSchoolHolidays(provinceCode: String, provinceName: String): IcsParseResult? =
        loadLocalHolidays(provinceCode, provinceName)

    /** Stores a subscription's settings (name, colour, visibility, reminders). */
    @JvmStatic
    fun saveGroup(group: EventIcsGroup) {
        ensureLoaded()
        group.updateTime = System.currentTimeMillis()
        group.id = database().eventIcsGroupDao().insertAndReturnId(group)
        val index = groups.indexOfFirst { it.downloadId == group.downloadId }
        if (index >= 0) groups[index] = group else groups.add(group)
        publishEvents()
    }

    @JvmStatic
    fun updateIcsGroup(group: EventIcsGroup) = saveGroup(group)

    @JvmStatic
    fun updateGroup(group: EventIcsGroup) = saveGroup(group)

    /** Shows a subscription again (also one the user had removed). */
    @JvmStatic
    fun enableGroup(group: EventIcsGroup) {
        group.delete = false
        group.checked = true
        saveGroup(group)
    }

    @JvmStatic
    fun restoreIcsGroup(group: EventIcsGroup) = enableGroup(group)

    @JvmStatic
    fun setGroupVisible(group: EventIcsGroup, visible: Boolean) {
        group.checked = visible
        saveGroup(group)
    }

    /**
     * While the app is in the foreground the web subscriptions are downloaded again every hour;
     * activities start the timer as they are created and the app's going to the background stops it.
     */
    @JvmStatic
    fun autoSync() {
        refresh.start()
    }

    @JvmStatic
    fun stopTimer() {
        refresh.stop()
    }

    @JvmStatic
    fun onAppBackground() {
        stopTimer()
    }

    /** Holiday and local calendars are left as they are; a failed download keeps the stored events. */
    private fun refreshSubscriptions() {
        for (group in getIcsGroups(false)) {
            if (group.subscriptionType != EventIcsGroup.TYPE_WEBCAL) continue
            val result = downloadIcs(group.downloadId, group.subscribedUrl, group.subscriptionType, group.sortType).getOrNull()
            val icsEvents = result?.events ?: continue
            updateGroupEvents(group, icsEvents)
        }
    }

    /** Stores a newly downloaded subscription with its events. */
    @JvmStatic
    fun saveIcsGroup(group: EventIcsGroup, icsEvents: List<IcsEventData>) {
        group.delete = false
        updateGroupEvents(group, icsEvents)
    }

    @JvmStatic
    fun updateGroup(group: EventIcsGroup, icsEvents: List<IcsEventData>) = updateGroupEvents(group, icsEvents)

    /** Replaces the events of a subscription by the given ones and stores both. */
    @JvmStatic
    fun updateGroupEvents(group: EventIcsGroup, icsEvents: List<IcsEventData>) {
        ensureLoaded()
        events.removeAll { it.groupName == group.downloadId }
        database().eventIcsDao().deleteByGroup(group.downloadId)
        icsEvents.forEach { it.groupName = group.downloadId }
        database().eventIcsDao().insertEntries(icsEvents)
        events.addAll(icsEvents)
        saveGroup(group)
    }

    /** True while no holiday calendar is subscribed, so the region's default holidays apply. */
    @JvmStatic
    fun needDefaultHoliday(): Boolean = getIcsGroups(false).none { it.isHoliday }

    // --- ICS times --------------------------------------------------------------------------

    @JvmStatic
    fun isWebcalUrl(url: String?): Boolean = url?.startsWith("webcal://", ignoreCase = true) == true

    /**
     * An ICS date-time (yyyyMMdd'T'HHmmss, with a trailing Z for UTC) or date (yyyyMMdd) read in
     * the given zone, as epoch millis.
     */
    @JvmStatic
    fun toEpochMillis(icsValue: String, zoneId: String): Long {
        val value = icsValue.trim()
        return if (value.endsWith("Z", ignoreCase = true)) {
            LocalDateTime.parse(value.dropLast(1), icsDateTime).toInstant(ZoneOffset.UTC).toEpochMilli()
        } else if (value.length == 8) {
            LocalDate.parse(value, icsDate).atStartOfDay(ZoneId.of(zoneId)).toInstant().toEpochMilli()
        } else {
            LocalDateTime.parse(value, icsDateTime).atZone(ZoneId.of(zoneId)).toInstant().toEpochMilli()
        }
    }

    /** CREATED of an event (UTC when it ends with Z, else the device zone); 0 when it does not parse. */
    @JvmStatic
    fun parseCreatedTime(icsValue: String?): Long {
        if (icsValue.isNullOrBlank()) return 0L
        return try {
            toEpochMillis(icsValue, ZoneId.systemDefault().id)
        } catch (e: Exception) {
            0L
        }
    }

    /** LAST-MODIFIED and other ICS time stamps; throws when the value does not parse. */
    @JvmStatic
    fun parseTime(icsValue: String): Long = toEpochMillis(icsValue, ZoneId.systemDefault().id)
}
