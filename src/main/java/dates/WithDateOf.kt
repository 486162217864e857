package dates

import java.util.Calendar

/**
 * The clock time of [timeMillis] on the calendar day of [dateMillis], in the default time zone.
 * A repeating event's edited start time is moved onto its series start day this way.
 */
fun withDateOf(timeMillis: Long, dateMillis: Long): Long {
    val date = Calendar.getInstance().apply { timeInMillis = dateMillis }
    return Calendar.getInstance().apply {
        timeInMillis = timeMillis
        set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}
