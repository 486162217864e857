package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import cursor.CursorEventData
import app.calendar.date.CalendarDates
import calendar.event.dao.IcsEventData
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.max

object EventInstanceCache {
    private val otherCache = ConcurrentHashMap<String, Any>()
    private val localCache = ConcurrentHashMap<String, Any>()
    private val googleCache = ConcurrentHashMap<String, Any>()
    private val yahooCache = ConcurrentHashMap<String, Any>()

    private val outlookCache = ConcurrentHashMap<String, Any>()
    private val icloudCache = ConcurrentHashMap<String, Any>()
    private val caldavCache = ConcurrentHashMap<String, Any>()
    @Volatile
    private var icsCache = ConcurrentHashMap<String, Any>()
    private val contactCache = ConcurrentHashMap<String, Any>()

    fun clearOtherCache(): Boolean {
        return clearIfNotEmpty(otherCache)
    }

    fun clearCaldavCache(): Boolean {
        return clearIfNotEmpty(caldavCache)
    }

    fun clearContactCache(): Boolean {
        return clearIfNotEmpty(contactCache)
    }

    fun clearGoogleCache(): Boolean {
        return clearIfNotEmpty(googleCache)
    }

    fun clearICloudCache(): Boolean {
        return clearIfNotEmpty(icloudCache)
    }

    fun clearLocalCache(): Boolean {
        return clearIfNotEmpty(localCache)
    }

    fun clearIfNotEmpty(map: ConcurrentHashMap<String, Any>): Boolean {
        return if (map.isNotEmpty()) {
            map.clear()
            true
        } else {
            false
        }
    }

    fun clearOutlookCache(): Boolean {
        return clearIfNotEmpty(outlookCache)
    }

    fun clearYahooCache(): Boolean {
        return clearIfNotEmpty(yahooCache)
    }

    fun cacheFor(eventBean: EventBean): ConcurrentHashMap<String, Any> {
        return when {
            eventBean.isGoogle -> googleCache
            eventBean.isYahoo -> yahooCache
            eventBean.isOutlook -> outlookCache
            eventBean.isICloud -> icloudCache
            eventBean.isCaldav -> caldavCache
            eventBean.isIcs -> icsCache
            eventBean.isLocal -> localCache
            eventBean.isContact -> contactCache
            else -> otherCache
        }
    }

    fun getIcsCache(): ConcurrentHashMap<String, Any> {
        return icsCache
    }

    fun setIcsCache(prepared: ConcurrentHashMap<String, Any>) {
        icsCache = prepared
    }

    fun getLocalCache(): ConcurrentHashMap<String, Any> {
        return localCache
    }

    fun getAllEvents(): List<Any> {
        return otherCache.values + localCache.values + googleCache.values +
            yahooCache.values + outlookCache.values + icloudCache.values +
            caldavCache.values +
            icsCache.values + contactCache.values
    }

    fun hasAnyEvents(): Boolean {
        return otherCache.isNotEmpty() || localCache.isNotEmpty() || googleCache.isNotEmpty() ||
            yahooCache.isNotEmpty() || outlookCache.isNotEmpty() ||
            icloudCache.isNotEmpty() || caldavCache.isNotEmpty() ||
            icsCache.isNotEmpty() || contactCache.isNotEmpty()
    }

    fun isSimpleWeeklyRepeat(bean: EventBean): Boolean {
        val eventLocal = bean.eventLocal ?: return false
        val repeat = bean.repeat ?: return false
        if (bean.delete || !bean.allDay || eventLocal.originalId != null ||
            repeat.repeatType != 2
        ) {
            return false
        }
        if (repeat.isRepeatEndCount || repeat.alternateCalendarType > 0 ||
            repeat.isWorkShift || repeat.onlyWorkDay
        ) {
            return false
        }
        if (eventLocal.rdate.isNotBlank() || eventLocal.exrule.isNotBlank()) {
            return false
        }
        val start = bean.start.calendarValues
        val end = bean.end.calendarValues
        if (!start.isZeroTime() || !end.isZeroTime() ||
            end.getCalendarInt() != start.getCalendarInt(1)
        ) {
            return false
        }

        val rrule = parseSimpleWeeklyRRule(eventLocal.rrule) ?: return false
        if (rrule["FREQ"] != "WEEKLY") return false
        val interval = rrule["INTERVAL"]?.toIntOrNull()
            ?: if (rrule.containsKey("INTERVAL")) return false else 1
        if (interval != 1 || interval != repeat.intervalCount) {
            return false
        }
        val allowedValues = setOf("", "", "", "", "", "", "")
        val byDay = rrule["BYDAY"] ?: return false
        if (byDay.split(',').any { it !in allowedValues }) {
            return false
        }
        rrule[""]?.let { if (it !in allowedValues) return false }
        if (rrule.containsKey("UNTIL")) {
            val until = rrule.getValue("UNTIL").take(8).toIntOrNull() ?: return false
            if (!repeat.isRepeatEndDate || repeat.endDate <= 0L ||
                repeat.endDateInt != until || until < start.getCalendarInt()
            ) {
                return false
            }
        } else if (repeat.isRepeatEndDate) {
            return false
        }
        return true
    }

    // Returns null when a part is malformed, unsupported or repeated
    private fun parseSimpleWeeklyRRule(rrule: String): Map<String, String>? {
        val rules = LinkedHashMap<String, String>()
        rrule.split(*charArrayOf())
            .filter { it.isNotBlank() }
            .forEach { rule ->
                val separator = rule.split(*charArrayOf(), limit = 2)
                if (separator.size != 2) return null
                val key = separator[0].uppercase(Locale.ROOT)
                if (key !in setOf("FREQ", "INTERVAL", "BYDAY", "", "UNTIL")) return null
                if (rules.put(key, separator[1].uppercase(Locale.ROOT)) != null) return null
            }
        return rules
    }

    fun buildWeeklyInstances(
        eventBean: EventBean,
        instances: List<CursorEventData>,
        startDate: Int,
        endDate: Int
    ): ArrayList<EventBean>? {
        val baseInstances = ArrayList<EventBean>()
        instances.forEach { data ->
            EventBean(eventBean).also {
                it.enhance.updateStart(data.begin, data.timeZone)
                it.enhance.updateEnd(data.end, data.timeZone)
                it.resetEventInfoData(false)
                baseInstances.add(it)
            }
        }

        try {
            if (!isSimpleWeeklyRepeat(eventBean)) {
                return baseInstances.takeIf { it.isNotEmpty() }
            }
            val baseByDate = LinkedHashMap<Int, EventBean>()
            baseInstances.forEach { baseByDate.putIfAbsent(it.start.calendarValues.getCalendarInt(), it) }
            val result = LinkedHashMap<Int, EventBean>()

            // Keeps one instance per day, preferring the one read from the provider
            fun putInstance(instance: EventBean) {
                val dateInt = instance.start.calendarValues.getCalendarInt()
                if (dateInt in startDate..endDate && !result.containsKey(dateInt)) {
                    val base = baseByDate[dateInt]
                    if (base != null) {
                        result[dateInt] = base
                    } else {
                        val nextDateInt = instance.start.calendarValues.getCalendarInt(1)
                        instance.enhance.updateAllDayStart(CalendarDates.codeToMillis(dateInt))
                        instance.enhance.updateAllDayEnd(CalendarDates.codeToMillis(nextDateInt))
                        instance.resetEventInfoData(true)
                        result[dateInt] = instance
                    }
                }
            }

            val startEvent = EventBean(eventBean)
            if (!startEvent.repeatValid) {
                putInstance(startEvent)
            } else {
                forEachRepeatInstance(startEvent, startDate, endDate) { putInstance(it) }
            }
            return ArrayList(result.toSortedMap().values)
        } catch (e: Exception) {
            DataReportUtils.reportException(e, "local weekly instance fallback")
            return baseInstances.takeIf { it.isNotEmpty() }
        }
    }

    // Expands a repeating event into the instances that touch [startDate, endDate]
    private fun forEachRepeatInstance(
        bean: EventBean,
        startDate: Int,
        endDate: Int,
        onInstance: (EventBean) -> Unit
    ) {
        val start = bean.start.calendarValues
        if (!bean.timeInRepeatExcludeDays(start.getCalendarInt())) {
            bean.resetEventInfoData(false)
            onInstance(bean)
        }

        val startYear = start.year
        val startMonth = start.month
        val startDay = start.day
        val startHour = start.hour
        val startMinute = start.minute
        val startSecond = start.second
        val startMillis = start.millisecond
        val startWeek = start.appWeek

        val base = EventDateTime.calendarValuesAt(if (bean.allDay) bean.allDayEndTime else bean.end.time)
        val baseYear = base.year
        val baseMonth = base.month
        val baseDay = base.day
        val baseDate = CalendarDates.toIntDate(baseYear, baseMonth + 1, baseDay)
        if (baseDate >= CalendarDates.toIntDate(startYear + 1, startMonth + 1, startDay)) {
            return
        }

        val durationDays = CalendarMonthUtils.daysBetween(
            startYear, startMonth, startDay, baseYear, baseMonth, baseDay, false
        )
        val startTime = bean.startTime.time
        val endTime = bean.endTime.time
        val repeat = bean.repeat!!
        var repeatYear = startYear
        var repeatMonth = startMonth
        var repeatDay = startDay
        var repeatWeek = startWeek

        fun syncRepeatWeek() {
            repeatWeek = CalendarMonthUtils.addDaysToWeek(
                startWeek,
                CalendarMonthUtils.daysBetween(
                    repeatYear, repeatMonth, repeatDay, startYear, startMonth, startDay, true
                )
            )
        }

        fun shiftMonth(offset: Int) {
            var newMonth = repeatMonth + offset
            if (newMonth < 0) {
                repeatYear = repeatYear - abs(newMonth) / 12 - 1
                newMonth = newMonth % 12 + 12
            } else if (newMonth >= 12) {
                repeatYear += newMonth / 12
                newMonth %= 12
            }
            repeatMonth = newMonth
        }

        fun addDays(days: Int) {
            var remaining = days
            if (remaining > 0) {
                var monthDays = CalendarMonthUtils.daysInMonth(repeatYear, repeatMonth)
                while (remaining > monthDays - repeatDay) {
                    remaining -= monthDays - repeatDay + 1
                    shiftMonth(1)
                    monthDays = CalendarMonthUtils.daysInMonth(repeatYear, repeatMonth)
                    repeatDay = 1
                }
                repeatDay += remaining
            } else if (remaining < 0) {
                if (repeatDay + remaining > 0) {
                    repeatDay += remaining
                } else {
                    while (abs(remaining) >= repeatDay) {
                        remaining += repeatDay
                        shiftMonth(-1)
                        repeatDay = CalendarMonthUtils.daysInMonth(repeatYear, repeatMonth)
                    }
                    repeatDay += remaining
                }
            }
        }

        // Returns false once the occurrence lies past the end of the window
        fun emitInstance(): Boolean {
            val repeatDate = CalendarDates.toIntDate(repeatYear, repeatMonth + 1, repeatDay)
            val endRepeatDate = CalendarMonthUtils.dateIntAfterDays(
                repeatYear, repeatMonth, repeatDay, durationDays
            )
            if ((repeatDate in startDate..endDate) ||
                (endRepeatDate in startDate..endDate) ||
                (repeatDate < startDate && endRepeatDate > endDate)
            ) {
                val itStartRepeat = CalendarDates.codeTimeToMillis(
                    repeatDate, startHour, startMinute, startSecond, startMillis
                )
                EventDateTime.putCalendarValues(
                    itStartRepeat, start, repeatYear, repeatMonth, repeatDay
                )
                val itEventBeanRepeat = EventBean(bean)
                itEventBeanRepeat.enhance.updateStart(itStartRepeat, bean.start.timeZoneStr)
                itEventBeanRepeat.enhance.updateEnd(
                    endTime - startTime + itStartRepeat, bean.end.timeZoneStr
                )
                itEventBeanRepeat.resetEventInfoData(false)
                onInstance(itEventBeanRepeat)
            } else if (repeatDate > endDate) {
                return false
            }
            return true
        }

        // Skip whole intervals that lie before the start of the window
        if (startDate > 0 && !repeat.isRepeatEndCount && repeat.alternateCalendarType <= 0 &&
            startDate > CalendarDates.toIntDate(startYear, startMonth + 1, startDay)
        ) {
            val interval = if (repeat.intervalCount <= 0) 1 else repeat.intervalCount
            val targetYear = CalendarDates.getYearOfCode(startDate)
            val targetMonth = CalendarDates.getMonthOfCode(startDate) - 1
            val targetDay = CalendarDates.getDayOfCode(startDate)
            when (repeat.repeatType) {
                1 -> {
                    val jumpCount = max(
                        0,
                        (CalendarMonthUtils.daysBetween(
                            targetYear, targetMonth, targetDay, startYear, startMonth, startDay, true
                        ) - interval) / interval
                    )
                    if (jumpCount > 0) {
                        addDays(jumpCount * interval)
                        syncRepeatWeek()
                    }
                }
                2 -> {
                    val jumpCount = max(
                        0,
                        (CalendarMonthUtils.daysBetween(
                            targetYear, targetMonth, targetDay, startYear, startMonth, startDay, true
                        ) / 7 - interval) / interval
                    )
                    if (jumpCount > 0) {
                        addDays(jumpCount * interval * 7)
                        syncRepeatWeek()
                    }
                }
                3 -> {
                    val jumpCount = max(
                        0,
                        ((targetYear - startYear) * 12 + (targetMonth - startMonth) - interval) / interval
                    )
                    if (jumpCount > 0) {
                        shiftMonth(jumpCount * interval)
                        syncRepeatWeek()
                    }
                }
                4 -> {
                    val jumpCount = max(0, (targetYear - startYear - interval) / interval)
                    if (jumpCount > 0) {
                        repeatYear += jumpCount * interval
                        syncRepeatWeek()
                    }
                }
            }
        }

        if (repeat.isRepeatEndCount) {
            // Count-based repeats require ordered counting across the full window.
            var hasNext = true
            val index = intArrayOf(1)
            while (true) {
                RepeatEngine.nextOccurrence(
                    repeat, startYear, startMonth, startDay,
                    repeatYear, repeatMonth, repeatDay, repeatWeek,
                    repeatYear, repeatMonth, repeatDay, index,
                    { nextYear, nextMonth, nextDay ->
                        repeatYear = nextYear
                        repeatMonth = nextMonth
                        repeatDay = nextDay
                        syncRepeatWeek()
                    },
                    { hasNext = false }
                )
                if (!hasNext || repeat.isRepeatOverInt(-1, index[0])) {
                    break
                }
                if (!emitInstance()) {
                    break
                }
                index[0]++
                if (!hasNext) {
                    break
                }
            }
        } else {
            val limitYear = repeatYear
            val limitMonth = repeatMonth
            val limitDay = repeatDay
            var nextDate: Int? = null
            while (true) {
                RepeatEngine.nextOccurrence(
                    repeat, startYear, startMonth, startDay,
                    repeatYear, repeatMonth, repeatDay, repeatWeek,
                    limitYear, limitMonth, limitDay, null,
                    { nextYear, nextMonth, nextDay ->
                        repeatYear = nextYear
                        repeatMonth = nextMonth
                        repeatDay = nextDay
                        syncRepeatWeek()
                        nextDate = CalendarDates.toIntDate(nextYear, nextMonth + 1, nextDay)
                    },
                    { nextDate = null }
                )
                val current = nextDate ?: break
                if (repeat.isRepeatOverInt(current, -1)) {
                    break
                }
                if (!emitInstance()) {
                    break
                }
                if (nextDate == null) {
                    break
                }
            }
        }
    }

    /** Hands each instance of [bean] that touches [startDate, endDate] to [onInstance]. */
    fun expandEventInstances(bean: EventBean, startDate: Int, endDate: Int, onInstance: (EventBean) -> Unit) {
        if (!bean.repeatValid) {
            onInstance(bean)
        } else {
            forEachRepeatInstance(bean, startDate, endDate, onInstance)
        }
    }

    // Insert or update event cache data
    fun putEventInstances(bean: EventBean, startDate: Int, endDate: Int) {
        if (bean.delete) {
            cacheFor(bean).remove(bean.syncId)
            return
        }

        if (!bean.repeatValid) {
            bean.resetEventInfoData(true)
            cacheFor(bean)[bean.syncId] = bean
            return
        }

        if (bean.isLocal) {
            return
        }

        var result: ArrayList<EventBean>? = null
        if (!bean.repeatValid) {
            result = ArrayList<EventBean>().apply { add(bean) }
        } else {
            forEachRepeatInstance(bean, startDate, endDate) { instance ->
                val list = result ?: ArrayList<EventBean>().also { result = it }
                list.add(instance)
            }
        }

        result?.let { cacheFor(bean)[bean.syncId] = it }
    }

    fun refreshEvents(eventBeanList: ArrayList<EventBean>, startDate: Int, endDate: Int) {
        var haveReminder = false
        eventBeanList.forEach {
            putEventInstances(it, startDate, endDate)
            if (!haveReminder && (it.hasReminder || it.hasCountDownReminder)) {
                haveReminder = true
            }
        }

        val weeklyEvents = eventBeanList.filter {
            it.isLocal && it.repeatValid && !it.delete
        }
        if (weeklyEvents.isNotEmpty()) {
            EventManagerLocal.queryInstances(startDate, endDate)?.let { cursorEvents ->
                val cursorByEventId = cursorEvents.groupBy { it.eventDbId }
                weeklyEvents.forEach { eventBean ->
                    val boundedInstances = cursorByEventId[eventBean.eventLocal!!.eventDbId]
                        .orEmpty()
                    val optimizedInstances =
                        buildWeeklyInstances(eventBean, boundedInstances, startDate, endDate)
                    // A null result leaves the cache entry untouched
                    optimizedInstances?.let {
                        if (it.isEmpty()) {
                            cacheFor(eventBean).remove(eventBean.syncId)
                        } else {
                            cacheFor(eventBean)[eventBean.syncId] = it
                        }
                    }
                }
            }
        }

        if (haveReminder) {
            AlarmReminderManager.rescheduleAll()
        }
    }

    /**
     * Builds instances without touching the shared caches.
     */
    fun buildInstanceMap(
        events: List<EventBean>,
        startDate: Int,
        endDate: Int,
        checkActive: () -> Unit
    ): ConcurrentHashMap<String, Any> {
        val instanceMap = ConcurrentHashMap<String, Any>()
        events.forEach { event ->
            checkActive()
            if (event.delete) {
                return@forEach
            }

            if (!event.repeatValid) {
                event.resetEventInfoData(true)
                instanceMap[event.syncId] = event
            } else {
                val result = ArrayList<EventBean>()
                if (!event.repeatValid) {
                    checkActive()
                    result.add(event)
                } else {
                    forEachRepeatInstance(event, startDate, endDate) { instance ->
                        checkActive()
                        result.add(instance)
                    }
                }

                if (result.isNotEmpty()) {
                    instanceMap[event.syncId] = result
                }
            }
        }
        return instanceMap
    }

    fun removeContact(contactData: ContactData) {
        contactCache.remove(contactData.syncId)
    }

    fun removeCaldavEvent(caldavEvent: CaldavEvent) {
        caldavCache.remove(caldavEvent.eventKey)
    }

    fun removeGoogleEvent(googleEvent: GoogleEvent) {
        googleCache.remove(googleEvent.eventId)
    }

    fun removeICloudEvent(iCloudEvent: ICloudEvent) {
        icloudCache.remove(iCloudEvent.eventKey)
    }

    fun removeYahooEvent(yahooEvent: YahooEvent) {
        yahooCache.remove(yahooEvent.eventKey)
    }

    fun removeOutlookEvent(outlookEvent: OutlookEvent) {
        outlookCache.remove(outlookEvent.eventId)
    }

    fun removeIcsEvent(eventIcs: IcsEventData) {
        icsCache.remove(eventIcs.eventKey)
    }
}
