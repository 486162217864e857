package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * United Kingdom bank holidays. The nationwide list is the one of England and Wales; GB_SCT and
 * GB_NIR add their own days. A fixed day on a weekend is observed on the next free weekday.
 */
class UkHolidays : AccountBaseConfig() {
    override fun loadItems(regionCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(regionCode, year)
        builder.addHoliday(builder.shiftedDateCode(year, 1, 1) { weekendOffset(it) }, "New Year's Day", R.string.new_years_day, "new_years_day", 1)
        if (regionCode == "GB_SCT") {
            // 2 January follows New Year's Day, so it moves past the observed 1 January.
            builder.addHoliday(builder.shiftedDateCode(year, 1, 2) { pairedOffset(it) }, "2nd January", R.string.day_after_new_years_day, "day_after_new_years_day", 1)
        }
        if (regionCode == "GB_NIR") {
            builder.addHoliday(builder.shiftedDateCode(year, 3, 17) { weekendOffset(it) }, "St Patrick's Day", R.string.saint_patricks_day, "saint_patricks_day", 1)
        }
        builder.addHoliday(builder.goodFriday(), "Good Friday", R.string.good_friday, "good_friday", 1)
        if (regionCode != "GB_SCT") {
            builder.addHoliday(builder.easterMonday(), "Easter Monday", R.string.easter_monday, "easter_monday", 1)
        }
        builder.addHoliday(builder.firstMondayOfMay(), "Early May bank holiday", R.string.early_may_bank_holiday, "early_may_bank_holiday", 1)
        // Last Monday of May: the Monday on or after 25 May.
        builder.addHoliday(builder.adjustedDate(year, 5, 25) { (8 - it) % 7 }, "Spring bank holiday", R.string.spring_bank_holiday, "spring_bank_holiday", 1)
        if (regionCode == "GB_NIR") {
            builder.addHoliday(builder.shiftedDateCode(year, 7, 12) { weekendOffset(it) }, "Battle of the Boyne", R.string.battle_of_the_boyne, "battle_of_the_boyne", 1)
        }
        if (regionCode == "GB_SCT") {
            builder.addHoliday(builder.firstMondayOfAugust(), "Summer bank holiday", R.string.summer_bank_holiday, "summer_bank_holiday", 1)
            builder.addHoliday(builder.shiftedDateCode(year, 11, 30) { weekendOffset(it) }, "St Andrew's Day", R.string.st_andrews_day, "st_andrews_day", 1)
        } else {
            // Last Monday of August: the Monday on or after 25 August.
            builder.addHoliday(builder.adjustedDate(year, 8, 25) { (8 - it) % 7 }, "Summer bank holiday", R.string.summer_bank_holiday, "summer_bank_holiday", 1)
        }
        builder.addHoliday(builder.shiftedDateCode(year, 12, 25) { weekendOffset(it) }, "Christmas Day", R.string.christmas_day, "christmas_day", 1)
        builder.addHoliday(builder.shiftedDateCode(year, 12, 26) { pairedOffset(it) }, "Boxing Day", R.string.boxing_day, "boxing_day", 1)
        return builder.holidays()
    }

    companion object {
        // Saturday (6) and Sunday (7) move to the Monday.
        fun weekendOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            6 -> 2
            7 -> 1
            else -> 0
        }

        // The second day of a pair (26 Dec, 2 Jan): Saturday and Sunday move to Monday's next day,
        // Monday moves to Tuesday when the first day of the pair took the Monday.
        fun pairedOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            6, 7 -> 2
            1 -> 1
            else -> 0
        }
    }
}
