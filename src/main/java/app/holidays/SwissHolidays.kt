package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates

class SwissHolidays : ItemRepository() {

    val berchtoldCantons = listOf("CH_ZH", "CH_BE", "CH_FR", "CH_SH", "CH_AG", "CH_TG", "CH_VD")
    val easterMondayFullCantons = listOf(
        "CH_ZH", "CH_BE", "CH_GL", "CH_FR", "CH_BS", "CH_BL", "CH_SH",
        "CH_AR", "CH_AI", "CH_SG", "CH_GR", "CH_AG", "CH_TG", "CH_TI",
        "CH_VD", "CH_GE", "CH_JU"
    )
    val easterMondayPartialCantons = listOf("CH_UR", "CH_SZ", "CH_OW")

    val labourDayCantons = listOf("CH_ZH", "CH_SO", "CH_BS", "CH_BL", "CH_SH", "CH_NE", "CH_JU")
    val labourDayPartialCantons = listOf("CH_TG", "CH_TI")

    val whitMondayCantons = listOf(
        "CH_ZH", "CH_BE", "CH_GL", "CH_FR", "CH_BS", "CH_BL", "CH_SH",
        "CH_AR", "CH_AI", "CH_SG", "CH_GR", "CH_AG", "CH_TG", "CH_VD",
        "CH_GE", "CH_JU"
    )
    val whitMondayPartialCantons = listOf("CH_UR", "CH_SZ", "CH_OW", "CH_TI")

    val corpusChristiCantons = listOf(
        "CH_LU", "CH_UR", "CH_SZ", "CH_OW", "CH_NW", "CH_ZG", "CH_FR",
        "CH_SO", "CH_AI", "CH_AG", "CH_VS", "CH_JU"
    )

    val assumptionCantons = listOf(
        "CH_LU", "CH_UR", "CH_SZ", "CH_OW", "CH_NW", "CH_ZG", "CH_FR",
        "CH_SO", "CH_AG", "CH_TI", "CH_VS"
    )
    val assumptionPartialCantons = listOf("CH_AI", "CH_JU")

    val thanksgivingCantons = listOf(
        "CH_ZH", "CH_BE", "CH_LU", "CH_SZ", "CH_OW", "CH_NW", "CH_GL",
        "CH_SO", "CH_BS", "CH_BL", "CH_SH", "CH_SG", "CH_GR"
    )

    val allSaintsCantons = listOf(
        "CH_LU", "CH_UR", "CH_SZ", "CH_OW", "CH_NW", "CH_GL", "CH_ZG",
        "CH_FR", "CH_SO", "CH_SG", "CH_AG", "CH_TI", "CH_VS"
    )
    val allSaintsPartialCantons = listOf("CH_AI", "CH_JU")

    val immaculateConceptionCantons = listOf(
        "CH_UR", "CH_OW", "CH_NW", "CH_ZG", "CH_FR", "CH_AG", "CH_VS"
    )
    val immaculateConceptionPartialCantons = listOf("CH_AI", "CH_JU", "CH_LU", "CH_SZ", "CH_TI")

    val stStephensCantons = listOf(
        "CH_ZH", "CH_BE", "CH_LU", "CH_GL", "CH_FR", "CH_BS", "CH_BL",
        "CH_SH", "CH_SG", "CH_GR", "CH_AG", "CH_TG", "CH_TI"
    )
    val stStephensPartialCantons = listOf("CH_UR", "CH_SZ", "CH_OW")

    override fun loadItems(provinceCode: String, year: Int): List<Item> {
        // Value passed to every entry that applies to the whole canton; the named lists below hold
        // the cantons that get it.
        val types = 1
        // Value passed instead of types where the list naming marks the day as partial. Each
        // partial list is checked only in an else-if after its full list, so a canton in both gets
        // only the full entry. Keep the two lists disjoint.
        val partialTypes = 32
        // The builder is created per call and holds provinceCode and year. The movable feasts
        // below (goodFriday, easterMonday, ascension and the rest) take no year argument.
        val builder = HolidayBuilder(provinceCode, year)

        // --- Neujahr (--01-01) ---
        builder.add(
            CalendarDates.encodeDate(year, 1, 1),
            "New Year's Day", R.string.new_years_day, "new_years_day", types
        )

        // --- Berchtoldstag (--01-02) ---
        val weekdayJan1 = builder.weekdayOf(year, 1, 1)
        // Cantons in berchtoldCantons always get 2 January. CH_NE gets it only when weekdayOf
        // reports 7 for 1 January, so the same canton can have it one year and not the next.
        if (berchtoldCantons.contains(provinceCode) || (provinceCode in listOf("CH_NE") && weekdayJan1 == 7)) {
            builder.add(
                CalendarDates.encodeDate(year, 1, 2),
                "St. Berchtold's Day", R.string.st_berchtolds_day, "st_berchtolds_day", types
            )
        }

        // --- Dreikönigstag (--01-06) ---
        if (provinceCode == "CH_TI") {
            // CH_TI is tested first, so its full entry never falls through to the partial branch.
            builder.add(
                CalendarDates.encodeDate(year, 1, 6),
                "Epiphany", R.string.epiphany, "epiphany", types
            )
        } else if (provinceCode in listOf("CH_UR", "CH_SZ")) {
            builder.add(
                CalendarDates.encodeDate(year, 1, 6),
                "Epiphany", R.string.epiphany, "epiphany",
                partialTypes
            )
        }

        // --- Republic Day NE (--03-01) ---
        if (provinceCode == "CH_NE") {
            builder.add(
                CalendarDates.encodeDate(year, 3, 1),
                "Republic Day", R.string.republic_day, "republic_day", types
            )
        }

        // --- Josefstag (--03-19) ---
        if (provinceCode in listOf("CH_SZ", "CH_VS")) {
            builder.add(
                CalendarDates.encodeDate(year, 3, 19),
                "Saint Joseph's Day", R.string.saint_josephs_day, "saint_josephs_day", types
            )
        } else if (provinceCode in listOf("CH_LU", "CH_UR", "CH_NW", "CH_TI")) {
            builder.add(
                CalendarDates.encodeDate(year, 3, 19),
                "Saint Joseph's Day", R.string.saint_josephs_day, "saint_josephs_day",
                partialTypes
            )
        }

        // --- Näfelser Fahrt (--04-04) ---
        if (provinceCode == "CH_GL") {
            builder.add(
                CalendarDates.encodeDate(year, 4, 4),
                "Näfels procession", R.string.nafels_procession, "nafels_procession", types
            )
        }

        // --- Karfreitag ---
        if (provinceCode in listOf(
                "CH_ZH", "CH_BE", "CH_LU", "CH_UR", "CH_SZ", "CH_OW", "CH_NW",
                "CH_GL", "CH_ZG", "CH_FR", "CH_SO", "CH_BS", "CH_BL", "CH_SH",
                "CH_AR", "CH_AI", "CH_SG", "CH_GR", "CH_AG", "CH_TG", "CH_VD",
                "CH_NE", "CH_GE", "CH_JU"
            )
        ) {
            // No shared list backs this check. Cantons left out, such as CH_TI and CH_VS, get no
            // Good Friday entry at all.
            builder.add(
                builder.goodFriday(), "Good Friday", R.string.good_friday, "good_friday", types
            )
        }

        // --- Ostermontag ---
        if (provinceCode in easterMondayFullCantons) {
            builder.add(
                builder.easterMonday(), "Easter Monday", R.string.easter_monday, "easter_monday", types
            )
        } else if (provinceCode in easterMondayPartialCantons) {
            builder.add(
                builder.easterMonday(), "Easter Monday", R.string.easter_monday, "easter_monday",
                partialTypes
            )
        }

        // --- Tag der Arbeit (--05-01) ---
        if (provinceCode in labourDayCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 5, 1),
                "Labour Day", R.string.labour_day, "labour_day", types
            )
        } else if (provinceCode in labourDayPartialCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 5, 1),
                "Labour Day", R.string.labour_day, "labour_day",
                partialTypes
            )
        }

        // --- Auffahrt ---
        builder.add(
            builder.ascension(), "Ascension Day", R.string.ascension_day, "ascension_day", types
        )

        // --- Pfingstmontag ---
        if (provinceCode in whitMondayCantons) {
            builder.add(
                builder.whitMonday(), "Whit Monday", R.string.whit_monday, "whit_monday", types
            )
        } else if (provinceCode in whitMondayPartialCantons) {
            builder.add(
                builder.whitMonday(), "Whit Monday", R.string.whit_monday, "whit_monday",
                partialTypes
            )
        }

        // --- Fronleichnam ---
        if (provinceCode in corpusChristiCantons) {
            builder.add(
                builder.corpusChristi(), "Corpus Christi", R.string.corpus_christi, "corpus_christi", types
            )
        } else if (provinceCode == "CH_TI") {
            builder.add(
                builder.corpusChristi(), "Corpus Christi", R.string.corpus_christi, "corpus_christi",
                partialTypes
            )
        }

        // --- Peter und Paul (--06-29) TI ---
        if (provinceCode == "CH_TI") {
            builder.add(
                CalendarDates.encodeDate(year, 6, 29),
                "Saints Peter and Paul", R.string.saints_peter_and_paul, "saints_peter_and_paul",
                partialTypes
            )
        }

        // --- Bundesfeier (--08-01) ---
        builder.add(
            CalendarDates.encodeDate(year, 8, 1),
            "Swiss National Day", R.string.swiss_national_day, "swiss_national_day", types
        )

        // --- Mariä Himmelfahrt (--08-15) ---
        if (provinceCode in assumptionCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 8, 15),
                "Assumption of the Virgin Mary", R.string.assumption_of_the_virgin_mary,
                "assumption_of_the_virgin_mary", types
            )
        } else if (provinceCode in assumptionPartialCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 8, 15),
                "Assumption of the Virgin Mary", R.string.assumption_of_the_virgin_mary,
                "assumption_of_the_virgin_mary", partialTypes
            )
        }

        // --- Genfer Bettag (4 Tage nach dem Sonntag im September) ---
        if (provinceCode == "CH_GE") {
            // Geneva's day is derived from septemberSunday() plus 4 days. A Sunday on the 7th
            // gives the 11th.
            val firstSept = builder.septemberSunday()
            builder.add(
                CalendarDates.addDaysToCode(firstSept, 4),
                "Geneva Prayday", R.string.geneva_prayday, "geneva_prayday", types
            )
        }

        // --- Bettag ---
        if (provinceCode in thanksgivingCantons) {
            // Every canton in thanksgivingCantons gets partialTypes here; this day has no
            // full-type branch.
            builder.add(
                builder.thanksgivingSunday(),
                "Federal Day of Thanksgiving", R.string.federal_day_of_thanksgiving,
                "federal_day_of_thanksgiving", partialTypes
            )
        }

        // --- VD: Montag nach dem Bettag ---
        if (provinceCode == "CH_VD") {
            // Derived from the same thanksgivingSunday() as the entry above, plus one day. CH_VD
            // is not in thanksgivingCantons, so it gets the Monday without the Sunday.
            val thanksgiving = builder.thanksgivingSunday()
            builder.add(
                CalendarDates.addDaysToCode(thanksgiving, 1), "Federal Fast Monday",
                R.string.federal_fast_monday, "federal_fast_monday", types
            )
        }

        // --- Allerheiligen (--11-01) ---
        if (provinceCode in allSaintsCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 11, 1), "All Saints' Day", R.string.all_saints_day,
                "all_saints_day", types
            )
        } else if (provinceCode in allSaintsPartialCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 11, 1), "All Saints' Day", R.string.all_saints_day,
                "all_saints_day", partialTypes
            )
        }

        // --- Maria Empfängnis (--12-08) ---
        if (provinceCode in immaculateConceptionCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 12, 8), "Immaculate Conception", R.string.immaculate_conception,
                "immaculate_conception", types
            )
        } else if (provinceCode in immaculateConceptionPartialCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 12, 8), "Immaculate Conception", R.string.immaculate_conception,
                "immaculate_conception", partialTypes
            )
        }

        // --- Weihnachten (--12-25) ---
        builder.add(
            CalendarDates.encodeDate(year, 12, 25), "Christmas Day", R.string.christmas_day, "christmas_day", types
        )

        // --- Stephanstag (--12-26) ---
        if (provinceCode in stStephensCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 12, 26), "St. Stephen's Day", R.string.st_stephens_day,
                "st_stephens_day", types
            )
        } else if (provinceCode in stStephensPartialCantons) {
            builder.add(
                CalendarDates.encodeDate(year, 12, 26), "St. Stephen's Day", R.string.st_stephens_day,
                "st_stephens_day", partialTypes
            )
        }
        val weekdayDec26 = builder.weekdayOf(year, 12, 26)
        // CH_AR and CH_AI are in neither stStephens list, so this is their only 26 December entry.
        // They get it unless weekdayOf reports 2 or 6 for that date.
        if (provinceCode in listOf("CH_AR", "CH_AI") &&
            (weekdayDec26 != 2 && weekdayDec26 != 6)
        ) {
            builder.add(
                CalendarDates.encodeDate(year, 12, 26), "St. Stephen's Day", R.string.st_stephens_day,
                "st_stephens_day", types
            )
        }
        val weekdayDec25 = builder.weekdayOf(year, 12, 25)
        // The weekday tested is that of 25 December, not of the 26th. CH_NE is in neither
        // stStephens list, so it gets one entry at most.
        if (provinceCode == "CH_NE" && weekdayDec25 == 7) {
            builder.add(
                CalendarDates.encodeDate(year, 12, 26), "St. Stephen's Day", R.string.st_stephens_day,
                "st_stephens_day", types
            )
        }

        // --- Restoration Day GE (--12-31) ---
        if (provinceCode == "CH_GE") {
            builder.add(
                CalendarDates.encodeDate(year, 12, 31), "Restoration Day", R.string.restoration_day,
                "restoration_day", types
            )
        }

        // The list comes from whatever was added above; no order or de-duplication is applied
        // here.
        return builder.build()
    }
}
