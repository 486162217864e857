package date

import java.util.Calendar

/** The first millisecond (00:00:00.000) of the local day this time falls on. */
fun Long.toDayStart(): Long = Calendar.getInstance().run {
    timeInMillis = this@toDayStart
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    timeInMillis
}

/** The last millisecond (23:59:59.999) of the local day this time falls on. */
fun Long.toDayEnd(): Long = Calendar.getInstance().run {
    timeInMillis = this@toDayEnd
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 999)
    timeInMillis
}

/** The day's date code yyyymmdd; month is 1-based. */
fun toDayKey(year: Int, month: Int, day: Int): Int = year * 10000 + month * 100 + day

/** The start of today. */
fun getTodayMillis(): Long = System.currentTimeMillis().toDayStart()
