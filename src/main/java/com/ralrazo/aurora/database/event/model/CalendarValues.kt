package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.clearTime
import app.calendar.date.CalendarDates.setDateFields
import app.calendar.date.CalendarDates.setDateFromCode
import app.calendar.date.CalendarDates.setTimeFields
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import kotlin.math.abs

/**
 * Date and time fields of one moment. month is zero-based, as getCalendarInt adds 1 before
 * encoding; appWeek is carried alongside the date and is not checked against it.
 */
class CalendarValues(
    var year: Int,
    var month: Int,
    var day: Int,
    var appWeek: Int,

    var hour: Int,
    var minute: Int,
    var second: Int,
    var millisecond: Int
) : Parcelable, Comparable<CalendarValues> {

    /**
     * Copies the time of values onto a new date and derives appWeek by shifting values.appWeek by
     * the day count between the two dates, so no calendar lookup is needed. With needTime false
     * the time is midnight.
     */
    constructor(values: CalendarValues, year: Int, month: Int, day: Int, needTime: Boolean = true) : this(
        year,
        month,
        day,
        CalendarMonthUtils.getAppWeekAfter(
            values.appWeek,
            CalendarMonthUtils.getDaysBetween(
                year,
                month,
                day,
                values.year,
                values.month,
                values.day,
                true
            )
        ),
        if (needTime) values.hour else 0,
        if (needTime) values.minute else 0,
        if (needTime) values.second else 0,
        if (needTime) values.millisecond else 0
    )

    /**
     * Field-for-field copy; the cached weekOfYear is not carried over and is recomputed on first
     * read.
     */
    constructor(values: CalendarValues) : this(
        values.year,
        values.month,
        values.day,
        values.appWeek,
        values.hour,
        values.minute,
        values.second,
        values.millisecond
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalendarValues> {
            // Reads the eight ints in the exact order writeToParcel writes them; changing either
            // side alone shifts every field.
            override fun createFromParcel(parcel: Parcel): CalendarValues {
                return CalendarValues(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<CalendarValues?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JvmOverloads
    fun getCalendarInt(days: Int = 0): Int {
        // With no offset the code is built directly from the fields, with month converted to
        // one-based.
        return if (days == 0) {
            CalendarDates.encodeDate(year, month + 1, day)
        } else {
            CalendarMonthUtils.getCodeAfterDays(year, month, day, days)
        }
    }

    fun isDateEquals(year: Int, month: Int, day: Int): Boolean {
        return (year == this.year
                && this.month == month
                && this.day == day)
    }

    /**
     * With days non-zero, walks cv's date forward or back by days and checks whether this date is
     * the result, e.g. cv on Jan 30 with days 3 matches Feb 2.
     */
    fun isDateEquals(cv: CalendarValues, days: Int = 0): Boolean {
        return if (days == 0) {
            (year == cv.year
                    && month == cv.month
                    && day == cv.day)
        } else {
            CalendarMonthUtils.run {
                if (days == 0) {
                    year == cv.year
                            && month == cv.month
                            && day == cv.day
                } else {
                    // The inner days == 0 branch above is never reached, since the outer check
                    // already handled it.
                    var crossDay = days
                    var curDay = cv.day
                    var curMonth = cv.month
                    var curYear = cv.year

                    if (crossDay > 0) {
                        var curMonthNum = getDaysInMonth(curYear, curMonth)
                        // Each pass consumes the rest of the current month plus one day to land on
                        // the 1st of the next; from Jan 30 with 3 days: 3 > 31-30, so crossDay
                        // becomes 1 and the date becomes Feb 1, giving Feb 2.
                        while (crossDay > curMonthNum - curDay) {
                            crossDay -= curMonthNum - curDay + 1
                            curMonth++
                            if (curMonth < 0) {
                                // Keeps month in 0..11 and moves the year by whole years when
                                // month leaves that range.
                                curYear -= abs(curMonth) / 12 + 1
                                curMonth = curMonth % 12 + 12
                            } else if (curMonth >= 12) {
                                curYear += curMonth / 12
                                curMonth %= 12
                            }
                            curMonthNum = getDaysInMonth(curYear, curMonth)
                            curDay = 1
                        }
                        this@CalendarValues.year == curYear
                                && this@CalendarValues.month == curMonth
                                && this@CalendarValues.day == curDay + crossDay
                    } else {
                        // A negative offset that stays inside the current month needs no month
                        // walk.
                        if (curDay + crossDay > 0) {
                            this@CalendarValues.year == curYear
                                    && this@CalendarValues.month == curMonth
                                    && this@CalendarValues.day == curDay + crossDay
                        } else {
                            // Each pass steps back to the last day of the previous month; from Mar
                            // 2 with -3, crossDay becomes -1 at Feb 28 (non-leap), giving Feb 27.
                            while (abs(crossDay) >= curDay) {
                                crossDay += curDay
                                curMonth--
                                if (curMonth < 0) {
                                    curYear -= abs(curMonth) / 12 + 1
                                    curMonth = curMonth % 12 + 12
                                } else if (curMonth >= 12) {
                                    curYear += curMonth / 12
                                    curMonth %= 12
                                }
                                curDay = getDaysInMonth(curYear, curMonth)
                            }
                            this@CalendarValues.year == curYear
                                    && this@CalendarValues.month == curMonth
                                    && this@CalendarValues.day == curDay + crossDay
                        }
                    }
                }
            }
        }
    }

    /**
     * Date is shifted by crossDays before being set; without time the result is that day's
     * midnight in the pooled calendar's zone.
     */
    fun toTimeMills(withTime: Boolean, crossDays: Int = 0): Long {
        // The pooled calendar is returned when the use block ends, so it must not escape this
        // block.
        return CalendarPool.borrow().use { reused ->
            val calendar = reused.getCalendar()
            val code = CalendarMonthUtils.getCodeAfterDays(year, month, day, crossDays)
            calendar.setDateFromCode(code)
            if (withTime) {
                calendar.setTimeFields(hour, minute, second, millisecond)
            } else {
                calendar.clearTime()
            }
            calendar.getTimeInMillis()
        }
    }

    /**
     * Uses this date with the given hour and minute; seconds and milliseconds are zeroed and no
     * day offset is applied.
     */
    fun toTimeMills(hour: Int, minute: Int): Long {
        return CalendarPool.borrow().use { reused ->
            val calendar = reused.getCalendar()
            calendar.setDateFields(year, month, day)
            calendar.setTimeFields(hour, minute, 0, 0)
            calendar.getTimeInMillis()
        }
    }

    /**
     * appWeek is left out of equality and hashCode, so two values differing only in appWeek are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (CalendarValues::class.java != other?.javaClass) return false
        other as CalendarValues
        if (year != other.year) return false
        if (month != other.month) return false
        if (day != other.day) return false
        if (hour != other.hour) return false
        if (minute != other.minute) return false
        if (second != other.second) return false
        if (millisecond != other.millisecond) return false

        return true
    }

    override fun hashCode(): Int {
        var result = year
        result = 31 * result + month
        result = 31 * result + day
        result = 31 * result + hour
        result = 31 * result + minute
        result = 31 * result + second
        result = 31 * result + millisecond
        return result
    }

    /**
     * Field-by-field ordering from year down to millisecond; appWeek is ignored, consistent with
     * equals.
     */
    override fun compareTo(other: CalendarValues): Int {
        var result = 0
        // 先判断年份
        if (this.year != other.year) {
            result = this.year - other.year
        } else if (this.month != other.month) {
            result = this.month - other.month
        } else if (this.day != other.day) {
            result = this.day - other.day
        } else if (this.hour != other.hour) {
            result = this.hour - other.hour
        } else if (this.minute != other.minute) {
            result = this.minute - other.minute
        } else if (this.second != other.second) {
            result = this.second - other.second
        } else if (this.millisecond != other.millisecond) {
            result = this.millisecond - other.millisecond
        }
        return result
    }

    val dayOfYear: Int
        get() {
            // Days from January 1 of the same year, plus one, so January 1 gives 1.
            return CalendarMonthUtils.getDaysBetween(
                year,
                month,
                day,
                year,
                0,
                1,
                false
            ) + 1
        }

    // 返回时间相差天数，不考虑时间差
    fun getDaysInDates(cv: CalendarValues, strict: Boolean = false): Int {
        return CalendarMonthUtils.getDaysBetween(
            year,
            month,
            day,
            cv.year,
            cv.month,
            cv.day,
            strict
        )
    }

    private var weekOfYearValue: Int? = null
    /**
     * Cached after the first read. The weekday is derived from today's appWeek shifted by the day
     * gap, and the first day of the week comes from preferences, so a changed preference is not
     * seen until the cache is cleared.
     */
    val weekOfYear: Int
        get() {
            if (weekOfYearValue == null) {
                val todayValues = EventDataCenter.getTodayHolder().requireCalendarValues()
                var weekOfYear = CalendarMonthUtils.getWeekNumberOfYear(
                    year, month, day,
                    CalendarMonthUtils.getAppWeekAfter(
                        todayValues.appWeek,
                        CalendarMonthUtils.getDaysBetween(
                            year,
                            month,
                            day,
                            todayValues.year,
                            todayValues.month,
                            todayValues.day,
                            true
                        )
                    ),
                    CalendarDates.toWeekNumber(SharedPrefUtils.getFirstDayOfWeek())
                )
                weekOfYearValue = weekOfYear
                return weekOfYear
            } else
                return weekOfYearValue ?: 0
        }

    /**
     * Copies every field and clears the cached weekOfYear so it is recomputed for the new date.
     */
    fun update(values: CalendarValues): CalendarValues {
        year = values.year
        month = values.month
        day = values.day
        appWeek = values.appWeek
        hour = values.hour
        minute = values.minute
        second = values.second
        millisecond = values.millisecond
        weekOfYearValue = null
        return this
    }

    /**
     * Time fields are kept; only the date and appWeek change, and the week cache is cleared.
     */
    fun updateDate(year: Int, month: Int, day: Int, appWeek: Int): CalendarValues {
        this.year = year
        this.month = month
        this.day = day
        this.appWeek = appWeek
        weekOfYearValue = null
        return this
    }

    /**
     * Milliseconds are compared only when withMS is true.
     */
    fun isTimeEquals(cv: CalendarValues, withMS: Boolean = false): Boolean {
        return (hour == cv.hour && minute == cv.minute && second == cv.second
                && (!withMS || millisecond == cv.millisecond))
    }

    // 时间是否为零点整（时、分、秒、毫秒均为0）
    fun isZeroTime(): Boolean {
        return (hour == 0 && minute == 0 && second == 0 && millisecond == 0)
    }

    fun isMonthEquals(year: Int, month: Int): Boolean {
        return this.year == year && this.month == month
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order here must match createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(day)
        dest.writeInt(appWeek)
        dest.writeInt(hour)
        dest.writeInt(minute)
        dest.writeInt(second)
        dest.writeInt(millisecond)
    }


    override fun toString(): String {
        return "CalendarValues(year=$year, month=$month, day=$day, appWeek=$appWeek, hour=$hour, minute=$minute, " +
                "second=$second, millisecond=$millisecond, dayOfYear=$dayOfYear)"
    }
}
