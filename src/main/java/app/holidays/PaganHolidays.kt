package app.holidays

import app.astro.SeasonalDates
import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Pagan Holidays
 *
 * @property northernHemisphere Whether to load holidays based on the Northern or Southern Hemisphere.
 */
class PaganHolidays(private val northernHemisphere: Boolean) : ItemRepository() {
    override fun loadItems(
        provinceCode: String,
        year: Int
    ): List<Any> {
        val b = HolidayBuilder(provinceCode, year)

        // The hemisphere flag picks one full set of eight entries. The two sets are never mixed.
        if (northernHemisphere) {
            addSamhainNorthern(b, year)
            addImbolcNorthern(b, year)
            addBeltaneNorthern(b, year)
            addLughnasadhNorthern(b, year)
            addOstaraNorthern(b, year)
            addLithaNorthern(b, year)
            addMabonNorthern(b, year)
            addYuleNorthern(b, year)
        } else {
            addSamhainSouthern(b, year)
            addImbolcSouthern(b, year)
            addBeltaneSouthern(b, year)
            addLughnasadhSouthern(b, year)
            addOstaraSouthern(b, year)
            addLithaSouthern(b, year)
            addMabonSouthern(b, year)
            addYuleSouthern(b, year)
        }

        return b.build()
    }

    /** Beltane — May 1. */
    private fun addBeltaneNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        // All Pagan entries pass 32 as the final argument, while NzHolidays passes 1 to add.
        b.addEntry(
            CalendarDates.encodeDate(year, 5, 1),
            "Beltane", R.string.pagan_beltane, "pagan_beltane", 32
        )
    }

    /** Beltane — Oct 31 (Southern Hemisphere). */
    private fun addBeltaneSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        // The Southern set swaps the fixed dates with the Northern set: Beltane takes Samhain's 31
        // Oct and Samhain takes 1 May.
        b.addEntry(
            CalendarDates.encodeDate(year, 10, 31),
            "Beltane", R.string.pagan_beltane, "pagan_beltane", 32
        )
    }

    /** Imbolc — Feb 1. */
    private fun addImbolcNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        b.addEntry(
            CalendarDates.encodeDate(year, 2, 1),
            "Imbolc", R.string.pagan_imbolc, "pagan_imbolc", 32
        )
    }

    /** Imbolc — Aug 1 (Southern Hemisphere). */
    private fun addImbolcSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        b.addEntry(
            CalendarDates.encodeDate(year, 8, 1),
            "Imbolc", R.string.pagan_imbolc, "pagan_imbolc", 32
        )
    }

    /**
     * Litha — month and day read from entry 9 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Jun 21 if reading fails.
     */
    private fun addLithaNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_litha
        val label = "pagan_litha"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // The check needs more than 9 entries and at least 8 characters in entry 9. If it
            // fails, nothing is added and the fallback date is not used.
            if (dates.size > 9 && dates[9].length >= 8) {
                // Only the first 8 characters are read. Characters 4–5 give the month and 6–7 the
                // day, so "20240620" gives month 6, day 20.
                val monthDay = dates[9].substring(0, 8)
                // A non-numeric month or day makes toInt throw. That jumps to the catch below and
                // adds the fixed fallback date.
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Litha", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            // The fallback is reached only through an exception: from forYear, from toInt, or from
            // encodeDate or addEntry inside the try.
            b.addEntry(
                CalendarDates.encodeDate(year, 6, 21),
                "Litha", number, label,
                priority
            )
        }
    }

    /**
     * Litha (Southern Hemisphere) — month and day read from entry 21 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Dec 22 if reading fails.
     */
    private fun addLithaSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_litha
        val label = "pagan_litha"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // The Southern Litha reads entry 21, the same entry as Northern Yule. The seasons are
            // swapped by index, not by changing the dates.
            if (dates.size > 21 && dates[21].length >= 8) {
                val monthDay = dates[21].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Litha", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            // The fallback date of 22 Dec matches Northern Yule's fallback, keeping the swap
            // consistent.
            b.addEntry(
                CalendarDates.encodeDate(year, 12, 22),
                "Litha", number, label,
                priority
            )
        }
    }

    /** Lughnasadh — Aug 1. */
    private fun addLughnasadhNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        b.addEntry(
            CalendarDates.encodeDate(year, 8, 1),
            "Lughnasadh", R.string.pagan_lughnasadh, "pagan_lughnasadh", 32
        )
    }

    /** Lughnasadh — Feb 1 (Southern Hemisphere). */
    private fun addLughnasadhSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        b.addEntry(
            CalendarDates.encodeDate(year, 2, 1),
            "Lughnasadh", R.string.pagan_lughnasadh, "pagan_lughnasadh", 32
        )
    }

    /**
     * Mabon — month and day read from entry 15 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Sep 23 if reading fails.
     */
    private fun addMabonNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_mabon
        val label = "pagan_mabon"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // Entry 15 is shared with Southern Ostara, and entry 3 with Northern Ostara.
            if (dates.size > 15 && dates[15].length >= 8) {
                val monthDay = dates[15].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Mabon", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            b.addEntry(
                CalendarDates.encodeDate(year, 9, 23),
                "Mabon", number, label,
                priority
            )
        }
    }

    /**
     * Mabon (Southern Hemisphere) — month and day read from entry 3 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Mar 20 if reading fails.
     */
    private fun addMabonSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_mabon
        val label = "pagan_mabon"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // The Southern Mabon reads entry 3, which is what Northern Ostara reads. Its fallback
            // of 20 Mar also matches.
            if (dates.size > 3 && dates[3].length >= 8) {
                val monthDay = dates[3].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Mabon", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            b.addEntry(
                CalendarDates.encodeDate(year, 3, 20),
                "Mabon", number, label,
                priority
            )
        }
    }

    /**
     * Ostara — month and day read from entry 3 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Mar 20 if reading fails.
     */
    private fun addOstaraNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_ostara
        val label = "pagan_ostara"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // If there are 3 or fewer entries, or entry 3 is shorter than 8 characters, Ostara is
            // silently left out for this year.
            if (dates.size > 3 && dates[3].length >= 8) {
                val monthDay = dates[3].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Ostara", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            b.addEntry(
                CalendarDates.encodeDate(year, 3, 20),
                "Ostara", number, label,
                priority
            )
        }
    }

    /**
     * Ostara (Southern Hemisphere) — month and day read from entry 15 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Sep 23 if reading fails.
     */
    private fun addOstaraSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_ostara
        val label = "pagan_ostara"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // The Southern Ostara reads entry 15, which is Northern Mabon's entry, with the same
            // 23 Sep fallback.
            if (dates.size > 15 && dates[15].length >= 8) {
                val monthDay = dates[15].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Ostara", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            b.addEntry(
                CalendarDates.encodeDate(year, 9, 23),
                "Ostara", number, label,
                priority
            )
        }
    }

    /** Samhain — Oct 31. */
    private fun addSamhainNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        b.addEntry(
            CalendarDates.encodeDate(year, 10, 31),
            "Samhain", R.string.pagan_samhain, "pagan_samhain", 32
        )
    }

    /** Samhain — May 1 (Southern Hemisphere). */
    private fun addSamhainSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        b.addEntry(
            CalendarDates.encodeDate(year, 5, 1),
            "Samhain", R.string.pagan_samhain, "pagan_samhain", 32
        )
    }

    /**
     * Yule — month and day read from entry 21 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Dec 22 if reading fails.
     */
    private fun addYuleNorthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_yule
        val label = "pagan_yule"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // Northern Yule reads entry 21. If forYear throws, the fallback of 22 Dec is used, but
            // if the list is simply too short, no Yule is added.
            if (dates.size > 21 && dates[21].length >= 8) {
                val monthDay = dates[21].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Yule", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            b.addEntry(
                CalendarDates.encodeDate(year, 12, 22),
                "Yule", number, label,
                priority
            )
        }
    }

    /**
     * Yule (Southern Hemisphere) — month and day read from entry 9 of the year's seasonal dates.
     *
     * Nothing is added if the entry is missing or too short; falls back to Jun 21 if reading fails.
     */
    private fun addYuleSouthern(
        b: HolidayBuilder,
        year: Int
    ) {
        val number = R.string.pagan_yule
        val label = "pagan_yule"
        val priority = 32
        try {
            val dates = SeasonalDates.forYear(year)
            // Southern Yule reads entry 9, which is Northern Litha's entry, and falls back to 21
            // Jun the same way.
            if (dates.size > 9 && dates[9].length >= 8) {
                val monthDay = dates[9].substring(0, 8)
                val month = monthDay.substring(4, 6).toInt()
                val day = monthDay.substring(6, 8).toInt()
                b.addEntry(
                    CalendarDates.encodeDate(year, month, day),
                    "Yule", number,
                    label,
                    priority
                )
            }
        } catch (_: Exception) {
            b.addEntry(
                CalendarDates.encodeDate(year, 6, 21),
                "Yule", number, label,
                priority
            )
        }
    }
}
