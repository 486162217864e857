package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

class BrazilHolidays : ItemRepository() {
    fun addStateHolidays(builder: HolidayBuilder, provinceCode: String, year: Int) {
        when (provinceCode) {
            "BR_RJ" -> addRioHolidays(builder, year)
            "BR_SP" -> addSaoPauloHolidays(builder, year)
            "BR_BA" -> addBahiaHoliday(builder, year)
            "BR_CE" -> addCearaHoliday(builder, year)
            "BR_MG" -> addMinasGeraisHoliday(builder, year)
        }
    }

    fun addCarnivalAndEaster(builder: HolidayBuilder) {
        // Carnival alone uses addHolidayWithOptions, with the extra arguments 18 and 2. Every
        // other entry in this file passes 1 to addHoliday.
        builder.addHolidayWithOptions(builder.carnivalDate(), "Carnaval", R.string.carnival, "carnival", 18, 2)
        builder.addHoliday(builder.goodFridayDate(), "Sexta-feira Santa", R.string.good_friday, "good_friday", 1)
        builder.addHoliday(builder.easterSundayDate(), "Domingo de Páscoa", R.string.easter_sunday, "easter_sunday", 1)
        builder.addHoliday(builder.corpusChristiDate(), "Corpus Christi", R.string.corpus_christi, "corpus_christi", 1)
    }

    private fun addNationalHolidays(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 1, 1), "Confraternização Universal", R.string.new_years_day, "new_years_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 4, 21), "Dia de Tiradentes", R.string.tiradentes, "tiradentes", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 5, 1), "Dia do Trabalhador", R.string.labour_day, "labour_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 9, 7), "Dia da Independência", R.string.independence_day, "independence_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 10, 12), "Nossa Senhora Aparecida", R.string.our_lady_of_aparecida, "our_lady_of_aparecida", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 11, 2), "Dia de Finados", R.string.all_souls_day, "all_souls_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 11, 15), "Proclamação da República", R.string.republic_proclamation_day, "republic_proclamation_day", 1)
        // The national list adds this day only from 2024 onward, and addSaoPauloHolidays adds it
        // only before 2024. Keep both year checks in step so São Paulo gets November 20 exactly
        // once in any year.
        if (year >= 2024) {
            builder.addHoliday(CalendarDates.encodeDate(year, 11, 20), "Dia da Consciência Negra", R.string.black_awareness_day, "black_awareness_day", 1)
        }
        builder.addHoliday(CalendarDates.encodeDate(year, 12, 25), "Natal", R.string.christmas_day, "christmas_day", 1)
    }

    /**
     * National days go first, then the movable feasts, then state days. An unknown code, or a
     * state with no branch, gets only the national and movable days.
     */
    override fun loadItems(provinceCode: String, year: Int): List<Any> {
        val builder = HolidayBuilder(provinceCode, year)
        addNationalHolidays(builder, year)
        addCarnivalAndEaster(builder)
        addStateHolidays(builder, provinceCode, year)
        return builder.build()
    }

    fun addRioHolidays(builder: HolidayBuilder, year: Int) {
        // City days here use the generic national_holiday resource. The key, not the resource, is
        // what tells them apart.
        builder.addHoliday(CalendarDates.encodeDate(year, 1, 20), "Dia de São Sebastião", R.string.national_holiday, "sao_sebastiao_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 3, 1), "Aniversário da Cidade do Rio de Janeiro", R.string.national_holiday, "rio_foundation_day", 1)
    }

    fun addSaoPauloHolidays(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 1, 25), "Aniversário da Cidade de São Paulo", R.string.national_holiday, "sao_paulo_foundation_day", 1)
        builder.addHoliday(CalendarDates.encodeDate(year, 7, 9), "Revolução Constitucionalista de 1932", R.string.constitutionalist_revolution_1932, "constitutionalist_revolution_1932", 1)
        if (year < 2024) {
            builder.addHoliday(CalendarDates.encodeDate(year, 11, 20), "Dia da Consciência Negra", R.string.black_awareness_day, "black_awareness_day", 1)
        }
    }

    fun addBahiaHoliday(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 7, 2), "Independência da Bahia", R.string.national_holiday, "bahia_independence_day", 1)
    }

    fun addCearaHoliday(builder: HolidayBuilder, year: Int) {
        builder.addHoliday(CalendarDates.encodeDate(year, 3, 25), "Abolição da Escravidão no Ceará", R.string.national_holiday, "ceara_abolition_day", 1)
    }

    fun addMinasGeraisHoliday(builder: HolidayBuilder, year: Int) {
        // Shares April 21 with national Tiradentes but has its own key, so Minas Gerais gets two
        // entries on that date.
        builder.addHoliday(CalendarDates.encodeDate(year, 4, 21), "Aniversário de Minas Gerais", R.string.national_holiday, "minas_gerais_day", 1)
    }
}
