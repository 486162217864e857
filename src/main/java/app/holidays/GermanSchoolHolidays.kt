package app.holidays

import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Supplies German school holidays per state; each state's code path fills one school year, from
 * its first teaching day to the end of the following summer break.
 */
class GermanSchoolHolidays : ItemRepository() {

    /**
     * Here year is the calendar year in which the school year starts, so year 2025 also yields
     * dates in 2026. Any other year, or an unknown province code, gives only what the builder
     * holds on its own, with no school entries.
     */
    override fun loadItems(provinceCode: String, year: Int): List<ItemCounter> {
        val builder = HolidayBuilder(provinceCode, year)

        // Only the school years starting in 2025 and 2026 are known.
        if (year == 2025 || year == 2026)
            // Each add…Holidays method treats every year other than 2025 as the 2026 school year.
            // This guard is the only thing that keeps other years out of that branch.
            addStateHolidays(builder, provinceCode, year)

        // Entries are handed to the builder in source order. Nothing here sorts them or merges
        // overlapping or adjacent ones.
        return builder.build()
    }

    /**
     * The same pattern holds in every add…Holidays method below. The year 2025 branch holds the
     * 2025/26 school year and the else branch the 2026/27 one. Each branch starts with the first
     * teaching day, then lists the breaks roughly in date order.
     */
    fun addThHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 11, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 6, 2025, 10, 18, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            // This break crosses New Year: 22 Dec to 3 Jan counts 10 days in December plus 3 in
            // January, stored as one 13-day entry starting in 2025.
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 3, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 16, 2026, 2, 21, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2026, 4, 7, 2026, 4, 17, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            // A one-day range gives a length of 1, the same entry addSingleDay would add.
            addHolidayRange(builder, 2026, 5, 15, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 7, 4, 2026, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 17, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 12, 2026, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 1, 2027, 2, 6, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 3, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 7, 10, 2027, 8, 20, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addNiHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 14, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 13, 2025, 10, 25, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 5, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 2, 2026, 2, 3, "Halbjahresferien", R.string.school_half_year_holiday, "school_half_year_holiday")
            addHolidayRange(builder, 2026, 3, 23, 2026, 4, 7, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 15, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 5, 26, 2026, 5, 26, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 2, 2026, 8, 12, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 13, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 12, 2026, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 9, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 1, 2027, 2, 2, "Halbjahresferien", R.string.school_half_year_holiday, "school_half_year_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 3, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 18, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 8, 2027, 8, 18, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addNwHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 27, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 13, 2025, 10, 25, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 6, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 11, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 26, 2026, 5, 26, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 20, 2026, 9, 1, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 9, 2, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 17, 2026, 10, 31, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 6, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 3, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 18, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 19, 2027, 8, 31, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addRpHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 18, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 13, 2025, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 7, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 6, 29, 2026, 8, 7, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 10, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 5, 2026, 10, 16, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 8, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 2, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 6, 28, 2027, 8, 6, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addSlHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 15, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 13, 2025, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 16, 2026, 2, 20, "Fasnachtsferien", R.string.school_carnival_holiday, "school_carnival_holiday")
            addHolidayRange(builder, 2026, 4, 7, 2026, 4, 17, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 6, 29, 2026, 8, 7, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 10, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 5, 2026, 10, 16, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 21, 2026, 12, 31, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 8, 2027, 2, 12, "Fasnachtsferien", R.string.school_carnival_holiday, "school_carnival_holiday")
            addHolidayRange(builder, 2027, 3, 30, 2027, 4, 9, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 6, 28, 2027, 8, 6, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addStHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 11, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 13, 2025, 10, 25, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 5, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 1, 31, 2026, 2, 6, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 4, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 26, 2026, 5, 29, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 4, 2026, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 17, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 19, 2026, 10, 30, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 21, 2027, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 1, 2027, 2, 6, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 3, 27, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 15, 2027, 5, 22, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 10, 2027, 8, 20, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addHbHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 14, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 13, 2025, 10, 25, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 5, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 2, 2026, 2, 3, "Halbjahresferien", R.string.school_half_year_holiday, "school_half_year_holiday")
            addHolidayRange(builder, 2026, 3, 23, 2026, 4, 7, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 15, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 5, 26, 2026, 5, 26, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 2, 2026, 8, 12, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 13, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 12, 2026, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 9, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 1, 2027, 2, 2, "Halbjahresferien", R.string.school_half_year_holiday, "school_half_year_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 3, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 18, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 8, 2027, 8, 18, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addShHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 8, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 20, 2025, 10, 30, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 19, 2026, 1, 6, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 3, 26, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 15, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 7, 4, 2026, 8, 15, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 17, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 12, 2026, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 21, 2027, 1, 6, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 3, 30, 2027, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 7, 3, 2027, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addMvHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 8, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 20, 2025, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 20, 2026, 1, 3, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 9, 2026, 2, 20, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 8, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 22, 2026, 5, 26, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 13, 2026, 8, 22, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
            // These single days are added after the summer break as separate entries. They also
            // use the autumn break key, so two entries with one key can exist for this school
            // year.
            addSingleDay(builder, 2025, 10, 2, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addSingleDay(builder, 2025, 11, 3, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            // Ascension Day is added as a single day here rather than as a one-day range, which
            // yields the same length of 1.
            addSingleDay(builder, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
        } else {
            addSingleDay(builder, 2026, 8, 24, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 15, 2026, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 21, 2027, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 8, 2027, 2, 19, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2027, 3, 24, 2027, 4, 2, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 14, 2027, 5, 18, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 5, 2027, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
            // Listed after the summer break, so the entries for this school year are not in date
            // order.
            addSingleDay(builder, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
        }
    }

    fun addSnHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 11, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 6, 2025, 10, 18, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 9, 2026, 2, 21, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2026, 4, 3, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 15, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 7, 4, 2026, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 17, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 12, 2026, 10, 24, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 8, 2027, 2, 19, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2027, 3, 26, 2027, 4, 2, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 5, 15, 2027, 5, 18, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 10, 2027, 8, 20, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addBbHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 8, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 20, 2025, 11, 1, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 2, 2026, 2, 7, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 26, 2026, 5, 26, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 9, 2026, 8, 22, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 24, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 19, 2026, 10, 30, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 1, 2027, 2, 6, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 3, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 18, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 1, 2027, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addBeHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 8, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 20, 2025, 11, 1, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 2, 2026, 2, 7, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 15, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 5, 26, 2026, 5, 26, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 9, 2026, 8, 22, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 24, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 19, 2026, 10, 31, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 1, 2027, 2, 6, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 2, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 7, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 19, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 1, 2027, 8, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addBwHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 15, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            // The autumn break is split into a range from 27 to 30 Oct (4 days) and a separate
            // single day on 31 Oct. The builder receives two adjacent entries with the same key,
            // not one 5-day entry.
            addHolidayRange(builder, 2025, 10, 27, 2025, 10, 30, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addSingleDay(builder, 2025, 10, 31, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 5, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 11, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 26, 2026, 6, 5, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 7, 30, 2026, 9, 12, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 9, 14, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 26, 2026, 10, 30, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            // As in 2025: a 5-day range from 26 to 30 Oct, then 31 Oct as its own one-day entry
            // with the same key.
            addSingleDay(builder, 2026, 10, 31, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 9, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 3, 30, 2027, 4, 3, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 29, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 7, 29, 2027, 9, 11, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
            // This single Easter day falls inside the range from 30 Mar to 3 Apr only if that
            // range were to start earlier. It is added after the summer break as a separate entry
            // with the Easter key.
            addSingleDay(builder, 2027, 3, 25, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
        }
    }

    fun addByHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 16, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 11, 3, 2025, 11, 7, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 5, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 2, 16, 2026, 2, 20, "Frühjahrsferien", R.string.school_spring_holiday, "school_spring_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 5, 26, 2026, 6, 5, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2026, 8, 3, 2026, 9, 14, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 9, 15, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 11, 2, 2026, 11, 6, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 24, 2027, 1, 8, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 2, 8, 2027, 2, 12, "Frühjahrsferien", R.string.school_spring_holiday, "school_spring_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 2, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 5, 18, 2027, 5, 28, "Pfingstferien", R.string.school_whitsun_holiday, "school_whitsun_holiday")
            addHolidayRange(builder, 2027, 8, 2, 2027, 9, 13, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addHeHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 8, 18, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 6, 2025, 10, 18, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 22, 2026, 1, 10, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 3, 30, 2026, 4, 10, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2026, 6, 29, 2026, 8, 7, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 10, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 5, 2026, 10, 17, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 23, 2027, 1, 12, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 3, 22, 2027, 4, 2, "Osterferien", R.string.school_easter_holiday, "school_easter_holiday")
            addHolidayRange(builder, 2027, 6, 28, 2027, 8, 6, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
        }
    }

    fun addHhHolidays(builder: HolidayBuilder, year: Int) {
        if (year == 2025) {
            addSingleDay(builder, 2025, 9, 4, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2025, 10, 20, 2025, 10, 31, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2025, 12, 17, 2026, 1, 2, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2026, 3, 2, 2026, 3, 13, "Frühjahrsferien", R.string.school_spring_holiday, "school_spring_holiday")
            // Here the Ascension key covers a 5-day range from 11 to 15 May, not a single day.
            addHolidayRange(builder, 2026, 5, 11, 2026, 5, 15, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2026, 7, 9, 2026, 8, 19, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
            // A single winter break day, added last and therefore out of date order relative to
            // the other entries.
            addSingleDay(builder, 2026, 1, 30, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
        } else {
            addSingleDay(builder, 2026, 8, 20, "Erster Unterrichtstag", R.string.school_first_day, "school_first_day")
            addHolidayRange(builder, 2026, 10, 19, 2026, 10, 30, "Herbstferien", R.string.school_autumn_holiday, "school_autumn_holiday")
            addHolidayRange(builder, 2026, 12, 21, 2027, 1, 1, "Weihnachtsferien", R.string.school_christmas_holiday, "school_christmas_holiday")
            addHolidayRange(builder, 2027, 3, 1, 2027, 3, 12, "Frühjahrsferien", R.string.school_spring_holiday, "school_spring_holiday")
            // An 8-day range from 7 to 14 May uses the Ascension key.
            addHolidayRange(builder, 2027, 5, 7, 2027, 5, 14, "Himmelfahrt", R.string.school_ascension_day, "school_ascension_day")
            addHolidayRange(builder, 2027, 7, 1, 2027, 8, 11, "Sommerferien", R.string.school_summer_holiday, "school_summer_holiday")
            // As in the 2025 branch, the one winter break day comes after the summer break.
            addSingleDay(builder, 2027, 1, 29, "Winterferien", R.string.school_winter_holiday, "school_winter_holiday")
        }
    }

    /**
     * Adds an entry one day long. The date goes through CalendarDates.encodeDate, the same
     * encoding addHolidayRange uses for its start, so both kinds of entry are keyed alike. The
     * constant 4 matches the one used in addHolidayRange.
     */
    fun addSingleDay(builder: HolidayBuilder, year: Int, month: Int, day: Int, name: String, nameRes: Int, key: String) {
        builder.addHoliday(CalendarDates.encodeDate(year, month, day), name, nameRes, key, 4, 1)
    }

    // Both start and end day count towards the length.
    fun addHolidayRange(builder: HolidayBuilder, startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int, name: String, nameRes: Int, key: String) {
        // LocalDate.of throws a DateTimeException for an impossible date such as 31 Apr. A bad
        // literal above therefore fails the whole load rather than being skipped.
        val startDate = LocalDate.of(startYear, startMonth, startDay)
        val endDate = LocalDate.of(endYear, endMonth, endDay)
        // ChronoUnit.DAYS.between excludes the end day, so 1 is added to make the range inclusive.
        // Example: 6 Oct to 18 Oct gives 12 + 1 = 13 days. The end must not precede the start, or
        // the length comes out as zero or negative.
        val daysBetween = ChronoUnit.DAYS.between(startDate, endDate).toInt() + 1
        // Only the start date and the length are stored. The end date is used just to compute that
        // length.
        builder.addHoliday(CalendarDates.encodeDate(startYear, startMonth, startDay), name, nameRes, key, 4, daysBetween)
    }

    /**
     * Province codes must match these strings exactly, case included. The when has no else branch,
     * so an unmatched code adds nothing and throws nothing.
     */
    fun addStateHolidays(builder: HolidayBuilder, provinceCode: String, year: Int) {
        when (provinceCode) {
            "DE_SCHOOL_BW" -> addBwHolidays(builder, year)
            "DE_SCHOOL_BY" -> addByHolidays(builder, year)
            "DE_SCHOOL_BE" -> addBeHolidays(builder, year)
            "DE_SCHOOL_BB" -> addBbHolidays(builder, year)
            "DE_SCHOOL_HB" -> addHbHolidays(builder, year)
            "DE_SCHOOL_HH" -> addHhHolidays(builder, year)
            "DE_SCHOOL_HE" -> addHeHolidays(builder, year)
            "DE_SCHOOL_MV" -> addMvHolidays(builder, year)
            "DE_SCHOOL_NI" -> addNiHolidays(builder, year)
            "DE_SCHOOL_NW" -> addNwHolidays(builder, year)
            "DE_SCHOOL_RP" -> addRpHolidays(builder, year)
            "DE_SCHOOL_SL" -> addSlHolidays(builder, year)
            "DE_SCHOOL_SN" -> addSnHolidays(builder, year)
            "DE_SCHOOL_ST" -> addStHolidays(builder, year)
            "DE_SCHOOL_SH" -> addShHolidays(builder, year)
            "DE_SCHOOL_TH" -> addThHolidays(builder, year)
        }
    }
}
