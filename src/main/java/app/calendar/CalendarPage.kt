package app.calendar

import com.ralrazo.aurora.recognition.language.RepeatUnit
import com.ralrazo.aurora.recognition.language.SmartInputLanguage

/**
 * Grammaire française de la saisie intelligente.
 */
internal class CalendarPage : RuleBasedLanguage() {

    override val language = SmartInputLanguage.FRENCH
    /**
     * Input ending in « de » or « du » with nothing after it is never matched, so an unfinished
     * range is not read as a date.
     */
    override val neverMatch = Regex("""(?<![\p{L}\p{N}_])(?:de|du)\s*$""", RegexOption.IGNORE_CASE)
    override val untilPattern = Regex("""^\s*au\s*$""", RegexOption.IGNORE_CASE)
    override val fromToSeparator = Regex("""\s*(?:à|au|[-–—~])\s*""", RegexOption.IGNORE_CASE)

    private val weekdayIndex: Map<String, Int> = listOf(
        "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche",
    ).mapIndexed { index, day -> day to index + 1 }.toMap() +
        mapOf("lun." to 1, "mar." to 2, "mer." to 3, "jeu." to 4, "ven." to 5, "sam." to 6, "dim." to 7)

    private val weekdayAlternation = CalendarUtils.joinLongestFirst(weekdayIndex.keys)

    private val monthIndex: Map<String, Int> = listOf(
        "janvier|janv|jan",
        "février|fevrier|févr|fevr|fév|fev",
        "mars|mar", "avril|avr", "mai", "juin|jun", "juillet|juil",
        "août|aout", "septembre|sept", "octobre|oct", "novembre|nov",
        "décembre|decembre|déc|dec",
    ).flatMapIndexed { index, group -> group.split('|').map { it to index + 1 } }.toMap()

    private val monthAlternation = CalendarUtils.joinLongestFirst(monthIndex.keys)

    private val numberWords = mapOf(
        "deux" to 2, "trois" to 3, "quatre" to 4, "cinq" to 5, "six" to 6,
        "sept" to 7, "huit" to 8, "neuf" to 9, "dix" to 10,
    )
    override val rangeSuffixPattern = Regex(
        """^(?:\s*(?:,|&|et)\s*(?:$weekdayAlternation)s?|\s+(?:jusqu['’]?(?:au|à)?|pendant|[0-9]+\s*fois)\b)[^;\n]*""",
        RegexOption.IGNORE_CASE,
    )
    private val timePattern =
        """(?:à\s*)?[0-9]{1,4}(?:\s*[:h]\s*[0-9]{1,3}(?:\s*(?:minutes?|min))?)?\s*(?:heures?|h)?"""
    override val timeRangePattern = Regex("""(?:de\s+)?($timePattern)\s*(à|[-–—~])\s*($timePattern)""", RegexOption.IGNORE_CASE)
    override val dateRangePattern = Regex(
        """du\s+([0-9]{1,2})(er|e|eme|ème)?\s+au\s+([0-9]{1,2})(er|e|eme|ème)?\s+($monthAlternation)\.?(?:\s+([0-9]+))?""",
        RegexOption.IGNORE_CASE,
    )

    init {
        addCommonRules()
        addNumberWords(
            mapOf(
                "aujourd'hui" to 0, "aujourdhui" to 0, "auj" to 0, "aujourd" to 0, "ce jour" to 0,
                "demain" to 1, "dem" to 1, "2main" to 1,
                "après-demain" to 2, "apres-demain" to 2, "ap-dem" to 2,
            ),
        )
        // The companion parsers take the instance explicitly, so the rule lambdas capture it here.
        val page = this
        // Jour de la semaine : « samedi », « ce samedi », « samedi prochain », « lun. ».
        addRule(
            """(?:(ce|prochain)\s+)?($weekdayAlternation)(?:\s+(prochain))?""",
            35,
            { match, ctx -> parseThisWeekday(page, match, ctx) },
        )
        // « ce week-end », « week-end prochain » = le samedi.
        addRule("""(?:(ce)\s+)?(?:week-end|weekend)(?:\s+prochain)?""", 35, { match, ctx -> parseWeekend(match, ctx) })
        // « le 14 juillet », « le 14 août prochain », « le 9 octobre 2027 ».
        addRule(
            """(?:le\s+)?([0-9]{1,2})(er|eme|ème|e)?\s+($monthAlternation)\.?(?:\s+prochain)?(?:\s+([0-9]+))?""",
            45,
            { match, ctx -> parseDayOfMonth(page, match, ctx) },
        )
        // Mois en premier : « juillet 14 », « oct. 9 2027 ».
        addRule(
            """(?:le\s+)?($monthAlternation)\.?\s+([0-9]{1,2})(er|eme|ème|e)?(?:\s+prochain)?(?:\s+([0-9]+))?""",
            45,
            { match, ctx -> parseDayMonthFirst(page, match, ctx) },
        )
        // « le 15 », « le 2ème ».
        addRule("""le\s+([0-9]{1,2})(er|eme|ème|e)?(?:\s+(prochain))?""", 20, { match, ctx -> parseLeDay(page, match, ctx) })
        // Décalage relatif : « dans 3 jours », « après 1 jour », « 3 jours plus tard ».
        addRule("""(?:dans|après)\s+([0-9]{1,4})\s+(jours?)""", 50, { match, ctx -> parseDaysAhead(page, match, ctx) })
        addRule("""([0-9]{1,4})\s+(jours?)\s+(?:après|plus\s+tard)""", 50, { match, ctx -> parseDaysLater(page, match, ctx) })
        // Heure autonome seulement si explicite : « à 8 », « à 8:30 », « 14h », « 14h30 ».
        // Un nombre nu comme « 3 jours » ne doit pas devenir une heure.
        addRule(
            """(?:à\s*)?([0-9]{1,4})(?:\s*([:h])\s*([0-9]{1,3})(?:\s*(?:minutes?|min))?)?\s*(heures?|h)?""",
            50,
            { match, ctx -> parseTimeOfDay(match, ctx) },
        )
        // « mois » appears in both this map and the plural one, since its singular and plural
        // forms are the same.
        val dayUnits = mapOf(
            "jour" to RepeatUnit.DAY,
            "semaine" to RepeatUnit.WEEK,
            "mois" to RepeatUnit.MONTH,
            "an" to RepeatUnit.YEAR,
            "année" to RepeatUnit.YEAR,
        )
        val pluralUnits = mapOf(
            "jours" to RepeatUnit.DAY,
            "mois" to RepeatUnit.MONTH,
            "ans" to RepeatUnit.YEAR,
        )
        val weekYearUnits = mapOf("semaines" to RepeatUnit.WEEK, "années" to RepeatUnit.YEAR)
        addRule(
            """chaque\s+(${CalendarUtils.joinLongestFirst(dayUnits.keys)})""",
            60,
            { match, ctx -> parseEveryUnit(dayUnits, match, ctx) },
        )
        addRule(
            """(tous|toutes)\s+les\s+""" +
                """(?:([0-9]{1,4}|${CalendarUtils.joinLongestFirst(numberWords.keys)})\s+)?""" +
                """(${CalendarUtils.joinLongestFirst(pluralUnits.keys + weekYearUnits.keys)})""",
            60,
            { match, ctx -> parseRepeatRange(pluralUnits, weekYearUnits, page, match, ctx) },
        )
        addRule("""chaque\s+($weekdayAlternation)""", 60, { match, ctx -> parseEachWeekday(page, match, ctx) })
        // Dotted abbreviations are left out here, so the plural rule never builds forms like «
        // lun.s ».
        val weekdayNames = weekdayIndex.filterKeys { '.' !in it }
        addRule(
            """tous\s+les\s+(${CalendarUtils.joinLongestFirst(weekdayNames.keys.map { "${it}s" })})""",
            60,
            { match, ctx -> parseAllPlural(weekdayNames, match, ctx) },
        )
        addRepeatWords(
            mapOf(
                "quotidiennement" to RepeatValue(RepeatUnit.DAY),
                "hebdomadaire" to RepeatValue(RepeatUnit.WEEK),
                "mensuel" to RepeatValue(RepeatUnit.MONTH), "mensuelle" to RepeatValue(RepeatUnit.MONTH),
                "annuel" to RepeatValue(RepeatUnit.YEAR), "annuelle" to RepeatValue(RepeatUnit.YEAR),
                "annuellement" to RepeatValue(RepeatUnit.YEAR),
                "chaque jour ouvré" to CalendarUtils.weekdays,
                "tous les jours ouvrés" to CalendarUtils.weekdays,
                "tous les jours ouvres" to CalendarUtils.weekdays,
                "chaque week-end" to CalendarUtils.weekend,
                "tous les week-ends" to CalendarUtils.weekend,
            ),
        )
        // Répétitions composées : « chaque jeudi et vendredi », « tous les jours jusqu'à vendredi ».
        addSkipPattern(
            """(?:chaque|tous\s+les|toutes\s+les)\s+""" +
                """(?:[\p{L}0-9.]+\s+){0,5}""" +
                """(?:(?:et|&)\s+(?:$weekdayAlternation)s?""" +
                """|(?:jusqu['’]?(?:au|à)?|pendant)\s+[\p{L}0-9.]+(?:\s+[\p{L}0-9.]+){0,2})""",
        )
        // Répétitions ordinales : « chaque 2ème samedi », « tous les premier lundi ».
        addSkipPattern("""(?:chaque|tous\s+les)\s+(?:[0-9]+(?:er|e|ème)?|premier|deuxième|dernier)\s+(?:$weekdayAlternation)""")
        // Montants, pourcentages, quantités, adresses.
        addSkipPattern("""(?:à\s*)?[0-9]+(?:[.,][0-9]+)?\s*(?:€|%|euros?|personnes?|kg|km)""")
        // In a raw string, « \$ » stops Kotlin string templating, and the regex then sees an
        // escaped literal dollar sign.
        addSkipPattern("""(?:€|\$|£)\s*[0-9]+(?:[.,][0-9]+)?""")
        // This skips street addresses such as « à 12 bis rue … » so the number is not read as a
        // time.
        addSkipPattern("""à\s*[0-9]+(?:\s+bis)?\s+(?:rue|avenue|boulevard|place|route)\b""")
    }

    fun parseDayMonth(result: MatchResult, monthFirst: Boolean): DateValue? {
        val dayIndex = if (monthFirst) 2 else 1
        // The group indexes swap with word order. Day-first uses day 1, suffix 2, month 3.
        // Month-first uses month 1, day 2, suffix 3. The year is group 4 in both.
        if (!isValidOrdinal(CalendarUtils.groupString(result, dayIndex), CalendarUtils.groupString(result, if (monthFirst) 3 else 2))) {
            return null
        }
        val yearText = CalendarUtils.groupString(result, 4)
        return DateValue(
            day = CalendarUtils.groupString(result, dayIndex).toInt(),
            month = monthIndex[CalendarUtils.groupString(result, if (monthFirst) 1 else 3).lowercase()],
            year = yearText.takeIf { it.isNotEmpty() }?.let { if (it.length == 4) it.toInt() else -1 },
        )
    }

    override fun parseDateRange(match: MatchResult): Pair<DateValue, DateValue>? {
        if (!isValidOrdinal(
                CalendarUtils.groupString(match, 1), CalendarUtils.groupString(match, 2),
            ) ||
            !isValidOrdinal(CalendarUtils.groupString(match, 3), CalendarUtils.groupString(match, 4))
        ) {
            return null
        }
        // Groups: 1/2 are the start day and suffix, 3/4 the end day and suffix, 5 the month, 6 the
        // year. Both ends share the month and year, so « du 3 au 7 mai » gives 3 May to 7 May.
        val month = monthIndex[CalendarUtils.groupString(match, 5).lowercase()] ?: return null
        val yearText = CalendarUtils.groupString(match, 6)
        val year = yearText.takeIf { it.isNotEmpty() }?.let { if (it.length == 4) it.toInt() else -1 }
        return DateValue(CalendarUtils.groupInt(match, 1)!!, month, year) to
            DateValue(CalendarUtils.groupInt(match, 3)!!, month, year)
    }

    /**
     * Ordinal suffix rules: « er » only after 1 (« 1er »), and « e/eme/ème » only for 2 to 31 («
     * 2ème »). With no suffix any number passes, so « 2er » and « 1e » fail.
     */
    fun isValidOrdinal(day: String, suffix: String) = when (suffix.lowercase()) {
        "er" -> day.toIntOrNull() == 1
        "e", "eme", "ème" -> day.toIntOrNull()?.let { value -> value in 2..31 } ?: false
        else -> true
    }

    /** Décalage de 1 à 500 jours, si « jour » s'accorde avec le nombre. */
    fun parseSingleDay(result: MatchResult) = CalendarUtils.groupInt(result, 1)
        ?.takeIf { it in 1..500 && (it == 1) == CalendarUtils.groupString(result, 2).equals("jour", ignoreCase = true) }
        ?.let { DateValue(daysLater = it) }

    companion object {
        private fun parseDaysAhead(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            page.parseSingleDay(match)

        private fun parseDaysLater(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            page.parseSingleDay(match)

        private fun parseTimeOfDay(match: MatchResult, ctx: ParseContext): ParseResult? {
            val unit = CalendarUtils.groupString(match, 4).lowercase()
            // A bare number such as « 3 » in « 3 jours » is not a time. Only « à », a minutes
            // separator (« : » or « h » between digits) or a trailing « h » make it one. Otherwise
            // this returns NoMatch rather than null.
            val explicit = match.value.contains("à", ignoreCase = true) ||
                CalendarUtils.groupString(match, 2).isNotEmpty() || unit == "h"
            if (!explicit) return NoMatch
            // Agreement check: singular « heure » is accepted only with 1 (« 1 heure »). « 3 heure
            // » is rejected.
            if (unit == "heure" && CalendarUtils.groupInt(match, 1) != 1) return null
            val hour = CalendarUtils.groupInt(match, 1)
            // Plural « heures » needs an hour from 2 to 23, so « 1 heures » and « 30 heures » both
            // yield null.
            if (unit == "heures" && (hour == null || hour !in 2..23)) return null
            return CalendarUtils.parseTime(
                CalendarUtils.groupString(match, 1),
                CalendarUtils.groupString(match, 3).ifEmpty { "0" },
            )
        }

        private fun parseEveryUnit(units: Map<String, RepeatUnit>, match: MatchResult, ctx: ParseContext): ParseResult? =
            RepeatResult(RepeatValue(units.getValue(CalendarUtils.groupString(match, 1).lowercase())))

        private fun parseRepeatRange(pluralUnits: Map<String, RepeatUnit>, weekYearUnits: Map<String, RepeatUnit>, page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? {
            // « tous » pairs with the masculine plurals (jours, mois, ans) and « toutes » with the
            // feminine ones (semaines, années). « tous les semaines » finds no unit and yields
            // null.
            val plural = CalendarUtils.groupString(match, 1).equals("tous", ignoreCase = true)
            val units = if (plural) pluralUnits else weekYearUnits
            val unit = units[CalendarUtils.groupString(match, 3).lowercase()]
            val countText = CalendarUtils.groupString(match, 2)
            // With no count the interval is 1. A count may be digits or a word from numberWords,
            // so « tous les trois jours » gives 3.
            val count = if (countText.isEmpty()) 1 else CalendarUtils.groupInt(match, 2) ?: page.numberWords[countText.lowercase()]
            // An explicit count must be 2 to 500. « tous les 1 jours » and « tous les 600 jours »
            // are rejected, while « tous les jours » passes with interval 1.
            return if (unit != null && count != null && (countText.isEmpty() || count in 2..500)) {
                RepeatResult(RepeatValue(unit, interval = count))
            } else {
                null
            }
        }

        private fun parseEachWeekday(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            RepeatResult(
                RepeatValue(
                    RepeatUnit.WEEK,
                    weekdays = setOf(page.weekdayIndex.getValue(CalendarUtils.groupString(match, 1).lowercase())),
                ),
            )

        private fun parseAllPlural(weekdays: Map<String, Int>, match: MatchResult, ctx: ParseContext): ParseResult? =
            RepeatResult(RepeatValue(RepeatUnit.WEEK, weekdays = setOf(weekdays.getValue(CalendarUtils.groupString(match, 1).lowercase().dropLast(1)))))

        private fun parseThisWeekday(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            DateValue(
                weekday = page.weekdayIndex[CalendarUtils.groupString(match, 2).lowercase()],
                thisWeek = CalendarUtils.groupString(match, 1).equals("ce", ignoreCase = true),
            )

        private fun parseWeekend(match: MatchResult, ctx: ParseContext): ParseResult? =
            DateValue(weekday = 6, thisWeek = CalendarUtils.groupString(match, 1).isNotEmpty())

        private fun parseDayOfMonth(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            page.parseDayMonth(match, monthFirst = false)

        private fun parseDayMonthFirst(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            page.parseDayMonth(match, monthFirst = true)

        private fun parseLeDay(page: CalendarPage, match: MatchResult, ctx: ParseContext): ParseResult? =
            if (page.isValidOrdinal(CalendarUtils.groupString(match, 1), CalendarUtils.groupString(match, 2))) {
                // « prochain » after the day sets strictlyFuture, so « le 15 prochain » asks for a
                // day strictly after today.
                DateValue(day = CalendarUtils.groupInt(match, 1)!!, strictlyFuture = CalendarUtils.groupString(match, 3).isNotEmpty())
            } else {
                null
            }
    }
}
