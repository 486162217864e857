package app.astro

import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar
import android.icu.util.TimeZone

/**
 * Rokuyō, the Japanese six-day label of a date: (lunar month + lunar day) mod 6 of the lunisolar
 * date picks 大安, 赤口, 先勝, 友引, 先負 or 仏滅.
 */
object RokuyoCalendar {

    private val names = arrayOf("大安", "赤口", "先勝", "友引", "先負", "仏滅")

    /** month is 1-based. Returns null for a date the lunisolar calendar cannot place. */
    fun getRokuyo(year: Int, month: Int, day: Int): String? {
        return try {
            val utc = TimeZone.getTimeZone("UTC")
            val gregorian = GregorianCalendar(utc)
            gregorian.clear()
            gregorian.set(year, month - 1, day, 12, 0)
            val lunar = ChineseCalendar(utc)
            lunar.timeInMillis = gregorian.timeInMillis
            val lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1
            val lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH)
            names[(lunarMonth + lunarDay) % 6]
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
