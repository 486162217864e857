package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

class CanadaHolidays : ItemRepository() {
    fun addProvinceHolidays(builder: HolidayBuilder, provinceCode: String, year: Int) {
        when (provinceCode) {
            "CA_AB" -> addAlbertaHolidays(builder, year)
            "CA_BC" -> addBritishColumbiaDay(builder)
            "CA_MB" -> addLouisRielDay(builder)
            "CA_NB" -> addNewBrunswickDay(builder)
            "CA_NL" -> addNewfoundlandHolidays(builder, year)
            "CA_NS" -> addNovaScotiaHolidays(builder)
            "CA_NT" -> addNorthwestTerritoriesDay(builder, year)
            "CA_NU" -> addNunavutDay(builder, year)
            "CA_ON" -> addOntarioFamilyDay(builder, year)
            "CA_PE" -> addPrinceEdwardIslandHolidays(builder)
            "CA_QC" -> addQuebecHolidays(builder, year)
            "CA_SK" -> addSaskatchewanDay(builder)
            "CA_YT" -> addYukonHolidays(builder)
        }
    }

    /**
     * Every code gets the federal days, Good Friday, Remembrance Day, Canada Day and the 2022
     * funeral day. An unknown code gets only these, since the when blocks simply skip it.
     */
    override fun loadItems(provinceCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(provinceCode, year)

        addFederalHolidays(builder, year)
        addGoodFriday(builder)
        addProvinceHolidays(builder, provinceCode, year)
        addCivicHoliday(builder, provinceCode)
        addRemembranceDay(builder, provinceCode, year)

        // St. Stephen's Day is added only for these three codes. December 26 is added nowhere else
        // in this class.
        if (provinceCode in listOf("CA_NB", "CA_NL", "CA_NS")) {
            builder.addHoliday(CalendarDates.encodeDate(year, 12, 26), "St. Stephen's Day", R.string.st_stephens_day, "st_stephens_day", 1)
        }

        // The Easter Monday added here applies to Quebec only. Alberta gets its own Easter Monday
        // inside addAlbertaHolidays, so adding CA_QC there as well would add the date twice.
        addQuebecEasterMonday(builder, provinceCode)
        addCanadaDay(builder, year)
        addQueenFuneralHoliday(builder, year)
        return builder.build()
    }

    private fun addFederalHolidays(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 1, 1), "New Year's Day", R.string.new_years_day, "new_years_day", 1)
        // The date is May 24 shifted by victoriaDayOffset of its weekday, so it never falls after
        // May 24.
        builder.addHoliday(builder.adjustedDate(year, 5, 24) { victoriaDayOffset(it) }, "Victoria Day", R.string.victoria_day, "victoria_day", 1)
        builder.addHoliday(builder.labourDayDate(), "Labour Day", R.string.labour_day, "labour_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 9, 30), "National Day for Truth and Reconciliation", R.string.national_day_for_truth_and_reconciliation, "national_day_for_truth_and_reconciliation", 1)
        builder.addHoliday(builder.thanksgivingDate(), "Thanksgiving", R.string.thanksgiving, "thanksgiving", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 12, 25), "Christmas Day", R.string.christmas_day, "christmas_day", 1)
    }

    fun addAlbertaHolidays(builder: HolidayBuilder, year: Int) {
        // Family Day reuses the heritage_day resource and key, the same pair Ontario, Nova Scotia
        // and Yukon use. This keeps one key for the holiday across provinces.
        builder.addHoliday(builder.thirdMondayOfFebruary(), "Family Day", R.string.heritage_day, "heritage_day", 1)
        builder.addHoliday(builder.easterMondayDate(), "Easter Monday", R.string.easter_monday, "easter_monday", 1)
    }

    fun addBritishColumbiaDay(builder: HolidayBuilder) {
        builder.addHoliday(builder.firstMondayOfAugust(), "British Columbia Day", R.string.british_columbia_day, "british_columbia_day", 1)
    }

    fun addCanadaDay(builder: HolidayBuilder, year: Int) {
        // On a July 1 with dayOfWeek 7, the holiday moves to July 2. Every other weekday keeps
        // July 1.
        builder.addHoliday(if (builder.dayOfWeek(year, 7, 1) == 7) CalendarDates.encodeDate(year, 7, 2) else CalendarDates.encodeDate(year, 7, 1), "Canada Day", R.string.canada_day, "canada_day", 1)
    }

    fun addCivicHoliday(builder: HolidayBuilder, provinceCode: String) {
        // The first Monday of August is also added in addProvinceHolidays for BC, NB, NS, SK and
        // YT under local names. Adding any of those codes here would put two holidays on that
        // date.
        if (provinceCode in listOf("CA_ON", "CA_MB", "CA_NT", "CA_NU")) {
            builder.addHoliday(builder.firstMondayOfAugust(), "Civic Holiday", R.string.civic_holiday, "civic_holiday", 1)
        }
    }

    fun addQuebecEasterMonday(builder: HolidayBuilder, provinceCode: String) {
        if (provinceCode in listOf("CA_QC")) {
            builder.addHoliday(builder.easterMondayDate(), "Easter Monday", R.string.easter_monday, "easter_monday", 1)
        }
    }

    fun addLouisRielDay(builder: HolidayBuilder) {
        builder.addHoliday(builder.thirdMondayOfFebruary(), "Louis Riel Day", R.string.louis_riel_day, "louis_riel_day", 1)
    }

    fun addNewBrunswickDay(builder: HolidayBuilder) {
        builder.addHoliday(builder.firstMondayOfAugust(), "New Brunswick Day", R.string.new_brunswick_day, "new_brunswick_day", 1)
    }

    fun addNewfoundlandHolidays(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 3, 17), "Saint Patrick's Day", R.string.saint_patricks_day, "saint_patricks_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 4, 23), "Saint George's Day", R.string.saint_georges_day, "saint_georges_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 6, 24), "Discovery Day", R.string.discovery_day, "discovery_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 7, 1), "Memorial Day", R.string.memorial_day, "memorial_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 7, 12), "Orangemen's Day", R.string.orangemens_day, "orangemens_day", 1)
    }

    fun addNovaScotiaHolidays(builder: HolidayBuilder) {
        builder.addHoliday(builder.thirdMondayOfFebruary(), "Heritage Day", R.string.heritage_day, "heritage_day", 1)
        builder.addHoliday(builder.firstMondayOfAugust(), "Natal Day", R.string.natal_day, "natal_day", 1)
    }

    fun addNorthwestTerritoriesDay(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 6, 21), "National Aboriginal Day", R.string.national_aboriginal_day, "national_aboriginal_day", 1)
    }

    fun addNunavutDay(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 7, 9), "Nunavut Day", R.string.national_holiday, "nunavut_day", 1)
    }

    fun addOntarioFamilyDay(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(builder.thirdMondayOfFebruary(), "Family Day", R.string.heritage_day, "heritage_day", 1)
    }

    fun addPrinceEdwardIslandHolidays(builder: HolidayBuilder) {
        builder.addHoliday(builder.thirdMondayOfFebruary(), "Islander Day", R.string.islander_day, "islander_day", 1)
        builder.addHoliday(builder.thirdWeekOfAugust(), "Gold Cup Parade Day", R.string.gold_cup_parade_day, "gold_cup_parade_day", 1)
    }

    fun addQuebecHolidays(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 6, 24), "Saint-Jean-Baptiste Day", R.string.saint_jean_baptiste_day, "saint_jean_baptiste_day", 1)
        builder.addHoliday(builder.adjustedDate(year, 5, 24) { patriotsDayOffset(it) }, "National Patriots' Day", R.string.national_patriots_day, "national_patriots_day", 1)
    }

    fun addQueenFuneralHoliday(builder: HolidayBuilder, year: Int) {
        // A one-off holiday that is added only when year is exactly 2022.
        if (year == 2022) {
            builder.addHoliday(CalendarDates.encodeDate(year, 9, 19), "State Funeral of Queen Elizabeth II", R.string.state_funeral_of_queen_elizabeth_ii, "state_funeral_of_queen_elizabeth_ii", 1)
        }
    }

    fun addRemembranceDay(builder: HolidayBuilder, provinceCode: String, year: Int) {
        // Remembrance Day is added for every province code, including ones with no branch in
        // addProvinceHolidays. Type 32 marks it in ON, QC, MB and NS, and every other code gets
        // type 1.
        val type = if (provinceCode !in listOf("CA_ON", "CA_QC", "CA_MB", "CA_NS")) 1 else 32
        // Only CA_NL switches to the Armistice name. The resource and key on the next two lines
        // must switch on the same condition, or the label and key will disagree.
        val name = if (provinceCode == "CA_NL") "Armistice Day" else "Remembrance Day"
        val stringRes = if (provinceCode == "CA_NL") R.string.armistice_day else R.string.remembrance_day
        val key = if (provinceCode == "CA_NL") "armistice_day" else "remembrance_day"
        builder.addHoliday(CalendarDates.encodeDate(year, 11, 11), name, stringRes, key, type)
    }

    fun addSaskatchewanDay(builder: HolidayBuilder) {
        builder.addHoliday(builder.firstMondayOfAugust(), "Saskatchewan Day", R.string.saskatchewan_day, "saskatchewan_day", 1)
    }

    fun addYukonHolidays(builder: HolidayBuilder) {
        // Yukon Discovery Day shares its key and resource with Newfoundland's fixed June 24
        // Discovery Day. The two never meet because each province takes a single branch.
        builder.addHoliday(builder.thirdWeekOfAugust(), "Discovery Day", R.string.discovery_day, "discovery_day", 1)
        builder.addHoliday(builder.firstMondayOfAugust(), "Heritage Day", R.string.heritage_day, "heritage_day", 1)
    }

    private fun addGoodFriday(builder: HolidayBuilder) {
        builder.addHoliday(builder.goodFridayDate(), "Good Friday", R.string.good_friday, "good_friday", 1)
    }

    companion object {
        // Offset in days from the given weekday back to weekday 1.
        fun victoriaDayOffset(dow: Int): Int {
            // Maps a weekday number back to weekday 1 on or before the anchor date. For example,
            // dow 1 gives 0 and dow 4 gives -3, so the offset only ever moves backward, from 0
            // down to -6 for dow 1..7.
            return if (dow == 1) 0 else -(dow - 1)
        }

        /**
         * Same arithmetic as victoriaDayOffset, so both Quebec holidays resolve to the same date
         * each year. The two are kept apart so one rule can change without moving the other.
         */
        fun patriotsDayOffset(dow: Int): Int {
            return if (dow == 1) 0 else -(dow - 1)
        }
    }
}
