package reminder

import java.util.concurrent.TimeUnit

/**
 * Turns the minute, hour and day counts that reminder settings, sync intervals and promotion
 * schedules are given in into milliseconds. A reminder is stored as the milliseconds before the
 * event's start; an all-day reminder at a time of day is stored negated (after the day's midnight).
 */
object ReminderTimeUtils {

    private val MINUTE = TimeUnit.MINUTES.toMillis(1)
    private val HOUR = TimeUnit.HOURS.toMillis(1)
    private val DAY = TimeUnit.DAYS.toMillis(1)

    // minutes

    @JvmStatic
    fun minutesToMillis(minutes: Int): Long = minutes * MINUTE

    @JvmStatic
    fun minutes(minutes: Int): Long = minutes * MINUTE

    @JvmStatic
    fun ofMinutes(minutes: Int): Long = minutes * MINUTE

    @JvmStatic
    fun toMillis(minutes: Int): Long = minutes * MINUTE

    /** A reminder given in minutes before the start, as the stored reminder value. */
    @JvmStatic
    fun getReminderTime(minutes: Int): Long = minutes * MINUTE

    @JvmStatic
    fun toReminderTime(minutes: Int): Long = minutes * MINUTE

    @JvmStatic
    fun reminderMillis(minutes: Int): Long = minutes * MINUTE

    /** The offset a reminder option of the dialogs stands for: its value in minutes. */
    @JvmStatic
    fun offsetToMillis(minutes: Int): Long = minutes * MINUTE

    /** A timed event's reminder the given minutes before its start. */
    @JvmStatic
    fun timedOffset(minutes: Int): Long = minutes * MINUTE

    // hours

    @JvmStatic
    fun hoursToMillis(hours: Int): Long = hours * HOUR

    @JvmStatic
    fun hourMillis(hours: Int): Long = hours * HOUR

    @JvmStatic
    fun getOffsetMillis(hours: Int): Long = hours * HOUR

    @JvmStatic
    fun getIntervalMillis(hours: Int): Long = hours * HOUR

    /** An Outlook all-day reminder: the given hours before the day's midnight. */
    @JvmStatic
    fun outlookAllDayOffset(hours: Int): Long = hours * HOUR

    @JvmStatic
    fun timeOffset(hours: Int): Long = hours * HOUR

    // time of day

    @JvmStatic
    fun timeToMillis(hour: Int, minute: Int): Long = hour * HOUR + minute * MINUTE

    @JvmStatic
    fun timeOfDayToMillis(hour: Int, minute: Int): Long = hour * HOUR + minute * MINUTE

    @JvmStatic
    fun hourMinuteToMillis(hour: Int, minute: Int): Long = hour * HOUR + minute * MINUTE

    /** An all-day reminder's time of day; callers negate it to store it after midnight. */
    @JvmStatic
    fun allDayOffset(hour: Int, minute: Int): Long = hour * HOUR + minute * MINUTE

    @JvmStatic
    fun dayTimeOffset(hour: Int, minute: Int): Long = hour * HOUR + minute * MINUTE

    // days

    @JvmStatic
    fun daysToMillis(days: Int): Long = days * DAY

    @JvmStatic
    fun dayMillis(days: Int): Long = days * DAY

    @JvmStatic
    fun afterDays(days: Int): Long = days * DAY

    @JvmStatic
    fun delayDays(days: Int): Long = days * DAY

    @JvmStatic
    fun laterDays(days: Int): Long = days * DAY
}
