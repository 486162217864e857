package app.holidays.builder

import app.holidays.Item
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

/**
 * Collects the holidays of one region and year. Dates are date codes (yyyyMMdd as an Int, as
 * CalendarDates.encodeDate makes them); weekdays are numbered 1 (Monday) to 7 (Sunday).
 * The movable dates take no year: they resolve within the builder's year.
 */
class HolidayBuilder(val regionCode: String, val year: Int) {

    private val items = ArrayList<Item>()

    // Gregorian Easter Sunday of the builder's year (anonymous Gregorian algorithm)
    private val easter: LocalDate by lazy {
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val d = b / 4
        val e = b % 4
        val f = (b + 8) / 25
        val g = (b - f + 1) / 3
        val h = (19 * a + b - d - g + 15) % 30
        val i = c / 4
        val k = c % 4
        val l = (32 + 2 * e + 2 * i - h - k) % 7
        val m = (a + 11 * h + 22 * l) / 451
        val month = (h + l - 7 * m + 114) / 31
        val day = (h + l - 7 * m + 114) % 31 + 1
        LocalDate.of(year, month, day)
    }

    fun add(code: Int, englishName: String, id: Int, idLabel: String, type: Int) {
        items.add(Item(code, englishName, id, idLabel, type))
    }

    /** An entry lasting [days] days from [code]. */
    fun add(code: Int, englishName: String, id: Int, idLabel: String, type: Int, days: Int) {
        items.add(Item(code, englishName, id, idLabel, type, days))
    }

    fun addEntry(code: Int, englishName: String, id: Int, idLabel: String, type: Int) =
        add(code, englishName, id, idLabel, type)

    fun addHoliday(code: Int, englishName: String, id: Int, idLabel: String, type: Int) =
        add(code, englishName, id, idLabel, type)

    fun addHoliday(code: Int, englishName: String, id: Int, idLabel: String, type: Int, days: Int) =
        add(code, englishName, id, idLabel, type, days)

    fun addHolidayWithOptions(code: Int, englishName: String, id: Int, idLabel: String, type: Int, days: Int) =
        add(code, englishName, id, idLabel, type, days)

    /** The entries in the order they were added. */
    fun build(): List<Item> = ArrayList(items)

    fun holidays(): List<Item> = build()

    // ---- weekdays and shifts ----

    fun weekdayOf(year: Int, month: Int, day: Int): Int = LocalDate.of(year, month, day).dayOfWeek.value

    fun dayOfWeek(year: Int, month: Int, day: Int): Int = weekdayOf(year, month, day)

    /** The date moved by the days that [offset] returns for its weekday. */
    fun shiftedDateCode(year: Int, month: Int, day: Int, offset: (Int) -> Int): Int {
        val date = LocalDate.of(year, month, day)
        return code(date.plusDays(offset(date.dayOfWeek.value).toLong()))
    }

    fun shiftedFromCode(code: Int, offset: (Int) -> Int): Int =
        shiftedDateCode(code / 10000, code / 100 % 100, code % 100, offset)

    fun adjustedDate(year: Int, month: Int, day: Int, offset: (Int) -> Int): Int =
        shiftedDateCode(year, month, day, offset)

    fun weekdayAdjustedDate(year: Int, month: Int, day: Int, offset: (Int) -> Int): Int =
        shiftedDateCode(year, month, day, offset)

    // ---- Easter-relative dates ----

    fun easterSunday(): Int = code(easter)
    fun easterSundayDate(): Int = easterSunday()
    fun goodFriday(): Int = code(easter.minusDays(2))
    fun goodFridayCode(): Int = goodFriday()
    fun goodFridayDate(): Int = goodFriday()
    fun holySaturday(): Int = code(easter.minusDays(1))
    fun easterMonday(): Int = code(easter.plusDays(1))
    fun easterMondayCode(): Int = easterMonday()
    fun easterMondayDate(): Int = easterMonday()
    fun ascensionDay(): Int = code(easter.plusDays(39))
    fun ascension(): Int = ascensionDay()
    fun whitMonday(): Int = code(easter.plusDays(50))
    fun corpusChristi(): Int = code(easter.plusDays(60))
    fun corpusChristiDate(): Int = corpusChristi()

    /** Shrove Tuesday. */
    fun carnival(): Int = code(easter.minusDays(47))

    /** Carnival Monday; Brazil adds it as a two-day entry up to Shrove Tuesday. */
    fun carnivalDate(): Int = code(easter.minusDays(48))

    /** Southland Anniversary Day is two days after this (Easter Tuesday). */
    fun southlandBaseCode(): Int = easterSunday()

    // ---- nth-weekday dates ----

    fun firstMondayOfMay(): Int = nth(5, DayOfWeek.MONDAY, 1)
    fun secondMondayOfMarch(): Int = nth(3, DayOfWeek.MONDAY, 2)
    fun firstMondayOfOctober(): Int = nth(10, DayOfWeek.MONDAY, 1)
    fun secondMondayOfJune(): Int = nth(6, DayOfWeek.MONDAY, 2)
    fun thirdMondayOfFebruary(): Int = nth(2, DayOfWeek.MONDAY, 3)
    fun firstMondayOfAugust(): Int = nth(8, DayOfWeek.MONDAY, 1)
    fun thirdWeekOfAugust(): Int = nth(8, DayOfWeek.MONDAY, 3)

    /** Western Australia: first Monday of March. */
    fun waLabourDay(): Int = nth(3, DayOfWeek.MONDAY, 1)

    /** Western Australia: last Monday of September. */
    fun waKingsBirthday(): Int = last(9, DayOfWeek.MONDAY)

    /** Western Australia Day: first Monday of June. */
    fun westernAustraliaDay(): Int = nth(6, DayOfWeek.MONDAY, 1)

    /** Northern Territory Picnic Day: first Monday of August. */
    fun picnicDay(): Int = nth(8, DayOfWeek.MONDAY, 1)

    /** Melbourne Cup: first Tuesday of November. */
    fun melbourneCup(): Int = nth(11, DayOfWeek.TUESDAY, 1)

    /** ACT Reconciliation Day: the Monday on or after 27 May. */
    fun reconciliationDay(): Int =
        code(LocalDate.of(year, 5, 27).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)))

    /** The Friday before the AFL Grand Final, played on the last Saturday of September. */
    fun fridayBeforeAflGrandFinal(): Int =
        code(LocalDate.of(year, 9, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.SATURDAY)).minusDays(1))

    /** Canada: first Monday of September. */
    fun labourDayDate(): Int = nth(9, DayOfWeek.MONDAY, 1)

    /** Canada: second Monday of October. */
    fun thanksgivingDate(): Int = nth(10, DayOfWeek.MONDAY, 2)

    /** New Zealand: fourth Monday of October. */
    fun labourDayCode(): Int = nth(10, DayOfWeek.MONDAY, 4)

    /** New Zealand: first Monday of June. */
    fun monarchBirthdayCode(): Int = nth(6, DayOfWeek.MONDAY, 1)

    /** South Canterbury: fourth Monday of September. */
    fun dominionDayCode(): Int = nth(9, DayOfWeek.MONDAY, 4)

    /** Canterbury Show Day is ten days after the first Tuesday of November. */
    fun canterburyBaseCode(): Int = nth(11, DayOfWeek.TUESDAY, 1)

    /** Taranaki: second Monday of March. */
    fun taranakiBaseCode(): Int = nth(3, DayOfWeek.MONDAY, 2)

    /** Switzerland: first Sunday of September (Jeûne genevois is the Thursday after). */
    fun septemberSunday(): Int = nth(9, DayOfWeek.SUNDAY, 1)

    /** Switzerland: Federal Day of Thanksgiving, third Sunday of September. */
    fun thanksgivingSunday(): Int = nth(9, DayOfWeek.SUNDAY, 3)

    private fun nth(month: Int, weekday: DayOfWeek, n: Int): Int =
        code(LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, weekday)))

    private fun last(month: Int, weekday: DayOfWeek): Int =
        code(LocalDate.of(year, month, 1).with(TemporalAdjusters.lastInMonth(weekday)))

    private fun code(date: LocalDate): Int = date.year * 10000 + date.monthValue * 100 + date.dayOfMonth
}
