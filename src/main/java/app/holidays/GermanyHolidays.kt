package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates

/**
 * 德语节假日配置类
 * 提供全国性的节假日数据
 */
class GermanyHolidays : AccountBaseConfig() {
    @Override
    override fun loadItems(regionCode: String, year: Int): List<Any> {
        // regionCode goes only to the builder. Every region code gets the same list below.
        val builder = HolidayBuilder(regionCode, year)
        // 添加全国性节假日
        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 1), 
            "Neujahr",
            R.string.new_years_day,
            "new_years_day",
            1
        )
        // Fixed-date entries are built from this year's month and day and are added whatever the
        // weekday.
        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 6), 
            "Heilige Drei Könige",
            R.string.epiphany,
            "epiphany",
            1
        )
        // Good Friday, Easter Monday, Ascension Day, Whit Monday and Corpus Christi all come from
        // the builder's Easter-relative rules for its year.
        builder.addHoliday(
            builder.goodFriday(), 
            "Karfreitag",
            R.string.good_friday,
            "good_friday",
            1
        )
        builder.addHoliday(
            builder.easterMonday(), 
            "Ostermontag",
            R.string.easter_monday,
            "easter_monday",
            1
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 5, 1), 
            "Tag der Arbeit",
            R.string.labour_day,
            "labour_day",
            1
        )
        builder.addHoliday(
            builder.ascensionDay(), 
            "Christi Himmelfahrt",
            R.string.ascension_day,
            "ascension_day",
            1
        )
        builder.addHoliday(
            builder.whitMonday(), 
            "Pfingstmontag",
            R.string.whit_monday,
            "whit_monday",
            1
        )
        builder.addHoliday(
            builder.corpusChristi(), 
            "Fronleichnam",
            R.string.corpus_christi,
            "corpus_christi",
            1
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 8, 15), 
            "Maria Himmelfahrt",
            R.string.assumption_day,
            "assumption_day",
            1
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 10, 3), 
            "Nationalfeiertag",
            R.string.national_holiday,
            "national_holiday",
            1
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 11, 1), 
            "Allerheiligen",
            R.string.all_saints_day,
            "all_saints_day",
            1
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 25), 
            "Weihnachten",
            R.string.christmas_day,
            "christmas_day",
            1
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 26), 
            "Stefanitag",
            R.string.st_stephens_day,
            "st_stephens_day",
            1
        )
        
        // The returned list holds exactly the twelve entries added above, for every region.
        return builder.holidays()
    }
}
