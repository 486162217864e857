package com.ralrazo.aurora.calendarview

import android.util.SparseArray
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.model.EventInfo
import app.calendar.model.MoonPhaseData

/**
 * A single day cell. Equality and ordering go by year, month and day only. Display flags, schemes
 * and grid position are ignored.
 */
class Calendar : Comparable<Calendar?> {

    companion object {
        /**
         * These caches are shared by every instance and kept until clearCaches. The keys are the
         * year, or the encoded first day of the month.
         */
        private val yearCache = SparseArray<String>()
        private val monthCache = SparseArray<String>()

        fun getYearTitle(year: Int): String {
            var result = yearCache[year]
            if (result == null) {
                result = "$year"
                yearCache.put(year, result)
            }
            return result
        }

        fun getMonthTitle(year: Int, month: Int): String {
            // Day is fixed to 1 so all days of a month share one cache entry.
            val key = CalendarDates.encodeDate(year, month, 1)
            var result = monthCache[key]
            if (result == null) {
                val calendar = java.util.Calendar.getInstance()
                // java.util.Calendar months are zero-based, so March is passed as 2.
                calendar.set(year, month - 1, 1)
                val format = DateFormatUtils.getDatePattern(bNumeralDate = true, bSymBol = true, bWithYear = true)
                result = CalendarDates.formatDateWithPattern(calendar.timeInMillis, format)
                monthCache.put(key, result)
            }
            return result
        }
    }

    constructor()

    /**
     * 拷贝构建
     */
    constructor(calendar: Calendar) {
        copyFrom(calendar)
    }

    constructor(year: Int, month: Int, day: Int) {
        setDate(year, month, day)
    }

    constructor(javaCalendar: java.util.Calendar) {
        setFromCalendar(javaCalendar)
    }

    fun isValid(): Boolean {
        // Years must fall in 1901..2099. Day is bounded by 31 whatever the month.
        return year > 0 && month > 0 && day > 0 && day <= 31 && month <= 12 && year in 1901..2099
    }

    /**
     * 是否是同一天
     */
    fun isSameDay(year: Int, month: Int, day: Int): Boolean {
        return this.year == year && this.month == month && this.day == day
    }

    fun isSameDay(calendar: Calendar): Boolean {
        return isSameDay(calendar.year, calendar.month, calendar.day)
    }

    fun isSameMonth(viewCalendar: Calendar): Boolean {
        return year == viewCalendar.year && month == viewCalendar.month
    }

    fun isSameMonth(year: Int, month: Int): Boolean {
        return this.year == year && this.month == month
    }

    /**
     * 是否是同月同年
     */
    fun isSameYearMonth(calendar: Calendar): Boolean {
        return year == calendar.year && month == calendar.month
    }

    fun isSameWeek(calendar: Calendar): Boolean {
        // Only the week numbers are compared; the years are not.
        return calendar.getWeek() == getWeek()
    }

    /**
     * 阳历
     */
    var year = 0

    /**
     * 阳历
     */
    var month = 0

    /**
     * 阳历
     */
    var day = 0

    /**
     * 日期类型
     */
    var type = 1

    /**
     * 是否选择
     */
    var selected = false

    /**
     * 是否周末
     */
    var weekend = false

    /**
     * 是否假日
     */
    var holiday = false

    /**
     * 农历
     */
    var lunar = ""

    var solarTerm = ""

    var showLunar = false
    var showScheme = false
    var schemeInfo: MoonPhaseData? = null

    var festival: String? = null

    /**
     * 事件标记
     */
    val schemes = ArrayList<EventInfo>()
    val eventColors = ArrayList<Int>()
    /** The events of the day. */
    val events: ArrayList<EventInfo> get() = schemes

    /** The day's rows for the widgets' agenda lists, filled by CalendarConfig. */
    val agendaItems = ArrayList<com.ralrazo.aurora.model.AgendaItem>()
    var mark = false

    /** Whether any day of this day's week row has events (set by the month page). */
    var isWeekSelected = false

    var column = 0
    var row = 0

    // cache
    var weekCache: Int? = null

    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
        // The week number depends on the date, so the cached value must be dropped.
        weekCache = null
    }

    fun copyFrom(calendar: Calendar) {
        year = calendar.year
        month = calendar.month
        day = calendar.day
        // Schemes, events, selection, type, lunar text and grid position are not copied. Call
        // copySchemes for schemes and events.
        weekCache = null
        weekend = calendar.weekend
        holiday = calendar.holiday
        solarTerm = calendar.solarTerm
        showLunar = calendar.showLunar
        festival = calendar.festival
    }

    fun setFromCalendar(javaCalendar: java.util.Calendar) {
        year = javaCalendar[java.util.Calendar.YEAR]
        // Convert the zero-based MONTH back to 1..12.
        month = javaCalendar[java.util.Calendar.MONTH] + 1
        day = javaCalendar[java.util.Calendar.DAY_OF_MONTH]
        weekCache = null
    }

    fun setPosition(column: Int, row: Int) {
        this.column = column
        this.row = row
    }

    /**
     * Copies the entries into this cell's own list; null leaves it empty.
     */
    fun setSchemes(schemes: MutableList<EventInfo>?) {
        this.schemes.clear()
        if (schemes != null) {
            this.schemes.addAll(schemes)
        }
    }

    fun copySchemes(source: Calendar) {
        setSchemes(source.schemes)
        setEvents(source.eventColors)
    }

    fun setEvents(events: MutableList<Int>?) {
        this.eventColors.clear()
        if (events != null) {
            this.eventColors.addAll(events)
        }
    }

    /**
     * events collects distinct colours, falling back to firstColor when the event has none.
     * lineIndex is reset to -1 on every add.
     */
    fun addScheme(eventData: EventData, firstColor: Int, index: Int, len: Int) {
        eventData.lineIndex = -1
        schemes.add(EventInfo(eventData, firstColor, index, len))
        if (eventData.colorInt != null) {
            addSchemeColor(eventData.colorInt!!)
        } else {
            addSchemeColor(firstColor)
        }
    }

    val dateKey: Int
        get() = CalendarDates.encodeDate(year, month, day)

    fun addSchemeInfo(eventInfo: EventInfo, firstColor: Int) {
        eventInfo.eventData.lineIndex = -1
        schemes.add(eventInfo)
        if (eventInfo.eventData.colorInt != null) {
            addSchemeColor(eventInfo.eventData.colorInt!!)
        } else {
            addSchemeColor(firstColor)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other is Calendar) {
            if (other.year == year && other.month == month && other.day == day) {
                return true
            }
        }
        // Different dates fall back to identity equality.
        return super.equals(other)
    }

    private fun addSchemeColor(color: Int) {
        if (!eventColors.contains(color)) {
            eventColors.add(color)
        }
    }

    /**
     * Clears the shared title caches for all instances, not only this one.
     */
    fun clearCaches() {
        yearCache.clear()
        monthCache.clear()
    }

    fun clearSchemes() {
        setSchemes(null)
        setEvents(null)
    }

    /**
     * Null sorts before any day. Ordering compares the text of the encoded date, so it follows
     * date order only while encoded values have the same number of digits.
     */
    override fun compareTo(other: Calendar?): Int {
        if (other == null) {
            return 1
        }
        return "$this".compareTo("$other")
    }

    // dayText
    private var lastDay = -1
    private var dayText: String = ""

    fun getDayText(): String {
        // Rebuilds the string only when day changes, so repeated draws reuse it.
        if (lastDay != day) {
            lastDay = day
            dayText = "$day"
        }
        return dayText
    }

    /**
     * use returns the pooled calendar. Time fields are zeroed so the result is local midnight of
     * this date.
     */
    fun getTimeInMillis(): Long = CalendarPool.borrow().use {
        it.calendar.run {
            set(year, month - 1, day, 0, 0, 0)
            set(java.util.Calendar.MILLISECOND, 0)
            timeInMillis
        }
    }

    /**
     * Cached until setDate, setFromCalendar or copyFrom. A later change of week start or of the
     * app week calendar is not seen by cells already cached.
     */
    fun getWeek(): Int {
        weekCache?.let { return it }
        val appWeekCalendar = EventDataCenter.getAppWeekCalendar().calendar
        val week = CalendarMonthUtils.getWeekNumber(
            year,
            month - 1,
            day,
            CalendarMonthUtils.offsetWeek(
                appWeekCalendar.appWeek,
                CalendarMonthUtils.getWeekDiff(
                    year,
                    month - 1,
                    day,
                    appWeekCalendar.year,
                    appWeekCalendar.month,
                    appWeekCalendar.day,
                    true
                )
            ),
            CalendarDates.toWeekNumber(SharedPrefUtils.getFirstDayOfWeek())
        )
        weekCache = week
        return week
    }

    // weekText
    private var lastWeek = -1
    private var weekText: String = ""

    fun getWeekText(): String {
        val week = getWeek()
        if (lastWeek != week) {
            lastWeek = week
            weekText = "$week"
        }
        return weekText
    }

    fun getMonthText(): String = getMonthTitle(year, month)
    fun getYearText(): String = getYearTitle(year)

    fun hasScheme(): Boolean {
        // Checks the colour list, which addScheme and addSchemeInfo fill in step with schemes.
        return eventColors.size > 0
    }

    override fun toString(): String {
        return "${CalendarDates.encodeDate(year, month, day)}"
    }

    // ---------------------------------------------------------------- what the pages read

    /** Set by CalendarViewBase.initDay: the day lies in the month the page shows. */
    var currentMonth = false

    @get:JvmName("currentMonthValue")
    val isCurrentMonth: Boolean get() = currentMonth

    fun isCurrentMonth(): Boolean = currentMonth

    @get:JvmName("todayValue")
    val isToday: Boolean get() = CalendarDates.isToday(getTimeInMillis())

    fun isToday(): Boolean = isToday

    private var currentDayFlag: Boolean? = null

    /** Marks the day as today for pages that compare against their own today. */
    fun setCurrentDay(currentDay: Boolean) {
        currentDayFlag = currentDay
    }

    @get:JvmName("currentDayValue")
    val isCurrentDay: Boolean get() = currentDayFlag ?: isToday

    fun isCurrentDay(): Boolean = isCurrentDay

    /** The selected day, which CalendarViewBase.initDay marks. */
    fun isSelected(): Boolean = mark

    private var hasEventsFlag = false

    fun setHasEvents(hasEvents: Boolean) {
        hasEventsFlag = hasEvents
    }

    fun hasEvents(): Boolean = hasEventsFlag || hasScheme()

    var weekLabelText: String? = null

    fun setWeekLabel(label: String?) {
        weekLabelText = label
    }

    /** The sticker of the day (its name), as StickerManager gives it. */
    var sticker: String?
        get() = festival
        set(value) {
            festival = value
        }

    val stickerName: String? get() = festival

    val moonData: MoonPhaseData? get() = schemeInfo

    fun hasMoon(): Boolean = schemeInfo != null

    /** Day of the week, 1 Sunday to 7 Saturday; also the key of per-weekday colours. */
    val weekday: Int get() = type
    val colorKey: Int get() = type

    /** Grid position of the day: column in its week, row of its week. */
    val weekDayIndex: Int get() = column
    val weekIndex: Int get() = row

    @get:JvmName("lunarTextValue")
    val lunarText: String get() = lunar

    fun lunarText(): String = lunar

    /** The second line under the day number: the solar term when there is one, else the lunar day. */
    fun subText(): String = solarTerm.ifEmpty { lunar }

    fun dayText(): String = getDayText()

    fun dateKey(): Int = dateKey

    @get:JvmName("timeMillisValue")
    val timeMillis: Long get() = getTimeInMillis()

    fun timeMillis(): Long = getTimeInMillis()

    @get:JvmName("timeInMillisValue")
    val timeInMillis: Long get() = getTimeInMillis()

    /** Local midnight of the day. */
    val startTime: Long get() = getTimeInMillis()

    /** Takes the events of a cached day. */
    fun applyFrom(cached: Calendar) = copySchemes(cached)

    fun reset() = clearSchemes()

    fun events(): List<EventInfo> = schemes

    val eventInfoList: ArrayList<EventInfo> get() = schemes

    /** The sticker drawn instead of the day number, when the day has one. */
    val stickerPath: String? get() = festival

    /** The line under the day number when an alternate calendar is shown. */
    val alternateDateText: String get() = subText()

    fun hasEventColors(): Boolean = eventColors.isNotEmpty()

    val isHoliday: Boolean get() = holiday
    val dayNumber: Int get() = day
    val moonPhase: MoonPhaseData? get() = schemeInfo
    val weekNumberText: String get() = getWeekText()

    /** Grid position of the day: [row] of its week, [column] in the week. */
    fun setIndex(row: Int, column: Int) = setPosition(column, row)

    fun setCellPosition(row: Int, column: Int) = setPosition(column, row)
}
