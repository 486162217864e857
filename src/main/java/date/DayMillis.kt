package date

import app.calendar.date.CalendarDates

/** The first millisecond (00:00:00.000) of the local day this time falls on. */
fun Long.toDayStart(): Long = CalendarDates.getDayStartMillis(this)

/** The last millisecond (23:59:59.999) of the local day this time falls on. */
fun Long.toDayEnd(): Long = CalendarDates.dayEnd(this)

/** The day's date code yyyymmdd; month is 1-based. */
fun toDayKey(year: Int, month: Int, day: Int): Int = CalendarDates.encodeDate(year, month, day)

/** The start of today. */
fun getTodayMillis(): Long = CalendarDates.getTodayStartMillis()
