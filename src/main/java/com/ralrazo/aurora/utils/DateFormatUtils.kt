package com.ralrazo.aurora.utils

import android.content.Context
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

object DateFormatUtils {

    /**
     * Shared by every call; "00" pads to two digits but never truncates, e.g. 7 -> "07", 123 ->
     * "123".
     */
    private val twoDigitFormat = DecimalFormat("00")

    /**
     * @return the number padded to at least two digits, e.g. "07"
     */
    fun Int.rangeFormatTwoDigits()  : String{
        return twoDigitFormat.format(this)
    }

    /** A week-of-year number as shown after "WK", padded to two digits, e.g. "07". */
    fun formatWeekNumber(weekNumber: Int): String = weekNumber.rangeFormatTwoDigits()

    fun formatDateDefault(dateInMillis: Long): String {
        // Despite its name, datePattern is the time-of-day pattern, read from the 24-hour
        // preference on every call.
        return CalendarDates.formatDateWithPattern(dateInMillis, datePattern)
    }

    /**
     * Passing a null context makes formatDateTimeWithComma fall back to the application context.
     */
    fun formatDateLabel(
        dateInMillis: Long, relativeRangeOnly: Boolean = false,
    ) = formatDateTimeWithComma(null, dateInMillis, relativeRangeOnly)

    /**
     * The default is read per call. The 12-hour form has no AM/PM marker, e.g. 13:05 -> "01:05".
     */
    fun formatTimeHHmm(timeInMillis: Long, is24Hour: Boolean = SharedPrefUtils.is24Hour()): String {
        return CalendarDates.formatDateWithPattern(
            timeInMillis,
            if (is24Hour) "HH:mm" else "hh:mm",
        )
    }

    /**
     * The 12-hour form keeps the hour and marker but drops minutes, e.g. 13:05 -> "01PM" in an
     * English locale.
     */
    fun formatTimeHHmmA(timeInMillis: Long, is24Hour: Boolean): String {
        return CalendarDates.formatDateWithPattern(
            timeInMillis,
            if (is24Hour) "HH:mm" else "hha",
        )
    }

    /**
     * 12-hour "h" or 24-hour "HH" hour
     */
    fun formatHourOfDay(timeInMillis: Long, is24Hour: Boolean): String {
        return CalendarDates.formatDate(timeInMillis, if (is24Hour) "HH" else "h")
    }

    /**
     * am or minutes format mm
     */
    fun formatTimeAmPm(timeInMillis: Long, isFormatMinutes: Boolean): String {
        // ":mm" includes the colon, e.g. ":05", so it can follow formatHourOfDay's hour directly
        // ("1" + ":05").
        return if (isFormatMinutes) CalendarDates.formatDate(
            timeInMillis,
            ":mm"
        ) else CalendarDates.formatDateWithPattern(timeInMillis, "a")
    }

    fun isYearFirstLocale(): Boolean {
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
        val cal = Calendar.getInstance()
        // Month is zero-based, so this is 1 January and month and day both print as "1" or "01".
        // The time of day stays as it was.
        cal.set(2023, Calendar.JANUARY, 1)
        val dateString = dateFormat.format(cal.time)

        // Short-style examples: "2023/1/1" gives 2 < 5, so year first; "1/1/23" gives 4 > 0, so
        // not year first. If "23" is absent, indexOf is -1 and the result is true.
        val yearIndex = dateString.indexOf("23")
        val monthIndex = dateString.indexOf("1")
        return yearIndex < monthIndex
    }

    /**
     * Builds a date pattern with configurable parts.
     * @param showYear Whether to include year in the pattern.
     * @param showMonth Whether to include month in the pattern.
     * @param showDay Whether to include day in the pattern.
     * @param showWeekday Whether to prefix the pattern with the abbreviated weekday.
     * @param abbreviateMonth Whether to use abbreviated month names (MMM) or full names (MMMM).
     * @param shortDay Whether to use short day format (d) or zero-padded (dd).
     * @param appendPattern Whether to append the time pattern.
     * @param separator The separator to use between parts.
     */
    fun buildDatePattern(
        showYear: Boolean = false,
        showMonth: Boolean = false,
        showDay: Boolean = false,
        showWeekday: Boolean = false,
        abbreviateMonth: Boolean = false,
        shortDay: Boolean = true,
        appendPattern: Boolean = false,
        separator: String = " ",
    ): String {
        // An abbreviated month with a non-space separator turns numeric, e.g. separator "/" gives
        // "M/d" (1/5), not "MMM/d".
        val monthText = if (abbreviateMonth) {
            if (separator == " ") "MMM" else "M"
        } else {
            "MMMM"
        }
        val dayText = if (shortDay) "d" else "dd"
        var pattern = ""
        // The weekday reuses the separator, e.g. "EEE MMM d". With no other part shown, the result
        // is "EEE " with a trailing separator.
        val week = if (showWeekday) "EEE${separator}" else ""

        // Types 0 and 2 put the month first, 1 puts the year first, and any other value puts the
        // day first. Month plus year stays "month year" in the day-first branch.
        when (SharedPrefUtils.getDateFormatType()) {
            0, 2 -> {
                // Year with day but no month collapses to "yyyy" and drops the day. No parts at
                // all gives "".
                pattern = if (showYear && showMonth && showDay) {
                    "$monthText$separator$dayText$separator" + "yyyy"
                } else if (showYear && showMonth) {
                    "$monthText$separator" + "yyyy"
                } else if (showMonth && showDay) {
                    "$monthText$separator$dayText"
                } else if (!showYear) {
                    if (!showMonth) {
                        if (showDay) {
                            // d
                            dayText
                        } else {
                            ""
                        }
                    } else {
                        monthText
                    }
                } else {
                    "yyyy"
                }
            }

            1 -> {
                pattern = if (showYear && showMonth && showDay) {
                    "yyyy$separator$monthText$separator" + dayText
                } else if (showYear && showMonth) {
                    "yyyy$separator$monthText"
                } else if (showMonth && showDay) {
                    "$monthText$separator$dayText"
                } else if (!showYear) {
                    if (!showMonth) {
                        if (showDay) {
                            // d
                            dayText
                        } else {
                            ""
                        }
                    } else {
                        monthText
                    }
                } else {
                    "yyyy"
                }
            }

            else -> {
                pattern = if (showYear && showMonth && showDay) {
                    "${dayText}$separator$monthText$separator" + "yyyy"
                } else if (showYear && showMonth) {
                    "${monthText}$separator" + "yyyy"
                } else if (showMonth && showDay) {
                    "${dayText}$separator$monthText"
                } else if (!showYear) {
                    if (!showMonth) {
                        if (showDay) {
                            // d
                            dayText
                        } else {
                            ""
                        }
                    } else {
                        monthText
                    }
                } else {
                    "yyyy"
                }
            }
        }

        // Leading space, e.g. "MMM d" + " HH:mm" -> "MMM d HH:mm".
        val defaultPattern = if (appendPattern) {
            " $datePattern"
        } else {
            ""
        }

        return "$week${pattern}${defaultPattern}"
    }

    /**
     * Formats the abbreviated month and day joined by the separator, followed by the time.
     */
    fun formatDateWithSeparator(timeInMillis: Long, separator: String = " ", ): String {
        // With the month-first order, 24-hour time and the default separator this is "MMM d
        // HH:mm", e.g. "Jan 5 14:30". Separator "/" gives "M/d HH:mm".
        return CalendarDates.formatDateWithPattern(timeInMillis, buildDatePattern(
            showMonth = true, showDay = true,
            abbreviateMonth = true, appendPattern = true, separator = separator,
            showYear = false, showWeekday = false, shortDay = true
        ))
    }

    /**
     * Follows the user's date-order preference. Today and tomorrow get a label and no weekday.
     * Other dates get a weekday, and a year only outside the current year. A null context falls
     * back to English labels.
     */
    fun formatRelativeDateFull(context: Context?, dateInMillis: Long): String {
        val relativeRange: String
        val format: String

        when {
            CalendarDates.isToday(dateInMillis) -> {
                relativeRange = (context?.getString(R.string.general_today) ?: "Today") + " "
                format = buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, )
            }

            CalendarDates.isTomorrow(dateInMillis) -> {
                relativeRange = (context?.getString(R.string.general_tomorrow) ?: "Tomorrow") + " "
                format = buildDatePattern(showMonth = true, showDay = true,
                    abbreviateMonth = true, )
            }

            else -> {
                relativeRange = ""
                format = if (CalendarDates.isInCurrentYear(dateInMillis)) {
                    buildDatePattern(showMonth = true, showDay = true, showWeekday = true, abbreviateMonth = true,)
                } else {
                    buildDatePattern(showYear = true, showMonth = true, showDay = true, showWeekday = true, abbreviateMonth = true)
                }
            }
        }

        val displayDate = if (format.isNotBlank()) {
            CalendarDates.formatDateWithPattern(dateInMillis, format)
        } else {
           ""
        }

        return "$relativeRange$displayDate"
    }

    fun formatRelativeDateTime(
        context: Context?,
        dateInMillis: Long,
        relativeRangeOnly: Boolean = false,
        isFormatWeekday: Boolean = false,
    ): String {
        // Each formatting path ends in a String, so the caller never needs a null check.
        val context = context ?: MainApplication.appContext!!
        if (relativeRangeOnly) {
            return if(isFormatWeekday){
                DateFormatUtils.formatRelativeDateFull(context, dateInMillis)
            } else {
                DateFormatUtils.formatRelativeDate(context, dateInMillis)
            }
        }

        // Today shows only the time, e.g. "14:30". Other days prefix the relative date, e.g. "Tue
        // Jan 7 14:30".
        if (CalendarDates.isToday(dateInMillis)) {
            return CalendarDates.formatDateWithPattern(dateInMillis, datePattern)
        }
        val relativeRange = if(isFormatWeekday){
            DateFormatUtils.formatRelativeDateFull(context, dateInMillis)
        } else {
            DateFormatUtils.formatRelativeDate(context, dateInMillis)
        }
        val date = CalendarDates.formatDateWithPattern(dateInMillis, datePattern)
        return "$relativeRange $date"
    }

    /** The date and time of an event or task row, e.g. "Tue Jan 7, 14:30". */
    fun formatDateTime(timeMillis: Long): String = formatDateTimeWithComma(null, timeMillis)

    /**
     * The date in the user's date order with an abbreviated month, e.g. "Tue Jan 07 2025";
     * force0Pad pads the day to two digits, showWeekDay puts the weekday first and reduceDate
     * leaves out the year of a date in the current year.
     */
    fun formatDateTime(
        context: Context?,
        timeMillis: Long,
        force0Pad: Boolean = false,
        showWeekDay: Boolean = false,
        reduceDate: Boolean = false,
    ): String = CalendarDates.formatDateWithPattern(timeMillis, buildDatePattern(
        showYear = !reduceDate || !CalendarDates.isInCurrentYear(timeMillis), showMonth = true, showDay = true,
        showWeekday = showWeekDay, abbreviateMonth = true, shortDay = !force0Pad))

    /** The time of day in the user's 12 or 24 hour form, e.g. "14:30". */
    fun formatTime(timeMillis: Long): String = formatDateDefault(timeMillis)

    /** The date with its time, e.g. "Tue Jan 7, 14:30". */
    fun formatDate(timeMillis: Long): String = formatDateTime(timeMillis)

    fun formatDate(context: Context?, timeMillis: Long): String = formatDateTimeWithComma(context, timeMillis)

    /**
     * The moment getDurationText is handed (an event's start less a reminder's offset: when the
     * reminder goes off) with its weekday and time, e.g. "Fri, Dec 18, 1:00 PM".
     */
    fun formatDuration(context: Context, timeMillis: Long): String =
        formatDateTimeWithComma(context, timeMillis, isFormatWeekday = true)

    fun formatDateTimeWithComma(
        context: Context?,
        dateInMillis: Long,
        relativeRangeOnly: Boolean = false,
        isFormatWeekday: Boolean = false,
    ): String {
        val context = context ?: MainApplication.appContext!!
        if (relativeRangeOnly) {
            return if(isFormatWeekday){
                formatRelativeDateFull(context, dateInMillis)
            } else {
                formatRelativeDate(context, dateInMillis)
            }
        }

        // Current-year dates join the time with ", ", e.g. "Tue Jan 7, 14:30". Other years use a
        // space after the year. Today is not special-cased here: "Today Jan 5, 14:30".
        return if (CalendarDates.isInCurrentYear(dateInMillis)) {
            val relativeRange = if(isFormatWeekday){
                formatRelativeDateFull(context, dateInMillis)
            } else {
                formatRelativeDate(context, dateInMillis)
            }
            val date = CalendarDates.formatDateWithPattern(dateInMillis, datePattern)
            "$relativeRange, $date"
        } else {
            val relativeRange = if(isFormatWeekday){
                formatRelativeDateFull(context, dateInMillis)
            } else {
                formatRelativeDate(context, dateInMillis)
            }
            val date = CalendarDates.formatDateWithPattern(dateInMillis, datePattern)
            "$relativeRange $date"
        }
    }

    /**
     * These patterns are fixed and ignore the date-order preference, unlike
     * formatRelativeDateFull.
     */
    fun formatRelativeDate(context: Context?, dateInMillis: Long): String {
        val relativeRange: String
        val format: String

        when {
            CalendarDates.isToday(dateInMillis) -> {
                relativeRange = (context?.getString(R.string.general_today) ?: "Today") + " "
                format = " MMM d"
            }

            CalendarDates.isTomorrow(dateInMillis) -> {
                relativeRange = (context?.getString(R.string.general_tomorrow) ?: "Tomorrow") + " "
                format = " MMM d"
            }

            else -> {
                relativeRange = ""
                format = if (CalendarDates.isInCurrentYear(dateInMillis)) {
                    "EEE MMM d"
                } else {
                    "EEE MMM d yyyy"
                }
            }
        }

        val displayDate = if (format.isNotBlank()) {
            CalendarDates.formatDateWithPattern(dateInMillis, format)
        } else {
            ""
        }

        return "$relativeRange$displayDate"
    }

    /**
     * The offset is -days + 1, so days = 1 leaves the borrowed calendar's instant unchanged and
     * days = 7 moves back 6 days. The value is captured before use() returns the calendar.
     */
    fun getMillisDaysAgo(days: Int): Long {
        var millis = 0L
        CalendarPool.borrow().use {
            val calendar = it.calendar
            calendar.add(Calendar.DAY_OF_YEAR, -days + 1)
            millis = calendar.timeInMillis
        }
        return millis
    }

    /**
     * The pattern of a month title: bNumeralDate writes the month as a number, bSymBol joins year
     * and month with "/", bWithYear adds the year.
     */
    fun getDatePattern(bNumeralDate: Boolean = false, bSymBol: Boolean = false, bWithYear: Boolean = false): String {
        val month = if (bNumeralDate) "MM" else "MMM"
        if (!bWithYear) return month
        return if (bSymBol) "yyyy/$month" else "$month yyyy"
    }

    val datePattern: String
        get() {
            return CalendarDates.getTimeFormat(SharedPrefUtils.is24Hour())
        }

    /**
     * Only 0 ("all"), 7, 30 and 90 have labels. Any other count, or a missing resource string,
     * gives "".
     */
    fun getLastNDaysLabel(nDays: Int): String {
        return when (nDays) {
            0 -> {
                MainApplication.appContext?.getString(R.string.general_all) ?: ""
            }
            7 -> {
                MainApplication.appContext?.getString(R.string.last_n_days, 7) ?: ""
            }
            30 -> {
                MainApplication.appContext?.getString(R.string.last_n_days, 30) ?: ""
            }
            90 -> {
                MainApplication.appContext?.getString(R.string.last_n_days, 90) ?: ""
            }
            else -> ""
        }
    }
}
