package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Builds Spain's holiday list. Region membership is tested by exact string equality against the
 * codes below.
 */
class SpainHolidayProvider : ItemRepository() {

  /**
   * Regions listed here get Easter Monday. Catalonia is tested on its own through isCatalonia.
   */
  val easterMondayRegions = listOf("ES-AN", "ES-AR", "ES-CL", "ES-CM", "ES-MD", "ES-ML", "ES-NC", "ES-PV", "ES-RI")
  /**
   * Catalonia appears here as "ES_CT" with an underscore, matching isCatalonia, while the other
   * codes use hyphens. A code must match one of these spellings character for character.
   */
  val stJohnsDayRegions = listOf("ES_CT", "ES-IB", "ES-VC")

  override fun loadItems(provinceCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(provinceCode, year)
        // Catalonia's code is matched with an underscore, unlike the hyphenated codes elsewhere in
        // this file.
        val isCatalonia = provinceCode == "ES_CT"
        val level = 1

        // Fixed holidays for all regions in Spain

        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 1),
            "New Year's Day",
            R.string.new_years_day,
            "new_years_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 6),
            "Epiphany",
            R.string.epiphany,
            "epiphany",
            level
        )

        builder.addHoliday(
            builder.goodFriday(),
            "Good Friday",
            R.string.good_friday,
            "good_friday",
            level
        )

        // Catalonia is not in easterMondayRegions, so the isCatalonia check is what gives it
        // Easter Monday.
        if (easterMondayRegions.contains(provinceCode) || isCatalonia) {
            builder.addHoliday(
              builder.easterMonday(),
              "Easter Monday",
              R.string.easter_monday,
                "easter_monday",
              level
            )
        }

        builder.addHoliday(
            CalendarDates.encodeDate(year, 5, 1),
            "Labour Day",
            R.string.labour_day,
            "labour_day",
            level
        )

        // Only codes spelled exactly as in stJohnsDayRegions qualify.
        if (stJohnsDayRegions.contains(provinceCode)) {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 6, 24),
                "St. John's Day",
                R.string.st_johns_day,
                "st_johns_day",
                level
            )
        }

        if (provinceCode == "ES-GA") {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 7, 25),
                "St. James' Day",
                R.string.st_james_day,
                "st_james_day",
                level
            )
        }

        builder.addHoliday(
            CalendarDates.encodeDate(year, 8, 15),
            "Assumption Day",
            R.string.assumption_day,
            "assumption_day",
            level
        )

        if (isCatalonia) {
            // Reuses the national_day resource but uses its own key, so it stays apart from the 12
            // October entry, which shares that resource.
            builder.addHoliday(
                CalendarDates.encodeDate(year, 9, 11),
              "National Day of Catalonia",
                R.string.national_day,
                "national_day_of_catalonia",
              level
            )
        }
        // Ceuta and Melilla each get a single extra day here. ES-ML also gets Easter Monday
        // through easterMondayRegions.
        if (provinceCode == "ES-CE") {
            builder.addHoliday(
              CalendarDates.encodeDate(year, 9, 2),
              "Ceuta Day",
                R.string.ceuta_day,
                "ceuta_day",
              level
            )
        }
        if (provinceCode == "ES-ML") {
            builder.addHoliday(
              CalendarDates.encodeDate(year, 9, 8),
              "Melilla Day",
                R.string.melilla_day,
                "melilla_day",
              level
            )
        }

        builder.addHoliday(
          CalendarDates.encodeDate(year, 10, 12),
          "National Day",
          R.string.national_day,
            "national_day",
          level
        )

        builder.addHoliday(
          CalendarDates.encodeDate(year, 11, 1),
          "All Saints' Day",
          R.string.all_saints_day,
            "all_saints_day",
          level
        )

        builder.addHoliday(
          CalendarDates.encodeDate(year, 12, 6),
          "Constitution Day",
            R.string.constitution_day,
            "constitution_day",
            level
        )

        builder.addHoliday(
          CalendarDates.encodeDate(year, 12, 8),
          "Immaculate Conception",
          R.string.immaculate_conception,
            "immaculate_conception",
          level
        )

        builder.addHoliday(
          CalendarDates.encodeDate(year, 12, 25),
          "Christmas Day",
            R.string.christmas_day,
            "christmas_day",
            level
        )

        if (isCatalonia) {
            builder.addHoliday(
              CalendarDates.encodeDate(year, 12, 26),
              "St. Stephen's Day",
                R.string.st_stephens_day,
                "st_stephens_day",
              level
            )
        }

        // Entries are returned in the order they were added. Regional days sit between the
        // national ones in calendar order.
        return builder.build()
    }
}
