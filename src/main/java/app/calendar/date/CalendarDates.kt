package app.calendar.date

import android.icu.text.DateFormat
import android.text.format.DateUtils
import com.lorberio.libbase.date.Week
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.StringUtils
import app.calendar.model.WeekSelection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

object CalendarDates {

    // Polish month names used instead of the system ones for the "MMMM" pattern
    private val MONTH_NAMES_PL = arrayOf(
        "STYCZE\u0143", "LUTY", "MARZEC", "KWIECIE\u0143", "MAJ", "CZERWIEC", "LIPIEC",
        "SIERPIE\u0143", "WRZESIE\u0143", "PA\u0179DZIERNIK", "LISTOPAD", "GRUDZIE\u0143"
    )

    private val cache = HashMap<Any, Any>()

    /**
     * The weekday is derived from the stored reference day's app weekday, shifted by the day
     * distance between the two dates. No Calendar is used.
     */
    fun getAppWeekDay(
        year: Int,
        month: Int,
        day: Int
    ): Int {
        val data = EventDataCenter.getDateInfo().getCalendarValues()

        return CalendarMonthUtils.offsetWeekDay(
            data.appWeek,
            CalendarMonthUtils.getDaysBetween(
                year,
                month,
                day,
                data.year,
                data.month,
                data.day,
                true
            )
        )
    }

    @JvmStatic
    fun applyTimeOffset(
        timeInMillis: Long,
        hasDot: Boolean,
        timeZoneMode: Int
    ): Long {
        // Mode 0 means no conversion, and the value is returned as is.
        if (timeZoneMode == 0) {
            return timeInMillis
        }
        return getCalendarValues(timeInMillis).toTimeMills(hasDot, timeZoneMode)
    }

    @JvmStatic
    fun formatDate(
        timeInMillis: Long,
        datePattern: String
    ): String {
        val locale = Locale.getDefault()
        try {
            // For a Polish locale, any pattern containing "MMMM" produces only the month name,
            // taken from the fixed array. Exceptions here fall through to the normal formatter.
            if (datePattern.contains("MMMM") &&
                StringUtils.equalsNullable(locale.language, "pl")) {
                return CalendarPool.sInstance.borrow().use {
                    val calendar = it.calendar
                    calendar.timeInMillis = timeInMillis
                    MONTH_NAMES_PL[calendar.getMonth()]
                }
            }
        } catch (th: Exception) {
            // falls back to the pattern formatter below
        }
        return SimpleDateFormat(datePattern, locale).format(Date(timeInMillis))
    }

    /**
     * Keeps the time of day from addTime and takes year, month and day from targetTime.
     */
    @JvmStatic
    fun withDateOf(
        addTime: Long,
        targetTime: Long
    ): Long {
        // The pooled calendar is borrowed for the block, and `use` hands it back when the block
        // ends, even when it throws.
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = targetTime
            val year = calendar.getYear()
            val month = calendar.getMonth()
            val monthDay = calendar.getDayOfMonth()
            calendar.timeInMillis = addTime
            // The date fields are copied only after the time source is loaded, because both values
            // go through the same calendar.
            calendar.setDateFields(year, month, monthDay)
            calendar.timeInMillis
        }
    }

    // Date code of the first day of the week that contains the first day of the given month
    @JvmStatic
    fun getNthWeekdayCode(
        year: Int,
        month: Int,
        day: Int,
        weekDay: Int,
        firstDayOfWeek: Int,
        timeMode: Int
    ): Int {
        var tempYear = year
        var tempMonth = month
        var tempDay = 1
        var tempWeekDay = weekDay
        // The weekday passed in belongs to the given day, so it is shifted back to the weekday of
        // the 1st before the week start is worked out.
        if (day != 1) {
            tempWeekDay = CalendarMonthUtils.offsetWeekDay(
                tempWeekDay,
                CalendarMonthUtils.getDaysBetween(year, month, 1, year, month, day, true)
            )
        }
        // Number of days to step back from the 1st of the month to reach the week start, kept
        // within 0..-6 for weekdays 1..7. For example, a month starting on weekday 4 with weeks
        // starting on 1 gives -3.
        val dayOfWekksMonth =
            -(((tempWeekDay - firstDayOfWeek) + 7) % 7)
        if (dayOfWekksMonth != 0) {
            if (dayOfWekksMonth > 0) {
                var tempCount = CalendarMonthUtils.getDaysInMonth(tempYear, tempMonth)
                var temp = dayOfWekksMonth
                while (temp > tempCount - 1) {
                    temp -= tempCount
                    tempMonth++
                    if (tempMonth < 0) {
                        // Month indices are normalised after each step. A negative index lowers
                        // the year, so -1 becomes index 11 of the year before. An index of 12 or
                        // more raises the year.
                        tempYear = (tempYear - ((Math.abs(tempMonth) / 12) + 1))
                        tempMonth = (tempMonth % 12) + 12
                    } else if (tempMonth >= 12) {
                        tempYear += tempMonth / 12
                        tempMonth %= 12
                    }
                    tempCount = CalendarMonthUtils.getDaysInMonth(tempYear, tempMonth)
                }
                tempDay = temp + 1
            } else {
                // Adding one turns the day offset into a day of the same month. An offset of 0
                // would give day 1, so only offsets that stay inside the month end here.
                val temp = dayOfWekksMonth + 1
                if (temp > 0) {
                    tempDay = temp
                } else {
                    // Walks back across month boundaries. On 2024-03-01 with offset -3, the walk
                    // moves into February (29 days) with -2 left and ends on day 27.
                    var tempCount = 1
                    var temp = dayOfWekksMonth
                    while (Math.abs(temp) >= tempCount) {
                        temp += tempCount
                        tempMonth--
                        if (tempMonth < 0) {
                            tempYear = (tempYear - ((Math.abs(tempMonth) / 12) + 1))
                            tempMonth = (tempMonth % 12) + 12
                        } else if (tempMonth >= 12) {
                            tempYear += tempMonth / 12
                            tempMonth %= 12
                        }
                        tempCount = CalendarMonthUtils.getDaysInMonth(tempYear, tempMonth)
                    }
                    tempDay = temp + tempCount
                }
            }
        }
        // tempMonth is 0-based here and is handed to CalendarMonthUtils.toDateCode together with
        // the time mode.
        return CalendarMonthUtils.toDateCode(tempYear, tempMonth, tempDay, timeMode)
    }

    fun getMonthNames(): Array<String> = MONTH_NAMES_PL

    /**
     * The last two digits, so 20240305 gives 5.
     */
    @JvmStatic
    fun getDayOfCode(code: Int): Int = (code % 10000) % 100

    @JvmStatic
    fun formatDateWithPattern(
        timeInMillis: Long,
        datePattern: String
    ): String {
        val locale = Locale.getDefault()
        try {
            if (datePattern.contains("MMMM") &&
                StringUtils.equalsNullable(locale.language, "pl")) {
                return CalendarPool.sInstance.borrow().use {
                    val calendar = it.calendar
                    calendar.timeInMillis = timeInMillis
                    MONTH_NAMES_PL[calendar.getMonth()]
                }
            }
        } catch (th: Exception) {
            // falls back to the pattern formatter below
        }
        // The ICU pattern formatter is used here instead of SimpleDateFormat. The !! turns a null
        // result into an exception for the caller.
        return DateFormat.getPatternInstance(datePattern)!!.format(Date(timeInMillis))
    }

    @JvmStatic
    fun getDateCode(
        timeInMillis: Long
    ): Int {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            calendar.getDateCode()
        }
    }

    fun Calendar.getHour(): Int = get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun Calendar.getMonthEndMillis(days: Int): Long {
        return addDays(days + 1) - 1
    }

    @JvmStatic
    fun Long.getMonthEndMillisOf(days: Int = 0): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.getMonthEndMillisAt(this, days)
        }
    }

    fun Calendar.getSecond(): Int = get(Calendar.SECOND)

    @JvmStatic
    fun Long.getWeekOfMonth(
        firstDayOfWeek: Int = SharedPrefUtils.getFirstDayOfWeek()
    ): Int {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = this
            calendar.getWeekOfMonth(firstDayOfWeek)
        }
    }

    @JvmStatic
    fun Long.getMonthDayMillis(
        days: Int = 0
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.getMonthDayMillisAt(this, days)
        }
    }

    @JvmStatic
    fun Calendar.getDateCode(
        timeMode: Int = 0
    ): Int {
        // With mode 0 the code is built here from a 1-based month. Any other mode passes the
        // 0-based month on to CalendarMonthUtils.toDateCode.
        return if (timeMode == 0) {
            encodeDate(
                get(Calendar.YEAR),
                get(Calendar.MONTH) + 1,
                get(Calendar.DAY_OF_MONTH)
            )
        } else {
            CalendarMonthUtils.toDateCode(
                get(Calendar.YEAR),
                get(Calendar.MONTH),
                get(Calendar.DAY_OF_MONTH),
                timeMode
            )
        }
    }

    @JvmStatic
    fun Calendar.getNthWeekdayCodeOf(
        firstDayOfWeek: Int = toWeekNumber(SharedPrefUtils.getFirstDayOfWeek()),
        timeMode: Int = 0
    ): Int {
        return getNthWeekdayCode(
            get(Calendar.YEAR),
            get(Calendar.MONTH),
            get(Calendar.DAY_OF_MONTH),
            toWeekNumber(get(Calendar.DAY_OF_WEEK)),
            firstDayOfWeek,
            timeMode
        )
    }

    @JvmStatic
    fun Long.getMonthLastMillisOf(
        days: Int = 0
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.getMonthLastMillisAt(
                this,
                days
            )
        }
    }

    @JvmStatic
    fun getYearOfCode(code: Int): Int = code / 10000

    fun getStoredValue(): Int {
        return EventDataCenter.getDateInfo().getStoredValue()
    }

    @JvmStatic
    fun Calendar.getMonthLastMillisAt(
        timeInMillis: Long,
        days: Int
    ): Long {
        this.timeInMillis = timeInMillis
        return getMonthLastMillis(days)
    }

    @JvmStatic
    fun Long.getWeekDayMillis(
        firstDayOfWeek: Int = SharedPrefUtils.getFirstDayOfWeek()
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.getWeekDayMillisAt(this, firstDayOfWeek)
        }
    }

    fun Calendar.getWeekDay(): Int = get(Calendar.DAY_OF_WEEK)

    @JvmStatic
    fun Long.addDaysToMillis(
        days: Int = 0
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.addDaysAt(this, days)
        }
    }

    /**
     * The last millisecond before midnight of the first day of the next month, moved by `days`.
     * With days = 0 this is the last moment of the current month. The receiver is changed.
     */
    @JvmStatic
    fun Calendar.getMonthLastMillis(
        days: Int
    ): Long {
        add(Calendar.MONTH, 1)
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.DAY_OF_YEAR, days)
        clearTime()
        return timeInMillis - 1
    }

    /**
     * Moves the calendar to midnight of the first day of the week that contains the 1st of its
     * month. The arithmetic is the same as in getNthWeekdayCode, but it works on the receiver and
     * uses its Calendar weekday.
     */
    @JvmStatic
    fun Calendar.setToWeekDay(
        firstDayOfWeek: Int
    ) {
        var year = getYear()
        var tempYear = year
        var mouth = getMonth()
        var temp = mouth
        // Shifts the current weekday back by (dayOfMonth - 1) days to get the weekday of the 1st.
        var count = CalendarMonthUtils.offsetWeekDay(toWeekNumber(getWeekDay()), 1 - getDayOfMonth())
        val dayOfWekksMonth = -(((count - toWeekNumber(firstDayOfWeek)) + 7) % 7)
        val day = if (dayOfWekksMonth != 0) {
            if (dayOfWekksMonth > 0) {
                var tempCount = CalendarMonthUtils.getDaysInMonth(year, mouth)
                count = dayOfWekksMonth
                while (count > tempCount - 1) {
                    count -= tempCount
                    temp++
                    if (temp < 0) {
                        year = (year - ((Math.abs(temp) / 12) + 1))
                        temp = (temp % 12) + 12
                    } else if (temp >= 12) {
                        year += temp / 12
                        temp %= 12
                    }
                    tempCount = CalendarMonthUtils.getDaysInMonth(year, temp)
                }
                tempYear = year
                mouth = temp
                count + 1
            } else {
                val tempCount = dayOfWekksMonth + 1
                if (tempCount > 0) {
                    tempYear = year
                    mouth = temp
                    tempCount
                } else {
                    var tempCount = 1
                    count = dayOfWekksMonth
                    while (Math.abs(count) >= tempCount) {
                        count += tempCount
                        temp--
                        if (temp < 0) {
                            year = (year - ((Math.abs(temp) / 12) + 1))
                            temp = (temp % 12) + 12
                        } else if (temp >= 12) {
                            year += temp / 12
                            temp %= 12
                        }
                        tempCount = CalendarMonthUtils.getDaysInMonth(year, temp)
                    }
                    tempYear = year
                    mouth = temp
                    count + tempCount
                }
            }
        } else {
            tempYear = year
            mouth = temp
            1
        }
        // The date fields are set before clearing the time, so the result is midnight of the
        // computed day.
        setDateFields(tempYear, mouth, day)
        clearTime()
    }

    @JvmStatic
    fun Calendar.getMonthDayMillis(days: Int): Long {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.DAY_OF_YEAR, days)
        clearTime()
        return timeInMillis
    }

    fun Calendar.getMonth(): Int = get(Calendar.MONTH)

    @JvmStatic
    fun getMonth(timeInMillis: Long): Int {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            calendar.getMonth()
        }
    }

    @JvmStatic
    fun getDayStartMillis(timeInMillis: Long) = timeInMillis.addDaysToMillis()

    @JvmStatic
    fun Calendar.getMonthDayMillisAt(
        timeInMillis: Long,
        days: Int
    ): Long {
        this.timeInMillis = timeInMillis
        return getMonthDayMillis(days)
    }

    fun Calendar.getDayOfMonth(): Int = get(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getDayOfMonth(timeInMillis: Long): Int {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            calendar.getDayOfMonth()
        }
    }

    @JvmStatic
    fun getCalendarValues(timeInMillis: Long): CalendarValues = CalendarPool.sInstance.borrow().use {
        val calendar = it.calendar
        calendar.timeInMillis = timeInMillis
        calendar.toCalendarValues()
    }

    @JvmStatic
    fun getTodayValues(): CalendarValues = getCalendarValues(System.currentTimeMillis())

    @JvmStatic
    fun getTodayEndMillis(): Long = System.currentTimeMillis().getMonthEndMillisOf()

    @JvmStatic
    fun getTodayStartMillis(): Long = System.currentTimeMillis().addDaysToMillis()

    /**
     * Keeps the date from addTime and takes hour, minute, second and millisecond from targetTime.
     */
    @JvmStatic
    fun withTimeOf(
        addTime: Long,
        targetTime: Long
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = targetTime
            val hour = calendar.getHour()
            val minute = calendar.getMinute()
            val second = calendar.getSecond()
            val millis = calendar.getMillisecond()
            calendar.timeInMillis = addTime
            calendar.setTimeFields(hour, minute, second, millis)
            calendar.timeInMillis
        }
    }

    fun Calendar.getMillisecond(): Int {
        return get(Calendar.MILLISECOND)
    }

    @JvmStatic
    fun Calendar.toCalendarValues(): CalendarValues {
        return CalendarValues(
            get(Calendar.YEAR),
            get(Calendar.MONTH),
            get(Calendar.DAY_OF_MONTH),
            toWeekNumber(get(Calendar.DAY_OF_WEEK)),
            get(Calendar.HOUR_OF_DAY),
            get(Calendar.MINUTE),
            get(Calendar.SECOND),
            get(Calendar.MILLISECOND)
        )
    }

    @JvmStatic
    fun getHour(timeInMillis: Long): Int = CalendarPool.sInstance.borrow().use {
        val calendar = it.calendar
        calendar.timeInMillis = timeInMillis
        calendar.getHour()
    }

    /**
     * The date code of the first day of the month [monthOffset] months after [year]/[month]
     * (0-based), moved by [dayOffset] days.
     */
    @JvmStatic
    fun offsetDateCode(year: Int, month: Int, monthOffset: Int = 0, dayOffset: Int = 0): Int {
        val months = year * 12 + month + monthOffset
        return CalendarMonthUtils.getCodeAfterDays(Math.floorDiv(months, 12), Math.floorMod(months, 12), 1, dayOffset)
    }

    /** True when [dueMillis] falls on a day before the day of [referenceMillis]. */
    @JvmStatic
    fun isDueBefore(dueMillis: Long, referenceMillis: Long): Boolean =
        getDayStartMillis(dueMillis) < getDayStartMillis(referenceMillis)

    @JvmStatic
    fun getWeekDay(timeInMillis: Long): Int = CalendarPool.sInstance.borrow().use {
        val calendar = it.calendar
        calendar.timeInMillis = timeInMillis
        calendar.getWeekDay()
    }

    @JvmStatic
    fun withDate(
        timeInMillis: Long,
        year: Int,
        month: Int,
        day: Int
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            calendar.setDateFields(year, month, day)
            calendar.timeInMillis
        }
    }

    @JvmStatic
    fun withCalendarValues(
        timeInMillis: Long,
        calendarValues: CalendarValues
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            calendar.setDateFields(
                calendarValues.year,
                calendarValues.month,
                calendarValues.day
            )
            calendar.timeInMillis
        }
    }

    fun Calendar.getMinute(): Int = get(Calendar.MINUTE)

    @JvmStatic
    fun getMinute(timeInMillis: Long): Int = CalendarPool.sInstance.borrow().use {
        val calendar = it.calendar
        calendar.timeInMillis = timeInMillis
        calendar.getMinute()
    }

    @JvmStatic
    fun Calendar.clearTime() {
        setTimeFields(0, 0, 0, 0)
    }

    // Negative values leave the matching field untouched
    @JvmStatic
    fun Calendar.setTimeFields(
        hour: Int,
        minute: Int,
        second: Int,
        millisecond: Int
    ) {
        if (hour >= 0) this[Calendar.HOUR_OF_DAY] = hour
        if (minute >= 0) this[Calendar.MINUTE] = minute
        if (second >= 0) this[Calendar.SECOND] = second
        if (millisecond >= 0) this[Calendar.MILLISECOND] = millisecond
    }

    /**
     * With the default arguments, seconds and milliseconds stay as they were in the original time.
     */
    @JvmStatic
    fun Long.withTime(
        hour: Int,
        minute: Int,
        second: Int = -1,
        millisecond: Int = -1
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = this
            calendar.setTimeFields(hour, minute, second, millisecond)
            calendar.timeInMillis
        }
    }

    /**
     * A yyyymmdd code with a 1-based month for the first day of the week that contains the 1st of
     * the calendar's month. The calendar itself is only read.
     */
    @JvmStatic
    fun Calendar.getWeekStartDateCode(
        firstDayOfWeek: Int
    ): Int {
        var year = getYear()
        var month = getMonth()
        var dayOfWeek = CalendarMonthUtils.offsetWeekDay(toWeekNumber(getWeekDay()), 1 - getDayOfMonth())
        val day = run {
            val tempCount = -(((dayOfWeek - toWeekNumber(firstDayOfWeek)) + 7) % 7)
            val result = if (tempCount != 0) {
                if (tempCount > 0) {
                    var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                    dayOfWeek = tempCount
                    while (dayOfWeek > daysInMonth - 1) {
                        dayOfWeek -= daysInMonth
                        month++
                        if (month < 0) {
                            year = (year - ((Math.abs(month) / 12) + 1))
                            month = (month % 12) + 12
                        } else if (month >= 12) {
                            year += month / 12
                            month %= 12
                        }
                        daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                    }
                    dayOfWeek + 1
                } else {
                    val tempCount3 = tempCount + 1
                    if (tempCount3 > 0) {
                        tempCount3
                    } else {
                        var daysInMonth = 1
                        dayOfWeek = tempCount
                        while (Math.abs(dayOfWeek) >= daysInMonth) {
                            dayOfWeek += daysInMonth
                            month--
                            if (month < 0) {
                                year = (year - ((Math.abs(month) / 12) + 1))
                                month = (month % 12) + 12
                            } else if (month >= 12) {
                                year += month / 12
                                month %= 12
                            }
                            daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                        }
                        daysInMonth + dayOfWeek
                    }
                }
            } else {
                1
            }
            result
        }
        return encodeDate(year, month + 1, day)
    }

    /**
     * A yyyymmdd code for the end of the week that contains the last day of the month. The walk
     * moves into the following month or months while the offset is larger than the days left.
     */
    @JvmStatic
    fun Calendar.getWeekEndDateCode(
        firstDayOfWeek: Int
    ): Int {
        var day = CalendarMonthUtils.getDaysInMonth(getYear(), getMonth())
        var year = getYear()
        var month = getMonth()
        // The weekday of the month's last day is found by shifting today's weekday forward by the
        // days left in the month.
        var offset = -(CalendarMonthUtils.offsetWeekDay(toWeekNumber(getWeekDay()), day - getDayOfMonth()) -
                toWeekNumber(firstDayOfWeek) + 7) % 7 + 6
        if (offset == 0) {
            return encodeDate(year, month + 1, day)
        }
        if (offset > 0) {
            var monthDays = CalendarMonthUtils.getDaysInMonth(year, month)
            while (true) {
                var remaining = monthDays - day
                if (offset <= remaining) {
                    return encodeDate(year, month + 1, day + offset)
                }
                // Stepping into the next month also uses up one day, because the walk then starts
                // again on day 1.
                remaining++
                offset -= remaining
                month++
                if (month < 0) {
                    year = (year - ((Math.abs(month) / 12) + 1))
                    month = (month % 12) + 12
                } else if (month >= 12) {
                    year += month / 12
                    month %= 12
                }
                monthDays = CalendarMonthUtils.getDaysInMonth(year, month)
                day = 1
            }
        }
        val tempDay = day + offset
        if (tempDay > 0) {
            return encodeDate(year, month + 1, tempDay)
        }
        while (Math.abs(offset) >= day) {
            offset += day
            month--
            if (month < 0) {
                year = (year - ((Math.abs(month) / 12) + 1))
                month = (month % 12) + 12
            } else if (month >= 12) {
                year += month / 12
                month %= 12
            }
            day = CalendarMonthUtils.getDaysInMonth(year, month)
        }
        return encodeDate(year, month + 1, day + offset)
    }

    /**
     * timeInMillis1 is shifted by `days` before its year is compared with the receiver's year.
     */
    @JvmStatic
    fun Long.isSameYear(
        timeInMillis1: Long,
        days: Int = 0
    ): Boolean {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis1
            calendar.add(Calendar.DAY_OF_YEAR, days)
            val year = calendar.getYear()
            calendar.timeInMillis = this
            year == calendar.getYear()
        }
    }

    /**
     * Shifts a yyyymmdd code by whole days without touching a Calendar. For example, 20240130 plus
     * 3 gives 20240202, and 20240302 minus 3 gives 20240228.
     */
    fun addDaysToCode(code: Int, addedDays: Int): Int {
        if (addedDays == 0) {
            return code
        }
        var year = getYearOfCode(code)
        val month = getMonthOfCode(code)
        var tMonth = month - 1
        var tempCount = getDayOfCode(code)
        when {
            addedDays == 0 -> {
                return encodeDate(year, month, tempCount)
            }
            addedDays > 0 -> {
                var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, tMonth)
                var temp = addedDays
                // Each pass uses up the rest of the current month, counting the day change into
                // the 1st of the next month, and then restarts on day 1.
                while (temp > (daysInMonth - tempCount)) {
                    temp -= (daysInMonth - tempCount + 1)
                    tMonth++
                    if (tMonth < 0) {
                        year = (year - ((Math.abs(tMonth) / 12) + 1))
                        tMonth = (tMonth % 12) + 12
                    } else if (tMonth >= 12) {
                        year += tMonth / 12
                        tMonth %= 12
                    }
                    daysInMonth = CalendarMonthUtils.getDaysInMonth(year, tMonth)
                    tempCount = 1
                }
                tempCount += temp
            }
            else -> {
                val tempDay = tempCount + addedDays
                if (tempDay > 0) return encodeDate(year, month, tempDay)
                var temp = addedDays
                // Each pass moves to the previous month, and tempCount becomes that month's length
                // so the leftover negative offset is counted back from its last day.
                while ((tempCount - Math.abs(temp)) <= 0) {
                    temp += tempCount
                    tMonth--
                    if (tMonth < 0) {
                        year = (year - ((Math.abs(tMonth) / 12) + 1))
                        tMonth = (tMonth % 12) + 12
                    } else if (tMonth >= 12) {
                        year += tMonth / 12
                        tMonth %= 12
                    }
                    tempCount = CalendarMonthUtils.getDaysInMonth(year, tMonth)
                }
                tempCount += temp
            }
        }
        return encodeDate(year, tMonth + 1, tempCount)
    }

    /**
     * If a calendar is passed in, it is used and left set to timeInMillis0 plus one year.
     * Otherwise a pooled calendar is used.
     */
    @JvmStatic
    fun isOverOneYearLater(
        timeInMillis0: Long,
        timeInMillis1: Long,
        calendar: Calendar? = null
    ): Boolean {
        if (calendar != null) {
            calendar.timeInMillis = timeInMillis0
            calendar.add(Calendar.YEAR, 1)
            return timeInMillis1 > calendar.timeInMillis
        }
        return CalendarPool.sInstance.borrow().use {
            val pooled = it.calendar
            pooled.timeInMillis = timeInMillis0
            pooled.add(Calendar.YEAR, 1)
            timeInMillis1 > pooled.timeInMillis
        }
    }

    @JvmStatic
    fun getYear(timeInMillis: Long): Int {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            calendar.getYear()
        }
    }

    /**
     * 2 selects month-day-year, 3 selects day-month-year, and any other value selects
     * year-month-day.
     */
    @JvmStatic
    fun buildDatePattern(
        dateFormat: Int,
        separator: String
    ) = when (dateFormat) {
        2 -> "MM${separator}dd${separator}yyyy"
        3 -> "dd${separator}MM${separator}yyyy"
        else -> "yyyy${separator}MM${separator}dd"
    }

    /**
     * The month in the code is 1-based and is turned into the 0-based Calendar month. The time is
     * cleared, so the result is local midnight.
     */
    @JvmStatic
    fun codeToMillis(dateCode: Int): Long {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.setDateFields(getYearOfCode(dateCode), getMonthOfCode(dateCode) - 1, getDayOfCode(dateCode))
            calendar.clearTime()
            calendar.timeInMillis
        }
    }

    @JvmStatic
    fun codeTimeToMillis(
        dateCode: Int,
        hour: Int,
        minute: Int,
        second: Int,
        millisecond: Int
    ): Long {
        // The time is not cleared first. Any negative field keeps whatever the pooled calendar
        // last held.
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.setDateFields(getYearOfCode(dateCode), getMonthOfCode(dateCode) - 1, getDayOfCode(dateCode))
            calendar.setTimeFields(hour, minute, second, millisecond)
            calendar.timeInMillis
        }
    }

    fun Calendar.getYear(): Int = get(Calendar.YEAR)

    /**
     * Packs a date as yyyymmdd using the month exactly as given, so 2024, 3, 5 gives 20240305. The
     * matching getters read the parts back with division and modulo.
     */
    @JvmStatic
    fun encodeDate(
        year: Int,
        month: Int,
        day: Int
    ): Int = (year * 10000) + (month * 100) + day

    @JvmStatic
    fun toIntDate(year: Int, month: Int, day: Int): Int = encodeDate(year, month, day)

    /** month is 1-based, as in date codes. */
    @JvmStatic
    fun toTimeMillis(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Long =
        toMillisFromFields(year, month - 1, day, hour, minute)

    /** The last millisecond of the day of timeInMillis. */
    @JvmStatic
    fun dayEnd(timeInMillis: Long): Long = timeInMillis.getMonthEndMillisOf()

    /** The older done-mark format: the local midnight of the day, in milliseconds. */
    @JvmStatic
    fun getDateCodeAsLong(timeInMillis: Long): Long = getDayStartMillis(timeInMillis)

    @JvmStatic
    fun Calendar.setDateFromCode(dateCode: Int) {
        setDateFields(getYearOfCode(dateCode), getMonthOfCode(dateCode) - 1, getDayOfCode(
            dateCode
        ))
    }

    /**
     * month is 0-based, as in Calendar. Seconds and milliseconds are forced to 0.
     */
    @JvmStatic
    fun toMillisFromFields(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.setDateFields(year, month, day)
            calendar.setTimeFields(hour, minute, 0, 0)
            calendar.timeInMillis
        }
    }

    fun Calendar.getWeekDayMillisAt(
        timeInMillis: Long,
        firstDayOfWeek: Int
    ): Long {
        this.timeInMillis = timeInMillis
        setToWeekDay(firstDayOfWeek)
        return this.timeInMillis
    }

    @JvmStatic
    fun Long.isSameMonth(
        timeInMillis1: Long,
        days: Int = 0
    ): Boolean {
        if (!isSameYear(timeInMillis1, days)) {
            return false
        }
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis1
            calendar.add(Calendar.DAY_OF_YEAR, days)
            val month = calendar.getMonth()
            calendar.timeInMillis = this
            month == calendar.getMonth()
        }
    }

    // Negative values leave the matching field untouched
    @JvmStatic
    fun Calendar.setDateFields(
        year: Int,
        month: Int,
        day: Int
    ) {
        if (year >= 0) this[Calendar.YEAR] = year
        if (month >= 0) this[Calendar.MONTH] = month
        if (day >= 0) this[Calendar.DAY_OF_MONTH] = day
    }

    @JvmStatic
    fun getTimeFormat(use24HourFormat: Boolean): String {
        return if (use24HourFormat) {
            "HH:mm"
        } else {
            "hh:mm a"
        }
    }

    /**
     * View calendar months are 1-based, so they are encoded directly for mode 0 and reduced by one
     * for CalendarMonthUtils.
     */
    @JvmStatic
    fun com.ralrazo.aurora.calendarview.Calendar.getDateCodeOfView(
        timeMode: Int = 0
    ): Int {
        return if (timeMode == 0) {
            encodeDate(year, month, day)
        } else {
            CalendarMonthUtils.toDateCode(year, month - 1, day, timeMode)
        }
    }

    // Date code of the first day of the month shifted by the given years and months
    @JvmStatic
    fun getMonthStartCode(
        year: Int,
        month: Int,
        addedYears: Int = 0,
        addedMonths: Int = 0,
        timeMode: Int = 0
    ): Int {
        // Months outside 0..11 are folded into the year first, so month 0 with -1 added gives
        // month 11 of the year before. Added years are applied after that.
        var tempYear = year
        var tempMonth = month
        if (addedMonths != 0) {
            tempMonth += addedMonths
            if (tempMonth < 0) {
                tempYear += Math.floorDiv(tempMonth, 12)
                tempMonth = Math.floorMod(tempMonth, 12)
            } else if (tempMonth >= 12) {
                tempYear += tempMonth / 12
                tempMonth %= 12
            }
        }
        val realYear = if (addedYears != 0) tempYear + addedYears else tempYear
        return CalendarMonthUtils.toDateCode(realYear, tempMonth, 1, timeMode)
    }

    @JvmStatic
    fun Calendar.getWeekStartMillis(firstDayOfWeek: Int): Long {
        setWeekStart(firstDayOfWeek)
        // Truncates the week start to midnight. setWeekStart only moves the date and keeps the
        // time of day.
        return addDaysAt(timeInMillis)
    }

    @JvmStatic
    fun Calendar.getWeekEndMillis(firstDayOfWeek: Int): Long {
        // The end of the week is the last millisecond of the sixth day after the week start.
        return getMonthEndMillisAt(
            getWeekStartMillis(
                firstDayOfWeek
            ), 6)
    }

    @JvmStatic
    fun Calendar.getWeekEndMillisAt(
        timeInMillis: Long,
        firstDayOfWeek: Int
    ): Long {
        this.timeInMillis = timeInMillis
        return getWeekEndMillis(firstDayOfWeek)
    }

    @JvmStatic
    fun Long.getWeekEndMillis(
        firstDayOfWeek: Int = SharedPrefUtils.getFirstDayOfWeek()
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.getWeekEndMillisAt(this, firstDayOfWeek)
        }
    }

    /**
     * CalendarMonthUtils is given Week numbers, so both the weekday and the first day of the week
     * are converted first.
     */
    fun Calendar.getWeekOfMonth(firstDayOfWeek: Int = SharedPrefUtils.getFirstDayOfWeek()): Int {
        return CalendarMonthUtils.getWeekOfMonth(getYear(), getMonth(), getDayOfMonth(), toWeekNumber(
            getWeekDay()), toWeekNumber(firstDayOfWeek))
    }

    @JvmStatic
    fun Calendar.setWeekStart(firstDayOfWeek: Int) {
        this.firstDayOfWeek = firstDayOfWeek
        // reading a field makes the calendar recompute before the day of week is set
        this[Calendar.DAY_OF_MONTH]
        this[Calendar.DAY_OF_WEEK] = firstDayOfWeek
    }

    @JvmStatic
    fun getWeek(timeInMillis: Long): Week {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis
            toWeek(
                calendar.getWeekDay()
            )
        }
    }

    /**
     * Moves the calendar by the given days, truncates it to midnight and returns the result. With
     * the default 0 it returns the start of the current day.
     */
    fun Calendar.addDays(toAddDays: Int = 0) = apply {
        add(Calendar.DAY_OF_YEAR, toAddDays)
        clearTime()
    }.timeInMillis

    fun Calendar.addDaysAt(
        timeInMillis: Long,
        days: Int = 0
    ): Long {
        this.timeInMillis = timeInMillis
        return addDays(days)
    }

    @JvmStatic
    fun Calendar.getMonthEndMillisAt(
        timeInMillis: Long,
        days: Int
    ): Long {
        this.timeInMillis = timeInMillis
        return getMonthEndMillis(days)
    }

    fun Calendar.getDayOfYear(): Int = get(Calendar.DAY_OF_YEAR)

    /**
     * Maps Calendar weekday numbers 1..7, Sunday first. Any other value falls back to Sunday.
     */
    @JvmStatic
    fun toWeek(weekNumber: Int): Week = when (weekNumber) {
        1 -> Week.SUNDAY
        2 -> Week.MONDAY
        3 -> Week.TUESDAY
        4 -> Week.WEDNESDAY
        5 -> Week.THURSDAY
        6 -> Week.FRIDAY
        7 -> Week.SATURDAY
        else -> Week.SUNDAY
    }

    /**
     * Round-trips through Week, so values outside 1..7 become Sunday's number.
     */
    @JvmStatic
    fun toWeekNumber(weekDay: Int): Int = toWeek(weekDay).number

    /**
     * After the year check, the two times match when their day of year is equal, with `days`
     * applied to timeInMillis1.
     */
    @JvmStatic
    fun Long.isSameDay(
        timeInMillis1: Long,
        days: Int = 0
    ): Boolean {
        if (!isSameYear(timeInMillis1, days)) {
            return false
        }
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis1
            calendar.add(Calendar.DAY_OF_YEAR, days)
            val day = calendar.getDayOfYear()
            calendar.timeInMillis = this
            day == calendar.getDayOfYear()
        }
    }

    /**
     * After the year check, the month and week-of-month values are compared using the stored first day of
     * the week.
     */
    @JvmStatic
    fun Long.isSameWeek(
        timeInMillis1: Long,
        days: Int = 0
    ): Boolean {
        if (!isSameYear(timeInMillis1, days)) {
            return false
        }
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = timeInMillis1
            calendar.add(Calendar.DAY_OF_YEAR, days)
            val weekOfMonth = calendar.getWeekOfMonth()
            val month = calendar.getMonth()
            calendar.timeInMillis = this
            weekOfMonth == calendar.getWeekOfMonth() && month == calendar.getMonth()
        }
    }

    @JvmStatic
    fun isInCurrentYear(timeInMillis: Long) = timeInMillis.isSameYear(System.currentTimeMillis())

    /**
     * The middle two digits, so 20240305 gives 3. The value is 1-based when the code came from
     * encodeDate.
     */
    @JvmStatic
    fun getMonthOfCode(code: Int): Int = code / 100 % 100

    @JvmStatic
    fun Long.getWeekStartMillis(
        firstDayOfWeek: Int = SharedPrefUtils.getFirstDayOfWeek()
    ): Long {
        return CalendarPool.sInstance.borrow().use {
            it.calendar.getWeekStartMillisAt(this, firstDayOfWeek)
        }
    }

    @JvmStatic
    fun Calendar.getWeekStartMillisAt(
        timeInMillis: Long,
        firstDayOfWeek: Int
    ): Long {
        this.timeInMillis = timeInMillis
        return getWeekStartMillis(firstDayOfWeek)
    }

    /**
     * Describes the month position of the given day. The month is stored as the 0-based index of
     * the following month, and the year is adjusted when that wraps.
     */
    @JvmStatic
    fun buildMonthModel(dateMillis: Long): WeekSelection {
        return CalendarPool.sInstance.borrow().use {
            val calendar = it.calendar
            calendar.timeInMillis = dateMillis
            val week = toWeek(getWeekDay(dateMillis))
            val year = getYear(dateMillis)
            val month = getMonth(dateMillis) + 1
            val currentDay = getDayOfMonth(dateMillis)
            // month is 1-based here, so December becomes 12. It then rolls into January (index 0)
            // of the next year for the Calendar.set call.
            val realYear = if (month >= 12) {
                year + month / 12
            } else {
                year
            }
            val realMonth = if (month >= 12) {
                month % 12
            } else {
                month
            }

            // one minute before the next month starts gives the last day of this month
            calendar.set(realYear, realMonth, 1, 0, 0, 0)
            val millis = calendar.timeInMillis - DateUtils.MINUTE_IN_MILLIS
            calendar.time = Date(millis)
            val maxDays = calendar.get(Calendar.DAY_OF_MONTH)
            // Week index counted in blocks of seven from the 1st, so day 8 gives 2. It does not
            // depend on the first day of the week.
            val currentWeekIndex = (currentDay - 1) / 7 + 1
            WeekSelection(
                dateMillis,
                realYear,
                realMonth,
                maxDays == currentDay,
                currentDay,
                maxDays - currentDay < 7,
                currentWeekIndex,
                week
            )
        }
    }

    @JvmStatic
    fun isInCurrentMonth(timeInMillis: Long) = timeInMillis.isSameMonth(System.currentTimeMillis())

    @JvmStatic
    fun isToday(timeInMillis: Long) = timeInMillis.isSameDay(System.currentTimeMillis())

    fun isSameDay(first: Long, second: Long): Boolean = first.isSameDay(second)

    /** The time of day of [timeMillis] on the day of [dayMillis]. */
    fun moveToSameDay(timeMillis: Long, dayMillis: Long): Long {
        val time = Calendar.getInstance().apply { timeInMillis = timeMillis }
        return Calendar.getInstance().apply {
            timeInMillis = dayMillis
            set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, time.get(Calendar.MINUTE))
            set(Calendar.SECOND, time.get(Calendar.SECOND))
            set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND))
        }.timeInMillis
    }

    /** The time [millis] with its hour and minute (and, when given, second and millisecond) set. */
    @JvmName("withTimeOfDay")
    fun withTime(millis: Long, hour: Int, minute: Int, second: Int = -1, millisecond: Int = -1): Long =
        millis.withTime(hour, minute, second, millisecond)

    /**
     * Compares the day against today shifted forward by one day.
     */
    @JvmStatic
    fun isTomorrow(timeInMillis: Long) =
        timeInMillis.isSameDay(System.currentTimeMillis(), 1)
}
