package app.holidays

import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

class NzHolidays : ItemRepository() {
    override fun loadItems(provinceCode: String, year: Int): List<Any> {
        val b = HolidayBuilder(provinceCode, year)

        // The date is shifted by the day-of-week value from newYearOffset: 6 or 7 moves it two
        // days later, and any other value keeps 1 Jan.
        b.add(b.shiftedDateCode(year, 1, 1) { newYearOffset(it) }, "New Year's Day", R.string.new_years_day, "new_years_day", 1)
        // This uses a different offset function from New Year's Day, but today it has the same
        // rule: value 6 or 7 adds two days, so 2 Jan can land as late as 4 Jan.
        b.add(b.shiftedDateCode(year, 1, 2) { weekendNewYearOffset(it) }, "Day after New Year's Day", R.string.day_after_new_years_day, "day_after_new_years_day", 1)
        // Before 2016 waitangiOffset always returns 0, so the holiday stays on 6 Feb even when it
        // falls on value 6 or 7.
        b.add(b.shiftedDateCode(year, 2, 6) { waitangiOffset(year, it) }, "Waitangi Day", R.string.waitangi_day, "waitangi_day", 1)
        b.add(b.goodFridayCode(), "Good Friday", R.string.good_friday, "good_friday", 1)
        b.add(b.easterMondayCode(), "Easter Monday", R.string.easter_monday, "easter_monday", 1)
        // Before 2015 anzacOffset always returns 0. From then on, value 6 moves 25 Apr by two days
        // and value 7 moves it by one, both landing on value 1.
        b.add(b.shiftedDateCode(year, 4, 25) { anzacOffset(year, it) }, "Anzac Day", R.string.anzac_day, "anzac_day", 1)

        // From 2023 the holiday is labelled King's Birthday, and earlier years get Queen's
        // Birthday. Both use the same date code from monarchBirthdayCode, so only the name and
        // string resource differ.
        if (year >= 2023) {
            b.add(b.monarchBirthdayCode(), "King's Birthday", R.string.kings_birthday, "kings_birthday", 1)
        } else {
            b.add(b.monarchBirthdayCode(), "Queen's Birthday", R.string.queens_birthday, "queens_birthday", 1)
        }

        // Matariki is added only for the years listed in addMatariki. Any other year adds no
        // Matariki entry.
        addMatariki(b, year)

        // This is a one-off entry, added only when year is 2022, on 26 Sep.
        if (year == 2022) {
            b.add(CalendarDates.encodeDate(year, 9, 26), "Queen Elizabeth II Memorial Day", R.string.queen_elizabeth_ii_memorial_day, "queen_elizabeth_ii_memorial_day", 1)
        }

        b.add(b.labourDayCode(), "Labour Day", R.string.labour_day, "labour_day", 1)
        // Christmas and Boxing Day each move two days when they fall on value 6 or 7. Each offset
        // looks only at its own date's day-of-week, not at the other holiday.
        b.add(b.shiftedDateCode(year, 12, 25) { christmasOffset(it) }, "Christmas Day", R.string.christmas_day, "christmas_day", 1)
        b.add(b.shiftedDateCode(year, 12, 26) { boxingDayOffset(it) }, "Boxing Day", R.string.boxing_day, "boxing_day", 1)

        // Regional holidays are added after the national ones, and only for province codes matched
        // in addRegionalHolidays. Any other code, including an empty string, adds none.
        addRegionalHolidays(b, provinceCode, year)

        return b.build()
    }

    /**
     * Each listed year gets a fixed date, so nothing is computed. To extend the range, add more
     * year branches here.
     */
    private fun addMatariki(b: HolidayBuilder, year: Int) {
        val code = when (year) {
            2022 -> CalendarDates.encodeDate(year, 6, 24)
            2023 -> CalendarDates.encodeDate(year, 7, 14)
            2024 -> CalendarDates.encodeDate(year, 6, 28)
            2025 -> CalendarDates.encodeDate(year, 6, 20)
            2026 -> CalendarDates.encodeDate(year, 7, 10)
            2027 -> CalendarDates.encodeDate(year, 6, 25)
            2028 -> CalendarDates.encodeDate(year, 7, 14)
            2029 -> CalendarDates.encodeDate(year, 7, 6)
            2030 -> CalendarDates.encodeDate(year, 6, 21)
            2031 -> CalendarDates.encodeDate(year, 7, 11)
            2032 -> CalendarDates.encodeDate(year, 7, 2)
            2033 -> CalendarDates.encodeDate(year, 6, 24)
            2034 -> CalendarDates.encodeDate(year, 7, 7)
            2035 -> CalendarDates.encodeDate(year, 6, 29)
            2036 -> CalendarDates.encodeDate(year, 7, 18)
            2037 -> CalendarDates.encodeDate(year, 7, 10)
            2038 -> CalendarDates.encodeDate(year, 6, 25)
            2039 -> CalendarDates.encodeDate(year, 7, 15)
            2040 -> CalendarDates.encodeDate(year, 7, 6)
            2041 -> CalendarDates.encodeDate(year, 7, 19)
            2042 -> CalendarDates.encodeDate(year, 7, 11)
            2043 -> CalendarDates.encodeDate(year, 7, 3)
            2044 -> CalendarDates.encodeDate(year, 6, 24)
            2045 -> CalendarDates.encodeDate(year, 7, 7)
            2046 -> CalendarDates.encodeDate(year, 6, 29)
            2047 -> CalendarDates.encodeDate(year, 7, 19)
            2048 -> CalendarDates.encodeDate(year, 7, 3)
            2049 -> CalendarDates.encodeDate(year, 6, 25)
            2050 -> CalendarDates.encodeDate(year, 7, 15)
            2051 -> CalendarDates.encodeDate(year, 6, 30)
            2052 -> CalendarDates.encodeDate(year, 6, 21)
            else -> null // Matariki dates are listed only for 2022–2052
        }
        // A null code means the year is outside the table, and then nothing is added.
        if (code != null) {
            b.add(code, "Matariki", R.string.matariki, "matariki", 1)
        }
    }

    /**
     * Several province codes share one anniversary entry. For example, NZ_NSN and NZ_TAS both get
     * Nelson, and NZ_MWT and NZ_WGN both get Wellington.
     */
    private fun addRegionalHolidays(b: HolidayBuilder, provinceCode: String, year: Int) {
        when (provinceCode) {
            "NZ_AUK", "NZ_BOP", "NZ_GIS", "NZ_NTL", "NZ_WKO" -> {
                b.add(
                    code = b.shiftedDateCode(year, 1, 29) { aucklandOffset(it) },
                    englishName = "Auckland/Northland Anniversary Day",
                    id = R.string.auckland_anniversary_day,
                    idLabel = "auckland_anniversary_day",
                    type = 1
                )
            }

            "NZ_CIT" -> {
                b.add(
                    code = b.shiftedDateCode(year, 11, 30) { chathamOffset(it) },
                    englishName = "Chatham Islands Anniversary Day",
                    id = R.string.chatham_islands_anniversary_day,
                    idLabel = "chatham_islands_anniversary_day",
                    type = 1
                )
            }

            "NZ_HKB" -> {
                // This is derived from the Labour Day code, not from a fixed calendar date.
                // hawkesBayOffset then moves it back: if Labour Day has value 1, the result is 3
                // days earlier.
                b.add(
                    code = b.shiftedFromCode(b.labourDayCode()) { hawkesBayOffset(it) },
                    englishName = "Hawke's Bay Anniversary Day",
                    id = R.string.hawkes_bay_anniversary_day,
                    idLabel = "hawkes_bay_anniversary_day",
                    type = 1
                )
            }

            "NZ_MBH" -> {
                // This is also derived from Labour Day. marlboroughOffset gives 8 − dayOfWeek, so
                // a value-1 Labour Day moves 7 days later.
                b.add(
                    code = b.shiftedFromCode(b.labourDayCode()) { marlboroughOffset(it) },
                    englishName = "Marlborough Anniversary Day",
                    id = R.string.marlborough_anniversary_day,
                    idLabel = "marlborough_anniversary_day",
                    type = 1
                )
            }

            "NZ_NSN", "NZ_TAS" -> {
                b.add(
                    code = b.shiftedDateCode(year, 2, 1) { nelsonOffset(it) },
                    englishName = "Nelson Anniversary Day",
                    id = R.string.nelson_anniversary_day,
                    idLabel = "nelson_anniversary_day",
                    type = 1
                )
            }

            "NZ_OTA" -> {
                b.add(
                    code = b.shiftedDateCode(year, 3, 23) { otagoOffset(it) },
                    englishName = "Otago Anniversary Day",
                    id = R.string.otago_anniversary_day,
                    idLabel = "otago_anniversary_day",
                    type = 1
                )
            }

            "NZ_WTC" -> {
                b.add(
                    code = b.shiftedDateCode(year, 12, 1) { westlandOffset(it) },
                    englishName = "Westland Anniversary Day",
                    id = R.string.westland_anniversary_day,
                    idLabel = "westland_anniversary_day",
                    type = 1
                )
            }

            "NZ_MWT", "NZ_WGN" -> {
                b.add(
                    code = b.shiftedDateCode(year, 1, 22) { wellingtonOffset(it) },
                    englishName = "Wellington Anniversary Day",
                    id = R.string.wellington_anniversary_day,
                    idLabel = "wellington_anniversary_day",
                    type = 1
                )
            }

            "NZ_CAN" -> {
                // The entry is named "Dominion Day" but uses the canterbury_south string resource
                // and label.
                b.add(
                    code = b.dominionDayCode(),
                    englishName = "Dominion Day",
                    id = R.string.canterbury_south_anniversary_day,
                    idLabel = "canterbury_south_anniversary_day",
                    type = 1
                )
                // Canterbury Anniversary Day is the canterbury base code moved 10 days later using
                // addDaysToCode.
                b.add(
                    code = CalendarDates.addDaysToCode(b.canterburyBaseCode(), 10),
                    englishName = "Canterbury Anniversary Day",
                    id = R.string.canterbury_anniversary_day,
                    idLabel = "canterbury_anniversary_day",
                    type = 1
                )
            }

            "NZ_TKI" -> {
                b.add(
                    code = b.taranakiBaseCode(),
                    englishName = "Taranaki Anniversary Day",
                    id = R.string.taranaki_anniversary_day,
                    idLabel = "taranaki_anniversary_day",
                    type = 1
                )
            }

            "NZ_STL" -> {
                // The result is 2 added directly to the southland base code, not moved with
                // addDaysToCode.
                b.add(
                    code = 2 + b.southlandBaseCode(),
                    englishName = "Southland Anniversary Day",
                    id = R.string.southland_anniversary_day,
                    idLabel = "southland_anniversary_day",
                    type = 1
                )
            }
        }
    }

    companion object {

        // Day-of-week value 6 or 7 moves the date two days later, any other value keeps it.
        fun weekendNewYearOffset(dayOfWeek: Int): Int = if (
            dayOfWeek == 6 ||
            dayOfWeek == 7
        ) {
            // Value 6 or 7 lands two days later. For 2 Jan on value 6, the holiday moves to 4 Jan.
            2
        } else {
            0
        }

        fun waitangiOffset(year: Int, dayOfWeek: Int): Int {
            if (year < 2016) return 0
            return when (dayOfWeek) {
                // Value 6 needs two days and value 7 needs one day to reach value 1.
                6 -> 2
                7 -> 1
                else -> 0
            }
        }

        fun anzacOffset(year: Int, dayOfWeek: Int): Int {
            if (year < 2015) return 0
            return when (dayOfWeek) {
                6 -> 2
                7 -> 1
                else -> 0
            }
        }

        fun christmasOffset(dayOfWeek: Int): Int =
            if (dayOfWeek == 6 || dayOfWeek == 7) 2 else 0

        fun boxingDayOffset(dayOfWeek: Int): Int =
            if (dayOfWeek == 6 || dayOfWeek == 7) 2 else 0

        /** Nelson (NSN/TAS): moves Feb 1 to the nearest day whose day-of-week value is 1. */
        fun nelsonOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            // Values 2–4 move back up to 3 days and values 5–7 move forward up to 3 days, so the
            // result is always the closest value-1 day. For example, value 5 moves +3 and value 4
            // moves −3.
            2 -> -1
            3 -> -2
            4 -> -3
            5 -> 3
            6 -> 2
            7 -> 1
            else -> 0
        }

        /** Otago (OTA): moves Mar 23 to the nearest day whose day-of-week value is 1. */
        fun otagoOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            2 -> -1
            3 -> -2
            4 -> -3
            5 -> 3
            6 -> 2
            7 -> 1
            else -> 0
        }

        /** Hawke's Bay (HKB): moves Labour Day back to the previous day whose day-of-week value is 5. */
        fun hawkesBayOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            // Value 5 returns −7 rather than 0, so the result is always strictly before the Labour
            // Day code.
            1 -> -3
            2 -> -4
            3 -> -5
            4 -> -6
            5 -> -7
            6 -> -1
            7 -> -2
            else -> 0
        }

        /** Marlborough (MBH): moves Labour Day forward to the next day whose day-of-week value is 1. */
        fun marlboroughOffset(dayOfWeek: Int): Int = 8 - dayOfWeek

        /** Westland (WTC): moves Dec 1 to the nearest day whose day-of-week value is 1. */
        fun westlandOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            2 -> -1
            3 -> -2
            4 -> -3
            5 -> 3
            6 -> 2
            7 -> 1
            else -> 0
        }

        /** Wellington (MWT/WGN): moves Jan 22 to the nearest day whose day-of-week value is 1. */
        fun wellingtonOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            2 -> -1
            3 -> -2
            4 -> -3
            5 -> 3
            6 -> 2
            7 -> 1
            else -> 0
        }

        /** Chatham Islands (CIT): moves Nov 30 to the nearest day whose day-of-week value is 1. */
        fun chathamOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            2 -> -1
            3 -> -2
            4 -> -3
            5 -> 3
            6 -> 2
            7 -> 1
            else -> 0
        }

        /**
         * This has the same rule as weekendNewYearOffset: value 6 or 7 adds two days.
         */
        fun newYearOffset(dayOfWeek: Int): Int = if (dayOfWeek == 6 || dayOfWeek == 7) 2 else 0

        /** Auckland/Northland (AUK, BOP, GIS, NTL, WKO): moves Jan 29 to the nearest day whose day-of-week value is 1. */
        fun aucklandOffset(dayOfWeek: Int): Int = when (dayOfWeek) {
            2 -> -1
            3 -> -2
            4 -> -3
            5 -> 3
            6 -> 2
            7 -> 1
            else -> 0
        }
    }
}
