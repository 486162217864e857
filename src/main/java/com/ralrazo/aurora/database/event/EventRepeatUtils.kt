package com.ralrazo.aurora.database.event

import android.content.Context
import android.text.TextUtils
import app.astro.AlternateCalendarFormatter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.ReminderRepeat
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.calendar.model.WeekInMonthInfo
import ics.Iso2445Formatter
import intent.StringUtils
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import app.melleto.MelleToResolver
import app.melleto.RepeatCalculator

/**
 * Weekday numbers in this object run 1..7 from Monday, while weekStart and weekdayCodeFromDay use
 * java.util.Calendar constants (SUNDAY = 1).
 */
object EventRepeatUtils {
    fun weekDayCodes(): Array<String> = arrayOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")

    val UTC_FORMATTER = Iso2445Formatter("UTC")

    /**
     * 构建/解析重复规则的 UNTIL 使用的 UTC 格式
     */
    fun parseUtcDate(text: String): Long? {
        // Any parse exception is reported and gives null.
        return try {
            UTC_FORMATTER.parse(text)
            UTC_FORMATTER.millis
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            null
        }
    }

    fun formatUtcDate(millisInSeconds: Long): String {
        // The value is written straight into the formatter's millis field.
        UTC_FORMATTER.millis = millisInSeconds
        return UTC_FORMATTER.format2445()
    }

    fun repeatEndSummary(context: Context, repeat: EventRepeat?): String {
        if (repeat == null || !repeat.isValid) {
            return ""
        }
        // Counts 1 and 2 have their own wording; other counts use the end_count_times format.
        if (repeat.isRepeatEndCount) {
            return context.getString(R.string.repeat_ends_for) + " " + when (repeat.endCounts) {
                1 -> context.getString(R.string.general_once)
                2 -> context.getString(R.string.general_twice)
                else -> context.getString(R.string.end_count_times, repeat.endCounts)
            }
        } else if (repeat.isRepeatEndDate) {
            return context.getString(R.string.repeat_ends_until) + " " + DateFormatUtils.formatRelativeDateTime(context, repeat.endDate, true)
        }
        return ""
    }

    fun eventRepeatSummary(context: Context, eventBean: EventBean): String {
        if (isWorkShiftEvent(eventBean)) {
            return workShiftSummary(context, eventBean)
        }
        return repeatDescription(context, eventBean.repeat, eventBean.startTime.time)
    }

    fun repeatDescription(context: Context, repeat: EventRepeat?, startTime: Long): String {
        if (repeat == null || !repeat.isValid) {
            return StringUtils.getStringNoException(context, R.string.general_none)!!
        }
        val intervalCount = repeat.intervalCount
        // Monthly rules with a day from the end, or an ordinal weekday, return their own text
        // here; other monthly rules use the general path below.
        if (repeat.repeatType == 3) {
            // Monthly
            val prefix: String
            if (intervalCount == 1) {
                prefix = context.getString(R.string.general_repeat) + " " + context.getString(R.string.general_monthly)
            } else {
                prefix = context.getString(R.string.dialog_repeat_every) + " " + context.getString(R.string.general_n_months, intervalCount)
            }
            // A negative dayIndex counts from the month end; -2 is shown as the last-n-day text
            // with 2.
            if (repeat.dayIndex < 0) {
                val lastText = context.getString(R.string.event_repeat_on).lowercase()
                return prefix + " (" + lastText + " " + context.getString(R.string.last_n_day, -repeat.dayIndex) + ")"
            } else if (repeat.repeatMonthType == 3) {
                val pair = repeat.weekInMonthInfo
                if (pair != null) {
                    val valueText = context.getString(R.string.event_repeat_on).lowercase()
                    return prefix + " (" + valueText + " " + pair.toDisplayText(context) + ")"
                }
            }
        }
        val postfix: String
        val substring: String
        when (repeat.repeatType) {
            1 -> {
                postfix = StringUtils.getStringNoException(context, R.string.general_daily)
                substring = StringUtils.getStringNoException(context, R.string.general_days)
            }
            // Weekly returns early with a trailing space; an empty week text leaves the prefix
            // plus two spaces.
            2 -> {
                var weekText = describeWeekNumbers(context, repeat.repeatWeeklyString ?: "", startTime)
                if (weekText.isNotEmpty()) {
                    val value = context.getString(R.string.event_repeat_on).lowercase()
                    weekText = "(" + value + " " + weekText + ")"
                }
                var prefix: String
                if (intervalCount == 1) {
                    prefix = context.getString(R.string.general_repeat) + " " + context.getString(R.string.general_weekly)
                } else {
                    prefix = context.getString(R.string.dialog_repeat_every) + " " + context.getString(R.string.general_n_weeks, intervalCount)
                }
                return prefix + " " + weekText + " "
            }
            3 -> {
                postfix = StringUtils.getStringNoException(context, R.string.general_monthly)
                substring = StringUtils.getStringNoException(context, R.string.general_months)
            }
            4 -> {
                postfix = StringUtils.getStringNoException(context, R.string.general_yearly)
                substring = StringUtils.getStringNoException(context, R.string.general_years)
            }
            else -> {
                return StringUtils.getStringNoException(context, R.string.general_none)
            }
        }
        var subText: String
        // "Every N unit" only when the interval is above 1 and the unit string is not blank.
        if (intervalCount > 1 && !StringUtils.isBlank(substring)) {
            subText = String.format(
                Locale.getDefault(), "%s %d %s", StringUtils.getStringNoException(context, R.string.dialog_repeat_every),
                intervalCount, substring
            )
        } else {
            subText = StringUtils.getStringNoException(context, R.string.general_repeat) + " " + postfix
        }
        var systemCalendarText: String? = null
        // Rules on an alternate calendar show that calendar's title; a plain rule shown while the
        // current calendar is lunisolar is marked as Gregorian.
        if (repeat.isAlternateSupport) {
            systemCalendarText = StringUtils.getStringNoException(context, AlternateCalendarFormatter.getCalendarTitleResId(repeat.alternateCalendarType))
        } else if (AlternateCalendarFormatter.isCurrentLunisolar()) {
            systemCalendarText = StringUtils.getStringNoException(context, R.string.calendar_gregorian)
        }
        if (systemCalendarText != null && !systemCalendarText.isBlank()) {
            subText = subText + "(" + systemCalendarText + ")"
        }
        return subText
    }

    fun describeWeekNumbers(context: Context, weekStr: String, dayDate: Long): String {
        // With no week list, the weekday of dayDate is used; dayDate of 0 or less gives an empty
        // string.
        if (TextUtils.isEmpty(weekStr)) {
            if (dayDate <= 0) {
                return ""
            }
            val week = CalendarDates.getWeek(dayDate)
            return getWeekdayName(context, week.number)
        } else {
            val builder = StringBuilder()
            // A comma-separated list of week numbers such as "1,3" is turned into weekday names,
            // skipping blank items.
            val array = weekStr.split(",")
            val size = array.size
            for (i in 0 until size) {
                if (!array[i].isBlank()) {
                    builder.append(getWeekdayName(context, array[i].toInt()))
                    builder.append(if (i == array.lastIndex) "" else ", ")
                }
            }
            return builder.toString()
        }
    }

    /**
     * Orders ±1..6 map to ordinal words; any other order gives an empty word, and the result then
     * starts with a space.
     */
    fun ordinalWeekdayText(context: Context, order: Int, weekNumber: Int): String {
        val indexText = when (order) {
            -6 -> StringUtils.getStringNoException(context, R.string.general_sixth_last)
            -5 -> StringUtils.getStringNoException(context, R.string.general_fifth_last)
            -4 -> StringUtils.getStringNoException(context, R.string.general_fourth_last)
            -3 -> StringUtils.getStringNoException(context, R.string.general_third_last)
            -2 -> StringUtils.getStringNoException(context, R.string.general_second_last)
            -1 -> StringUtils.getStringNoException(context, R.string.general_first_last)
            1 -> StringUtils.getStringNoException(context, R.string.general_first)
            2 -> StringUtils.getStringNoException(context, R.string.general_second)
            3 -> StringUtils.getStringNoException(context, R.string.general_third)
            4 -> StringUtils.getStringNoException(context, R.string.general_fourth)
            5 -> StringUtils.getStringNoException(context, R.string.general_fifth)
            6 -> StringUtils.getStringNoException(context, R.string.general_sixth)
            else -> ""
        }
        return indexText + " " + getWeekdayName(context, weekNumber)
    }

    /**
     * Whether the day (0-based month, weekday as the app's Week number) is one of the "n-th
     * weekday of the month" pairs of info: an order 1..6 counts from the month start, -1..-6 from
     * its end, and a weekday number 1..7 runs Monday to Sunday. No info matches nothing.
     */
    private fun matchesWeekInMonth(info: WeekInMonthInfo?, year: Int, month: Int, day: Int, weekNumber: Int): Boolean {
        if (info == null) return false
        val orderFromStart = (day - 1) / 7 + 1
        val orderFromEnd = -((CalendarMonthUtils.daysInMonth(year, month) - day) / 7 + 1)
        for (i in info.indexArray.indices) {
            val order = info.indexArray[i]
            if (info.numberArray.getOrNull(i) == weekNumber && (order == orderFromStart || order == orderFromEnd)) {
                return true
            }
        }
        return false
    }

    fun getWeekdayName(context: Context, weekNumber: Int): String {
        // Only 1..7 give a name; anything else gives an empty string.
        if (1 <= weekNumber && weekNumber < 8) {
            val array = CalendarUtils.getWeekdayNamesForStart(2)
            return array[weekNumber - 1]
        }
        return ""
    }

    /**
     * Clamped to 1..10 days, the same range isWorkShiftRepeat accepts.
     */
    fun workShiftDurationDays(eventBean: EventBean): Int = eventBean.durationDays(true).coerceIn(1, 10)

    fun workShiftCycleCount(eventBean: EventBean): Int {
        val repeat = eventBean.repeat ?: return 1
        // Rest days are the interval minus the shift length; for example, interval 6 with a 4-day
        // event gives 2, clamped to 1..10.
        val restDays = (repeat.intervalCount - workShiftDurationDays(eventBean)).coerceIn(1, 10)
        return restDays
    }

    fun isWorkShiftEvent(eventBean: EventBean): Boolean {
        val repeat = eventBean.repeat ?: return false
        return repeat.isWorkShift && isWorkShiftRepeat(eventBean, repeat)
    }

    fun setWorkShiftFlag(eventBean: EventBean, enabled: Boolean) {
        val repeat = eventBean.repeat ?: return
        // The flag can be turned on only for a repeat that has the work-shift shape; otherwise it
        // is cleared.
        repeat.isWorkShift = enabled && isWorkShiftRepeat(eventBean, repeat)
    }

    /**
     * Work shift means daily with a 1..10-day event and 1..10 remaining days, so the interval lies
     * between 2 and 20.
     */
    fun isWorkShiftRepeat(event: EventBean, repeat: EventRepeat): Boolean {
        val durationDays = event.durationDays(true)
        val cycleDays = repeat.intervalCount - durationDays
        return repeat.repeatType == 1 &&
            durationDays in 1..10 &&
            cycleDays in 1..10
    }

    fun workShiftSummary(context: Context, eventBean: EventBean): String {
        return context.getString(
            R.string.work_shift_summary,
            workShiftDurationDays(eventBean),
            workShiftCycleCount(eventBean)
        )
    }

    /**
     * Applies an RRULE string to eventRepeat; fields not mentioned in the rule keep their previous
     * values.
     */
    fun applyRRule(rRule: String, eventRepeat: EventRepeat) {
        val args = HashMap<String, String>()
        for (part in rRule.split(";")) {
            if (part.contains("=")) {
                val pair = part.split("=")
                // Parts with more than one '=' are dropped.
                if (pair.size == 2) {
                    args[pair[0]] = pair[1]
                }
            }
        }
        // An unknown or missing FREQ clears the repeat.
        when (args["FREQ"]) {
            "DAILY" -> {
                eventRepeat.repeatType = 1
                applyCommonParts(eventRepeat, args)
            }
            "WEEKLY" -> {
                eventRepeat.repeatType = 2
                applyCommonParts(eventRepeat, args)
                // Plain codes map to numbers, for example "MO,WE" → "1,3"; ordinal forms such as
                // "1MO" give empty items.
                eventRepeat.repeatWeeklyString = byDayToNumberString(args["BYDAY"])
            }
            "MONTHLY" -> {
                eventRepeat.repeatType = 3
                applyCommonParts(eventRepeat, args)
                // A non-zero first BYMONTHDAY wins over BYDAY.
                val monthDay = parseLeadingMonthDay(args["BYMONTHDAY"], 0)
                if (monthDay != 0) {
                    eventRepeat.repeatMonthType = 2
                    eventRepeat.dayIndex = monthDay
                } else {
                    eventRepeat.weekInMonth = byDayToOrdinalString(args["BYDAY"])
                    // repeatMonthType becomes 3 only when BYDAY yielded at least one ordinal.
                    if (!eventRepeat.weekInMonth.isNullOrBlank()) {
                        eventRepeat.repeatMonthType = 3
                    }
                }
            }
            "YEARLY" -> {
                eventRepeat.repeatType = 4
                applyCommonParts(eventRepeat, args)
                // Without BYMONTH, or with neither a BYMONTHDAY nor an ordinal BYDAY, the yearly
                // type and month fields stay as they were.
                val month = parseLeadingInt(args["BYMONTH"], 0)
                if (month != 0) {
                    val monthDay = parseLeadingMonthDay(args["BYMONTHDAY"], 0)
                    if (monthDay != 0) {
                        eventRepeat.repeatYearType = 2
                        eventRepeat.yearMonth = month
                        eventRepeat.yearMonthDayIndex = monthDay
                    } else {
                        val weekInMonth = byDayToOrdinalString(args["BYDAY"])
                        if (weekInMonth.isNotBlank()) {
                            eventRepeat.repeatYearType = 3
                            eventRepeat.yearMonth = month
                            eventRepeat.yearWeekInMonth = weekInMonth
                        }
                    }
                }
            }
            else -> eventRepeat.clearData()
        }
    }

    fun fillEmptyByDay(rRuleString: String, time: Long): String {
        // Only the "BYDAY=;" form is filled with the weekday of time; an empty BYDAY at the end of
        // the string is left unchanged.
        if (rRuleString.contains("BYDAY=;")) {
            return rRuleString.replace("BYDAY=;", "BYDAY=" + weekdayCodeFromDay(CalendarDates.getWeekDay(time)) + ";")
        }
        return rRuleString
    }

    fun applyCommonParts(repeat: EventRepeat, args: HashMap<String, String>) {
        repeat.intervalCount = StringUtils.parseIntOr(args["INTERVAL"], 1)
        // COUNT sets endType 2; UNTIL below is read afterwards, so when both are present endType 1
        // with UNTIL wins.
        StringUtils.parseBoxedIntOr(args["COUNT"], null)?.let {
            repeat.endType = 2
            repeat.endCounts = it
        }
        // A bad UNTIL leaves the end settings unchanged.
        args["UNTIL"]?.let {
            try {
                parseUtcDate(it)?.let { untilDate ->
                    repeat.endType = 1
                    repeat.endDate = untilDate
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
        // A missing WKST, "SU" or any unknown code gives Sunday.
        repeat.weekStart = when (args["WKST"]) {
            "MO" -> Calendar.MONDAY
            "TU" -> Calendar.TUESDAY
            "WE" -> Calendar.WEDNESDAY
            "TH" -> Calendar.THURSDAY
            "FR" -> Calendar.FRIDAY
            "SA" -> Calendar.SATURDAY
            else -> Calendar.SUNDAY
        }
    }

    /**
     * defaultValue is returned only when the parse throws; only the first comma-separated item is
     * read.
     */
    fun parseLeadingInt(value: String?, defaultValue: Int): Int =
        try {
            StringUtils.parseBoxedIntOr((value ?: "").split(",")[0], 0)!!
        } catch (e: Exception) {
            defaultValue
        }

    fun parseLeadingMonthDay(value: String?, defaultValue: Int): Int =
        try {
            StringUtils.parseBoxedIntOr((value ?: "").split(",")[0], 0)!!
        } catch (e: Exception) {
            defaultValue
        }

    /**
     * Turns ordinal BYDAY into "order,weekday" pairs joined by ';'; for example, "2MO,-1FR" →
     * "2,1;-1,5". Items without an order are dropped.
     */
    fun byDayToOrdinalString(byDay: String?): String {
        val builder = StringBuilder()
        if (byDay != null) {
            for ((index, part) in byDay.split(",").withIndex()) {
                val weekDayCode = weekDayCodes().firstOrNull { part.contains(it) }
                if (weekDayCode != null) {
                    val order = StringUtils.parseIntOr(part.replace(weekDayCode, ""), 0)
                    if (order != 0) {
                        // The separator depends on the source index, so dropping the first item
                        // leaves a leading ';'.
                        builder.append(if (index == 0) "" else ";")
                        builder.append(order)
                        builder.append(",")
                        builder.append(weekdayCodeToNumber(weekDayCode))
                    }
                }
            }
        }
        return builder.toString()
    }

    fun byDayToNumberString(byDay: String?): String {
        val builder = StringBuilder()
        if (byDay != null) {
            // Unknown codes give empty items; for example, "MO,XX" → "1,".
            for ((index, part) in byDay.split(",").withIndex()) {
                builder.append(if (index == 0) "" else ",")
                builder.append(weekdayCodeToNumber(part))
            }
        }
        return builder.toString()
    }

    fun weekdayCodeToNumber(value: String): String {
        return when (value) {
            "MO" -> "1"
            "TU" -> "2"
            "WE" -> "3"
            "TH" -> "4"
            "FR" -> "5"
            "SA" -> "6"
            "SU" -> "7"
            else -> ""
        }
    }

    // Week numbers here start with Monday = 1
    fun weekdayCodeOf(weekNumber: Int): String {
        return when (weekNumber) {
            1 -> "MO"
            2 -> "TU"
            3 -> "WE"
            4 -> "TH"
            5 -> "FR"
            6 -> "SA"
            7 -> "SU"
            else -> ""
        }
    }

    /**
     * Takes java.util.Calendar constants (SUNDAY = 1), unlike weekdayCodeOf, which takes Monday =
     * 1.
     */
    fun weekdayCodeFromDay(dayWeek: Int): String {
        return when (dayWeek) {
            Calendar.MONDAY -> "MO"
            Calendar.TUESDAY -> "TU"
            Calendar.WEDNESDAY -> "WE"
            Calendar.THURSDAY -> "TH"
            Calendar.FRIDAY -> "FR"
            Calendar.SATURDAY -> "SA"
            Calendar.SUNDAY -> "SU"
            else -> ""
        }
    }

    /**
     * An invalid or null repeat gives "". For example: weekly, interval 2, Monday and Wednesday, 5
     * times, week starting Monday → "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;COUNT=5;WKST=MO".
     */
    fun repeatToRRule(repeat: EventRepeat?): String {
        if (repeat == null || !repeat.isValid) {
            return ""
        }
        val builder = StringBuilder()
        builder.append(frequencyPrefix(repeat))
        when (repeat.repeatType) {
            2 -> {
                builder.append("BYDAY=" + weekNumberSetToCodes(repeat) + ";")
            }
            3 -> {
                // Month types other than 2 and 3 add no BY part.
                when (repeat.repeatMonthType) {
                    2 -> builder.append("BYMONTHDAY=" + repeat.dayIndex + ";")
                    3 -> builder.append("BYDAY=" + weekInMonthText(repeat) + ";")
                }
            }
            4 -> {
                when (repeat.repeatYearType) {
                    2 -> {
                        builder.append("BYMONTH=" + repeat.yearMonth + ";")
                        builder.append("BYMONTHDAY=" + repeat.yearMonthDayIndex + ";")
                    }
                    3 -> {
                        builder.append("BYMONTH=" + repeat.yearMonth + ";")
                        builder.append("BYDAY=" + yearlyWeekInMonthText(repeat) + ";")
                    }
                }
            }
        }
        appendRRuleTail(builder, repeat)
        var result = builder.toString()
        // Every part ends with ';', so the last one is cut off.
        if (result.endsWith(";")) {
            result = result.substring(0, builder.length - 1)
        }
        return result
    }

    fun frequencyPrefix(repeat: EventRepeat): String {
        return when (repeat.repeatType) {
            1 -> "FREQ=DAILY;"
            2 -> "FREQ=WEEKLY;"
            3 -> "FREQ=MONTHLY;"
            4 -> "FREQ=YEARLY;"
            else -> ""
        }
    }

    fun appendRRuleTail(builder: StringBuilder, repeat: EventRepeat) {
        // INTERVAL is always written; endType 2 writes COUNT, 1 writes UNTIL, and any other value
        // writes neither.
        builder.append("INTERVAL").append("=").append(repeat.intervalCount).append(";")
        if (repeat.endType == 2) {
            builder.append("COUNT").append("=").append(repeat.endCounts).append(";")
        } else if (repeat.endType == 1) {
            builder.append("UNTIL").append("=").append(formatUtcDate(repeat.endDate)).append(";")
        }
        builder.append("WKST").append("=")
            .append(when (repeat.weekStart) {
                Calendar.MONDAY -> "MO"
                Calendar.TUESDAY -> "TU"
                Calendar.WEDNESDAY -> "WE"
                Calendar.THURSDAY -> "TH"
                Calendar.FRIDAY -> "FR"
                Calendar.SATURDAY -> "SA"
                else -> "SU"
            })
            .append(";")
    }

    fun weekNumberSetToCodes(repeat: EventRepeat): String {
        val builder = StringBuilder()
        // Week numbers outside 1..7 give empty codes between commas.
        repeat.weekNumberSet?.forEachIndexed { index, weekNumber ->
            builder.append(if (index == 0) "" else ",")
            builder.append(weekdayCodeOf(weekNumber))
        }
        return builder.toString()
    }

    fun weekInMonthText(repeat: EventRepeat): String = byDayText(repeat.weekInMonthInfo)

    private fun yearlyWeekInMonthText(repeat: EventRepeat): String = byDayText(repeat.yearlyWeekInMonthInfo)

    private fun byDayText(info: WeekInMonthInfo?): String {
        val builder = StringBuilder()
        info?.let { pair ->
            pair.indexArray.forEachIndexed { index, value ->
                builder.append(if (index == 0) "" else ",")
                // Positive orders get an explicit '+'; for example, (2, 1) and (-1, 5) →
                // "+2MO,-1FR".
                builder.append(if (value > 0) "+$value" else value.toString())
                builder.append(weekdayCodeOf(pair.numberArray[index]))
            }
        }
        return builder.toString()
    }

    /**
     * Finds the next occurrence on or after the min date and reports it through result; months are
     * 0-based, and excluded dates are skipped by looping from the excluded date.
     */
    fun findRepeatOccurrence(
        eventRepeat: EventRepeat, compareYear: Int, compareMonth: Int, compareDate: Int, baseYear: Int, baseMonth: Int, baseDay: Int, baseWeek: Int,
        minYear: Int, minMonth: Int, minDay: Int, counter: IntArray? = null, result: (year: Int, month: Int, day: Int) -> Unit, fail: () -> Unit
    ) {
        val alternateCalendarType = eventRepeat.alternateCalendarType
        // Only alternate calendar types 1 and 11 go to MelleToResolver and type 6 to
        // RepeatCalculator; any other lunisolar type returns without calling result or fail.
        if (alternateCalendarType > 0 && AlternateCalendarFormatter.isLunisolarType(alternateCalendarType)) {
            if (alternateCalendarType == 1) {
                MelleToResolver.findNextRepeatDate(
                    eventRepeat,
                    compareYear,
                    compareMonth,
                    compareDate,
                    baseYear,
                    baseMonth,
                    baseDay,
                    minYear,
                    minMonth,
                    minDay,
                    counter,
                    result,
                    fail
                )
                return
            }
            if (alternateCalendarType == 6) {
                RepeatCalculator.findNextRepeat(
                    eventRepeat,
                    compareYear,
                    compareMonth,
                    compareDate,
                    baseYear,
                    baseMonth,
                    baseDay,
                    minYear,
                    minMonth,
                    minDay,
                    counter,
                    result,
                    fail
                )
                return
            }
            if (alternateCalendarType == 11) {
                MelleToResolver.findNextRepeatDate(
                    eventRepeat,
                    compareYear,
                    compareMonth,
                    compareDate,
                    baseYear,
                    baseMonth,
                    baseDay,
                    minYear,
                    minMonth,
                    minDay,
                    counter,
                    result,
                    fail
                )
                return
            }
            return
        }
        // The generated date starts at the base date; each pass of the outer loop advances it to a
        // candidate, which becomes the new base if it is an excluded day.
        var generatedYear = baseYear
        var generatedMonth = baseMonth
        var generatedDay = baseDay
        var generatedWeek = baseWeek
        var isStopped = false
        while (true) {
            // weekStart is re-read here on every pass because the second weekly scan below
            // advances it as a day counter.
            val helper = CalendarMonthUtils
            var weekStart = eventRepeat.validWeekStartForApp
            val repeatType = eventRepeat.repeatType
            var interval = eventRepeat.intervalCount
            // A zero or negative interval is treated as 1, so every branch moves forward and the
            // do-while loops end.
            if (interval <= 0) {
                interval = 1
            }
            when (repeatType) {
                1 -> {
                    // Adds interval days at least once, so the daily branch never returns the base
                    // date itself.
                    do {
                        if (interval != 0) {
                            if (interval > 0) {
                                var daysInCurrentMonth = helper.daysInMonth(generatedYear, generatedMonth)
                                var remainingDays = interval
                                // Rolls day overflow into the next month; for example, day 28 of a
                                // 30-day month plus 5 takes 3 days to reach the 1st and ends on
                                // day 3.
                                while (remainingDays > daysInCurrentMonth - generatedDay) {
                                    remainingDays -= daysInCurrentMonth - generatedDay + 1
                                    // Months are 0-based, so month 12 wraps to 0 of the next year.
                                    generatedMonth++
                                    if (generatedMonth < 0) {
                                        generatedYear -= abs(generatedMonth) / 12 + 1
                                        generatedMonth = generatedMonth % 12 + 12
                                    } else if (generatedMonth >= 12) {
                                        generatedYear += generatedMonth / 12
                                        generatedMonth %= 12
                                    }
                                    daysInCurrentMonth = helper.daysInMonth(generatedYear, generatedMonth)
                                    generatedDay = 1
                                }
                                generatedDay += remainingDays
                            } else {
                                val shiftedDay = generatedDay + interval
                                if (shiftedDay > 0) {
                                    generatedDay = shiftedDay
                                } else {
                                    // Backward form of the same walk; for example, day 3 minus 5
                                    // in the month after a 30-day month ends on day 28 of that
                                    // month.
                                    var remainingDays = interval
                                    while (abs(remainingDays) >= generatedDay) {
                                        remainingDays += generatedDay
                                        generatedMonth--
                                        if (generatedMonth < 0) {
                                            generatedYear -= abs(generatedMonth) / 12 + 1
                                            generatedMonth = generatedMonth % 12 + 12
                                        } else if (generatedMonth >= 12) {
                                            generatedYear += generatedMonth / 12
                                            generatedMonth %= 12
                                        }
                                        generatedDay = helper.daysInMonth(generatedYear, generatedMonth)
                                    }
                                    generatedDay += remainingDays
                                }
                            }
                        }
                    } while (!helper.isAfter(generatedYear, generatedMonth, generatedDay, minYear, minMonth, minDay))
                }
                // Weekly: jump to the end of the base week, skip whole interval-week blocks until
                // reaching the min date, go back to that week's start, then scan its 7 days for a
                // selected weekday.
                2 -> {
                    val originalDay = generatedDay
                    val weekNumberSet = eventRepeat.weekNumberSet
                    if (weekNumberSet != null && weekNumberSet.isNotEmpty()) {
                        // move to the last day of the current week
                        val daysToWeekEnd = -(generatedWeek - weekStart + 7) % 7 + 6
                        // With generatedWeek equal to weekStart the offset above is 6; one day
                        // later it is 5, so it always lands on the last day of the week.
                        var weekEndYear = generatedYear
                        var weekEndMonth = generatedMonth
                        var weekEndDay = originalDay
                        if (daysToWeekEnd != 0) {
                            if (daysToWeekEnd > 0) {
                                var daysInCurrentMonth = helper.daysInMonth(weekEndYear, weekEndMonth)
                                var remainingDays = daysToWeekEnd
                                while (remainingDays > daysInCurrentMonth - weekEndDay) {
                                    remainingDays -= daysInCurrentMonth - weekEndDay + 1
                                    weekEndMonth++
                                    if (weekEndMonth < 0) {
                                        weekEndYear -= abs(weekEndMonth) / 12 + 1
                                        weekEndMonth = weekEndMonth % 12 + 12
                                    } else if (weekEndMonth >= 12) {
                                        weekEndYear += weekEndMonth / 12
                                        weekEndMonth %= 12
                                    }
                                    daysInCurrentMonth = helper.daysInMonth(weekEndYear, weekEndMonth)
                                    weekEndDay = 1
                                }
                                weekEndDay += remainingDays
                            } else {
                                val shiftedDay = weekEndDay + daysToWeekEnd
                                if (shiftedDay > 0) {
                                    weekEndDay = shiftedDay
                                } else {
                                    var remainingDays = daysToWeekEnd
                                    while (abs(remainingDays) >= weekEndDay) {
                                        remainingDays += weekEndDay
                                        weekEndMonth--
                                        if (weekEndMonth < 0) {
                                            weekEndYear -= abs(weekEndMonth) / 12 + 1
                                            weekEndMonth = weekEndMonth % 12 + 12
                                        } else if (weekEndMonth >= 12) {
                                            weekEndYear += weekEndMonth / 12
                                            weekEndMonth %= 12
                                        }
                                        weekEndDay = helper.daysInMonth(weekEndYear, weekEndMonth)
                                    }
                                    weekEndDay += remainingDays
                                }
                            }
                        }
                        // The interval-week jump runs only when the whole week ends before the min
                        // date, keeping the week grid aligned to the base week.
                        if (!helper.isAfter(weekEndYear, weekEndMonth, weekEndDay, minYear, minMonth, minDay)) {
                            val minIntervalDays = interval * 7
                            do {
                                if (minIntervalDays != 0) {
                                    if (minIntervalDays > 0) {
                                        var daysInCurrentMonth = helper.daysInMonth(weekEndYear, weekEndMonth)
                                        var remainingDays = minIntervalDays
                                        while (remainingDays > daysInCurrentMonth - weekEndDay) {
                                            remainingDays -= daysInCurrentMonth - weekEndDay + 1
                                            weekEndMonth++
                                            if (weekEndMonth < 0) {
                                                weekEndYear -= abs(weekEndMonth) / 12 + 1
                                                weekEndMonth = weekEndMonth % 12 + 12
                                            } else if (weekEndMonth >= 12) {
                                                weekEndYear += weekEndMonth / 12
                                                weekEndMonth %= 12
                                            }
                                            daysInCurrentMonth = helper.daysInMonth(weekEndYear, weekEndMonth)
                                            weekEndDay = 1
                                        }
                                        weekEndDay += remainingDays
                                    } else {
                                        val shiftedDay = weekEndDay + minIntervalDays
                                        if (shiftedDay > 0) {
                                            weekEndDay = shiftedDay
                                        } else {
                                            var remainingDays = minIntervalDays
                                            while (abs(remainingDays) >= weekEndDay) {
                                                remainingDays += weekEndDay
                                                weekEndMonth--
                                                if (weekEndMonth < 0) {
                                                    weekEndYear -= abs(weekEndMonth) / 12 + 1
                                                    weekEndMonth = weekEndMonth % 12 + 12
                                                } else if (weekEndMonth >= 12) {
                                                    weekEndYear += weekEndMonth / 12
                                                    weekEndMonth %= 12
                                                }
                                                weekEndDay = helper.daysInMonth(weekEndYear, weekEndMonth)
                                            }
                                            weekEndDay += remainingDays
                                        }
                                    }
                                }
                            } while (!helper.isAfter(weekEndYear, weekEndMonth, weekEndDay, minYear, minMonth, minDay))
                        }
                        // go back to the first day of that week
                        val daysToWeekStart = -(helper.addDaysToWeek(generatedWeek, helper.daysBetween(weekEndYear, weekEndMonth, weekEndDay, generatedYear, generatedMonth, originalDay, true)) - weekStart + 7) % 7
                        // The offset above is zero or negative, so this only moves back from the
                        // week end to the day whose week number equals weekStart.
                        var dayYear = weekEndYear
                        var dayMonth = weekEndMonth
                        var dayOfMonth = weekEndDay
                        if (daysToWeekStart != 0) {
                            if (daysToWeekStart > 0) {
                                var daysInCurrentMonth = helper.daysInMonth(dayYear, dayMonth)
                                var remainingDays = daysToWeekStart
                                while (remainingDays > daysInCurrentMonth - dayOfMonth) {
                                    remainingDays -= daysInCurrentMonth - dayOfMonth + 1
                                    dayMonth++
                                    if (dayMonth < 0) {
                                        dayYear -= abs(dayMonth) / 12 + 1
                                        dayMonth = dayMonth % 12 + 12
                                    } else if (dayMonth >= 12) {
                                        dayYear += dayMonth / 12
                                        dayMonth %= 12
                                    }
                                    daysInCurrentMonth = helper.daysInMonth(dayYear, dayMonth)
                                    dayOfMonth = 1
                                }
                                dayOfMonth += remainingDays
                            } else {
                                val shiftedDay = dayOfMonth + daysToWeekStart
                                if (shiftedDay > 0) {
                                    dayOfMonth = shiftedDay
                                } else {
                                    var remainingDays = daysToWeekStart
                                    while (abs(remainingDays) >= dayOfMonth) {
                                        remainingDays += dayOfMonth
                                        dayMonth--
                                        if (dayMonth < 0) {
                                            dayYear -= abs(dayMonth) / 12 + 1
                                            dayMonth = dayMonth % 12 + 12
                                        } else if (dayMonth >= 12) {
                                            dayYear += dayMonth / 12
                                            dayMonth %= 12
                                        }
                                        dayOfMonth = helper.daysInMonth(dayYear, dayMonth)
                                    }
                                    dayOfMonth += remainingDays
                                }
                            }
                        }
                        // A day matches only if it is on the set and on or after both the min date
                        // and the base date, so days of the base week before the base are skipped.
                        var isDateFound = false
                        var weekNumber = weekStart
                        for (i in 0 until 7) {
                            if (weekNumberSet.contains(weekNumber)) {
                                if (helper.isAfter(dayYear, dayMonth, dayOfMonth, minYear, minMonth, minDay) &&
                                    helper.isAfter(dayYear, dayMonth, dayOfMonth, generatedYear, generatedMonth, originalDay)
                                ) {
                                    weekEndYear = dayYear
                                    weekEndMonth = dayMonth
                                    weekEndDay = dayOfMonth
                                    isDateFound = true
                                    break
                                }
                            }
                            var daysInCurrentMonth = helper.daysInMonth(dayYear, dayMonth)
                            var remainingDays = 1
                            while (remainingDays > daysInCurrentMonth - dayOfMonth) {
                                remainingDays -= daysInCurrentMonth - dayOfMonth + 1
                                dayMonth++
                                if (dayMonth < 0) {
                                    dayYear -= abs(dayMonth) / 12 + 1
                                    dayMonth = dayMonth % 12 + 12
                                } else if (dayMonth >= 12) {
                                    dayYear += dayMonth / 12
                                    dayMonth %= 12
                                }
                                daysInCurrentMonth = helper.daysInMonth(dayYear, dayMonth)
                                dayOfMonth = 1
                            }
                            dayOfMonth += remainingDays
                            weekNumber = helper.addDaysToWeek(weekNumber, 1)
                        }
                        // No match in that week, so jump interval weeks from the week end and scan
                        // the next block's week once more.
                        if (!isDateFound) {
                            val minIntervalDays = interval * 7
                            do {
                                if (minIntervalDays != 0) {
                                    if (minIntervalDays > 0) {
                                        var daysInCurrentMonth = helper.daysInMonth(weekEndYear, weekEndMonth)
                                        var remainingDays = minIntervalDays
                                        while (remainingDays > daysInCurrentMonth - weekEndDay) {
                                            remainingDays -= daysInCurrentMonth - weekEndDay + 1
                                            weekEndMonth++
                                            if (weekEndMonth < 0) {
                                                weekEndYear -= abs(weekEndMonth) / 12 + 1
                                                weekEndMonth = weekEndMonth % 12 + 12
                                            } else if (weekEndMonth >= 12) {
                                                weekEndYear += weekEndMonth / 12
                                                weekEndMonth %= 12
                                            }
                                            daysInCurrentMonth = helper.daysInMonth(weekEndYear, weekEndMonth)
                                            weekEndDay = 1
                                        }
                                        weekEndDay += remainingDays
                                    } else {
                                        val shiftedDay = weekEndDay + minIntervalDays
                                        if (shiftedDay > 0) {
                                            weekEndDay = shiftedDay
                                        } else {
                                            var remainingDays = minIntervalDays
                                            while (abs(remainingDays) >= weekEndDay) {
                                                remainingDays += weekEndDay
                                                weekEndMonth--
                                                if (weekEndMonth < 0) {
                                                    weekEndYear -= abs(weekEndMonth) / 12 + 1
                                                    weekEndMonth = weekEndMonth % 12 + 12
                                                } else if (weekEndMonth >= 12) {
                                                    weekEndYear += weekEndMonth / 12
                                                    weekEndMonth %= 12
                                                }
                                                weekEndDay = helper.daysInMonth(weekEndYear, weekEndMonth)
                                            }
                                            weekEndDay += remainingDays
                                        }
                                    }
                                }
                            } while (!helper.isAfter(weekEndYear, weekEndMonth, weekEndDay, minYear, minMonth, minDay))
                            val nextDaysToWeekStart = -(helper.addDaysToWeek(generatedWeek, helper.daysBetween(weekEndYear, weekEndMonth, weekEndDay, generatedYear, generatedMonth, originalDay, true)) - weekStart + 7) % 7
                            var nextYear = weekEndYear
                            var nextMonth = weekEndMonth
                            var nextDay = weekEndDay
                            if (nextDaysToWeekStart != 0) {
                                if (nextDaysToWeekStart > 0) {
                                    var daysInCurrentMonth = helper.daysInMonth(nextYear, nextMonth)
                                    var remainingDays = nextDaysToWeekStart
                                    while (remainingDays > daysInCurrentMonth - nextDay) {
                                        remainingDays -= daysInCurrentMonth - nextDay + 1
                                        nextMonth++
                                        if (nextMonth < 0) {
                                            nextYear -= abs(nextMonth) / 12 + 1
                                            nextMonth = nextMonth % 12 + 12
                                        } else if (nextMonth >= 12) {
                                            nextYear += nextMonth / 12
                                            nextMonth %= 12
                                        }
                                        daysInCurrentMonth = helper.daysInMonth(nextYear, nextMonth)
                                        nextDay = 1
                                    }
                                    nextDay += remainingDays
                                } else {
                                    val shiftedDay = nextDay + nextDaysToWeekStart
                                    if (shiftedDay > 0) {
                                        nextDay = shiftedDay
                                    } else {
                                        var remainingDays = nextDaysToWeekStart
                                        while (abs(remainingDays) >= nextDay) {
                                            remainingDays += nextDay
                                            nextMonth--
                                            if (nextMonth < 0) {
                                                nextYear -= abs(nextMonth) / 12 + 1
                                                nextMonth = nextMonth % 12 + 12
                                            } else if (nextMonth >= 12) {
                                                nextYear += nextMonth / 12
                                                nextMonth %= 12
                                            }
                                            nextDay = helper.daysInMonth(nextYear, nextMonth)
                                        }
                                        nextDay += remainingDays
                                    }
                                }
                            }
                            // Here weekStart itself is advanced as the weekday of nextDay; it is
                            // reset from eventRepeat at the top of the next pass.
                            for (i in 0 until 7) {
                                if (weekNumberSet.contains(weekStart)) {
                                    if (helper.isAfter(nextYear, nextMonth, nextDay, minYear, minMonth, minDay) &&
                                        helper.isAfter(nextYear, nextMonth, nextDay, generatedYear, generatedMonth, originalDay)
                                    ) {
                                        weekEndYear = nextYear
                                        weekEndMonth = nextMonth
                                        weekEndDay = nextDay
                                        isDateFound = true
                                        break
                                    }
                                }
                                var daysInCurrentMonth = helper.daysInMonth(nextYear, nextMonth)
                                var remainingDays = 1
                                while (remainingDays > daysInCurrentMonth - nextDay) {
                                    remainingDays -= daysInCurrentMonth - nextDay + 1
                                    nextMonth++
                                    if (nextMonth < 0) {
                                        nextYear -= abs(nextMonth) / 12 + 1
                                        nextMonth = nextMonth % 12 + 12
                                    } else if (nextMonth >= 12) {
                                        nextYear += nextMonth / 12
                                        nextMonth %= 12
                                    }
                                    daysInCurrentMonth = helper.daysInMonth(nextYear, nextMonth)
                                    nextDay = 1
                                }
                                weekStart = helper.addDaysToWeek(weekStart, 1)
                                nextDay += remainingDays
                            }
                        }
                        // Two scanned weeks without a match end the search through fail with no
                        // result.
                        if (isDateFound) {
                            generatedYear = weekEndYear
                            generatedMonth = weekEndMonth
                            generatedDay = weekEndDay
                        } else {
                            fail()
                            isStopped = true
                        }
                    } else {
                        // Without selected weekdays the weekly branch steps whole interval-week
                        // blocks from the base date until on or after the min date.
                        val minIntervalDays = interval * 7
                        do {
                            if (minIntervalDays != 0) {
                                if (minIntervalDays > 0) {
                                    var daysInCurrentMonth = helper.daysInMonth(generatedYear, generatedMonth)
                                    var remainingDays = minIntervalDays
                                    while (remainingDays > daysInCurrentMonth - generatedDay) {
                                        remainingDays -= daysInCurrentMonth - generatedDay + 1
                                        generatedMonth++
                                        if (generatedMonth < 0) {
                                            generatedYear -= abs(generatedMonth) / 12 + 1
                                            generatedMonth = generatedMonth % 12 + 12
                                        } else if (generatedMonth >= 12) {
                                            generatedYear += generatedMonth / 12
                                            generatedMonth %= 12
                                        }
                                        daysInCurrentMonth = helper.daysInMonth(generatedYear, generatedMonth)
                                        generatedDay = 1
                                    }
                                    generatedDay += remainingDays
                                } else {
                                    val shiftedDay = generatedDay + minIntervalDays
                                    if (shiftedDay > 0) {
                                        generatedDay = shiftedDay
                                    } else {
                                        var remainingDays = minIntervalDays
                                        while (abs(remainingDays) >= generatedDay) {
                                            remainingDays += generatedDay
                                            generatedMonth--
                                            if (generatedMonth < 0) {
                                                generatedYear -= abs(generatedMonth) / 12 + 1
                                                generatedMonth = generatedMonth % 12 + 12
                                            } else if (generatedMonth >= 12) {
                                                generatedYear += generatedMonth / 12
                                                generatedMonth %= 12
                                            }
                                            generatedDay = helper.daysInMonth(generatedYear, generatedMonth)
                                        }
                                        generatedDay += remainingDays
                                    }
                                }
                            }
                        } while (!helper.isAfter(generatedYear, generatedMonth, generatedDay, minYear, minMonth, minDay))
                    }
                }
                3 -> {
                    val oldGeneratedMonth = generatedMonth
                    // Ordinal-weekday matching applies only when repeatMonthType is 3; every other
                    // month type uses dayIndex below.
                    val weekInMonthInfo = if (eventRepeat.repeatMonthType == 3) eventRepeat.weekInMonthInfo else null
                    if (weekInMonthInfo != null && weekInMonthInfo.indexArray.isNotEmpty()) {
                        val originalYear = generatedYear
                        val originalDay = generatedDay
                        var isDateFound = false
                        var candidateYear = originalYear
                        var candidateMonth = oldGeneratedMonth
                        var candidateDay = originalDay
                        // Each pass looks at one month that fits the interval and scans its days
                        // for the ordinal weekday.
                        while (true) {
                            // search at most two years ahead
                            val lastYear = originalYear + 2
                            // The search stops once it reaches the base month two years later, so
                            // a pattern no month can satisfy ends in fail.
                            if (candidateYear >= lastYear && (candidateYear != lastYear || candidateMonth >= oldGeneratedMonth)) {
                                break
                            }
                            // Each pass starts from the base day; values outside 1..31 fall back
                            // to it.
                            if (1 > abs(candidateDay) || abs(candidateDay) >= 32) {
                                candidateDay = originalDay
                            }
                            var daysInCandidateMonth = helper.daysInMonth(candidateYear, candidateMonth)
                            // A negative day counts from the month end; -1 in a 30-day month gives
                            // 30 + (-1) + 1 = 30.
                            var anchorDay = if (candidateDay > 0) candidateDay else daysInCandidateMonth + candidateDay + 1
                            var anchorYear = candidateYear
                            var anchorMonth = candidateMonth
                            // Steps interval months until the day fits the month and the month's
                            // last day is on or after both the min date and the candidate date.
                            while (anchorDay > daysInCandidateMonth ||
                                !helper.isAfter(anchorYear, anchorMonth, daysInCandidateMonth, minYear, minMonth, minDay) ||
                                !helper.isAfter(anchorYear, anchorMonth, daysInCandidateMonth, candidateYear, candidateMonth, originalDay)
                            ) {
                                anchorMonth += interval
                                if (anchorMonth < 0) {
                                    anchorYear -= abs(anchorMonth) / 12 + 1
                                    anchorMonth = anchorMonth % 12 + 12
                                } else if (anchorMonth >= 12) {
                                    anchorYear += anchorMonth / 12
                                    anchorMonth %= 12
                                }
                                daysInCandidateMonth = helper.daysInMonth(anchorYear, anchorMonth)
                                anchorDay = if (candidateDay > 0) candidateDay else daysInCandidateMonth + candidateDay + 1
                            }
                            // Weekday of the 1st of the anchor month, taken from the base weekday
                            // shifted by the day distance, so each day of the scan knows its
                            // weekday.
                            var weekDay = helper.addDaysToWeek(generatedWeek, helper.daysBetween(anchorYear, anchorMonth, 1, originalYear, oldGeneratedMonth, originalDay, true))
                            val daysInCurrentMonth = helper.daysInMonth(anchorYear, anchorMonth)
                            candidateDay = 1
                            for (i in 0 until daysInCurrentMonth) {
                                if (matchesWeekInMonth(weekInMonthInfo, anchorYear, anchorMonth, candidateDay, weekDay) &&
                                    helper.isAfter(anchorYear, anchorMonth, candidateDay, minYear, minMonth, minDay) &&
                                    helper.isAfter(anchorYear, anchorMonth, candidateDay, originalYear, oldGeneratedMonth, originalDay)
                                ) {
                                    isDateFound = true
                                    break
                                }
                                candidateDay++
                                weekDay = helper.addDaysToWeek(weekDay, 1)
                            }
                            if (isDateFound) {
                                generatedMonth = anchorMonth
                                generatedYear = anchorYear
                                break
                            }
                            candidateMonth = anchorMonth + interval
                            candidateYear = anchorYear + candidateMonth / 12
                            candidateMonth %= 12
                            candidateDay = originalDay
                        }
                        if (isDateFound) {
                            generatedDay = candidateDay
                        } else {
                            fail()
                            isStopped = true
                        }
                    } else {
                        // Monthly by day number: dayIndex 0 or beyond ±31 falls back to the base
                        // day, and a negative value counts from the month end.
                        val originalDay = generatedDay
                        var dayIndex = eventRepeat.dayIndex
                        if (1 > abs(dayIndex) || abs(dayIndex) >= 32) {
                            dayIndex = originalDay
                        }
                        var daysInCurrentMonth = helper.daysInMonth(generatedYear, oldGeneratedMonth)
                        generatedDay = if (dayIndex > 0) dayIndex else daysInCurrentMonth + dayIndex + 1
                        generatedMonth = oldGeneratedMonth
                        var minYearStart = generatedYear
                        // Skips months that are too short; dayIndex 31 passes over 30-day months,
                        // and -2 in a 28-day month gives day 27.
                        while (generatedDay > daysInCurrentMonth ||
                            !helper.isAfter(minYearStart, generatedMonth, generatedDay, minYear, minMonth, minDay) ||
                            !helper.isAfter(minYearStart, generatedMonth, generatedDay, generatedYear, oldGeneratedMonth, originalDay)
                        ) {
                            generatedMonth += interval
                            if (generatedMonth < 0) {
                                minYearStart -= abs(generatedMonth) / 12 + 1
                                generatedMonth = generatedMonth % 12 + 12
                            } else if (generatedMonth >= 12) {
                                minYearStart += generatedMonth / 12
                                generatedMonth %= 12
                            }
                            daysInCurrentMonth = helper.daysInMonth(minYearStart, generatedMonth)
                            generatedDay = if (dayIndex > 0) dayIndex else daysInCurrentMonth + dayIndex + 1
                        }
                        // minYearStart carries the candidate's year while the months advance.
                        generatedYear = minYearStart
                    }
                }
                4 -> {
                    // Ordinal-weekday yearly matching uses the base month (generatedMonth), not
                    // yearMonth, and runs only when repeatYearType is 3.
                    val typePair = if (eventRepeat.repeatYearType == 3) eventRepeat.yearlyWeekInMonthInfo else null
                    if (typePair != null && typePair.indexArray.isNotEmpty()) {
                        var resultDay = generatedDay
                        var yearIndex = 0
                        var found = false
                        var previousYear = generatedYear
                        var currentYear = generatedYear
                        yearLoop@ while (true) {
                            // Gives up after 11 years in which the month held no matching weekday,
                            // then fails.
                            if (yearIndex >= 11) {
                                currentYear = previousYear
                                break
                            }
                            val step = interval.coerceAtLeast(1)
                            val startYear = max(previousYear, minYear)
                            // Jumps close to the min year while staying on the interval grid; for
                            // example, with base Y, minimum Y+10 and step 3, it gives Y+9, and the
                            // first step tests Y+12.
                            val firstCandidateYear = if (previousYear < startYear) ((startYear - previousYear + step - 1) / step - 1).coerceAtLeast(0) * step + previousYear else previousYear
                            currentYear = firstCandidateYear
                            var tries = 0
                            while (true) {
                                // The first candidate is always at least one step past
                                // firstCandidateYear.
                                currentYear += step
                                tries++
                                if (tries < 400) {
                                    // Skips years where the base day does not fit the month, such
                                    // as the 29th of a 28-day month, or where the date falls
                                    // before the min date or the previous year.
                                    if (generatedDay > helper.daysInMonth(currentYear, generatedMonth) ||
                                        !helper.isAfter(currentYear, generatedMonth, generatedDay, minYear, minMonth, minDay) ||
                                        !helper.isAfter(currentYear, generatedMonth, generatedDay, previousYear, generatedMonth, generatedDay)
                                    ) {
                                        continue
                                    }
                                } else {
                                    // After 400 steps it restarts from firstCandidateYear and
                                    // accepts the first year on or after both bounds, without the
                                    // month-length check.
                                    currentYear = firstCandidateYear
                                    do {
                                        currentYear += step
                                    } while (!helper.isAfter(currentYear, generatedMonth, generatedDay, minYear, minMonth, minDay) ||
                                        !helper.isAfter(currentYear, generatedMonth, generatedDay, previousYear, generatedMonth, generatedDay))
                                }
                                var weekDay = helper.addDaysToWeek(
                                    generatedWeek,
                                    helper.daysBetween(currentYear, generatedMonth, 1, generatedYear, generatedMonth, generatedDay, true)
                                )
                                val daysInCurrentMonth = helper.daysInMonth(currentYear, generatedMonth)
                                resultDay = 1
                                for (i in 0 until daysInCurrentMonth) {
                                    if (matchesWeekInMonth(typePair, currentYear, generatedMonth, resultDay, weekDay)) {
                                        found = true
                                        break
                                    }
                                    resultDay++
                                    weekDay = helper.addDaysToWeek(weekDay, 1)
                                }
                                if (found) {
                                    break@yearLoop
                                }
                                // The unmatched year becomes the new starting point, so the next
                                // attempt begins one step later.
                                yearIndex++
                                previousYear = currentYear
                                continue@yearLoop
                            }
                        }
                        if (found) {
                            generatedDay = resultDay
                            generatedYear = currentYear
                        } else {
                            fail()
                            isStopped = true
                        }
                    } else {
                        if (eventRepeat.repeatYearType == 2 && MonthDayValidator.isValidMonthDay(eventRepeat.yearMonth, eventRepeat.yearMonthDayIndex)) {
                            val yearMonth = eventRepeat.yearMonth
                            var nextMonth = yearMonth - 1
                            var nextDay = eventRepeat.yearMonthDayIndex
                            val yearStep = interval.coerceAtLeast(1)
                            if (nextMonth < 0 || nextMonth >= 12 || !MonthDayValidator.isValidMonthDay(yearMonth, nextDay)) {
                                nextMonth = generatedMonth
                                nextDay = generatedDay
                            }
                            val startYear = max(generatedYear, minYear)
                            val firstCandidateYear = if (generatedYear < startYear) generatedYear + ((startYear - generatedYear + yearStep - 1) / yearStep - 1).coerceAtLeast(0) * yearStep else generatedYear
                            // The rule's date may still come later in firstCandidateYear, so that
                            // year is tried first.
                            var candidateYear = firstCandidateYear - yearStep
                            var tries = 0
                            do {
                                candidateYear += yearStep
                                tries++
                                if (tries >= 400) {
                                    var fallbackYear = firstCandidateYear
                                    do {
                                        fallbackYear += yearStep
                                    } while (!helper.isAfter(fallbackYear, nextMonth, nextDay, minYear, minMonth, minDay) ||
                                        !helper.isAfter(fallbackYear, nextMonth, nextDay, generatedYear, generatedMonth, generatedDay))
                                    candidateYear = fallbackYear
                                    break
                                }
                            } while (nextDay > helper.daysInMonth(candidateYear, nextMonth) ||
                                !helper.isAfter(candidateYear, nextMonth, nextDay, minYear, minMonth, minDay) ||
                                !helper.isAfter(candidateYear, nextMonth, nextDay, generatedYear, generatedMonth, generatedDay))
                            generatedYear = candidateYear
                            generatedMonth = nextMonth
                            generatedDay = nextDay
                        } else {
                            // Yearly on the base month and day: step interval years until the day fits
                            // that month and is on or after both the min date and the base date.
                            val yearStep = interval.coerceAtLeast(1)
                            val startYear = max(generatedYear, minYear)
                            // Same grid alignment as the ordinal branch: previous aligned year, then
                            // one step inside the loop.
                            val firstCandidateYear = if (generatedYear < startYear) generatedYear + ((startYear - generatedYear + yearStep - 1) / yearStep - 1).coerceAtLeast(0) * yearStep else generatedYear
                            var candidateYear = firstCandidateYear
                            var tries = 0
                            while (true) {
                                candidateYear += yearStep
                                tries++
                                if (tries < 400) {
                                    // A 29th-of-February base with interval 1 passes only in years
                                    // where that month has 29 days.
                                    if (generatedDay <= helper.daysInMonth(candidateYear, generatedMonth) &&
                                        helper.isAfter(candidateYear, generatedMonth, generatedDay, minYear, minMonth, minDay) &&
                                        helper.isAfter(candidateYear, generatedMonth, generatedDay, generatedYear, generatedMonth, generatedDay)
                                    ) {
                                        break
                                    }
                                    continue
                                }
                                // After 400 tries it falls back to the first year on or after both
                                // bounds, ignoring month length.
                                candidateYear = firstCandidateYear
                                do {
                                    candidateYear += yearStep
                                } while (!helper.isAfter(candidateYear, generatedMonth, generatedDay, minYear, minMonth, minDay) ||
                                    !helper.isAfter(candidateYear, generatedMonth, generatedDay, generatedYear, generatedMonth, generatedDay))
                                break
                            }
                            generatedYear = candidateYear
                        }
                    }
                }
            }

            // fail has already been called; the loop ends with no result.
            if (isStopped) {
                break
            }
            // encodeDate takes a 1-based month, hence the +1.
            val nextDate = CalendarDates.encodeDate(generatedYear, generatedMonth + 1, generatedDay)

            // An excluded candidate is not reported; the loop goes on from it as the new base.
            if (!eventRepeat.timeInRepeatExcludeDays(nextDate)) {
                result(generatedYear, generatedMonth, generatedDay)
                return
            }
            // counter[0] counts the occurrences skipped as excluded; under an end-by-count rule
            // the search stops, calling neither result nor fail, once endCounts is reached.
            if (counter != null) {
                counter[0]++
                if (eventRepeat.isRepeatEndCount) {
                    val residueCount = eventRepeat.endCounts - counter[0]
                    if (residueCount < 1) {
                        break
                    }
                }
            }
            // Recomputes the weekday of the new base from the original base weekday and the day
            // distance, so the weekly and ordinal logic stays aligned.
            generatedWeek = helper.addDaysToWeek(baseWeek, helper.daysBetween(generatedYear, generatedMonth, generatedDay, baseYear, baseMonth, baseDay, true))
        }
    }

    fun findReminderOccurrence(
        reminderRepeat: ReminderRepeat,
        calendarValues: CalendarValues,
        referenceMillis: Long,
        counter: IntArray? = null,
        result: (year: Int, month: Int, day: Int) -> Unit,
        fail: () -> Unit
    ) {
        val referenceValues = CalendarDates.getCalendarValues(referenceMillis)
        val referenceMinutes = referenceValues.hour * 60 + referenceValues.minute
        val anchorMinutes = reminderRepeat.hour * 60 + reminderRepeat.minute
        // If the reminder's hour:minute is still ahead of or equal to the reference time of day,
        // the lower bound moves one day earlier (offset -1); for example, 09:30 (570) against
        // 10:00 (600) gives -1.
        val daysFromTomorrow = if (referenceMinutes > anchorMinutes) 0 else -1

        val startDate = referenceValues.getCalendarInt(daysFromTomorrow)
        val startYear = CalendarDates.getYearOfCode(startDate)
        // The date code month is 1-based, and findRepeatOccurrence expects 0-based months.
        val startMonth = CalendarDates.getMonthOfCode(startDate) - 1
        val startDay = CalendarDates.getDayOfCode(startDate)

        findRepeatOccurrence(
            eventRepeat = reminderRepeat.repeat,
            compareYear = calendarValues.year,
            compareMonth = calendarValues.month,
            compareDate = calendarValues.day,
            baseYear = calendarValues.year,
            baseMonth = calendarValues.month,
            baseDay = calendarValues.day,
            baseWeek = calendarValues.appWeek,
            minYear = startYear,
            minMonth = startMonth,
            minDay = startDay,
            counter = counter,
            result = result,
            fail = fail
        )
    }

    /**
     * eventBean.repeat must be set; a null throws at the !! below. The pooled calendar is handed
     * back when use ends.
     */
    fun findEventNextOccurrence(
        eventBean: EventBean,
        minMillis: Long,
        counter: IntArray? = null
    ): Long? = CalendarPool.borrow().use { lock ->
        val calendar = lock.calendar
        val repeat = eventBean.repeat!!
        findNextOccurrence(
            eventRepeat = repeat,
            referenceMillis = eventBean.startTime.time,
            minMillis = minMillis,
            javaCalendar = calendar,
            counter = counter
        )
    }

    fun findTaskNextOccurrence(
        taskBean: TaskBean,
        minMillis: Long,
        counter: IntArray? = null
    ): Long? {
        // Tasks without a repeat return null before the pool is touched; with a repeat,
        // dueDateTime must be non-null.
        if (!taskBean.hasRepeat) {
            return null
        }
        return CalendarPool.borrow().use { lock ->
            val calendar = lock.calendar
            val repeat = taskBean.repeat!!
            // For all-day tasks the reference is the day's start, so results carry a midnight time
            // of day.
            val allDayMillis = if (taskBean.isAllDayType) {
                CalendarDates.getDayStartMillis(taskBean.dueDateTime!!)
            } else {
                taskBean.dueDateTime!!
            }
            findNextOccurrence(repeat, allDayMillis, minMillis, calendar, counter)
        }
    }

    /**
     * Returns the occurrence's date at the reference time of day, or null if none is found.
     * javaCalendar is overwritten.
     */
    fun findNextOccurrence(
        eventRepeat: EventRepeat,
        referenceMillis: Long,
        minMillis: Long,
        javaCalendar: Calendar,
        counter: IntArray? = null
    ): Long? {
        javaCalendar.timeInMillis = referenceMillis
        val referenceYear = javaCalendar.get(Calendar.YEAR)
        val referenceMonth = javaCalendar.get(Calendar.MONTH)
        val referenceDay = javaCalendar.get(Calendar.DAY_OF_MONTH)
        val referenceHour = javaCalendar.get(Calendar.HOUR_OF_DAY)
        val referenceMinute = javaCalendar.get(Calendar.MINUTE)
        val referenceSecond = javaCalendar.get(Calendar.SECOND)
        val referenceMilliSecond = javaCalendar.get(Calendar.MILLISECOND)
        // The reference weekday is turned into the week number used as baseWeek.
        val referenceWeek = CalendarDates.toWeekNumber(CalendarDates.getWeekDay(javaCalendar.timeInMillis))

        javaCalendar.timeInMillis = minMillis
        // The lower bound is the day before minMillis's date, so an occurrence on that date at a
        // later time of day can still be found.
        javaCalendar.add(Calendar.DAY_OF_YEAR, -1)
        val minusOneYear = javaCalendar.get(Calendar.YEAR)
        val minusOneMonth = javaCalendar.get(Calendar.MONTH)
        val minusOneDay = javaCalendar.get(Calendar.DAY_OF_MONTH)

        var result: Long? = null
        findRepeatOccurrence(
            eventRepeat = eventRepeat,
            compareYear = referenceYear,
            compareMonth = referenceMonth,
            compareDate = referenceDay,
            baseYear = referenceYear,
            baseMonth = referenceMonth,
            baseDay = referenceDay,
            baseWeek = referenceWeek,
            minYear = minusOneYear,
            minMonth = minusOneMonth,
            minDay = minusOneDay,
            counter = counter,
            result = { year, month, day ->
                val resultDateCode = CalendarDates.encodeDate(year, month + 1, day)
                result = CalendarDates.codeTimeToMillis(resultDateCode, referenceHour, referenceMinute, referenceSecond, referenceMilliSecond)
            },
            fail = {}
        )
        // An occurrence carries the reference time of day, so a date at or before minMillis's day
        // can still fall before minMillis; the search is then repeated with the bound on
        // minMillis's own date.
        if (result != null && result!! < minMillis) {
            // The same counter is passed to both passes, so excluded dates seen in the first pass
            // stay counted.
            javaCalendar.timeInMillis = minMillis
            findRepeatOccurrence(
                eventRepeat = eventRepeat,
                compareYear = referenceYear,
                compareMonth = referenceMonth,
                compareDate = referenceDay,
                baseYear = referenceYear,
                baseMonth = referenceMonth,
                baseDay = referenceDay,
                baseWeek = referenceWeek,
                minYear = javaCalendar.get(Calendar.YEAR),
                minMonth = javaCalendar.get(Calendar.MONTH),
                minDay = javaCalendar.get(Calendar.DAY_OF_MONTH),
                counter = counter,
                result = { year, month, day ->
                    val resultDateCode = CalendarDates.encodeDate(year, month + 1, day)
                    result = CalendarDates.codeTimeToMillis(resultDateCode, referenceHour, referenceMinute, referenceSecond, referenceMilliSecond)
                },
                fail = {}
            )
        }
        return result
    }

    // The names the calendar views, task editors and the instance cache call these by
    // (imported as RepeatEngine).

    fun nextOccurrence(
        eventRepeat: EventRepeat, compareYear: Int, compareMonth: Int, compareDate: Int, baseYear: Int, baseMonth: Int, baseDay: Int, baseWeek: Int,
        minYear: Int, minMonth: Int, minDay: Int, counter: IntArray?, result: (year: Int, month: Int, day: Int) -> Unit, fail: () -> Unit
    ) = findRepeatOccurrence(eventRepeat, compareYear, compareMonth, compareDate, baseYear, baseMonth, baseDay, baseWeek, minYear, minMonth, minDay, counter, result, fail)

    fun nextRepeatDate(
        eventRepeat: EventRepeat, compareYear: Int, compareMonth: Int, compareDate: Int, baseYear: Int, baseMonth: Int, baseDay: Int, baseWeek: Int,
        minYear: Int, minMonth: Int, minDay: Int, counter: IntArray? = null, onRepeatDate: (year: Int, month: Int, day: Int) -> Unit, onRepeatEnd: () -> Unit
    ) = findRepeatOccurrence(eventRepeat, compareYear, compareMonth, compareDate, baseYear, baseMonth, baseDay, baseWeek, minYear, minMonth, minDay, counter, onRepeatDate, onRepeatEnd)

    fun forEachRepeatDate(
        reminderRepeat: ReminderRepeat, calendarValues: CalendarValues, referenceMillis: Long,
        counter: IntArray? = null, onDate: (year: Int, month: Int, day: Int) -> Unit, onEnd: () -> Unit
    ) = findReminderOccurrence(reminderRepeat, calendarValues, referenceMillis, counter, onDate, onEnd)

    fun getNextEventRepeatTime(eventBean: EventBean, minMillis: Long): Long? = findEventNextOccurrence(eventBean, minMillis)

    fun getNextTaskRepeatTime(taskBean: TaskBean, minMillis: Long): Long? = findTaskNextOccurrence(taskBean, minMillis)

    fun getNextRepeatTime(eventRepeat: EventRepeat, referenceMillis: Long, minMillis: Long, javaCalendar: Calendar): Long? =
        findNextOccurrence(eventRepeat, referenceMillis, minMillis, javaCalendar)

    fun nextRepeatTime(eventRepeat: EventRepeat, referenceMillis: Long, minMillis: Long, javaCalendar: Calendar): Long? =
        findNextOccurrence(eventRepeat, referenceMillis, minMillis, javaCalendar)

    fun getNextOccurrence(eventRepeat: EventRepeat, referenceMillis: Long, minMillis: Long, javaCalendar: Calendar): Long? =
        findNextOccurrence(eventRepeat, referenceMillis, minMillis, javaCalendar)

    fun getRepeatText(context: Context, eventBean: EventBean): String = eventRepeatSummary(context, eventBean)

    fun getRepeatEndText(context: Context, repeat: EventRepeat?): String = repeatEndSummary(context, repeat)

    fun getRepeatStartText(context: Context, repeat: EventRepeat?, startTime: Long?): String =
        if (startTime == null) "" else repeatDescription(context, repeat, startTime)

    fun getWeekInMonthText(context: Context, order: Int, weekNumber: Int): String = ordinalWeekdayText(context, order, weekNumber)

    fun formatWeekInMonth(context: Context, order: Int, weekNumber: Int): String = ordinalWeekdayText(context, order, weekNumber)
}
