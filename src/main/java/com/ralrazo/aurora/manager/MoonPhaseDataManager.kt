package com.ralrazo.aurora.manager

import android.graphics.drawable.Drawable
import android.util.SparseArray
import androidx.core.content.ContextCompat
import androidx.core.util.putAll
import app.calendar.model.DrawableCache
import app.calendar.model.MoonPhaseData
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.reminder.EventMessage
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.time4j.PlainTimestamp
import app.calendar.model.MoonPhase
import kotlin.math.abs

object MoonPhaseDataManager {
    private val moonPhaseDataMap = SparseArray<MoonPhaseData>()

    private val maxTempSize = 500
    private val maxRange = 732
    private val minRange = -732

    // Access-ordered map that drops its eldest entry once it holds more than maxTempSize items
    private val moonPhaseDataTempMap =
        object : LinkedHashMap<Int, MoonPhaseData>(maxTempSize + 1, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, MoonPhaseData>): Boolean {
                return size > maxTempSize
            }
        }

    var drawableCache = DrawableCache { resId ->
        try {
            val context = MainApplication.instance
            if (context != null) {
                // mutate() stops a tint on one cached drawable from changing other users of the
                // same resource. Returns null when the application is missing or loading fails.
                ContextCompat.getDrawable(context, resId as Int)?.mutate()
            } else null
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getPhaseDrawable(phaseId: Int, colorInt: Int): Drawable? {
        return drawableCache.getDrawable(phaseId, colorInt)
    }

    private val mainMoonPhases = listOf(
        MoonPhase.NEW_MOON,
        MoonPhase.FIRST_QUARTER,
        MoonPhase.FULL_MOON,
        MoonPhase.LAST_QUARTER
    )

    /**
     * Filtering MoonPhase.entries keeps the enum's declaration order rather than the order of
     * mainMoonPhases, and buildPhaseData relies on that order.
     */
    private val mainMoonPhaseEntries: List<MoonPhase> = MoonPhase.entries.filter {
        it in mainMoonPhases
    }

    fun refreshData(force: Boolean = false) {
        if (isMoonPhaseTypeSet() && (moonPhaseDataMap.size() == 0 || force)) {
            initData()
        }
        // Posts the refresh event even when no rebuild happens.
        EventBus.getDefault().post(EventMessage(10009))
    }

    /** Builds the phases of the days from [startCode] to [endCode] ahead, when phases are shown. */
    fun preloadRange(startCode: Int, endCode: Int) {
        if (isMoonPhaseTypeSet()) {
            checkTimeRange(startCode, endCode)
        }
    }

    fun checkTimeRange(focusDayCode: Int, rangeTimeEnd: Int, notify: Boolean = true) {
        try {
            val year = CalendarDates.getYearOfCode(focusDayCode)
            // Date codes use one-based months, while buildPhaseData expects zero-based ones.
            val month = CalendarDates.getMonthOfCode(focusDayCode) - 1
            val dayOfMonth = CalendarDates.getDayOfCode(focusDayCode)
            val appWeek = CalendarDates.getAppWeekDay(year, month, dayOfMonth)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val moonPhaseDataList =
                        buildPhaseData(year, month, dayOfMonth, appWeek, rangeTimeEnd)
                    withContext(Dispatchers.Main) {
                        moonPhaseDataList.forEach {
                            // Results go only into the bounded temp map; lookups check the main
                            // map first.
                            moonPhaseDataTempMap.put(it.dayCode, it)
                        }
                        if (notify) {
                            EventBus.getDefault().post(EventMessage(10009))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    private var cachedMoonPhaseType: Int? = null

    /**
     * The stored value is read once and then cached; setMoonPhaseType keeps the cache and the
     * preference in step.
     */
    fun getMoonPhaseType(): Int {
        if (cachedMoonPhaseType == null) {
            cachedMoonPhaseType = SharedPrefUtils.getInt("moon_phase_type", 0)
        }
        return cachedMoonPhaseType!!
    }

    fun getMoonPhaseDataMap(): SparseArray<MoonPhaseData> {
        return moonPhaseDataMap
    }

    fun setMoonPhaseType(type: Int) {
        cachedMoonPhaseType = type
        SharedPrefUtils.putInt("moon_phase_type", type)
    }

    fun isMoonPhaseTypeSet(): Boolean {
        // A type of 0, the default, counts as unset.
        return getMoonPhaseType() > 0
    }

    fun getTodayPhaseId(): Int? {
        return getPhaseDataForDay(EventDataCenter.selected.dayCode)?.phaseId
    }

    fun initData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Reads the selected date on the main thread before doing the work on IO.
                val values = withContext(Dispatchers.Main) {
                    EventDataCenter.selected.calendarValues
                }
                val rangeTimeEnd = CalendarMonthUtils.getAppWeekDayOf(values, maxRange)
                // Shift the selected date by minRange days, carrying over month and year boundaries
                var offset = minRange
                var year = values.year
                var month = values.month
                var day = values.day
                // With minRange negative, only the backward branch runs; this one is reached only
                // if the offset is positive.
                if (offset > 0) {
                    var monthDays = CalendarMonthUtils.getMonthDays(year, month)
                    while (offset > monthDays - day) {
                        offset -= monthDays - day + 1
                        month++
                        if (month < 0) {
                            year = year - abs(month) / 12 - 1
                            month = month % 12 + 12
                        } else if (month >= 12) {
                            year += month / 12
                            month %= 12
                        }
                        monthDays = CalendarMonthUtils.getMonthDays(year, month)
                        day = 1
                    }
                } else if (offset < 0 && day + offset <= 0) {
                    // Borrows whole months until the remaining offset is smaller than the current
                    // day, so day + offset lands in 1..monthDays. Example: from 10 March with
                    // -732, the first step leaves -722 and moves to the last day of February.
                    while (abs(offset) >= day) {
                        offset += day
                        month--
                        if (month < 0) {
                            year = year - abs(month) / 12 - 1
                            month = month % 12 + 12
                        } else if (month >= 12) {
                            year += month / 12
                            month %= 12
                        }
                        day = CalendarMonthUtils.getMonthDays(year, month)
                    }
                }
                day += offset
                val firstWeekDay = CalendarMonthUtils.getAdjustedWeek(
                    values.appWeek,
                    CalendarMonthUtils.getWeekDate(
                        year,
                        month,
                        day,
                        values.year,
                        values.month,
                        values.day,
                        true
                    )
                )
                val moonPhaseDataList = buildPhaseData(
                    year,
                    month,
                    day,
                    firstWeekDay,
                    rangeTimeEnd
                )
                withContext(Dispatchers.Main) {
                    val map = SparseArray<MoonPhaseData>()
                    moonPhaseDataList.forEach {
                        map.put(it.dayCode, it)
                    }
                    // The new map is built off to the side and swapped in on the main thread, so
                    // main-thread readers never see a half-filled map.
                    moonPhaseDataMap.clear()
                    moonPhaseDataMap.putAll(map)
                    EventBus.getDefault().post(EventMessage(10009))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun getPhaseIdForDay(dayCode: Int): Int? {
        return getPhaseDataForDay(dayCode)?.phaseId
    }

    @JvmStatic
    fun getPhaseIdForCalendar(calendar: Calendar): Int? {
        return getPhaseIdForDay(calendar.dateKey)
    }

    @JvmStatic
    fun getPhaseDataForCalendar(calendar: Calendar): MoonPhaseData? {
        return getPhaseDataForDay(calendar.dateKey)
    }

    @JvmStatic
    fun getPhaseDataForDay(dayCode: Int): MoonPhaseData? {
        if (isMoonPhaseTypeSet()) {
            // The main map wins over the temp map; reading the temp map also marks that entry as
            // recently used.
            return moonPhaseDataMap[dayCode] ?: moonPhaseDataTempMap[dayCode]
        }
        return null
    }

    /**
     * Produces the four main phases in turn, each searched after the previous hit, so results come
     * out in time order. Every pass of the outer loop adds all four phases, so the last entries
     * can fall on or after endDateCode. Month values here are zero-based and gain one for time4j
     * and date codes.
     */
    private fun buildPhaseData(
        year: Int,
        month: Int,
        dayOfMonth: Int,
        dayOfWeek: Int,
        endDateCode: Int
    ): List<MoonPhaseData> {
        val list = mutableListOf<MoonPhaseData>()
        var nextYear = year
        var nextMonth = month
        var nextDay = dayOfMonth
        var nextHour = 0
        var nextMinute = 0
        var nextSecond = 0
        // The loop stops only once the latest found date reaches endDateCode; a start already at
        // or past it returns an empty list.
        while (CalendarDates.encodeDate(nextYear, nextMonth + 1, nextDay) < endDateCode) {
            for (phase in mainMoonPhaseEntries) {
                val timestamp = PlainTimestamp.of(
                    nextYear,
                    nextMonth + 1,
                    nextDay,
                    nextHour,
                    nextMinute,
                    nextSecond
                ).atUTC()
                // The search start is the previous result's local wall time read as UTC, not the
                // true instant of that result.
                val moon = phase.after(timestamp)
                val localTimestamp = moon.toLocalTimestamp()
                val date = localTimestamp.toDate()
                val time = localTimestamp.toTime()
                nextYear = date.year
                nextMonth = date.month - 1
                nextDay = date.dayOfMonth
                nextHour = time.hour
                nextMinute = time.minute
                nextSecond = time.second
                val weekDate = CalendarMonthUtils.getWeekDate(
                    nextYear,
                    nextMonth,
                    nextDay,
                    year,
                    month,
                    dayOfMonth,
                    true
                )
                // Week positions are counted from the starting day and its given weekday, not from
                // each result's own month.
                val weekOfMonth = CalendarMonthUtils.getAdjustedWeek(dayOfWeek, weekDate)
                val dateCode = CalendarDates.encodeDate(
                    nextYear,
                    nextMonth + 1,
                    nextDay
                )
                val item = MoonPhaseData(
                    dateCode, phase, CalendarValues(
                        nextYear,
                        nextMonth,
                        nextDay,
                        weekOfMonth,
                        nextHour,
                        nextMinute,
                        nextSecond,
                        0
                    )
                )
                list.add(item)
            }
        }
        return list
    }

}
