package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates

class FrenchHolidays : ItemRepository() {
    private fun addMovableHolidays(builder: HolidayBuilder) {
        // The same value is passed to every nationwide movable feast.
        val defaultRule = 1

        // Easter Monday
        val easterMonday = builder.easterMonday()
        // Easter Monday, Ascension and Whit Monday are added for every provinceCode, with no
        // region check.
        builder.add(
            easterMonday, "Lundi de Pâques", R.string.easter_monday, "easter_monday", defaultRule
        )

        // Ascension Thursday
        builder.add(
            builder.ascension(), "Ascension", R.string.ascension_day, "ascension_day", defaultRule
        )

        // Whit Monday
        builder.add(
            builder.whitMonday(), "Lundi de Pentecôte", R.string.whit_monday, "whit_monday", defaultRule
        )
    }

    private fun addFixedHolidays(builder: HolidayBuilder, year: Int) {
        val defaultRule = 1

        // 1er janvier
        builder.add(
            CalendarDates.encodeDate(year, 1, 1), "Jour de l'an", R.string.new_years_day, "new_years_day", defaultRule
        )

        // 1er mai
        builder.add(
            CalendarDates.encodeDate(year, 5, 1), "Fête du Travail", R.string.labour_day, "labour_day", defaultRule
        )

        // 8 mai
        builder.add(
            CalendarDates.encodeDate(year, 5, 8), "Victoire 1945",
            R.string.victory_in_europe_day, "victory_in_europe_day", defaultRule
        )
        builder.add(
            CalendarDates.encodeDate(year, 7, 14), "Fête nationale", R.string.bastille_day, "bastille_day", defaultRule
        )
        builder.add(
            CalendarDates.encodeDate(year, 8, 15), "Assomption", R.string.assumption_day, "assumption_day", defaultRule
        )

        // 1er novembre
        builder.add(
            CalendarDates.encodeDate(year, 11, 1), "Toussaint", R.string.all_saints_day, "all_saints_day", defaultRule
        )

        // 11 novembre
        builder.add(
            CalendarDates.encodeDate(year, 11, 11), "Armistice 1918", R.string.armistice_day, "armistice_day", defaultRule
        )

        // 25 décembre
        builder.add(
            CalendarDates.encodeDate(year, 12, 25), "Noël", R.string.christmas_day, "christmas_day", defaultRule
        )
    }

    override fun loadItems(provinceCode: String, year: Int): List<Item> {
        val builder = HolidayBuilder(provinceCode, year)

        // Fixed, movable and then regional holidays are added in that order, all into the one
        // builder.
        addFixedHolidays(builder, year)
        addMovableHolidays(builder)
        addRegionalHolidays(builder, provinceCode, year)

        return builder.build()
    }

    /**
     * Only FR_GES gets extra days; any other code returns without adding anything.
     */
    fun addRegionalHolidays(builder: HolidayBuilder, provinceCode: String, year: Int) {
        val defaultRule = 1

        // FR_GES: Saint-Étienne and Vendredi Saint
        if (provinceCode == "FR_GES") {
            builder.add(
                CalendarDates.encodeDate(year, 12, 26), "Saint-Étienne", R.string.st_stephens_day, "st_stephens_day",
                defaultRule
            )
            builder.add(
                builder.goodFriday(), "Vendredi Saint",
                R.string.good_friday, "good_friday", defaultRule
            )
        }

        // Jour férié Moselle
        if (provinceCode == "FR_GES" && year >= 2022) {
            // Reuses the national_holiday string resource but with its own moselle_liberation_day
            // key.
            builder.add(
                CalendarDates.encodeDate(year, 11, 26),
                "Jour de la libération de la Moselle", R.string.national_holiday, "moselle_liberation_day", defaultRule
            )
        }
    }
}
