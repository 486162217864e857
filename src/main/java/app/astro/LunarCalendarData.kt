package app.astro

import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar
import android.icu.util.TimeZone

/**
 * The Chinese lunar year tables, one row per lunar year: row i is the lunar year whose new year
 * falls in Gregorian year minYear() + i. A row holds the day of that year (0-based) on which the
 * lunar year begins, its month lengths in order (the leap month right after the regular month of
 * the same number) and its leap month (0 for none). The rows are computed once from the
 * platform's Chinese calendar.
 */
object LunarCalendarData {

    private const val MIN_YEAR = 1900
    private const val MAX_YEAR = 2099

    // ChineseCalendar's extended year of the lunar year that begins in Gregorian year y is y + 2637.
    private const val EXTENDED_YEAR_OFFSET = 2637

    private class Row(val newYearOffset: Int, val monthDays: IntArray, val leapMonth: Int)

    private val rows: Array<Row> by lazy { Array(MAX_YEAR - MIN_YEAR + 1) { buildRow(MIN_YEAR + it) } }

    /** The lunar years of the rows, i.e. the Gregorian year each begins in. */
    val yearTable: IntArray = IntArray(MAX_YEAR - MIN_YEAR + 1) { MIN_YEAR + it }

    fun minYear(): Int = MIN_YEAR

    fun maxYear(): Int = MAX_YEAR

    fun lunarYears(): IntArray = yearTable

    fun newYearOffsets(): IntArray = IntArray(rows.size) { rows[it].newYearOffset }

    fun newYearDayOffsets(): IntArray = newYearOffsets()

    fun monthDays(): Array<IntArray> = Array(rows.size) { rows[it].monthDays }

    fun monthLengths(): Array<IntArray> = monthDays()

    fun leapMonths(): IntArray = IntArray(rows.size) { rows[it].leapMonth }

    /** The leap month of a lunar year, 0 when it has none or lies outside the table. */
    fun leapMonth(lunarYear: Int): Int = rowOf(lunarYear)?.leapMonth ?: 0

    fun leapMonthOf(lunarYear: Int): Int = leapMonth(lunarYear)

    /** Days in the regular month [month] of a lunar year. */
    fun daysInMonth(lunarYear: Int, month: Int): Int = monthDays(lunarYear, month, false)

    /** Days in month [month] of a lunar year; [leap] selects its leap month. */
    fun monthDays(lunarYear: Int, month: Int, leap: Boolean): Int {
        val row = rowOf(lunarYear) ?: throw IllegalArgumentException("不支持的农历年: $lunarYear")
        // Months after the leap month sit one entry later in the row.
        val index = if (row.leapMonth in 1 until month || (leap && row.leapMonth == month)) month else month - 1
        return row.monthDays[index]
    }

    fun nextYear(lunarYear: Int): Int = lunarYear + 1

    fun nextLunarYear(lunarYear: Int): Int = nextYear(lunarYear)

    fun previousYear(lunarYear: Int): Int = lunarYear - 1

    fun previousLunarYear(lunarYear: Int): Int = previousYear(lunarYear)

    private fun rowOf(lunarYear: Int): Row? =
        if (lunarYear in MIN_YEAR..MAX_YEAR) rows[lunarYear - MIN_YEAR] else null

    private fun buildRow(year: Int): Row {
        val utc = TimeZone.getTimeZone("UTC")
        val start = newYearMillis(year, utc)
        val end = newYearMillis(year + 1, utc)
        val gregorian = GregorianCalendar(utc)
        gregorian.timeInMillis = start
        val offset = gregorian.get(GregorianCalendar.DAY_OF_YEAR) - 1

        val chinese = ChineseCalendar(utc)
        chinese.timeInMillis = start
        val lengths = ArrayList<Int>(13)
        var leapMonth = 0
        while (chinese.timeInMillis < end) {
            if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                leapMonth = chinese.get(ChineseCalendar.MONTH) + 1
            }
            val length = chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)
            lengths.add(length)
            chinese.add(ChineseCalendar.DAY_OF_MONTH, length)
        }
        return Row(offset, lengths.toIntArray(), leapMonth)
    }

    private fun newYearMillis(year: Int, zone: TimeZone): Long {
        val chinese = ChineseCalendar(zone)
        chinese.clear()
        chinese.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET)
        chinese.set(ChineseCalendar.MONTH, 0)
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, 0)
        chinese.set(ChineseCalendar.DAY_OF_MONTH, 1)
        return chinese.timeInMillis
    }
}
