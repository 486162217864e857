package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates

/**
 * Calculates French School Holiday events (Zone A, B, C).
 * Hardcoded for the 2025 and 2026 school years.
 */
class FrenchSchoolHolidays : ItemRepository() {

    /**
     * Only 2025 and 2026 have data. Any other year returns an empty list.
     */
    override fun loadItems(provinceCode: String, year: Int): List<Item> {
        val builder = HolidayBuilder(provinceCode, year)

        // Vacances Scolaires data varies by zone and year.
        // Month is 1-indexed (1 = January, 12 = December) natively in this app.
        if (year == 2025) {
            // The year picks a school year starting that autumn. Later entries carry the following
            // calendar year, so 2025 yields dates in 2026.
            addSchoolHolidays2025(builder, provinceCode)
        } else if (year == 2026) {
            addSchoolHolidays2026(builder, provinceCode)
        }

        return builder.build()
    }

    /**
     * Every date here is a literal, not derived from a year argument. A new school year needs a
     * new method and a new branch in loadItems.
     */
    fun addSchoolHolidays2025(builder: HolidayBuilder, provinceCode: String) {
        val typeNode = 4

        // Universal events (all zones)
        builder.add(CalendarDates.encodeDate(2025, 8, 29), "Prérentrée des enseignants", R.string.school_teachers_preparation_day, "school_teachers_preparation_day", typeNode, 1)
        // The last argument differs per entry (1, 2 or 16) and is copied as given; keep each value
        // with its event when editing.
        builder.add(CalendarDates.encodeDate(2025, 9, 1), "Rentrée scolaire des élèves", R.string.school_students_return, "school_students_return", typeNode, 1)
        builder.add(CalendarDates.encodeDate(2025, 10, 18), "Vacances de la Toussaint", R.string.school_all_saints_holiday, "school_all_saints_holiday", typeNode, 16)
        builder.add(CalendarDates.encodeDate(2025, 12, 20), "Vacances de Noël", R.string.school_christmas_holiday, "school_christmas_holiday", typeNode, 16)

        // 2026 Winter Holidays (staggered by zone)
        when (provinceCode) {
            "FR_SCHOOL_ZONE_A" -> builder.add(CalendarDates.encodeDate(2026, 2, 7), "Vacances d'hiver", R.string.school_winter_holiday, "school_winter_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_B" -> builder.add(CalendarDates.encodeDate(2026, 2, 14), "Vacances d'hiver", R.string.school_winter_holiday, "school_winter_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_C" -> builder.add(CalendarDates.encodeDate(2026, 2, 21), "Vacances d'hiver", R.string.school_winter_holiday, "school_winter_holiday", typeNode, 16)
        }

        // 2026 Spring Holidays (staggered by zone)
        when (provinceCode) {
            "FR_SCHOOL_ZONE_A" -> builder.add(CalendarDates.encodeDate(2026, 4, 4), "Vacances de printemps", R.string.school_spring_holiday, "school_spring_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_B" -> builder.add(CalendarDates.encodeDate(2026, 4, 11), "Vacances de printemps", R.string.school_spring_holiday, "school_spring_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_C" -> builder.add(CalendarDates.encodeDate(2026, 4, 18), "Vacances de printemps", R.string.school_spring_holiday, "school_spring_holiday", typeNode, 16)
        }

        // Ascension bridge and start of the summer holidays
        builder.add(CalendarDates.encodeDate(2026, 5, 15), "Pont de l'Ascension", R.string.school_ascension_day, "school_ascension_day", typeNode, 2)
        // The bridge above passes 2 where the same event in 2026 passes 1; change each value only
        // together with its event.
        builder.add(CalendarDates.encodeDate(2026, 7, 4), "Vacances d'été", R.string.school_summer_holiday, "school_summer_holiday", typeNode, 1)
    }

    /**
     * This mirrors the 2025 method with later dates. Zone C comes first in winter and spring here
     * (6 February, 3 April), unlike the A, B, C order of 2025.
     */
    fun addSchoolHolidays2026(builder: HolidayBuilder, provinceCode: String) {
        val typeNode = 4

        // Universal events (all zones)
        builder.add(CalendarDates.encodeDate(2026, 8, 31), "Prérentrée des enseignants", R.string.school_teachers_preparation_day, "school_teachers_preparation_day", typeNode, 1)
        // Return day is 1 September in both years, while teacher preparation moves from 29 to 31
        // August.
        builder.add(CalendarDates.encodeDate(2026, 9, 1), "Rentrée scolaire des élèves", R.string.school_students_return, "school_students_return", typeNode, 1)
        builder.add(CalendarDates.encodeDate(2026, 10, 17), "Vacances de la Toussaint", R.string.school_all_saints_holiday, "school_all_saints_holiday", typeNode, 16)
        builder.add(CalendarDates.encodeDate(2026, 12, 19), "Vacances de Noël", R.string.school_christmas_holiday, "school_christmas_holiday", typeNode, 16)

        // 2027 Winter Holidays
        when (provinceCode) {
            "FR_SCHOOL_ZONE_A" -> builder.add(CalendarDates.encodeDate(2027, 2, 13), "Vacances d'hiver", R.string.school_winter_holiday, "school_winter_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_B" -> builder.add(CalendarDates.encodeDate(2027, 2, 20), "Vacances d'hiver", R.string.school_winter_holiday, "school_winter_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_C" -> builder.add(CalendarDates.encodeDate(2027, 2, 6), "Vacances d'hiver", R.string.school_winter_holiday, "school_winter_holiday", typeNode, 16)
        }

        // 2027 Spring Holidays
        when (provinceCode) {
            "FR_SCHOOL_ZONE_A" -> builder.add(CalendarDates.encodeDate(2027, 4, 10), "Vacances de printemps", R.string.school_spring_holiday, "school_spring_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_B" -> builder.add(CalendarDates.encodeDate(2027, 4, 17), "Vacances de printemps", R.string.school_spring_holiday, "school_spring_holiday", typeNode, 16)
            "FR_SCHOOL_ZONE_C" -> builder.add(CalendarDates.encodeDate(2027, 4, 3), "Vacances de printemps", R.string.school_spring_holiday, "school_spring_holiday", typeNode, 16)
        }

        // 2027 Ascension bridge and summer holidays
        builder.add(CalendarDates.encodeDate(2027, 5, 7), "Pont de l'Ascension", R.string.school_ascension_day, "school_ascension_day", typeNode, 1)
        // Summer start is the last entry; nothing after it belongs to this school year.
        builder.add(CalendarDates.encodeDate(2027, 7, 3), "Vacances d'été", R.string.school_summer_holiday, "school_summer_holiday", typeNode, 1)
    }
}
