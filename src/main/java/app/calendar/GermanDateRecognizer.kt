package app.calendar

import com.ralrazo.aurora.recognition.language.RepeatUnit
import com.ralrazo.aurora.recognition.language.SmartInputLanguage

class GermanDateRecognizer : RuleBasedLanguage() {
    override val language: SmartInputLanguage = SmartInputLanguage.GERMAN

    private val weekdays = listOf(
        "montag",
        "dienstag",
        "mittwoch",
        "donnerstag",
        "freitag",
        "samstag",
        "sonntag"
    ).mapIndexed { index, label -> label to index + 1 }.toMap() + mapOf(
        "mo." to 1,
        "di." to 2,
        "mi." to 3,
        "do." to 4,
        "fr." to 5,
        "sa." to 6,
        "so." to 7,
        "sonnabend" to 6
    )

    private val months = listOf(
        "januar|jan",
        "februar|feb|febr",
        "m\u00e4rz|marz|m\u00e4r|mrz",
        "april|apr",
        "mai",
        "juni|jun",
        "juli|jul",
        "august|aug",
        "september|sept|sep",
        "oktober|okt",
        "november|nov",
        "dezember|dez"
    ).flatMapIndexed { index, labels ->
        labels.split('|').map { label -> label to index + 1 }
    }.toMap()

    private val monthPattern = CalendarUtils.joinLongestFirst(months.keys)

    private val weekdayPattern = CalendarUtils.joinLongestFirst(weekdays.keys)

    private val numberWords = mapOf(
        "zwei" to 2,
        "drei" to 3,
        "vier" to 4,
        "f\u00fcnf" to 5,
        "fuenf" to 5,
        "sechs" to 6,
        "sieben" to 7,
        "acht" to 8,
        "neun" to 9,
        "zehn" to 10
    )

    private val rangeSeparatorRegex = Regex(
        pattern = """\s*(?:bis(?:\s+zum)?|[-\u2013\u2014~])\s*""",
        option = RegexOption.IGNORE_CASE
    )

    private val fromPrefixRegex = Regex(
        pattern = """(?<![\p{L}\p{N}_])(?:von|vom)\s*$""",
        option = RegexOption.IGNORE_CASE
    )

    private val tillRegex = Regex(
        pattern = """^(?:\s*bis(?:\s+zum)?)(?:\s|$)""",
        option = RegexOption.IGNORE_CASE
    )

    private val continuationRegex = Regex(
        pattern = """^(?:\s*(?:,|&|und)\s*(?:$weekdayPattern)|\s+(?:bis|für\s+[0-9]+\s*(?:mal|wiederholungen)|[0-9]+\s*mal)\b)[^;\n]*""",
        option = RegexOption.IGNORE_CASE

    )

    private val timeSuffix = """(?:uhr|am|pm|a|p|h)(?![\p{L}\p{N}_\p{M}])"""

    private val timePattern = """(?:um\s*)?[0-9]{1,4}(?:[:.h][0-9]{1,3})?(?:(?!\s+am\s+[0-9])\s*$timeSuffix)?"""

    private val timeRangeRegex = Regex(
        pattern = """(?:von\s+)?($timePattern)\s*(bis|[-\u2013\u2014~])\s*($timePattern)""",
        option = RegexOption.IGNORE_CASE
    )

    override fun parseDateRange(match: MatchResult): Pair<DateValue, DateValue>? {
        val month = months[CalendarUtils.groupString(match, 3).lowercase()] ?: return null
        val rawYear = CalendarUtils.groupString(match, 4)
        // Anything other than a four-digit year is marked invalid with -1.
        val year = when {
            rawYear.isEmpty() -> null
            rawYear.length == 4 -> rawYear.toInt()
            else -> -1
        }
        val start = DateValue(day = CalendarUtils.groupInt(match, 1)!!, month = month, year = year)
        val endDay = CalendarUtils.groupInt(match, 2)!!
        return start to DateValue(day = endDay, month = month, year = year)
    }

    private fun parseDayMonthDate(result: MatchResult, monthFirst: Boolean): DateValue {
        val rawYear = CalendarUtils.groupString(result, 3)
        // Anything other than a four-digit year is marked invalid with -1.
        val year = when {
            rawYear.isEmpty() -> null
            rawYear.length == 4 -> rawYear.toInt()
            else -> -1
        }
        // With monthFirst the month name is group 1 and the day group 2; otherwise the order is
        // reversed, so one helper serves both rule patterns.
        val day = CalendarUtils.groupInt(result, if (monthFirst) 2 else 1)!!
        // The month is looked up without a null fallback, so a captured name missing from the map
        // yields a DateValue with a null month.
        val month = months[CalendarUtils.groupString(result, if (monthFirst) 1 else 2).lowercase()]
        return DateValue(day = day, month = month, year = year)
    }

    override val dateRangePattern: Regex = Regex(
        pattern = """vom\s+([0-9]{1,2})\.?\s+bis\s+zum\s+([0-9]{1,2})\.?\s+($monthPattern)\.?(?:\s+([0-9]+))?""",
        option = RegexOption.IGNORE_CASE
    )

    override val fromToSeparator: Regex = rangeSeparatorRegex
    override val timeRangePattern: Regex = timeRangeRegex
    override val untilPattern: Regex = tillRegex
    override val rangeSuffixPattern: Regex = continuationRegex
    /**
     * The neverMatch pattern is text ending in a standalone "von" or "vom", checked just before a
     * candidate.
     */
    override val neverMatch: Regex = fromPrefixRegex

    init {
        addCommonRules()
        addNumberWords(
            mapOf(
                "heute" to 0,
                "heut" to 0,
                "morgen" to 1,
                "\u00fcbermorgen" to 2,
                "ubermorgen" to 2
            )
        )
        // Here "morgen" means morning, not tomorrow, so these phrases are skipped before the
        // number word rule turns "morgen" into one day ahead.
        addSkipPattern("""(?:am|heute|gestern|jeden|diesen)\s+morgen""")
        // Only "diesen" and "diese woche" set isThisWeek; "nächsten" or a trailing "nächste woche"
        // leaves it false, so the base rule resolves the next occurrence.
        addRule("""(?:(diesen|diese\s+woche|n\u00e4chsten|nachsten)\s+)?($weekdayPattern)(?:\s+(n\u00e4chste|nachste)\s+woche)?""", 35) { result, _ ->
            val weekday = weekdays[CalendarUtils.groupString(result, 2).lowercase()]
            DateValue(weekday = weekday, thisWeek = CalendarUtils.groupString(result, 1).lowercase() in listOf("diesen", "diese woche"))
        }
        // A weekend maps to Saturday (6); only "dieses" pins it to the current week.
        addRule("""(?:(dieses|n\u00e4chstes|nachstes)\s+)?wochenende""", 35) { result, _ ->
            DateValue(weekday = 6, thisWeek = CalendarUtils.groupString(result, 1).equals("dieses", ignoreCase = true))
        }
        addRule("""(?<![\p{L}\p{N}_\p{M}])(?:(?:am|den)\s+)?([0-9]{1,2})\.?\s*($monthPattern)\.?(?:\s+([0-9]+))?""", 45) { result, _ ->
            parseDayMonthDate(result, monthFirst = false)
        }
        addRule("""($monthPattern)\.?\s*([0-9]{1,2})\.?(?:\s+([0-9]+))?""", 45) { result, _ ->
            parseDayMonthDate(result, monthFirst = true)
        }
        // Priority 10 is the lowest here, so this loose day rule loses to any specific date, time
        // or repeat rule matching the same text.
        addRule("""(?:(der|am|diesen|n\u00e4chsten|nachsten)\s+)?([0-9]{1,2})(\.)?(?:\s+(diesen|n\u00e4chsten|nachsten)\s+monat)?""", 10) { result, _ ->
            // A bare number only counts as a day with a prefix, a trailing dot or a month qualifier.
            if (CalendarUtils.groupString(result, 1).isEmpty() && CalendarUtils.groupString(result, 3).isEmpty() &&
                CalendarUtils.groupString(result, 4).isEmpty()
            ) {
                return@addRule NoMatch
            }
            val day = CalendarUtils.groupInt(result, 2)!!
            // A trailing "diesen/nächsten Monat" wins over the leading prefix, so "am 5. nächsten
            // Monat" gives monthOffset = 1.
            val context = CalendarUtils.groupString(result, 4).ifEmpty { CalendarUtils.groupString(result, 1) }
            DateValue(
                day = day,
                monthOffset = when (context.lowercase()) {
                    "diesen" -> 0
                    "n\u00e4chsten", "nachsten" -> 1
                    else -> null
                }
            )
        }
        // Day offsets outside 1..500 return null and the phrase is left unrecognised.
        addRule("""(?:in|nach)\s+([0-9]{1,4})\s+(?:tagen|tage|tag)""", 50) { result, _ ->
            CalendarUtils.groupInt(result, 1)?.takeIf { days -> days in 1..500 }?.let { days ->
                DateValue(daysLater = days)
            }
        }
        addRule("""([0-9]{1,4})\s+(?:tagen|tage|tag)\s+(?:sp\u00e4ter|spaeter)""", 50) { result, _ ->
            CalendarUtils.groupInt(result, 1)?.takeIf { days -> days in 1..500 }?.let { days ->
                DateValue(daysLater = days)
            }
        }
        // The lookahead stops "9 am 5" from reading "am" as a meridiem suffix when "am" introduces
        // a following date, as in "9 am 5. März".
        addRule("""(?:um\s+)?([0-9]{1,4})(?:([:h.])([0-9]{1,3}))?(?:(?!\s+am\s+[0-9])\s*($timeSuffix))?""", 50) { result, _ ->
            val type = CalendarUtils.groupString(result, 4).lowercase()
            // A bare number only counts as a time with "um", a suffix or a ':'/'h' separator.
            if (!result.value.startsWith("um", ignoreCase = true) &&
                type.isEmpty() && CalendarUtils.groupString(result, 2) !in listOf(":", "h")
            ) {
                return@addRule NoMatch
            }
            CalendarUtils.parseTime(
                hour = CalendarUtils.groupString(result, 1),
                minute = CalendarUtils.groupString(result, 3).ifEmpty { "0" },
                period = type.takeIf { it in listOf("am", "pm", "a", "p") }.orEmpty()
            )
        }

        val units = mapOf(
            "tage" to RepeatUnit.DAY,
            "wochen" to RepeatUnit.WEEK,
            "monate" to RepeatUnit.MONTH,
            "jahre" to RepeatUnit.YEAR
        )
        addRule("""alle\s+([0-9]{1,4}|${CalendarUtils.joinLongestFirst(numberWords.keys)})\s+(${CalendarUtils.joinLongestFirst(units.keys)})""", 60) { result, _ ->
            val count = CalendarUtils.groupInt(result, 1) ?: numberWords[CalendarUtils.groupString(result, 1).lowercase()]
            // A count of 1 is excluded because single intervals come from the "jeden/jede" repeat
            // words below; "alle 3 Wochen" gives interval 3, unit WEEK.
            count?.takeIf { it in 2..500 }?.let {
                RepeatResult(RepeatValue(unit = units.getValue(CalendarUtils.groupString(result, 2).lowercase()), interval = it))
            }
        }
        addRepeatWords(
            mapOf(
                "jeden Tag" to RepeatValue(RepeatUnit.DAY),
                "jede Woche" to RepeatValue(RepeatUnit.WEEK),
                "jeden Monat" to RepeatValue(RepeatUnit.MONTH),
                "jedes Jahr" to RepeatValue(RepeatUnit.YEAR),
                "t\u00e4glich" to RepeatValue(RepeatUnit.DAY),
                "taeglich" to RepeatValue(RepeatUnit.DAY),
                "w\u00f6chentlich" to RepeatValue(RepeatUnit.WEEK),
                "woechentlich" to RepeatValue(RepeatUnit.WEEK),
                "monatlich" to RepeatValue(RepeatUnit.MONTH),
                "j\u00e4hrlich" to RepeatValue(RepeatUnit.YEAR),
                "jaehrlich" to RepeatValue(RepeatUnit.YEAR),
                "werktags" to CalendarUtils.weekdays,
                "wochentags" to CalendarUtils.weekdays,
                "jeden Werktag" to CalendarUtils.weekdays,
                "an jedem Werktag" to CalendarUtils.weekdays,
                "jedes Wochenende" to CalendarUtils.weekend,
                "an jedem Wochenende" to CalendarUtils.weekend,
                "wochenends" to CalendarUtils.weekend
            )
        )
        addRule("""(?:jeden|an\s+jedem)\s+($weekdayPattern)""", 60) { result, _ ->
            RepeatResult(
                RepeatValue(
                    unit = RepeatUnit.WEEK,
                    weekdays = setOf(weekdays.getValue(CalendarUtils.groupString(result, 1).lowercase()))
                )
            )
        }
        // Plural weekday names such as "montags" repeat weekly on that day.
        weekdays.filterKeys { key -> '.' !in key && key != "sonnabend" }.forEach { (label, index) ->
            addRepeatWords(mapOf("${label}s" to RepeatValue(RepeatUnit.WEEK, weekdays = setOf(index))))
        }
        // Phrases like "jeden Montag und Mittwoch" or "jede Woche bis Mai" are skipped whole so no
        // single day or date inside them is picked out.
        addSkipPattern("""(?:jeden|jede|jedes|alle|an\s+jedem)\s+(?:[\p{L}0-9.]+\s+){0,5}(?:(?:und|&)\s+(?:$weekdayPattern)|bis\s+[\p{L}0-9.]+(?:\s+[0-9]{1,4})?)""")
        addSkipPattern("""(?:jeden|jede|jedes|alle)\s+(?:[0-9]+\.?\s+)?(?:ersten|zweiten|dritten|letzten)\s+[\p{L}]+""")
        addSkipPattern("""(?:jeden|jede|jedes|alle)\s+[0-9]+\.\s+(?:$weekdayPattern)""")
        // Amounts with units or currency are skipped so "5 km" or "€ 20" are not read as days or
        // times.
        addSkipPattern("""[0-9]+(?:[.,][0-9]+|\.)?\s*(?:\u20ac|%|euro|personen|kg|km|stunden|minuten)""")
        addSkipPattern("""(?:\u20ac|\$|\u00a3)\s*[0-9]+(?:[.,][0-9]+)?""")
    }
}
