package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Builds Chile's holiday list. It groups fixed, Holy Week, regional, weekday-moved and
 * year-limited holidays into helper methods that all add to one builder.
 */
class ChileHolidayProvider : ItemRepository() {
    override fun loadItems(provinceCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(provinceCode, year)

        // Fixed holidays for all regions in Chile.
        addFixedHolidays(builder, year)

        // Good Friday and Holy Saturday
        addHolyWeek(builder)

        // Regional holiday for CL_AP
        addAricaHoliday(builder, provinceCode, year)

        // Variable date holidays that are computed dynamically.
        addVariableHolidays(builder, year)

        // One-time holidays
        addNationalPlebiscite(builder, year)

        // Added only from 2021 on. Earlier years leave this date off the list.
        addIndigenousPeoplesDay(builder, year)

        return builder.build()
    }

    /**
     * The three shift tables below are identical, each kept under its own name per holiday.
     */
    companion object {
        // reformationWeekdayShift denotes the number of days a holiday that falls on the
        // given weekday is transferred.
        private fun reformationWeekdayShift(wd: Int): Int {
            return when (wd) {
                2 -> -1
                3 -> -2
                4 -> -3
                5 -> 1
                else -> 0
            }
        }

        // See reformationWeekdayShift
        private fun saintsWeekdayShift(wd: Int): Int {
            return when (wd) {
                2 -> -1
                3 -> -2
                4 -> -3
                5 -> 1
                else -> 0
            }
        }

        // See reformationWeekdayShift
        private fun columbusWeekdayShift(wd: Int): Int {
            return when (wd) {
                2 -> -1
                3 -> -2
                4 -> -3
                5 -> 1
                else -> 0
            }
        }
    }

    /**
     * Dates that never move, for every region.
     */
    private fun addFixedHolidays(builder: HolidayBuilder, year: Int) {
        val level = 1

        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 1),
            "Año Nuevo",
            R.string.new_years_day,
            "new_years_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 5, 1),
            "Día del Trabajo",
            R.string.labour_day,
            "labour_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 5, 21),
            "Día de las Glorias Navales",
            R.string.navy_day,
            "navy_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 7, 16),
            "Virgen del Carmen",
            R.string.our_lady_of_mount_carmel,
            "our_lady_of_mount_carmel",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 8, 15),
            "Asunción de la Virgen",
            R.string.assumption_of_mary,
            "assumption_of_mary",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 9, 18),
            "Fiestas Patrias",
            R.string.national_holiday,
            "national_holiday",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 9, 19),
            "Día de las Glorias del Ejército",
            R.string.army_day,
            "army_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 11, 1),
            "Día de Todos los Santos",
            R.string.all_saints_day,
            "all_saints_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 8),
            "Inmaculada Concepción",
            R.string.immaculate_conception,
            "immaculate_conception",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 25),
            "Navidad",
            R.string.christmas_day,
            "christmas_day",
            level
        )
    }

    /**
     * Both dates come from the builder's Easter calculation for the year the builder was created
     * with. That is why no year is passed in.
     */
    private fun addHolyWeek(builder: HolidayBuilder) {
        val level = 1

        builder.addHoliday(
            builder.goodFriday(),
            "Viernes Santo",
            R.string.good_friday,
            "good_friday",
            level
        )

        builder.addHoliday(
            builder.holySaturday(),
            "Sábado Santo",
            R.string.holy_saturday,
            "holy_saturday",
            level
        )
    }

    private fun addAricaHoliday(builder: HolidayBuilder, provinceCode: String, year: Int) {
        val level = 1

        // Exact match with an underscore. Any other region code adds nothing.
        if (provinceCode == "CL_AP") {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 6, 7),
                "Asalto y Toma del Morro de Arica",
                R.string.battle_of_arica,
                "battle_of_arica",
                level
            )
        }
    }

    fun addIndigenousPeoplesDay(builder: HolidayBuilder, year: Int) {
        val level = 1

        if (year >= 2021) {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 6, 21),
                "Día Nacional de los Pueblos Indígenas",
                R.string.national_day_of_indigenous_peoples,
                "national_day_of_indigenous_peoples",
                level
            )
        }
    }

    /**
     * Each of these moves its base date by the weekday shift tables in the companion object.
     */
    fun addVariableHolidays(builder: HolidayBuilder, year: Int) {
        addSaintPeterAndPaulDay(builder, year)
        addColumbusDay(builder, year)
        addReformationDay(builder, year)
    }

    fun addReformationDay(builder: HolidayBuilder, year: Int) {
        val level = 1

        // The lambda receives the weekday of 31 October, and the date moves by the returned
        // offset. An offset of 0 keeps the 31st.
        builder.addHoliday(
            builder.weekdayAdjustedDate(year, 10, 31) {
                reformationWeekdayShift(it.toInt())
            },
            "Día Nacional de las Iglesias Evangélicas y Protestantes",
            R.string.reformation_day,
            "reformation_day",
            level
        )
    }

    fun addSaintPeterAndPaulDay(builder: HolidayBuilder, year: Int) {
        // The level is written inline as 1, the same value the other helpers store in level.
        builder.addHoliday(
            builder.weekdayAdjustedDate(year, 6, 29) {
                saintsWeekdayShift(it.toInt())
            },
            "San Pedro y San Pablo",
            R.string.saint_peter_and_saint_paul,
            "saint_peter_and_saint_paul",
            1
        )
    }

    fun addColumbusDay(builder: HolidayBuilder, year: Int) {
        val level = 1

        builder.addHoliday(
            builder.weekdayAdjustedDate(year, 10, 12) {
                columbusWeekdayShift(it.toInt())
            },
            "Día del Encuentro de Dos Mundos",
            R.string.columbus_day,
            "columbus_day",
            level
        )
    }

    fun addNationalPlebiscite(builder: HolidayBuilder, year: Int) {
        val level = 1

        // Added only when the year is exactly 2022. No other year gets this entry.
        if (year == 2022) {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 9, 4),
                "Plebiscito Nacional 2022",
                R.string.national_plebiscite,
                "national_plebiscite",
                level
            )
        }
    }
}
