package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Builds Portugal's holiday list for one year and one region code. Each entry is passed the
 * local-language name, a string resource and a string key, all at level 1.
 */
class PortugalHolidayProvider : ItemRepository() {

    override fun loadItems(provinceCode: String, year: Int): List<Any> {
        // A fresh builder per call, so holidays from other years or regions never carry into this
        // list.
        val builder = HolidayBuilder(provinceCode, year)
        val level = 1

        // Fixed holidays for all regions in Portugal.
        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 1),
            "Ano Novo",
            R.string.new_years_day,
            "new_years_day",
            level
        )

        // The date comes from the builder, so it moves with the year rather than being fixed like
        // the encoded dates around it.
        builder.addHoliday(
            builder.carnival(),
            "Carnival",
            R.string.carnival,
            "carnival",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 4, 25),
            "Dia da Liberdade",
            R.string.freedom_day,
            "freedom_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 5, 1),
            "Dia do Trabalhador",
            R.string.labour_day,
            "labour_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 6, 10),
            "Dia de Portugal, de Camões e das Comunidades Portuguesas",
            R.string.national_day,
            "national_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 8, 15),
            "Assunção de Nossa Senhora",
            R.string.assumption_day,
            "assumption_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 10, 5),
            "Implantação da República",
            R.string.republic_day,
            "republic_day",
            level
        )

        // Dates are built as (year, month, day), so this is 1 November of the requested year.
        builder.addHoliday(CalendarDates.encodeDate(year, 11, 1)
            ,
            "Dia de Todos-os-Santos",
            R.string.all_saints_day,
            "all_saints_day",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 1),
            "Restauração da Independência",
            R.string.restoration_of_independence,
            "restoration_of_independence",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 8),
            "Imaculada Conceição",
            R.string.immaculate_conception,
            "immaculate_conception",
            level
        )

        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 25),
            "Natal",
            R.string.christmas_day,
            "christmas_day",
            level
        )

        // Holidays that depend on the date of Easter
        builder.addHoliday(
            builder.goodFriday(),
            "Sexta-feira Santa",
            R.string.good_friday,
            "good_friday",
            level
        )

        builder.addHoliday(
            builder.easterSunday(),
            "Domingo de Páscoa",
            R.string.easter_sunday,
            "easter_sunday",
            level
        )

        builder.addHoliday(
            builder.corpusChristi(),
            "Corpo de Deus",
            R.string.corpus_christi,
            "corpus_christi",
            level
        )

        // Regional holidays
        if (provinceCode == "PT_20") {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 6, 1),
                "Dia dos Açores",
                R.string.azores_day,
                "azores_day",
                level
            )
        }

        if (provinceCode == "PT_30") {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 7, 1),
                "Dia da Madeira",
                R.string.madeira_day,
                "madeira_day",
                level
            )

            // Region PT_30 only. It reuses the st_stephens_day resource and key, so it shares them
            // with the same entry in the Spain provider.
            builder.addHoliday(
                CalendarDates.encodeDate(year, 12, 26),
                "Primeira Oitava",
                R.string.st_stephens_day,
                "st_stephens_day",
                level
            )
        }

        // The list holds entries in the order they were added here. Any sorting or merging of
        // duplicates is left to build().
        return builder.build()
    }
}
