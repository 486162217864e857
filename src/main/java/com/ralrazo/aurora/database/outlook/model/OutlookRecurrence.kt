package com.ralrazo.aurora.database.outlook.model

import android.os.Parcel
import android.os.Parcelable
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.microsoft.graph.core.DateOnly
import com.microsoft.graph.models.DayOfWeek
import com.microsoft.graph.models.PatternedRecurrence
import com.microsoft.graph.models.RecurrencePattern
import com.microsoft.graph.models.RecurrencePatternType
import com.microsoft.graph.models.RecurrenceRange
import com.microsoft.graph.models.RecurrenceRangeType
import com.microsoft.graph.models.WeekIndex
import java.util.Calendar

class OutlookRecurrence() : Parcelable {

    var rangeType = RecurrenceRangeType.NO_END.name
    var endDate = -1L
    var startDate = -1L
    var patternType = RecurrencePatternType.UNEXPECTED_VALUE.name
    var firstDayOfWeek = DayOfWeek.SUNDAY.name
    var weekIndex = WeekIndex.FIRST.name

    var month = 0
    var dayOfMonth = 0
    var daysOfWeek: String? = null
    var interval = 0
    var recurrenceTimeZone: String? = null

    var numberOfOccurrences = 0

    /** The rule of an event read from Microsoft Graph. */
    constructor(recurrence: PatternedRecurrence) : this() {
        recurrence.pattern?.let { p ->
            patternType = (p.type ?: RecurrencePatternType.UNEXPECTED_VALUE).name
            dayOfMonth = p.dayOfMonth ?: 0
            daysOfWeek = p.daysOfWeek?.joinToString(",") { it.name }
            firstDayOfWeek = (p.firstDayOfWeek ?: DayOfWeek.SUNDAY).name
            weekIndex = (p.index ?: WeekIndex.FIRST).name
            interval = p.interval ?: 0
            month = p.month ?: 0
        }
        recurrence.range?.let { r ->
            rangeType = (r.type ?: RecurrenceRangeType.NO_END).name
            startDate = dateOnlyToTimeMillis(r.startDate)
            endDate = dateOnlyToTimeMillis(r.endDate)
            numberOfOccurrences = r.numberOfOccurrences ?: 0
            recurrenceTimeZone = r.recurrenceTimeZone
        }
    }

    /** Midnight (device zone) of a Graph date; -1 when there is none. */
    private fun dateOnlyToTimeMillis(date: DateOnly?): Long {
        if (date == null) return -1L
        return CalendarPool.instance.borrow().use { pooledCalendar ->
            val calendar = pooledCalendar.calendar
            calendar.clear()
            calendar.set(date.year, date.month - 1, date.day)
            calendar.timeInMillis
        }
    }

    constructor(eventRepeat: EventRepeat) : this() {
        when (eventRepeat.repeatType) {
            1 -> {
                patternType = RecurrencePatternType.DAILY.name
            }
            2 -> {
                patternType = RecurrencePatternType.WEEKLY.name
                daysOfWeek = repeatWeeklyStringToDaysOfWeek(
                    eventRepeat.repeatWeeklyString
                )
            }
            3 -> {
                if (eventRepeat.repeatMonthType == 2) {
                    patternType = RecurrencePatternType.ABSOLUTE_MONTHLY.name
                    dayOfMonth = eventRepeat.dayIndex
                } else if (eventRepeat.repeatMonthType == 3) {
                    val weekInMonth = eventRepeat.weekInMonthInfo
                    if (weekInMonth != null && weekInMonth.indexArray.size > 0) {
                        patternType = RecurrencePatternType.RELATIVE_MONTHLY.name
                        // Only the first week-in-month entry is used; any further entries are
                        // dropped.
                        weekIndex = indexToWeekIndex(weekInMonth.indexArray[0]).name
                        daysOfWeek = typeToDayName(weekInMonth.numberArray[0].toString()).name
                    }
                }
            }
            4 -> {
                if (eventRepeat.repeatYearType == 2) {
                    patternType = RecurrencePatternType.ABSOLUTE_YEARLY.name
                    month = eventRepeat.yearMonth
                    dayOfMonth = eventRepeat.yearMonthDayIndex
                } else if (eventRepeat.repeatYearType == 3) {
                    // month is set even if no yearly week data exists, while the pattern type
                    // stays UNEXPECTED_VALUE in that case.
                    month = eventRepeat.yearMonth
                    val yearWeekInMonth = eventRepeat.yearlyWeekInMonthInfo
                    if (yearWeekInMonth != null && yearWeekInMonth.indexArray.size > 0) {
                        patternType = RecurrencePatternType.RELATIVE_YEARLY.name
                        weekIndex = indexToWeekIndex(yearWeekInMonth.indexArray[0]).name
                        daysOfWeek = typeToDayName(yearWeekInMonth.numberArray[0].toString()).name
                    }
                }
            }
        }
        // 开始星期
        firstDayOfWeek = calendarWeekToWeek(eventRepeat.validWeekStart).name
        interval = eventRepeat.intervalCount
        startDate = eventRepeat.startDate
        // Falls back to the app's current time zone id when the repeat has none.
        recurrenceTimeZone = eventRepeat.recurrenceTimeZone ?: MainApplication.currentTimeZone.id
        when (eventRepeat.endType) {// 0-不限结束， 1-以日期结束重复， 2-指定次数停止重复
            1 -> {
                rangeType = RecurrenceRangeType.END_DATE.name
                endDate = with(CalendarDates) { eventRepeat.endDate.addDaysToMillis(1) }
            }
            2 -> {
                rangeType = RecurrenceRangeType.NUMBERED.name
                numberOfOccurrences = eventRepeat.endCounts
            }
            else -> {}
        }
    }

    /**
     * Unknown values fall back to FIRST; -1 stands for the last week of the month.
     */
    private fun indexToWeekIndex(type: Int): WeekIndex {
        return when (type) {
            1 -> WeekIndex.FIRST
            2 -> WeekIndex.SECOND
            3 -> WeekIndex.THIRD
            4 -> WeekIndex.FOURTH
            -1 -> WeekIndex.LAST
            else -> WeekIndex.FIRST
        }
    }

    /**
     * Inverse of repeatWeeklyStringToDaysOfWeek: "MONDAY,SUNDAY" gives "1,7". A null or blank
     * input gives an empty string.
     */
    private fun daysOfWeekToRepeatWeeklyString(daysOfWeek: String?): String {
        val stringBuilder = StringBuilder()
        val dayWeeks = convertDayWeekList(daysOfWeek)
        if (dayWeeks != null) {
            dayWeeks.forEachIndexed { index, dayOfWeek ->
                stringBuilder.append(if (index == 0) "" else ",")
                    .append(dayNameToType(dayOfWeek))
            }
        }
        return stringBuilder.toString()
    }

    private fun repeatWeeklyStringToDaysOfWeek(repeatWeeklyString: String?): String? {
        if (repeatWeeklyString?.isNotBlank() == true) {
            val stringBuilder = StringBuilder()
            // Input is comma-separated type codes "1".."7"; any code outside "1".."6", including
            // "7", becomes SUNDAY, e.g. "1,3" gives "MONDAY,WEDNESDAY".
            repeatWeeklyString.split(",").forEachIndexed { index, type ->
                stringBuilder.append(if (index == 0) "" else ",")
                    .append(typeToDayName(type).name)
            }
            return stringBuilder.toString()
        }
        return null
    }

    /**
     * Returns null for zero or negative millis. Month is converted from Calendar's 0-based value
     * to 1-based, e.g. Calendar.MONTH 0 becomes month 1.
     */
    private fun timeMillsToDateOnly(timeMills: Long): DateOnly? {
        if (timeMills > 0) {
            CalendarPool.instance.borrow().use { pooledCalendar ->
                pooledCalendar.calendar.timeInMillis = timeMills
                return DateOnly(
                    pooledCalendar.calendar[Calendar.YEAR],
                    pooledCalendar.calendar[Calendar.MONTH] + 1,
                    pooledCalendar.calendar[Calendar.DAY_OF_MONTH]
                )
            }
        }
        return null
    }

    /**
     * Only year, month and day are set on the borrowed calendar, so the time of day is whatever
     * the pooled calendar already held. A null date gives -1, matching the unset default.
     */
    private fun dateOnlyToTimeMills(dateOnly: DateOnly?): Long {
        if (dateOnly != null) {
            CalendarPool.instance.borrow().use { pooledCalendar ->
                val calendar = pooledCalendar.calendar
                calendar.set(Calendar.YEAR, dateOnly.year)
                // DateOnly months are 1-based and Calendar months 0-based, so 3 (March) becomes 2.
                calendar.set(Calendar.MONTH, dateOnly.month - 1)
                calendar.set(Calendar.DAY_OF_MONTH, dateOnly.day)
                return calendar.timeInMillis
            }
        }
        return -1
    }

    private fun typeToDayName(type: String): DayOfWeek {
        return when (type) {
            "1" -> DayOfWeek.MONDAY
            "2" -> DayOfWeek.TUESDAY
            "3" -> DayOfWeek.WEDNESDAY
            "4" -> DayOfWeek.THURSDAY
            "5" -> DayOfWeek.FRIDAY
            "6" -> DayOfWeek.SATURDAY
            else -> DayOfWeek.SUNDAY
        }
    }

    private fun dayNameToType(dayOfWeek: DayOfWeek): String {
        return when (dayOfWeek) {
            DayOfWeek.MONDAY -> "1"
            DayOfWeek.TUESDAY -> "2"
            DayOfWeek.WEDNESDAY -> "3"
            DayOfWeek.THURSDAY -> "4"
            DayOfWeek.FRIDAY -> "5"
            DayOfWeek.SATURDAY -> "6"
            DayOfWeek.SUNDAY -> "7"
            else -> ""
        }
    }

    /**
     * Throws if index is not a WeekIndex name.
     */
    private fun weekIndexToIndex(index: String): Int {
        return when (WeekIndex.valueOf(index)) {
            WeekIndex.FIRST -> 1
            WeekIndex.SECOND -> 2
            WeekIndex.THIRD -> 3
            WeekIndex.FOURTH -> 4
            WeekIndex.LAST -> -1
            else -> 0
        }
    }

    /**
     * Blank entries and names that DayOfWeek.valueOf rejects are skipped; null or blank input
     * returns null, not an empty list.
     */
    private fun convertDayWeekList(daysOfWeek: String?): List<DayOfWeek>? {
        if (daysOfWeek?.isNotBlank() == true) {
            val dayList = mutableListOf<DayOfWeek>()
            val daysOfWeekList = daysOfWeek.split(",")
            daysOfWeekList.forEach {
                try {
                    if (it.isNotBlank()) {
                        val day = DayOfWeek.valueOf(it)
                        dayList.add(day)
                    }
                } catch (_: Exception) {
                }
            }
            return dayList
        }
        return null
    }

    /**
     * Values outside Calendar's day constants fall back to SUNDAY.
     */
    private fun calendarWeekToWeek(calendarWeek: Int): DayOfWeek {
        return when (calendarWeek) {
            java.util.Calendar.MONDAY -> DayOfWeek.MONDAY
            java.util.Calendar.TUESDAY -> DayOfWeek.TUESDAY
            java.util.Calendar.WEDNESDAY -> DayOfWeek.WEDNESDAY
            java.util.Calendar.THURSDAY -> DayOfWeek.THURSDAY
            java.util.Calendar.FRIDAY -> DayOfWeek.FRIDAY
            java.util.Calendar.SATURDAY -> DayOfWeek.SATURDAY
            java.util.Calendar.SUNDAY -> DayOfWeek.SUNDAY
            // 默认
            else -> DayOfWeek.SUNDAY
        }
    }

    private fun weekToCalendarWeek(week: DayOfWeek): Int? {
        return when (week) {
            DayOfWeek.MONDAY -> java.util.Calendar.MONDAY
            DayOfWeek.TUESDAY -> java.util.Calendar.TUESDAY
            DayOfWeek.WEDNESDAY -> java.util.Calendar.WEDNESDAY
            DayOfWeek.THURSDAY -> java.util.Calendar.THURSDAY
            DayOfWeek.FRIDAY -> java.util.Calendar.FRIDAY
            DayOfWeek.SATURDAY -> java.util.Calendar.SATURDAY
            DayOfWeek.SUNDAY -> java.util.Calendar.SUNDAY
            // 默认
            else -> null
        }
    }

    private fun weekToCalendarWeek(week: String): Int? {
        return weekToCalendarWeek(DayOfWeek.valueOf(week))
    }

    fun toEventRepeat(): EventRepeat {
        val eventRepeat = EventRepeat()
        eventRepeat.recurrenceTimeZone = recurrenceTimeZone
        // Falls back to the saved week start when firstDayOfWeek does not map to a Calendar day.
        eventRepeat.weekStart = weekToCalendarWeek(firstDayOfWeek) ?: SharedPrefUtils.getFirstDayOfWeek()
        // An unset interval of 0 or less is stored as 1.
        eventRepeat.intervalCount = if (interval > 0) interval else 1
        eventRepeat.yearMonth = month
        eventRepeat.startDate = startDate
        // valueOf throws if patternType does not name a RecurrencePatternType.
        when (RecurrencePatternType.valueOf(patternType)) {
            RecurrencePatternType.DAILY -> {
                eventRepeat.repeatType = 1
            }
            RecurrencePatternType.WEEKLY -> {
                eventRepeat.repeatType = 2
                eventRepeat.repeatWeeklyString = daysOfWeekToRepeatWeeklyString(daysOfWeek)
            }
            RecurrencePatternType.ABSOLUTE_MONTHLY -> {
                eventRepeat.repeatType = 3
                eventRepeat.repeatMonthType = 2
                eventRepeat.dayIndex = dayOfMonth
            }
            RecurrencePatternType.RELATIVE_MONTHLY -> {
                eventRepeat.repeatType = 3
                // weekIndexToIndex maps LAST to -1, and 0 marks an index it does not map; only a
                // mapped index with at least one weekday sets repeatMonthType 3.
                val weekIndex = weekIndexToIndex(weekIndex)
                val dayWeeks = convertDayWeekList(daysOfWeek)
                if (weekIndex != 0 && dayWeeks?.isNotEmpty() == true) {
                    eventRepeat.repeatMonthType = 3
                    // Stored as "index,weekday" with Monday = 1, e.g. SECOND and TUESDAY give "2,2";
                    // only the first weekday of the list is kept.
                    eventRepeat.weekInMonth = "${weekIndex},${dayNameToType(dayWeeks[0])}"
                }
            }
            RecurrencePatternType.ABSOLUTE_YEARLY -> {
                eventRepeat.repeatType = 4
                eventRepeat.repeatYearType = 2
                eventRepeat.yearMonth = month
                eventRepeat.yearMonthDayIndex = dayOfMonth
            }
            RecurrencePatternType.RELATIVE_YEARLY -> {
                eventRepeat.repeatType = 4
                eventRepeat.yearMonth = month
                // The weekday list is also written into repeatWeeklyString. Only a mapped index
                // with at least one weekday sets repeatYearType 3, stored as "index,weekday" with
                // Monday = 1, e.g. SECOND and TUESDAY give "2,2".
                eventRepeat.repeatWeeklyString = daysOfWeekToRepeatWeeklyString(daysOfWeek)
                val weekIndex = weekIndexToIndex(weekIndex)
                val dayWeeks = convertDayWeekList(daysOfWeek)
                if (weekIndex != 0 && dayWeeks?.isNotEmpty() == true) {
                    eventRepeat.repeatYearType = 3
                    eventRepeat.yearWeekInMonth = "${weekIndex},${dayNameToType(dayWeeks[0])}"
                }
            }
            else -> {}
        }
        when (RecurrenceRangeType.valueOf(rangeType)) {
            RecurrenceRangeType.NUMBERED -> {
                eventRepeat.endType = 2
                eventRepeat.endCounts = numberOfOccurrences
            }
            RecurrenceRangeType.END_DATE -> {
                eventRepeat.endType = 1
                // The stored end date is moved back one day when converting to EventRepeat; the
                // constructor applies the matching one-day shift forward, so a round trip keeps
                // the end date.
                eventRepeat.endDate = with(CalendarDates) { endDate.addDaysToMillis(-1) }
            }
            else -> {}
        }
        return eventRepeat
    }

    /**
     *
     * @param startDate 开始时间
     */
    fun toPatternedRecurrence(startDate: Long): PatternedRecurrence? {
        // UNEXPECTED_VALUE is the default pattern type, left when the repeat type is not 1 to 4 or
        // a monthly/yearly variant had no week-in-month data; such a recurrence is not sent.
        if (RecurrencePatternType.UNEXPECTED_VALUE.name == patternType) {
            return null
        }
        val recurrence = PatternedRecurrence()
        // Set the pattern of occurrence
        val p = RecurrencePattern()
        p.type = RecurrencePatternType.valueOf(patternType)
        p.dayOfMonth = dayOfMonth
        p.daysOfWeek = convertDayWeekList(daysOfWeek)
        p.firstDayOfWeek = DayOfWeek.valueOf(firstDayOfWeek)
        p.index = WeekIndex.valueOf(weekIndex)
        p.interval = interval
        p.month = month
        recurrence.pattern = p

        // Set the recurrence range
        val r = RecurrenceRange()
        r.type = RecurrenceRangeType.valueOf(rangeType)
        // If unset, use the given start time
        r.startDate = timeMillsToDateOnly(if (this.startDate >= 0) this.startDate else startDate)
        // The default endDate of -1 maps to null, leaving the range end unset for NO_END and
        // NUMBERED ranges.
        r.endDate = timeMillsToDateOnly(endDate)
        r.numberOfOccurrences = numberOfOccurrences
        r.recurrenceTimeZone = recurrenceTimeZone
        recurrence.range = r
        return recurrence
    }

    // Parcelable section
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker value is written; the fields are not parceled
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "OutlookRecurrence(rangeType='$rangeType', endDate=$endDate, numberOfOccurrences=$numberOfOccurrences, recurrenceTimeZone=$recurrenceTimeZone, startDate=$startDate, patternType='$patternType', firstDayOfWeek='$firstDayOfWeek', weekIndex='$weekIndex', dayOfMonth=$dayOfMonth, daysOfWeek=$daysOfWeek, interval=$interval, month=$month)"
    }

    companion object CREATOR : Parcelable.Creator<OutlookRecurrence> {
        override fun createFromParcel(parcel: Parcel): OutlookRecurrence {
            // Reads only the marker int; the returned instance carries default field values, so a
            // parceled recurrence loses its pattern and range.
            parcel.readInt()
            return OutlookRecurrence()
        }

        override fun newArray(size: Int): Array<OutlookRecurrence?> {
            return arrayOfNulls(size)
        }
    }
}
