package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable

import app.astro.AlternateCalendarFormatter
import app.calendar.date.CalendarPool
import app.calendar.date.CalendarDates.getDateCode
import app.calendar.date.CalendarDates.toWeekNumber
import app.calendar.model.WeekInMonthInfo

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.utils.SharedPrefUtils

import intent.StringUtils

import java.util.Calendar

/**
 * Recurrence rule of an event. Its Parcel form carries every rule field but none of the caches.
 */
class EventRepeat() : Parcelable {

    /**
     * The six transient fields cache parsed views of the rule strings. Each last* field holds the
     * source string the cache was built from, and a mismatch triggers a reparse.
     */
    @Transient
    private var lastRepeatWeeklyString: String? = null

    @Transient
    private var weekNumberSetCache: HashSet<Int>? = null

    @Transient
    private var lastWeekInMonth: String? = null

    @Transient
    private var weekInMonthInfoCache: WeekInMonthInfo? = null

    @Transient
    private var lastYearWeekInMonth: String? = null

    @Transient
    private var yearWeekInMonthInfoCache: WeekInMonthInfo? = null

    val weekInMonthInfo: WeekInMonthInfo?
        get() {
            // A change to weekInMonth is noticed by comparing strings, so assigning the same text
            // again keeps the cached object.
            if (lastWeekInMonth != weekInMonth) {
                weekInMonthInfoCache = parseWeekInMonthStr(weekInMonth)
                lastWeekInMonth = weekInMonth
            }
            return weekInMonthInfoCache
        }

    val yearlyWeekInMonthInfo: WeekInMonthInfo?
        get() {
            if (lastYearWeekInMonth != yearWeekInMonth) {
                yearWeekInMonthInfoCache = parseWeekInMonthStr(yearWeekInMonth)
                lastYearWeekInMonth = yearWeekInMonth
            }
            return yearWeekInMonthInfoCache
        }

    var repeatType = -1

    var intervalCount: Int = 1 // 每N天、月、年重复

    var isWorkShift: Boolean = false // 选中上班日

    var onlyWorkDay: Boolean = false  //仅在工作日安排

    // Comma-separated weekday numbers (1-7)
    var repeatWeeklyString: String? = null

    // 每年几月
    var yearMonth: Int = 0

    // 每年几月几日
    var yearMonthDayIndex: Int = 0

    // 每年几月的第几周
    var yearWeekInMonth: String? = null

    // 重复结束类型
    var endType: Int = -1

    // 重复结束次数
    var endCounts: Int = -1

    // 起始日期
    var startDate: Long = -1L

    // 重复结束日期
    var endDate: Long = -1

    // 每月用户标签 几月几日或第几周周几
    var repeatMonthType: Int = -1

    var dayIndex: Int = 0

    // 日历的每月，周几 位置，周一=1
    var weekInMonth: String? = null

    var alternateCalendarType: Int = -1

    // 一周起始
    var weekStart: Int = -1

    // Yearly repeat: by month day or by week in month
    var repeatYearType: Int = -1

    var excludeDays: ArrayList<Long> = ArrayList()

    // 重复事件的时区
    var recurrenceTimeZone: String? = null

    // Default week start from the preferences once the application is available
    init {
        // Without a running application the preferences cannot be read, so the week start falls
        // back to 1.
        weekStart = if (MainApplication.instance != null) SharedPrefUtils.getFirstDayOfWeek() else 1
    }

    val isRepeatEndCount: Boolean
        get() = endType == TYPE_END_COUNTS

    val isRepeatEndDate: Boolean
        get() = endType == TYPE_END_DATE

    val endDateInt: Int?
        get() {
            return if (isRepeatEndDate) {
                // Only meaningful when endType is TYPE_END_DATE, and otherwise null, so callers
                // must not read it as a plain date code.
                EventDateTime.calendarValuesAt(endDate).getCalendarInt()
            } else {
                null
            }
        }

    // 获取合法的星期起始(一周从周几开始)
    // Get the week start
    val validWeekStart: Int
        get() {
            // Only 1 to 7 are kept. Any other value, including the -1 that clearData sets, falls
            // back to the stored preference.
            return if (weekStart >= 1 && weekStart < 8) {
                weekStart
            } else {
                SharedPrefUtils.getFirstDayOfWeek()
            }
        }

    // 获取合法的日历星期起始(一周从周几开始)
    // Get the week start
    val validWeekStartForApp: Int
        get() {
            return toWeekNumber(validWeekStart)
        }

    /**
     * Parses repeatWeeklyString, for example "1,3,x,9" into {1, 3}. Entries that don't parse or
     * fall outside 1 to 7 are dropped. A null or empty string gives null rather than an empty set.
     */
    val weekNumberSet: HashSet<Int>?
        get() {
            if (lastRepeatWeeklyString != repeatWeeklyString) {
                weekNumberSetCache = if (!StringUtils.isEmpty(repeatWeeklyString)) {
                    HashSet<Int>().apply {
                        repeatWeeklyString!!.split(",").forEach { weekStr ->
                            StringUtils.parseIntOr(weekStr, -1).apply {
                                if (this in 1..7) {
                                    add(this)
                                }
                            }
                        }
                    }
                } else {
                    null
                }
                lastRepeatWeeklyString = repeatWeeklyString
            }
            return weekNumberSetCache
        }

    /**
     * Resets the rule to no repeat. recurrenceTimeZone and yearMonth stay as they are, while the
     * string fields become "" rather than null.
     */
    fun clearData() {
        repeatType = TYPE_NONE
        intervalCount = 1
        isWorkShift = false
        onlyWorkDay = false

        repeatWeeklyString = ""

        endType = -1
        endCounts = -1
        startDate = -1
        endDate = -1

        repeatMonthType = -1
        dayIndex = 0

        repeatYearType = -1
        yearMonth = 0
        yearMonthDayIndex = 0
        yearWeekInMonth = ""

        weekInMonth = ""
        weekStart = -1
        alternateCalendarType = -1

        excludeDays.clear()
    }

    fun clearMonthOnData() {
        repeatMonthType = -1
        dayIndex = 0
        weekInMonth = ""
    }

    fun clearYearOnData() {
        repeatYearType = -1
        yearMonthDayIndex = 0
        yearWeekInMonth = ""
    }

    /**
     * startDate is not copied, so the target keeps its own start. excludeDays is copied into a new
     * list, so later edits on either object do not affect the other.
     */
    fun copyData(eventRepeat: EventRepeat) {
        repeatType = eventRepeat.repeatType
        intervalCount = eventRepeat.intervalCount
        isWorkShift = eventRepeat.isWorkShift
        onlyWorkDay = eventRepeat.onlyWorkDay

        repeatWeeklyString = eventRepeat.repeatWeeklyString

        endType = eventRepeat.endType
        endCounts = eventRepeat.endCounts
        endDate = eventRepeat.endDate

        repeatMonthType = eventRepeat.repeatMonthType
        dayIndex = eventRepeat.dayIndex
        weekInMonth = eventRepeat.weekInMonth
        weekStart = eventRepeat.weekStart

        excludeDays = ArrayList(eventRepeat.excludeDays)
        recurrenceTimeZone = eventRepeat.recurrenceTimeZone

        repeatYearType = eventRepeat.repeatYearType
        yearMonth = eventRepeat.yearMonth
        yearMonthDayIndex = eventRepeat.yearMonthDayIndex
        yearWeekInMonth = eventRepeat.yearWeekInMonth

        alternateCalendarType = eventRepeat.alternateCalendarType
    }

    val isValid: Boolean
        get() = repeatType > TYPE_NONE

    val isAlternateSupport: Boolean
        get() = AlternateCalendarFormatter.isLunisolarType(alternateCalendarType)

    /// 时间是否在异常排除日中
    // Time is in repeat exclude days
    fun timeInRepeatExcludeDays(javaCalendar: Calendar): Boolean {
        return timeInRepeatExcludeDays(javaCalendar.getDateCode())
    }

    /**
     * Compares by calendar day. Each excluded millisecond value is turned into a date code, so any
     * time on that day matches.
     */
    fun timeInRepeatExcludeDays(dateCode: Int): Boolean {
        if (excludeDays.isNotEmpty()) {
            for (day in excludeDays) {
                if (EventDateTime.calendarValuesAt(day).getCalendarInt() == dateCode) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * With usePool the match is by day, as above. Without it only an exact millisecond match
     * counts.
     */
    fun timeInRepeatExcludeDays(timeMillis: Long, usePool: Boolean): Boolean {
        if (usePool) {
            // The pooled Calendar is returned to the pool by use, even when the inner return
            // leaves the block.
            return CalendarPool.borrow().use {
                val tmpCalendar = it.calendar
                tmpCalendar.timeInMillis = timeMillis
                return timeInRepeatExcludeDays(tmpCalendar)
            }
        } else {
            return excludeDays.contains(timeMillis)
        }
    }

    /**
     * repeatCount counts occurrences already produced. With endCounts 3, a repeatCount of 3 gives
     * 0, which is under 1, so the rule is over. An end date compares raw milliseconds.
     */
    fun isRepeatOver(startTime: Long, repeatCount: Int): Boolean {
        if (isRepeatEndCount) {
            if ((endCounts - repeatCount) < 1) {
                return true
            }
        } else if (isRepeatEndDate) {
            if (startTime > endDate) {
                return true
            }
        }
        return false
    }

    // 重复结束与日期比较
    // Compare repeat end with date
    fun isRepeatOverInt(dateCode: Int, repeatCount: Int): Boolean {
        if (isRepeatEndCount) {
            if ((endCounts - repeatCount) < 1) {
                return true
            }
        } else if (isRepeatEndDate) {
            // Date codes are compared, so an occurrence on the end date itself still counts. Only
            // a later day ends the repeat.
            endDateInt?.let {
                if (dateCode > it) {
                    return true
                }
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = repeatType
        result = 31 * result + intervalCount
        result = 31 * result + isWorkShift.hashCode()
        result = 31 * result + onlyWorkDay.hashCode()
        result = 31 * result + endType
        result = 31 * result + endCounts
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + repeatMonthType
        result = 31 * result + dayIndex
        result = 31 * result + weekStart
        result = 31 * result + repeatYearType
        result = 31 * result + yearMonth
        result = 31 * result + yearMonthDayIndex
        result = 31 * result + alternateCalendarType
        result = 31 * result + (repeatWeeklyString?.hashCode() ?: 0)
        result = 31 * result + (weekInMonth?.hashCode() ?: 0)
        result = 31 * result + excludeDays.hashCode()
        result = 31 * result + (recurrenceTimeZone?.hashCode() ?: 0)
        result = 31 * result + (yearWeekInMonth?.hashCode() ?: 0)
        // The cache fields take no part here or in equals, so reading from a rule does not change
        // how it compares.
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventRepeat

        if (repeatType != other.repeatType) return false
        if (intervalCount != other.intervalCount) return false
        if (isWorkShift != other.isWorkShift) return false
        if (onlyWorkDay != other.onlyWorkDay) return false
        if (endType != other.endType) return false
        if (endCounts != other.endCounts) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (repeatMonthType != other.repeatMonthType) return false
        if (dayIndex != other.dayIndex) return false
        if (weekStart != other.weekStart) return false
        if (repeatYearType != other.repeatYearType) return false
        if (yearMonth != other.yearMonth) return false
        if (yearMonthDayIndex != other.yearMonthDayIndex) return false
        if (alternateCalendarType != other.alternateCalendarType) return false
        if (repeatWeeklyString != other.repeatWeeklyString) return false
        if (weekInMonth != other.weekInMonth) return false
        if (excludeDays != other.excludeDays) return false
        if (recurrenceTimeZone != other.recurrenceTimeZone) return false
        if (yearWeekInMonth != other.yearWeekInMonth) return false

        return true
    }

    override fun toString(): String {
        return "EventRepeat(repeatYearType=$repeatYearType, alternateCalendarType=$alternateCalendarType, yearMonthDayIndex=$yearMonthDayIndex, yearMonth=$yearMonth, dayIndex=$dayIndex, repeatType=$repeatType, intervalCount=$intervalCount, isWorkShift=$isWorkShift, repeatMonthType=$repeatMonthType)"
    }

    /**
     * Format is "a,b;a,b" pairs. A pair without exactly two parts is skipped, and so is a pair
     * whose second value is missing or negative. The first value is kept even when it fails to
     * parse, in which case it is stored as -1.
     */
    private fun parseWeekInMonthStr(str: String?): WeekInMonthInfo? {
        return if (!str.isNullOrBlank()) {
            WeekInMonthInfo().apply {
                str.split(";").forEach {
                    val indexes = it.split(",")
                    if (indexes.size == 2) {
                        val indexInWeek = StringUtils.parseIntOr(indexes[0], -1)
                        val number = StringUtils.parseIntOr(indexes[1], -1)
                        if (number < 0) {
                            return@forEach
                        } else {
                            indexArray.add(indexInWeek)
                            numberArray.add(number)
                        }
                    }

                }
            }
        } else {
            null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A marker int is written first, and the matching read discards it.
        dest.writeInt(1)
        dest.writeInt(repeatType)
        dest.writeInt(intervalCount)
        dest.writeInt(if (isWorkShift) 1 else 0)
        dest.writeInt(if (onlyWorkDay) 1 else 0)
        dest.writeString(repeatWeeklyString)
        dest.writeInt(yearMonth)
        dest.writeInt(yearMonthDayIndex)
        dest.writeString(yearWeekInMonth)
        dest.writeInt(endType)
        dest.writeInt(endCounts)
        dest.writeLong(startDate)
        dest.writeLong(endDate)
        dest.writeInt(repeatMonthType)
        dest.writeInt(dayIndex)
        dest.writeString(weekInMonth)
        dest.writeInt(alternateCalendarType)
        dest.writeInt(weekStart)
        dest.writeInt(repeatYearType)
        dest.writeInt(excludeDays.size)
        excludeDays.forEach { dest.writeLong(it) }
        dest.writeString(recurrenceTimeZone)
    }

    fun toJson() : String {
        return EventSyncConverter.roomConverters.fromEventRepeat(this) ?: ""
    }

    companion object {
        // Repeat end type none
        const val TYPE_END_NONE = 0

        // Repeat end type date
        const val TYPE_END_DATE = 1

        // Repeat end type counts
        const val TYPE_END_COUNTS = 2

        // Repeat type none
        const val TYPE_NONE = 0

        // Repeat type daily
        const val TYPE_DAILY = 1

        // Repeat type weekly
        const val TYPE_WEEKLY = 2

        // Repeat type monthly
        const val TYPE_MONTHLY = 3

        // Repeat type yearly
        const val TYPE_YEARLY = 4

        const val TYPE_100_DAILY = 8

        // 每年、每月、每周的重复规则
        // Monthly specific
        const val TYPE_MONTH_DAY = 2
        const val TYPE_MONTH_WEEK = 3

        // Yearly specific
        const val TYPE_YEARLY_MONTH_DAY = 2  // 每年特定日期（11月18日）
        const val TYPE_YEARLY_MONTH_WEEK = 3 // 每年特定星期（十一月第二周的周四）

        // 每周特定日
        // Weekly specific days
        const val TYPE_MON = 1
        const val TYPE_TUE = 2
        const val TYPE_WED = 3
        const val TYPE_THU = 4
        const val TYPE_FRI = 5
        const val TYPE_SAT = 6
        const val TYPE_SUN = 7
        /**
         * These share their values with TYPE_FRI and TYPE_SAT, so they cannot be told apart inside
         * one weekday set.
         */
        const val TYPE_WEEKLY_WEEKEND = 5 //整个周末
        const val TYPE_WEEKLY_WEEKDAY = 6 //整个周的工作日(周一到周五)

        @JvmField
        val CREATOR: Parcelable.Creator<EventRepeat> = object : Parcelable.Creator<EventRepeat> {
            override fun createFromParcel(parcel: Parcel): EventRepeat {
                parcel.readInt()
                return EventRepeat().apply {
                    repeatType = parcel.readInt()
                    intervalCount = parcel.readInt()
                    isWorkShift = parcel.readInt() != 0
                    onlyWorkDay = parcel.readInt() != 0
                    repeatWeeklyString = parcel.readString()
                    yearMonth = parcel.readInt()
                    yearMonthDayIndex = parcel.readInt()
                    yearWeekInMonth = parcel.readString()
                    endType = parcel.readInt()
                    endCounts = parcel.readInt()
                    startDate = parcel.readLong()
                    endDate = parcel.readLong()
                    repeatMonthType = parcel.readInt()
                    dayIndex = parcel.readInt()
                    weekInMonth = parcel.readString()
                    alternateCalendarType = parcel.readInt()
                    weekStart = parcel.readInt()
                    repeatYearType = parcel.readInt()
                    val excludeCount = parcel.readInt()
                    excludeDays = ArrayList()
                    repeat(excludeCount) { excludeDays.add(parcel.readLong()) }
                    recurrenceTimeZone = parcel.readString()
                }
            }

            override fun newArray(size: Int): Array<EventRepeat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
