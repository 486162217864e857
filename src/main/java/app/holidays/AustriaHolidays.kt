/*
 * Builds Austria's public holidays for one year. Fixed dates come from CalendarDates.encodeDate,
 * and the Easter-dependent feasts come from the HolidayBuilder created for that year. Each entry
 * gets a German name, a string resource, that resource's key and type 1. builder.holidays() then
 * returns the collected list.
 */
package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/** Austrian public holidays; every region code gets the nationwide list. */
class AustriaHolidays : AccountBaseConfig() {
    /**
     * regionCode is only passed on to HolidayBuilder, and nothing here branches on it.
     */
    override fun loadItems(regionCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(regionCode, year)
        builder.addHoliday(CalendarDates.encodeDate(year, 1, 1), "Neujahr", R.string.new_years_day, "new_years_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 1, 6), "Heilige Drei Könige", R.string.epiphany, "epiphany", 1)
        // Easter Monday, Ascension, Whit Monday and Corpus Christi move with Easter, so they are
        // taken from the builder and not written as fixed dates.
        builder.addHoliday(builder.easterMonday(), "Ostermontag", R.string.easter_monday, "easter_monday", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 5, 1), "Staatsfeiertag", R.string.labour_day, "labour_day", 1)
        builder.addHoliday(builder.ascensionDay(), "Christi Himmelfahrt", R.string.ascension_day, "ascension_day", 1)
        builder.addHoliday(builder.whitMonday(), "Pfingstmontag", R.string.whit_monday, "whit_monday", 1)
        builder.addHoliday(builder.corpusChristi(), "Fronleichnam", R.string.corpus_christi, "corpus_christi", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 8, 15), "Mariä Himmelfahrt", R.string.assumption_day, "assumption_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 10, 26), "Nationalfeiertag", R.string.national_day, "national_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 11, 1), "Allerheiligen", R.string.all_saints_day, "all_saints_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 12, 8), "Mariä Empfängnis", R.string.immaculate_conception, "immaculate_conception", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 12, 25), "Christtag", R.string.christmas_day, "christmas_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 12, 26), "Stefanitag", R.string.st_stephens_day, "st_stephens_day", 1)
        // Returns whatever the builder collected, in the form and order that holidays() gives.
        return builder.holidays()
    }
}
