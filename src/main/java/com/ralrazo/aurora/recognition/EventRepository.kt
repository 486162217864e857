package com.ralrazo.aurora.recognition

class EventRepository(val dateOrder: Int) {

    companion object {
        private const val AUGUST_MONTH = 8

        val DayWords = arrayListOf("days", "day")
        /**
         * The number gives the day offset: 0 for today, 1 for tomorrow.
         */
        val TodayWords = arrayListOf(Pair("today",0), Pair("tod", 0), Pair("td", 0), Pair("tomorrow", 1), Pair("tmr", 1))
        /**
         * Numbers give the repeat unit: 1 day, 2 week, 3 month, 4 year; longer spellings sit
         * before their prefixes.
         */
        val RepeatUnitWords = arrayListOf(Pair("years", 4), Pair("year", 4), Pair("yrs", 4), Pair("yr", 4),
                Pair("months", 3), Pair("month", 3), Pair("mons", 3), Pair("mo", 3),
                Pair("days", 1), Pair("day", 1), Pair("weeks", 2), Pair("week", 2), Pair("wks", 2), Pair("wk", 2))
        val WeekdayWords = arrayListOf(Pair("monday", 1), Pair("mon", 1), Pair("tuesday", 2), Pair("tues", 2), Pair("tue", 2),
                Pair("wednesday", 3), Pair("wed", 3), Pair("thursday", 4), Pair("thurs", 4), Pair("thur", 4), Pair("thu", 4),
                Pair("friday", 5), Pair("fri", 5), Pair("saturday", 6), Pair("sat", 6), Pair("sunday", 7), Pair("sun", 7))

        val WeekSpecialWords = arrayListOf(Pair("weekday", 1), Pair("weekend", 2))

        val MonthWords = arrayListOf(Pair("january", 1), Pair("jan", 1), Pair("february", 2), Pair("feb", 2),
                Pair("march", 3), Pair("mar", 3), Pair("april", 4), Pair("apr", 4), Pair("may", 5), Pair("june", 6), Pair("jun", 6),
                Pair("july", 7), Pair("jul", 7), Pair("august", 8), Pair("aug", 8), Pair("september", 9), Pair("sept", 9), Pair("sep", 9),
                Pair("october", 10), Pair("oct", 10), Pair("november", 11), Pair("nov", 11), Pair("december", 12), Pair("dec", 12))

        val NextThisWords = arrayListOf(Pair("next",0), Pair("this",1))

        /**
         * Single letters are listed after the full forms so "am" is preferred over "a".
         */
        val AmPmWords = arrayListOf(Pair("am", 0), Pair("a", 0), Pair("pm", 1), Pair("p", 1))

        val OrdinalWords = arrayListOf(Pair("1st", 1), Pair("2nd", 2), Pair("3rd", 3))
        val NumberWords = arrayListOf(Pair("one", 1), Pair("two", 2), Pair("three", 3), Pair("four", 4), Pair("five", 5),
                Pair("six", 6), Pair("seven", 7), Pair("eight", 8), Pair("nine", 9), Pair("ten", 10))

        val EachEveryWords = arrayListOf("each", "every")
        val RepeatlyWords = arrayListOf(Pair("daily", 1), Pair("everyday", 1), Pair("weekly", 2), Pair("everyweek", 2), Pair("everyweekend", 5), Pair("daily", 6), Pair("everyweekday", 5), Pair("daily", 6),
            Pair("monthly", 3), Pair("everymonth", 3), Pair("yearly", 4), Pair("everyear", 4))

        val DateSeparators = arrayListOf('/', ',', '.', '-')
        val TimeSeparators = arrayListOf(':', '：')

        val FromWords = arrayListOf("from")
        val ToWords = arrayListOf("to")
        val LaterWords = arrayListOf("later")
        val ThWords  = arrayListOf("th")
    }

    private val dateSeparator = CharMatchModel(DateSeparators)
    private val timeSeparator = CharMatchModel(TimeSeparators)

    /**
     * Primary and secondary lists are separate instances because a matcher keeps its last result
     * in its own fields; reusing one instance for the second date or time would overwrite the
     * first.
     */
    private val primaryDateCombs = createDateCombs()
    private val secondaryDateCombs = createDateCombs()
    private val timeCombs: Array<RecognitionMatcher> = createTimeCombs()
    private val secondaryTimeCombs = createTimeCombs()
    /**
     * Dates come before times, so at one start position a date pattern wins over a time pattern.
     */
    private val dateAndTimeCombs = primaryDateCombs + timeCombs

    private val secondaryDateAndTimeCombs = secondaryDateCombs + secondaryTimeCombs

    /**
     * '-' is also a date separator; a date that consumes it is matched before this range form is
     * tried.
     */
    private val toCombs = arrayOf(
            RecognitionMatcher(ModelType.TO, arrayOf(SequenceMatchModel(ToWords))),
            RecognitionMatcher(ModelType.TO, arrayOf(CharMatchModel(arrayListOf('-', '~')))))

    private val fromComb = RecognitionMatcher(ModelType.FROM, arrayOf(SequenceMatchModel(FromWords)))
    private val toComb = RecognitionMatcher(ModelType.TO, arrayOf(SequenceMatchModel(ToWords)))

    private val toTimeCombs = toCombs + timeCombs
    private val toDateCombs = toCombs + primaryDateCombs

    /**
     * Order matters: "every 3 weeks" must be tried before "every week" and the word-number form
     * before the one-unit form, since the first hit wins.
     */
    private val repeatCombs = arrayOf(repeatIntervalN(), repeatIntervalWord(),
            repeatIntervalOne(), repeatlyWord(), repeatWeekSpecial(), repeatWeekNum())


    /**
     * dateOrder picks which numeric layout is tried first for ambiguous input such as 03/04/05;
     * any value other than 2 or 3 uses year first.
     */
    fun createDateCombs(): Array<RecognitionMatcher> {
        var arr: List<RecognitionMatcher>
        when (dateOrder) {
            1 -> arr = arrayOf(yearMonthDayDate(), monthDayYearDate(), dayMonthYearDate(), monthDayDate(), dayMonthDate()).toList()
            2 -> arr = arrayOf(monthDayYearDate(), dayMonthYearDate(), yearMonthDayDate(), monthDayDate(), dayMonthDate()).toList()
            3 -> arr = arrayOf(dayMonthYearDate(), monthDayYearDate(), yearMonthDayDate(), dayMonthDate(), monthDayDate()).toList()
            else -> arr = arrayOf(yearMonthDayDate(), monthDayYearDate(), dayMonthYearDate(), monthDayDate(), dayMonthDate()).toList()
        }
        // Word and prefix forms follow, with prefixed forms ahead of their bare forms so "next" or
        // "this" is kept in the match.
        return (arr + arrayOf(
            prefixNumericWordDate(),
            prefixWordNumericDate(),
            prefixOrdinalWordDate(),
            prefixWordOrdinalDate(),
            prefixDayWordDate(),
            prefixWordDayDate(),
            prefixOrdinalDate(),
            prefixNumericDate(),
            prefixWeekDate(),
            dayLaterDate(),
                numericMonthWordDate(),
                wordNumericDate(),
                ordinalThWordDate(),
                wordOrdinalDate(),
                dayWordMonthDate(),
                wordDayDate(),
                numericMonthDate(),
                ordinalDayDate(),
                weekDate(),
            todayTomorrowDate()
                )).toTypedArray()
    }

    fun yearMonthDayDate() : MatchModelCombDate {
        // Years are taken as 1 to 50 or 1901 to 2050; other numbers fail this part and the next
        // pattern is tried.
        return (MatchModelCombDate(MatchModelCombDate.DateType.Digit,
                arrayOf(MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Year, *arrayOf(1..50, 1901..2050)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, *arrayOf(1..12)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, *arrayOf(1..31)))))
    }

    fun dayMonthYearDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.Digit,
                arrayOf(MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, *arrayOf(1..31)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, *arrayOf(1..12)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Year, *arrayOf(1..50, 1901..2050)))))
    }

    fun monthDayYearDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.Digit,
                arrayOf(MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, *arrayOf(1..12)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, *arrayOf(1..31)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Year, *arrayOf(1..50, 1901..2050)))))
    }

    fun dayMonthDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.Digit,
                arrayOf(MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, *arrayOf(1..31)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, *arrayOf(1..12)))))
    }

    fun monthDayDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.Digit,
                arrayOf(MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, *arrayOf(1..12)),
                        dateSeparator, MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, *arrayOf(1..31)))))
    }

    fun ordinalDayDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumTh,
                arrayOf(DigitMatchModel(*arrayOf(1..31)), SequenceMatchModel(ThWords))))
    }

    fun ordinalThWordDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumThName,
                arrayOf(DigitMatchModel(*arrayOf(1..31)), SequenceMatchModel(ThWords),
                        MatchModelSpace(), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords))))
    }

    fun dayWordMonthDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumWord,
                arrayOf(DigitMatchModel(*arrayOf(1..31)), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords))))
    }

    fun wordDayDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumWord,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords),
                        DigitMatchModel(*arrayOf(1..31)))))
    }

    fun numericMonthDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNum123,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthNum123, OrdinalWords, true))))
    }

    fun numericMonthWordDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNum123Name,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthNum123, OrdinalWords, true),
                        MatchModelSpace(), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords))))
    }

    fun prefixNumericWordDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNum123Name,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthNum123, OrdinalWords, true), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords))))
    }

    fun wordNumericDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNum123Name,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords),
                        MatchModelSpace(), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthNum123, OrdinalWords, true))))
    }

    fun prefixWeekDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.Week,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.WeekWord, WeekdayWords))))
    }

    fun prefixWordDayDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumWord,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords),
                        DigitMatchModel(*arrayOf(1..31)))))
    }

    fun prefixOrdinalDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumTh,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), DigitMatchModel(*arrayOf(1..31)), SequenceMatchModel(ThWords))))
    }

    fun prefixDayWordDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumWord,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(),
                        DigitMatchModel(*arrayOf(1..31)), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords))))
    }

    fun prefixWordNumericDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNum123Name,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthNum123, OrdinalWords, true))))
    }

    fun prefixNumericDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNum123,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthNum123, OrdinalWords, true))))
    }

    fun prefixOrdinalWordDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumThName,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(), DigitMatchModel(*arrayOf(1..31)),
                        SequenceMatchModel(ThWords), MatchModelSpace(), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords))))
    }

    fun wordOrdinalDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumThName,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords), MatchModelSpace(), DigitMatchModel(*arrayOf(1..31)),
                        SequenceMatchModel(ThWords))))
    }

    fun prefixWordOrdinalDate() : MatchModelCombDate {
        return (MatchModelCombDate(MatchModelCombDate.DateType.MonthNumThName,
                arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.DatePrefix, NextThisWords), MatchModelSpace(),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.MonthWord, MonthWords),
                        MatchModelSpace(), DigitMatchModel(*arrayOf(1..31)), SequenceMatchModel(ThWords))))
    }

    fun dayLaterDate() : MatchModelCombDate {
        // Counts from 1 to 500 days are accepted before "later".
        return (MatchModelCombDate(MatchModelCombDate.DateType.DayLater,
                arrayOf(DigitMatchModel(*arrayOf(1..500)), SequenceMatchModel(DayWords), MatchModelSpace(),
                        SequenceMatchModel(LaterWords))))
    }

    fun weekDate() : MatchModelCombDate {
        return MatchModelCombDate(MatchModelCombDate.DateType.Week, arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.WeekWord, WeekdayWords)))
    }

    fun todayTomorrowDate() : MatchModelCombDate {
        return MatchModelCombDate(MatchModelCombDate.DateType.TodayTom, arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.TodayTom, TodayWords)))
    }

    fun hourAmPmTime() : MatchModelCombTime {
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumAmPm,
                arrayOf(DigitMatchModel(*arrayOf(0..23)),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.AmPm, AmPmWords))))
    }

    fun atHourAmPmTime() : MatchModelCombTime {
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumAmPm,
                arrayOf(SequenceMatchModel(arrayListOf("at")), DigitMatchModel(*arrayOf(0..23)),
                        MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.AmPm, AmPmWords))))
    }

    fun hourMinuteTime() : MatchModelCombTime {
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumNum,
                arrayOf(DigitMatchModel(*arrayOf(0..23)), timeSeparator, DigitMatchModel(*arrayOf(0..59)))))
    }

    fun atHourTime() : MatchModelCombTime {
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumNum,
                arrayOf(SequenceMatchModel(arrayListOf("at")), DigitMatchModel(*arrayOf(0..23)))))
    }

    fun atHourMinuteTime() : MatchModelCombTime {
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumNum,
                arrayOf(SequenceMatchModel(arrayListOf("at")), DigitMatchModel(*arrayOf(0..23)), timeSeparator, DigitMatchModel(*arrayOf(0..59)))))
    }

    fun hourMinuteAmPmTime() : MatchModelCombTime {
        // With am/pm and minutes the hour is limited to 0 to 12, while the bare am/pm form accepts
        // 0 to 23.
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumNumAmPm,
                arrayOf(DigitMatchModel(*arrayOf(0..12)), timeSeparator, DigitMatchModel(*arrayOf(0..59)), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.AmPm, AmPmWords))))
    }

    fun atHourMinuteAmPmTime() : MatchModelCombTime {
        return (MatchModelCombTime(MatchModelCombTime.TimeType.NumNumAmPm,
                arrayOf(SequenceMatchModel(arrayListOf("at")), DigitMatchModel(*arrayOf(0..12)), timeSeparator, DigitMatchModel(*arrayOf(0..59)), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.AmPm, AmPmWords))))
    }

    fun createTimeCombs(): Array<RecognitionMatcher> {
        // Forms with "at" and with minutes or am/pm come first so that "at 9:30pm" is not cut
        // short as a bare hour.
        return arrayOf(atHourMinuteAmPmTime(), atHourAmPmTime(), atHourMinuteTime(), atHourTime(), hourMinuteAmPmTime(), hourAmPmTime(), hourMinuteTime())
    }

    fun repeatIntervalOne() : MatchModelCombRepeat {
        return (MatchModelCombRepeat(MatchModelCombRepeat.RepeatCombType.RepeatInterval1,
            arrayOf(SequenceMatchModel(EachEveryWords), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.RepeatType, RepeatUnitWords))))
    }

    fun repeatIntervalN() : MatchModelCombRepeat {
        return (MatchModelCombRepeat(MatchModelCombRepeat.RepeatCombType.RepeatIntervalN,
            arrayOf(SequenceMatchModel(EachEveryWords), DigitMatchModel(*arrayOf(1..500)), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.RepeatType, RepeatUnitWords))))
    }

    fun repeatIntervalWord() : MatchModelCombRepeat {
        return (MatchModelCombRepeat(MatchModelCombRepeat.RepeatCombType.RepeatIntervalWord,
            arrayOf(SequenceMatchModel(EachEveryWords), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.LetterNum, NumberWords), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.RepeatType, RepeatUnitWords))))
    }

    fun repeatWeekNum() : MatchModelCombRepeat {
        return (MatchModelCombRepeat(MatchModelCombRepeat.RepeatCombType.RepeatWeekNum,
            arrayOf(SequenceMatchModel(EachEveryWords), MatchModelSpace(), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.RepeatWeekNum, WeekdayWords))))
    }

    fun repeatWeekSpecial() : MatchModelCombRepeat {
        return (MatchModelCombRepeat(MatchModelCombRepeat.RepeatCombType.RepeatWeekSpecial,
            arrayOf(SequenceMatchModel(EachEveryWords), MatchModelSpace(), MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.WeekSpecial, WeekSpecialWords))))
    }

    fun repeatlyWord() : MatchModelCombRepeat {
        return (MatchModelCombRepeat(MatchModelCombRepeat.RepeatCombType.RepeatlyWord,
            arrayOf(MatchModelCharsPairInt(MatchModelCharsPairInt.CharsIntType.RepeatType, RepeatlyWords))))
    }

    /**
     * Returns the first matcher in argument order that matches exactly at start, so callers list
     * longer or more specific patterns first.
     */
    fun findFirstMatch(charSequence: CharSequence, start: Int, vararg combs: RecognitionMatcher): RecognitionMatcher? {
        for (arr in combs) {
            var end = arr.match(charSequence, start)
            if (end != -1) {
                // a date directly joined to a time such as 10:30 is not taken
                if (arr is MatchModelCombDate) {
                    // For a date matcher resultValue is read as the start index of the match and
                    // matchEnd as the index just past it; both must be set once match() succeeds.
                    val startDate = arr.resultValue
                    // This end shadows the outer end and is the matcher's own matchEnd, not the
                    // return value of match().
                    val end = arr.matchEnd
                    var failed = false
                    // Rejects a date preceded by a digit and a time separator, e.g. in "10:30" a
                    // date starting at "30" has ':' then '1' before it.
                    if (startDate!! >= 2 && TimeSeparators.contains(charSequence[startDate-1])) {
                        failed = charSequence[startDate - 2].isDigit()
                    }
                    // Rejects a date whose last digit runs into ":<digit>", e.g. "5/10:30" would
                    // otherwise take "5/10" as a date and lose the time.
                    if (end!!+1 < charSequence.length && charSequence[end-1].isDigit() && TimeSeparators.contains(charSequence[end]) &&
                            charSequence[end+1].isDigit()) {
                        failed = true
                    }
                    if (failed) {
                        // A rejected date lets later matchers in the list try the same start, so
                        // order in combs decides the fallback.
                        continue
                    }
                }
                return arr
            }
        }
        return null
    }

    fun findPreviousMatch(charSequence: CharSequence, start: Int, vararg combs: RecognitionMatcher): RecognitionMatcher? {
        // Nothing can lie before index 0, so a start at or before it yields no match.
        if (start <= 0) {
            return null
        }
        for (arr in combs) {
            var end = arr.matchBackward(charSequence, start)
            if (end != -1) {
                return arr
            }
        }
        return null
    }

    /**
     * Looks for "from" ending before the match and, if found, stores one less than its resultValue
     * in minLength of the given matcher.
     */
    fun adjustStartBefore(charSequence: CharSequence, matchModelComb: RecognitionMatcher) {
        // move the start of the match back to a preceding "from"
        val startMin = matchModelComb.resultValue
        // Searches backward from one before the match start so the match itself is not picked up.
        val startModel = findPreviousMatch(charSequence, startMin!!-1, fromComb)
        if (startModel != null) {
            val end = startModel.resultValue
            matchModelComb.minLength = end!!-1
        }
    }

    /**
     * Scans forward from start, clamped to 0, trying matchers only where a word begins; a match
     * refused by verify does not stop the scan.
     */
    fun CharSequence.findMatchFrom(start: Int, vararg combs: RecognitionMatcher, verify: ((RecognitionMatcher) -> Boolean)? = null): RecognitionMatcher? {
        var i = start.coerceAtLeast(0)
        while (i < length) {
            // Charged once per position, so the cost grows with the length scanned.
            RecognitionSafety.tickBudget()
            if (with(CharClass) { startsWordAt(i) }) {
                val match = findFirstMatch(this, i, *combs)
                if (match != null) {
                    if (verify == null || verify(match)) {
                        return match
                    }
                }
            }
            i++
        }
        return null
    }

    fun resolvePair(start: Int, charSequence: CharSequence,
                            combs1: Array<out RecognitionMatcher>, combs2: Array<out RecognitionMatcher>,
                            combsAll: Array<out RecognitionMatcher>,
                            result: (RecognitionMatcher?, RecognitionMatcher?) -> Unit,
                            verify: ((RecognitionMatcher) -> Boolean)?) {
        val firstMatch = charSequence.findMatchFrom(start, *combsAll, verify = verify)
        if (firstMatch != null) {
            // Classifies the first hit by the type of the first element, so combs1 and combs2 must
            // be non-empty and each hold one type; a hit of any other type gives no result call.
            if (firstMatch.modelType == combs1[0].modelType) {
                // The partner is searched only after the first match, never before it.
                result(firstMatch, charSequence.findMatchFrom(firstMatch.matchEnd!!, *combs2, verify = verify))
            } else if (firstMatch.modelType == combs2[0].modelType) {
                result(charSequence.findMatchFrom(firstMatch.matchEnd!!, *combs1, verify = verify), firstMatch)
            }
        } else {
            result(null, null)
        }
    }

    fun recognizeDateTime(charSequence: CharSequence, checkRange: (RecognitionMatcher) -> Boolean,
            result: (MatchModelCombDate?, MatchModelCombTime?, MatchModelCombDate?, MatchModelCombTime?) -> Unit) {
        // runGuarded may return null; then all four results are reported as null.
        val combs = RecognitionSafety.runGuarded(charSequence) {
            var matched: Array<RecognitionMatcher?> = arrayOfNulls(4)
            // The callback assigns matched only when resolveCombs calls consume; otherwise the
            // four-null array stands.
            resolveCombs(RecognitionSafety.guard(charSequence), checkRange) { date1, time1, date2, time2 ->
                matched = arrayOf(date1, time1, date2, time2)
            }
            matched
        } as Array<RecognitionMatcher?>?
        result(combs?.get(0) as MatchModelCombDate?, combs?.get(1) as MatchModelCombTime?,
                combs?.get(2) as MatchModelCombDate?, combs?.get(3) as MatchModelCombTime?)
    }

    /**
     * Returns the first repeat pattern found from the start of the text, or null.
     */
    fun recognizeRepeat(charSequence: CharSequence): MatchModelCombRepeat? = RecognitionSafety.runGuarded(charSequence) {
        RecognitionSafety.guard(charSequence).findMatchFrom(0, *repeatCombs) as MatchModelCombRepeat?
    } as MatchModelCombRepeat?

    /**
     * Reports results in the fixed order start date, start time, end date, end time, whichever of
     * date or time the text gives first.
     */
    fun parseSequence(charSequence: CharSequence, fromCondition: Array<RecognitionMatcher>?,
            result: (RecognitionMatcher?, RecognitionMatcher?, RecognitionMatcher?, RecognitionMatcher?) -> Unit) {
        var seqStart = 0
        if (fromCondition != null) {
            // With a from condition the scan starts after its match; if none is found it starts at
            // 0.
            val fromMatch = charSequence.findMatchFrom(0, *fromCondition)
            seqStart = fromMatch?.matchEnd ?: 0
        }
        val firstMatch = charSequence.findMatchFrom(seqStart, *dateAndTimeCombs)
        if (firstMatch != null) {
            if (firstMatch.modelType == ModelType.DATE) {
                // After a date, a time or a range word is accepted only right at the end of the
                // date, since findFirstMatch does not scan forward.
                val secondMatch = findFirstMatch(charSequence, firstMatch.matchEnd!!, *toTimeCombs)
                if (secondMatch != null) {
                    if (secondMatch.modelType == ModelType.TIME) {
                        val fromMatch = findFirstMatch(charSequence, secondMatch.matchEnd!!, *toCombs)
                        if (fromMatch != null) {
                            val fromModelIdx = fromMatch.matchEnd
                            // startMin is one before the range word's start and becomes the lower
                            // bound of the end part.
                            val startMin = fromMatch.resultValue!!-1
                            //recognize second date / time
                            val thirdMatch = charSequence.findMatchFrom(fromModelIdx!!, *secondaryDateAndTimeCombs)
                            // With no end part the range word is ignored and only the start date
                            // and time are reported.
                            if (thirdMatch == null) {
                                adjustStartBefore(charSequence, firstMatch)
                                result(firstMatch, secondMatch, null, null)
                                return
                            } else {
                                thirdMatch.minLength = startMin
                                // The end part's type picks what to look for next: after an end
                                // date an end time, after an end time an end date.
                                if (thirdMatch.modelType == secondaryDateCombs[0].modelType) {
                                    val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryTimeCombs)
                                    adjustStartBefore(charSequence, firstMatch)
                                    result(firstMatch, secondMatch, thirdMatch, fourthMatch)
                                    return
                                } else if (thirdMatch.modelType == secondaryTimeCombs[0].modelType) {
                                    val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryDateCombs)
                                    adjustStartBefore(charSequence, firstMatch)
                                    result(firstMatch, secondMatch, fourthMatch, thirdMatch)
                                    return
                                }
                            }
                        }
                    } else if (secondMatch.modelType == ModelType.TO) {
                        // A date directly followed by a range word has no start time.
                        val fromModelIdx = secondMatch.matchEnd
                        val startMin = secondMatch.resultValue!!-1
                        //recognize second date / time
                        val thirdMatch = charSequence.findMatchFrom(fromModelIdx!!, *secondaryDateAndTimeCombs)
                        if (thirdMatch == null) {
                            adjustStartBefore(charSequence, firstMatch)
                            result(firstMatch, null, null, null)
                            return
                        } else {
                            thirdMatch.minLength = startMin
                            if (thirdMatch.modelType == secondaryDateCombs[0].modelType) {
                                val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryTimeCombs)
                                adjustStartBefore(charSequence, firstMatch)
                                result(firstMatch, null, thirdMatch, fourthMatch)
                                return
                            } else if (thirdMatch.modelType == secondaryTimeCombs[0].modelType) {
                                val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryDateCombs)
                                adjustStartBefore(charSequence, firstMatch)
                                result(firstMatch, null, fourthMatch, thirdMatch)
                                return
                            }
                        }
                    }
                }
            } else if (firstMatch.modelType == ModelType.TIME) {
                // A time first is paired with a date right after it; results still go out date
                // first.
                val secondMatch = findFirstMatch(charSequence, firstMatch.matchEnd!!, *toDateCombs)
                if (secondMatch != null) {
                    if (secondMatch.modelType == ModelType.DATE) {
                        val fromMatch = findFirstMatch(charSequence, secondMatch.matchEnd!!, *toCombs)
                        if (fromMatch != null) {
                            val fromModelIdx = fromMatch.matchEnd
                            val startMin = fromMatch.resultValue!!-1
                            //recognize second data / time
                            val thirdMatch = charSequence.findMatchFrom(fromModelIdx!!, *secondaryDateAndTimeCombs)
                            if (thirdMatch == null) {
                                adjustStartBefore(charSequence, firstMatch)
                                result(secondMatch, firstMatch, null, null)
                                return
                            } else {
                                thirdMatch.minLength = startMin
                                if (thirdMatch.modelType == secondaryDateCombs[0].modelType) {
                                    val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryTimeCombs)
                                    adjustStartBefore(charSequence, firstMatch)
                                    result(secondMatch, firstMatch, thirdMatch, fourthMatch)
                                    return
                                } else if (thirdMatch.modelType == secondaryTimeCombs[0].modelType) {
                                    val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryDateCombs)
                                    adjustStartBefore(charSequence, firstMatch)
                                    result(secondMatch, firstMatch, fourthMatch, thirdMatch)
                                    return
                                }
                            }
                        }
                    } else if (secondMatch.modelType == ModelType.TO) {
                        val fromModelIdx = secondMatch.matchEnd
                        val startMin = secondMatch.resultValue!!-1
                        //recognize second data / time
                        val thirdMatch = charSequence.findMatchFrom(fromModelIdx!!, *secondaryDateAndTimeCombs)
                        // A time then a range word with no end part still reports the start time
                        // alone.
                        if (thirdMatch != null) {
                            thirdMatch.minLength = startMin
                            if (thirdMatch.modelType == secondaryDateCombs[0].modelType) {
                                val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryTimeCombs)
                                adjustStartBefore(charSequence, firstMatch)
                                result(null, firstMatch, thirdMatch, fourthMatch)
                                return
                            } else if (thirdMatch.modelType == secondaryTimeCombs[0].modelType) {
                                val fourthMatch = findFirstMatch(charSequence, thirdMatch.matchEnd!!, *secondaryDateCombs)
                                adjustStartBefore(charSequence, firstMatch)
                                result(null, firstMatch, fourthMatch, thirdMatch)
                                return
                            }
                        } else {
                            adjustStartBefore(charSequence, firstMatch)
                            result(null, firstMatch, null, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes verify only to the fallback searches; parseSequence itself accepts any match.
     */
    private fun resolveCombs(sequence: CharSequence, verify: (RecognitionMatcher) -> Boolean,
            consume: (MatchModelCombDate?, MatchModelCombTime?, MatchModelCombDate?, MatchModelCombTime?) -> Unit) {
        // Reset minLength
        for (arr in listOf(primaryDateCombs, timeCombs, dateAndTimeCombs, toDateCombs, toTimeCombs, 
                secondaryDateCombs, secondaryTimeCombs, secondaryDateAndTimeCombs)) {
            for (rec in arr) rec.minLength = null
        }

        var firstDateTime: RecognitionMatcher? = null
        var secondDateTime: RecognitionMatcher? = null
        var firstToDateTime: RecognitionMatcher? = null
        var secondToDateTime: RecognitionMatcher? = null

        parseSequence(sequence, null) { first, second, third, fourth ->
            firstDateTime = first
            secondDateTime = second
            firstToDateTime = third
            secondToDateTime = fourth
        }

        // When parseSequence found nothing, the first date and first time anywhere in the text are
        // taken as a pair.
        if (firstDateTime == null && secondDateTime == null) {
            resolvePair(0, sequence, primaryDateCombs, timeCombs, dateAndTimeCombs, { dateModel, timeModel ->
                secondDateTime = timeModel
                firstDateTime = dateModel
            }, verify)
        } else {
            // One half of the start is missing, so it is searched from the beginning of the text.
            if (firstDateTime == null) {
                firstDateTime = sequence.findMatchFrom(0, *primaryDateCombs, verify = verify)
                // If the newly found start date sits at the same span as the end date, the end
                // date is dropped so one date is not reported as both.
                if (firstDateTime != null && firstDateTime!!.resultValue == firstToDateTime?.resultValue &&
                        firstDateTime!!.matchEnd == firstToDateTime?.matchEnd) {
                    firstToDateTime = null
                }
            } else if (secondDateTime == null) {
                secondDateTime = sequence.findMatchFrom(0, *timeCombs, verify = verify)
            }
        }

        // With a start time but no end, a "to" or '-'/'~' right after the time followed by a time
        // gives an end time, e.g. "9:00 - 10:00".
        if (firstToDateTime == null && secondToDateTime == null && secondDateTime != null) {
            val afterSecond = secondDateTime!!.matchEnd
            val toModel = findFirstMatch(sequence, afterSecond!!, *toCombs)
            if (toModel != null) {
                val afterTo = toModel.matchEnd
                val toSecond = findFirstMatch(sequence, afterTo!!, *secondaryTimeCombs)
                // Both times must pass verify before the range is kept.
                if (toSecond != null && verify(secondDateTime!!) && verify(toSecond)) {
                    adjustStartBefore(sequence, secondDateTime!!)
                    // The end time may not begin before the range word, one position before its
                    // start.
                    toSecond.minLength = toModel.resultValue!!-1
                    secondToDateTime = toSecond
                }
            }
        }
        consume(firstDateTime as MatchModelCombDate?, secondDateTime as MatchModelCombTime?,
                firstToDateTime as MatchModelCombDate?, secondToDateTime as MatchModelCombTime?)
    }
}
