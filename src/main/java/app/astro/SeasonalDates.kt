package app.astro

import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.floor
import kotlin.math.sin

/**
 * The 24 solar terms of a Gregorian year, from 立春 (index 0) to 大寒 (index 23). Each entry is the
 * term's date as yyyyMMdd in China time followed by its name, e.g. "20240204立春". The dates come
 * from the apparent solar longitude (low-precision formula of Meeus, Astronomical Algorithms 25).
 */
object SeasonalDates {

    private val names = arrayOf(
        "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
        "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒"
    )

    private val chinaTime = ZoneOffset.ofHours(8)

    fun forYear(year: Int): Array<String> = solarTerms(year)

    fun getSolarTerms(year: Int): Array<String> = solarTerms(year)

    fun solarTerms(year: Int): Array<String> {
        val terms = arrayOfNulls<String>(names.size)
        var day = LocalDate.of(year, 1, 1)
        var before = longitude(day)
        while (day.year == year) {
            val next = day.plusDays(1)
            val after = longitude(next)
            val step = normalize(after - before)
            for (i in names.indices) {
                // Term i is reached when the longitude passes 315 + 15 i degrees during this day.
                if (terms[i] == null && normalize(315.0 + 15 * i - before) < step) {
                    terms[i] = "%04d%02d%02d".format(year, day.monthValue, day.dayOfMonth) + names[i]
                }
            }
            day = next
            before = after
        }
        return Array(names.size) { terms[it] ?: "" }
    }

    // Apparent longitude of the sun in degrees at the start of the day in China time
    private fun longitude(day: LocalDate): Double {
        val millis = day.atStartOfDay(chinaTime).toInstant().toEpochMilli()
        val t = (millis / 86_400_000.0 + 2440587.5 - 2451545.0) / 36525.0
        val l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t
        val m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
        val c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) +
            (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
        val omega = Math.toRadians(125.04 - 1934.136 * t)
        return normalize(l0 + c - 0.00569 - 0.00478 * sin(omega))
    }

    private fun normalize(degrees: Double): Double = degrees - 360.0 * floor(degrees / 360.0)
}
