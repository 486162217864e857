package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * United States federal holidays. A fixed-date holiday on a Saturday is observed on the Friday
 * before and one on a Sunday on the Monday after; the entry is added on the observed day.
 */
class UsHolidays : AccountBaseConfig() {
    override fun loadItems(regionCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(regionCode, year)
        builder.addHoliday(builder.shiftedDateCode(year, 1, 1) { observedOffset(it) }, "New Year's Day", R.string.new_years_day, "new_years_day", 1)
        builder.addHoliday(builder.adjustedDate(year, 1, 15) { mondayOnOrAfterOffset(it) }, "Martin Luther King Jr. Day", R.string.martin_luther_king_day, "martin_luther_king_day", 1)
        builder.addHoliday(builder.thirdMondayOfFebruary(), "Washington's Birthday", R.string.washingtons_birthday, "washingtons_birthday", 1)
        // Last Monday of May: the Monday on or after 25 May.
        builder.addHoliday(builder.adjustedDate(year, 5, 25) { mondayOnOrAfterOffset(it) }, "Memorial Day", R.string.memorial_day, "memorial_day", 1)
        if (year >= 2021) {
            builder.addHoliday(builder.shiftedDateCode(year, 6, 19) { observedOffset(it) }, "Juneteenth", R.string.juneteenth, "juneteenth", 1)
        }
        builder.addHoliday(builder.shiftedDateCode(year, 7, 4) { observedOffset(it) }, "Independence Day", R.string.independence_day, "independence_day", 1)
        // First Monday of September.
        builder.addHoliday(builder.adjustedDate(year, 9, 1) { mondayOnOrAfterOffset(it) }, "Labor Day", R.string.labour_day, "labour_day", 1)
        // Second Monday of October.
        builder.addHoliday(builder.adjustedDate(year, 10, 8) { mondayOnOrAfterOffset(it) }, "Columbus Day", R.string.columbus_day, "columbus_day", 1)
        builder.addHoliday(builder.shiftedDateCode(year, 11, 11) { observedOffset(it) }, "Veterans Day", R.string.veterans_day, "veterans_day", 1)
        // Fourth Thursday of November: the Thursday on or after 22 November.
        builder.addHoliday(builder.adjustedDate(year, 11, 22) { (11 - it) % 7 }, "Thanksgiving Day", R.string.thanksgiving, "thanksgiving", 1)
        builder.addHoliday(builder.shiftedDateCode(year, 12, 25) { observedOffset(it) }, "Christmas Day", R.string.christmas_day, "christmas_day", 1)
        return builder.holidays()
    }

    companion object {
        // Saturday (6) moves back to Friday, Sunday (7) forward to Monday.
        fun observedOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            6 -> -1
            7 -> 1
            else -> 0
        }

        fun mondayOnOrAfterOffset(dayOfWeek: Int): Int = (8 - dayOfWeek) % 7
    }
}
