package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.recognition.MatchModelCharsPairInt.CharsIntType
import com.ralrazo.aurora.recognition.MatchModelCombDate.DateType
import com.ralrazo.aurora.recognition.MatchModelCombTime.TimeType

/**
 * Builds every pattern comb once and reuses it for every text. Combs keep the state of their last
 * match, and the find methods change that state with setEnd, so one instance should serve one
 * parse at a time. dateOrder only decides which digit date layouts are tried first.
 */
class CharSequenceMatch(private val dateOrder: Int) {

    private val dateSeparator = CharMatchModel(dateSeparators)
    private val timeSeparator = CharMatchModel(timeSeparators)

    /**
     * Two separate sets of identical date combs are built because findFirstMatch returns the comb
     * object itself. The end of a range must be matched with the Alt set, or it would be the same
     * object as the start and share its match state.
     */
    private val digitDateCombs = createDateCombs()
    private val digitDateCombsAlt = createDateCombs()

    /**
     * Same reason as the date pair: timeCombsAlt supplies distinct objects for the end time of a
     * range.
     */
    private val timeCombs = createTimeCombs()
    private val timeCombsAlt = createTimeCombs()

    /**
     * Array order is priority. At one position a digit date is tried before any time comb.
     */
    private val dateTimeCombs = digitDateCombs + timeCombs
    private val dateTimeCombsAlt = digitDateCombsAlt + timeCombsAlt

    /**
     * A range marker is either the word in toWords or a single '-' or '~'. Both entries carry
     * ModelType.TO, so callers branch on the type, not on which entry matched.
     */
    private val rangeCombs = arrayOf(
        MatchModelComb(ModelType.TO, arrayOf(SequenceMatchModel(toWords))),
        MatchModelComb(ModelType.TO, arrayOf(CharMatchModel(arrayListOf('-', '~')))),
    )

    /**
     * Only used by shiftStartByPrefix to detect a word from fromWords ahead of a matched comb.
     */
    private val fromCombs = MatchModelComb(ModelType.FROM, arrayOf(SequenceMatchModel(fromWords)))
    private val toCombs = MatchModelComb(ModelType.TO, arrayOf(SequenceMatchModel(toWords)))

    /**
     * Range markers come first, so at a position where both could match, the marker wins over a
     * time.
     */
    private val rangeTimeCombs = rangeCombs + timeCombs

    private val rangeDateCombs = rangeCombs + digitDateCombs

    /**
     * Order matters because findFirstMatch takes the first comb that fits. "every N unit" is tried
     * before "every unit", and the weekday/weekend form before weekday names.
     */
    private val repeatCombs = arrayOf(
        repeatIntervalN(),
        repeatIntervalWord(),
        repeatIntervalOne(),
        repeatlyWord(),
        repeatWeekSpecial(),
        repeatWeekNum()
    )

    /**
     * Tries each comb at exactly startIndex and returns the first in argument order that matches,
     * or null. It does not scan forward; findCombFrom does that.
     */
    fun findFirstMatch(
        text: CharSequence,
        startIndex: Int,
        vararg modelCombs: MatchModelComb
    ): MatchModelComb? {
        modelCombs.forEach {
            // -1 means the comb does not match at this position
            if (it.indexOfMatch(text, startIndex) != -1) {
                return it
            }
        }
        return null
    }

    /**
     * Counterpart of findFirstMatch that asks each comb for a match ending before endIndex.
     */
    fun findFirstMatchBefore(
        text: CharSequence,
        endIndex: Int,
        vararg modelCombs: MatchModelComb
    ): MatchModelComb? {
        // An endIndex of 0 or less has nothing before it, so null is returned without asking any
        // comb.
        if (endIndex > 0) {
            modelCombs.forEach {
                if (it.indexOfMatchBefore(text, endIndex) != -1) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Precondition: modelComb must already hold an end, or the !! throws. When a from-word is
     * found before that end, the comb's end is moved to the from-word's end minus one; otherwise
     * the comb is left unchanged.
     */
    fun shiftStartByPrefix(text: CharSequence, modelComb: MatchModelComb) {
        val endIndex = modelComb.end()!!
        val fromPrefix = findFirstMatchBefore(text, endIndex - 1, fromCombs)
        fromPrefix?.apply {
            modelComb.setEnd(end()!! - 1)
        }
    }

    /**
     * Fills up to four slots: start date, start time, end date, end time. Any of them may be null,
     * and result is always called exactly once.
     */
    fun findFromToDateTime(
        text: CharSequence,
        checkRange: (MatchModelComb) -> Boolean,
        result: (
            startDate: MatchModelCombDate?,
            startTime: MatchModelCombTime?,
            endDate: MatchModelCombDate?,
            endTime: MatchModelCombTime?
        ) -> Unit
    ) {
        // Every comb is shared across calls, so ends set by an earlier text are cleared first.
        // Without this, a stale end from a previous parse would be reported for this one. The
        // lists overlap, so some combs are cleared more than once.
        arrayListOf(
            digitDateCombs,
            timeCombs,
            dateTimeCombs,
            rangeDateCombs,
            rangeTimeCombs,
            digitDateCombsAlt,
            timeCombsAlt,
            dateTimeCombsAlt
        ).forEach { combs ->
            combs.forEach {
                it.setEnd(null)
            }
        }
        var startDate: MatchModelComb? = null
        var startTime: MatchModelComb? = null
        var endDate: MatchModelComb? = null
        var endTime: MatchModelComb? = null

        // The range-aware search runs first. If it never calls back, all four slots stay null and
        // the fallback below decides.
        findDateTimeCombs(
            text,
            null
        ) { startDateAlt, startTimeAlt, endDateAlt, endTimeAlt ->
            startDate = startDateAlt
            startTime = startTimeAlt
            endDate = endDateAlt
            endTime = endTimeAlt
        }

        // Fallback when no start was found. findFromToRange is given digit dates as "from" and
        // times as "to", so From lands in the date slot and To in the time slot.
        if (startDate == null && startTime == null) {
            findFromToRange(
                0,
                text,
                digitDateCombs,
                timeCombs,
                dateTimeCombs,
                { From, To ->
                    startDate = From
                    startTime = To
                },
                checkRange
            )
        } else if (startDate == null) {
            // A time was found but no date: the first date anywhere in the text, starting from
            // index 0, is taken if checkRange accepts it.
            startDate = findCombFrom(text, 0, *digitDateCombs, checkRange = checkRange)
        } else if (startTime == null) {
            // A date was found but no time: the first acceptable time anywhere in the text is
            // taken.
            startTime = findCombFrom(text, 0, *timeCombs, checkRange = checkRange)
        }

        // These casts hold because the date lists contain only MatchModelCombDate builders and the
        // time lists only MatchModelCombTime builders. Adding a comb of another class to those
        // lists would make them throw.
        result(
            startDate as MatchModelCombDate?,
            startTime as MatchModelCombTime?,
            endDate as MatchModelCombDate?,
            endTime as MatchModelCombTime?
        )
    }

    /**
     * Returns the leftmost acceptable match at or after startIndex, trying the combs in argument
     * order at each position. Only positions where a word starts are tried. A
     * null checkRange accepts every match. A match that checkRange rejects does not end the scan;
     * later positions are still tried. Empty text, or a startIndex at or past the end, yields
     * null.
     */
    fun findCombFrom(
        text: CharSequence,
        startIndex: Int,
        vararg combs: MatchModelComb,
        checkRange: ((MatchModelComb) -> Boolean)? = null
    ): MatchModelComb? {
        for (i in startIndex ..<text.length) {
            if (with(CharClass) { text.startsWordAt(i) }) {
                findFirstMatch(text, i, *combs)?.also {
                    if (checkRange?.invoke(it) != false) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * combsFrom[0] and combsTo[0] only serve to read the type of each list. combs must contain
     * both kinds, so the first match found can be classified. If nothing matches, result gets
     * (null, null). If the partner is missing, it gets the one side plus null.
     */
    fun findFromToRange(
        startIndex: Int,
        text: CharSequence,
        combsFrom: Array<MatchModelComb>,
        combsTo: Array<MatchModelComb>,
        combs: Array<MatchModelComb>,
        result: (MatchModelComb?, MatchModelComb?) -> Unit,
        checkRange: ((MatchModelComb) -> Boolean)?
    ) {
        findCombFrom(text, startIndex, *combs, checkRange = checkRange)?.also { firstComb ->
            if (firstComb.type() == combsFrom[0].type()) {
                // The partner is searched from firstComb.start() onward, so it is taken from the
                // text after the first match, not before it.
                findCombFrom(text, firstComb.start()!!, *combsTo, checkRange = checkRange).also {
                    result(firstComb, it)
                }
            } else if (firstComb.type() == combsTo[0].type()) {
                findCombFrom(text, firstComb.start()!!, *combsFrom, checkRange = checkRange).also {
                    result(it, firstComb)
                }
            }
        } ?: result(null, null)
    }

    /**
     * The cast holds because every entry of repeatCombs is built as MatchModelCombRepeat. Returns
     * null when no repeat phrase occurs.
     */
    fun findRepeatComb(text: CharSequence): MatchModelCombRepeat? {
        return findCombFrom(text, 0, *repeatCombs) as MatchModelCombRepeat?
    }

    /**
     * Looks for a date or time, optionally followed by a range marker and an end date or time.
     * When afterComb is given, the search begins where the first match of those combs starts. If
     * they do not match, it begins at 0.
     */
    fun findDateTimeCombs(
        text: CharSequence,
        afterComb: Array<MatchModelComb>?,
        result: (
            startDate: MatchModelComb?,
            startTime: MatchModelComb?,
            endDate: MatchModelComb?,
            endTime: MatchModelComb?
        ) -> Unit
    ) {
        val startIndex = afterComb?.let { comb ->
            findCombFrom(text, 0, *comb)?.start()
        } ?: 0

        // Leftmost digit date or time. When nothing is found, result is never called.
        val firstComb = findCombFrom(text, startIndex, *dateTimeCombs)

        if (firstComb != null) {
            when (firstComb.type()) {
                ModelType.DATE -> {
                    // Right at the date's start() position, look for either a time or a range
                    // marker. Because range markers come first in rangeTimeCombs, a marker here
                    // means the date is followed directly by the range.
                    val rangeAndTime = findFirstMatch(text, firstComb.start()!!, *rangeTimeCombs)

                    if (rangeAndTime != null) {
                        when (rangeAndTime.type()) {
                            // Date then time. The range marker must follow the time immediately.
                            // If it does not, result is not called, and the caller's fallback
                            // fills the slots.
                            ModelType.TIME -> {
                                val rangeComb = findFirstMatch(
                                    text,
                                    rangeAndTime.start()!!,
                                    *rangeCombs
                                )

                                if (rangeComb != null) {
                                    val rangeCombAfterCombIndex = rangeComb.start()!!
                                    val rangeCombEnd = rangeComb.end()!! - 1

                                    // The end side is searched with the Alt combs, so the start
                                    // comb keeps its own match state.
                                    val afterComb = findCombFrom(
                                        text,
                                        rangeCombAfterCombIndex,
                                        *dateTimeCombsAlt
                                    )

                                    if (afterComb != null) {

                                        // The end comb records the range marker's end minus one.
                                        afterComb.setEnd(rangeCombEnd)

                                        when (afterComb.type()) {
                                            // The first entry of each Alt list only provides the
                                            // type to compare with. DATE is answered by this
                                            // branch, TIME by the next.
                                            digitDateCombsAlt[0].type() -> {
                                                // An end time may follow the end date directly; null
                                                // if it does not.
                                                val endTime = findFirstMatch(
                                                    text,
                                                    afterComb.start()!!,
                                                    *timeCombsAlt
                                                )

                                                // Called before result, so the start comb already
                                                // reflects a from-word ahead of it when the caller
                                                // reads it.
                                                shiftStartByPrefix(text, firstComb)
                                                result(firstComb, rangeAndTime, afterComb, endTime)
                                            }

                                            timeCombsAlt[0].type() -> {
                                                val endDate = findFirstMatch(
                                                    text,
                                                    afterComb.start()!!,
                                                    *digitDateCombsAlt
                                                )

                                                shiftStartByPrefix(text, firstComb)
                                                result(firstComb, rangeAndTime, endDate, afterComb)
                                            }
                                            else -> {}
                                        }
                                    } else {
                                        // A range marker with nothing recognisable after it still
                                        // yields the start date and time alone.
                                        shiftStartByPrefix(text, firstComb)
                                        result(firstComb, rangeAndTime, null, null)
                                    }
                                }
                            }

                            // The date is followed directly by a range marker, so there is no
                            // start time.
                            ModelType.TO -> {
                                val rangeCombAfterCombIndex = rangeAndTime.start()!!
                                val rangeCombEnd = rangeAndTime.end()!! - 1

                                val afterComb = findCombFrom(
                                    text,
                                    rangeCombAfterCombIndex,
                                    *dateTimeCombsAlt
                                )

                                if (afterComb != null) {
                                    afterComb.setEnd(rangeCombEnd)

                                    when (afterComb.type()) {
                                        digitDateCombsAlt[0].type() -> {
                                            val endTime = findFirstMatch(
                                                text,
                                                afterComb.start()!!,
                                                *timeCombsAlt
                                            )

                                            shiftStartByPrefix(text, firstComb)
                                            result(firstComb, null, afterComb, endTime)
                                        }

                                        timeCombsAlt[0].type() -> {
                                            val endDate = findFirstMatch(
                                                text,
                                                afterComb.start()!!,
                                                *digitDateCombsAlt
                                            )
                                            shiftStartByPrefix(text, firstComb)
                                            result(firstComb, null, endDate, afterComb)
                                        }
                                        else -> {}
                                    }
                                } else {
                                    shiftStartByPrefix(text, firstComb)
                                    result(firstComb, null, null, null)
                                }
                            }
                            else -> {}
                        }
                    }
                }

                // Mirror of the DATE branch: after a leading time, look for a date or a range
                // marker at its start() position. Markers win over dates here because of
                // rangeDateCombs order.
                ModelType.TIME -> {
                    val rangeAndTime = findFirstMatch(text, firstComb.start()!!, *rangeDateCombs)

                    if (rangeAndTime != null) {
                        when (rangeAndTime.type()) {
                            // Time then date. The found date fills the start-date slot and the
                            // leading time the start-time slot.
                            ModelType.DATE -> {

                                val rangeComb = findFirstMatch(
                                    text,
                                    rangeAndTime.start()!!,
                                    *rangeCombs
                                )

                                // Without a range marker after the date, result is not called, as
                                // in the DATE branch.
                                if (rangeComb != null) {
                                    val rangeCombAfterCombIndex = rangeComb.start()!!
                                    val rangeCombEnd = rangeComb.end()!! - 1

                                    val afterComb = findCombFrom(
                                        text,
                                        rangeCombAfterCombIndex,
                                        *dateTimeCombsAlt
                                    )

                                    if (afterComb != null) {

                                        afterComb.setEnd(rangeCombEnd)

                                        when (afterComb.type()) {
                                            digitDateCombsAlt[0].type() -> {
                                                val endTime = findFirstMatch(
                                                    text,
                                                    afterComb.start()!!,
                                                    *timeCombsAlt
                                                )

                                                shiftStartByPrefix(text, firstComb)
                                                result(rangeAndTime, firstComb, afterComb, endTime)
                                            }

                                            timeCombsAlt[0].type() -> {
                                                val endDate = findFirstMatch(
                                                    text,
                                                    afterComb.start()!!,
                                                    *digitDateCombsAlt
                                                )
                                                shiftStartByPrefix(text, firstComb)
                                                result(rangeAndTime, firstComb, endDate, afterComb)
                                            }
                                            else -> {}
                                        }
                                    } else {
                                        shiftStartByPrefix(text, firstComb)
                                        result(rangeAndTime, firstComb, null, null)
                                    }
                                }
                            }

                            // The time is followed directly by a range marker, so the start date
                            // slot stays null.
                            ModelType.TO -> {
                                val rangeCombAfterCombIndex = rangeAndTime.start()!!
                                val rangeCombEnd = rangeAndTime.end()!! - 1

                                val afterComb = findCombFrom(
                                    text,
                                    rangeCombAfterCombIndex,
                                    *dateTimeCombsAlt
                                )

                                if (afterComb != null) {
                                    afterComb.setEnd(rangeCombEnd)

                                    when (afterComb.type()) {
                                        digitDateCombsAlt[0].type() -> {
                                            val endTime = findFirstMatch(
                                                text,
                                                afterComb.start()!!,
                                                *timeCombsAlt
                                            )

                                            shiftStartByPrefix(text, firstComb)
                                            result(null, firstComb, afterComb, endTime)
                                        }

                                        timeCombsAlt[0].type() -> {
                                            val endDate = findFirstMatch(
                                                text,
                                                afterComb.start()!!,
                                                *digitDateCombsAlt
                                            )
                                            shiftStartByPrefix(text, firstComb)
                                            result(null, firstComb, endDate, afterComb)
                                        }
                                        else -> {}
                                    }
                                } else {
                                    shiftStartByPrefix(text, firstComb)
                                    result(null, firstComb, null, null)
                                }
                            }
                            else -> {}
                        }
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Each word plus a unit, e.g. "every week". The unit's int is taken from repeatUnitWords.
     */
    fun repeatIntervalOne(): MatchModelCombRepeat {
        return MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatInterval1,
            arrayOf(
                SequenceMatchModel(eachWords),
                MatchModelCharsPairInt(CharsIntType.RepeatType, repeatUnitWords)
            )
        )
    }

    /**
     * Each word, a number from 1 to 500, then a unit, e.g. "every 3 weeks" gives 3 and unit 2.
     */
    fun repeatIntervalN(): MatchModelCombRepeat {
        return MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatIntervalN,
            arrayOf(
                SequenceMatchModel(eachWords),
                DigitMatchModel(1..500),
                MatchModelCharsPairInt(CharsIntType.RepeatType, repeatUnitWords)
            )
        )
    }

    /**
     * Like repeatIntervalN, but the count is spelled out, e.g. "every two days"; numberWords
     * covers one to ten.
     */
    fun repeatIntervalWord(): MatchModelCombRepeat {
        return MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatIntervalWord,
            arrayOf(
                SequenceMatchModel(eachWords),
                MatchModelCharsPairInt(CharsIntType.LetterNum, numberWords),
                MatchModelCharsPairInt(CharsIntType.RepeatType, repeatUnitWords)
            )
        )
    }

    /**
     * Each word plus a weekday name; the int is 1 for Monday through 7 for Sunday.
     */
    fun repeatWeekNum(): MatchModelCombRepeat {
        return MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatWeekNum,
            arrayOf(
                SequenceMatchModel(eachWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.RepeatWeekNum, weekdayWords)
            )
        )
    }

    /**
     * Each word plus "weekday" (1) or "weekend" (2).
     */
    fun repeatWeekSpecial(): MatchModelCombRepeat {
        return MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatWeekSpecial,
            arrayOf(
                SequenceMatchModel(eachWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.WeekSpecial, weekTypeWords)
            )
        )
    }

    /**
     * Single-word repeats with no each-word, such as "daily" or "monthly".
     */
    fun repeatlyWord(): MatchModelCombRepeat {
        return MatchModelCombRepeat(
            MatchModelCombRepeat.RepeatCombType.RepeatlyWord,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.RepeatType, repeatlyWords),
            )
        )
    }

    fun todayTomorrowDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.TodayTom,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.TodayTom, todayTomorrowWords)
            )
        )
    }

    fun weekWordDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Week,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.WeekWord, weekdayWords)
            )
        )
    }

    /**
     * Listed before weekWordDate in createDateCombs, so "next monday" keeps its prefix instead of
     * matching just "monday".
     */
    fun prefixedWeekDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Week, arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.WeekWord, weekdayWords)
            )
        )
    }

    /**
     * A count from 1 to 500 followed by a day unit and a word from laterWords.
     */
    fun dayLaterDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.DayLater,
            arrayOf(DigitMatchModel(1..500), SequenceMatchModel(dayUnitWords), MatchModelSpace(), SequenceMatchModel(
                laterWords
            )
            )
        )
    }

    fun digitDayMonth(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Digit,
            arrayOf(
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, 1..31),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, 1..12),
            )
        )
    }

    fun digitMonthDay(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Digit,
            arrayOf(
                MatchModelDigitDate(
                    MatchModelDigitDate.DigitDateType.Month, 1..12
                ),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, 1..31),
            )
        )
    }

    fun digitMonthDayYear(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Digit,
            arrayOf(
                MatchModelDigitDate(
                    MatchModelDigitDate.DigitDateType.Month, 1..12
                ),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, 1..31),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Year, 1..50, 1901..2050),
            )
        )
    }

    fun digitDayMonthYear(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Digit,
            arrayOf(
                MatchModelDigitDate(
                    MatchModelDigitDate.DigitDateType.Day, 1..31
                ),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, 1..12),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Year, 1..50, 1901..2050),
            )
        )
    }

    fun digitYearMonthDay(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.Digit,
            arrayOf(
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Year, 1..50, 1901..2050),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Month, 1..12),
                dateSeparator,
                MatchModelDigitDate(MatchModelDigitDate.DigitDateType.Day, 1..31),
            )
        )
    }

    /**
     * Bare day with "th" and no month; shares DateType.MonthNumTh with monthNumThDate.
     */
    fun dayThDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumTh,
            arrayOf(
                DigitMatchModel(1..31),
                SequenceMatchModel(thWords)
            )
        )
    }

    fun dayThMonthNameDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumThName,
            arrayOf(
                DigitMatchModel(1..31),
                SequenceMatchModel(thWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords)
            )
        )
    }

    fun prefixedDayThMonthNameDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumThName,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                DigitMatchModel(1..31),
                SequenceMatchModel(thWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords)
            )
        )
    }

    fun monthNameThDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumThName,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
                MatchModelSpace(),
                DigitMatchModel(1..31),
                SequenceMatchModel(thWords)
            )
        )
    }

    fun monthNum123Date(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNum123,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.MonthNum123, ordinalWords, true)
            )
        )
    }

    fun monthNum123NameDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNum123Name,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.MonthNum123, ordinalWords, true),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
            )
        )
    }

    fun prefixedMonthNum123NameDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNum123Name,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthNum123, ordinalWords, true),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
            )
        )
    }

    fun monthWordNum123NameDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNum123Name,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthNum123, ordinalWords, true),
            )
        )
    }

    fun prefixedMonthWordNum123NameDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNum123Name,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthNum123, ordinalWords, true),
            )
        )
    }

    fun monthNumWordDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumWord,
            arrayOf(
                DigitMatchModel(1..31),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords)
            )
        )
    }

    fun monthNumThDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumTh,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                DigitMatchModel(1..31),
                SequenceMatchModel(thWords)
            )
        )
    }

    fun prefixedMonthNumDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNum123,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelCharsPairInt(CharsIntType.MonthNum123, ordinalWords, true)
            )
        )
    }

    fun prefixedMonthWordDay(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumWord,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
                DigitMatchModel(1..31)
            )
        )
    }

    fun monthWordWithDay(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumWord,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
                DigitMatchModel(1..31)
            )
        )
    }

    fun prefixedMonthWordDate(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumWord,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                DigitMatchModel(1..31),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords)
            )
        )
    }

    fun prefixedMonthWordDayTh(): MatchModelCombDate {
        return MatchModelCombDate(
            DateType.MonthNumThName,
            arrayOf(
                MatchModelCharsPairInt(CharsIntType.DatePrefix, datePrefixWords),
                MatchModelSpace(),
                MatchModelCharsPairInt(CharsIntType.MonthWord, monthWords),
                MatchModelSpace(),
                DigitMatchModel(1..31),
                SequenceMatchModel(thWords)
            )
        )
    }

    /**
     * Plain 24-hour form after "at"; the hour is limited to 0..23.
     */
    fun atNumTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumNum,
            arrayOf(
                SequenceMatchModel(arrayListOf("at")),
                DigitMatchModel(0..23)
            )
        )
    }

    fun atNumAmPmTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumAmPm,
            arrayOf(
                SequenceMatchModel(arrayListOf("at")),
                DigitMatchModel(0..23),
                MatchModelCharsPairInt(CharsIntType.AmPm, amPmWords)
            )
        )
    }

    fun atNumNumTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumNum,
            arrayOf(
                SequenceMatchModel(arrayListOf("at")),
                DigitMatchModel(0..23),
                timeSeparator,
                DigitMatchModel(0..59)
            )
        )
    }

    /**
     * With am/pm the hour is limited to 0..12, while the minute part allows 0..59.
     */
    fun atNumNumAmPmTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumNumAmPm,
            arrayOf(
                SequenceMatchModel(arrayListOf("at")),
                DigitMatchModel(0..12),
                timeSeparator,
                DigitMatchModel(0..59),
                MatchModelCharsPairInt(CharsIntType.AmPm, amPmWords)
            )
        )
    }

    fun numAmPmTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumAmPm,
            arrayOf(
                DigitMatchModel(0..23),
                MatchModelCharsPairInt(CharsIntType.AmPm, amPmWords)
            )
        )
    }

    fun numNumTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumNum,
            arrayOf(
                DigitMatchModel(0..23),
                timeSeparator,
                DigitMatchModel(0..59)
            )
        )
    }

    fun numNumAmPmTime(): MatchModelCombTime {
        return MatchModelCombTime(
            TimeType.NumNumAmPm,
            arrayOf(
                DigitMatchModel(0..12),
                timeSeparator,
                DigitMatchModel(0..59),
                MatchModelCharsPairInt(CharsIntType.AmPm, amPmWords)
            )
        )
    }

    /**
     * Order runs from most parts to fewest, because findFirstMatch stops at the first comb that
     * fits. With "at 5:30 pm", atNumNumAmPmTime must be tried before atNumTime, or only "at 5"
     * would be taken.
     */
    fun createTimeCombs(): Array<MatchModelComb> {
        return arrayOf(
            atNumNumAmPmTime(),
            atNumAmPmTime(),
            atNumNumTime(),
            atNumTime(),
            numNumAmPmTime(),
            numAmPmTime(),
            numNumTime()
        )
    }

    /**
     * Digit layouts come first, in dateOrder priority. The word forms follow, and each prefixed or
     * longer form is placed ahead of the shorter form it contains, e.g. prefixedWeekDate before
     * weekWordDate.
     */
    fun createDateCombs(): Array<MatchModelComb> {
        // dateOrder 2 puts month-first digit dates first, 3 day-first, any other value year-first
        return when (dateOrder) {
            1 -> {
                arrayOf(
                    digitYearMonthDay(),
                    digitMonthDayYear(),
                    digitDayMonthYear(),
                    digitMonthDay(),
                    digitDayMonth()
                )
            }

            2 -> {
                arrayOf(
                    digitMonthDayYear(),
                    digitDayMonthYear(),
                    digitYearMonthDay(),
                    digitMonthDay(),
                    digitDayMonth()
                )
            }

            3 -> {
                arrayOf(
                    digitDayMonthYear(),
                    digitMonthDayYear(),
                    digitYearMonthDay(),
                    digitDayMonth(),
                    digitMonthDay()
                )
            }

            else -> {
                arrayOf(
                    digitYearMonthDay(),
                    digitMonthDayYear(),
                    digitDayMonthYear(),
                    digitMonthDay(),
                    digitDayMonth()
                )
            }
        }
            .toList()
            .plus<MatchModelComb>(
                arrayOf(
                    prefixedMonthNum123NameDate(),
                    prefixedMonthWordNum123NameDate(),
                    prefixedDayThMonthNameDate(),
                    prefixedMonthWordDayTh(),
                    prefixedMonthWordDate(),
                    prefixedMonthWordDay(),
                    monthNumThDate(),
                    prefixedMonthNumDate(),
                    prefixedWeekDate(),
                    dayLaterDate(),
                    monthNum123NameDate(),
                    monthWordNum123NameDate(),
                    dayThMonthNameDate(),
                    monthNameThDate(),
                    monthNumWordDate(),
                    monthWordWithDay(),
                    monthNum123Date(),
                    dayThDate(),
                    weekWordDate(),
                    todayTomorrowDate()
                )
            ).toTypedArray()
    }

    /**
     * In every word table below, a longer spelling is listed before any shorter spelling that is
     * its prefix ("years" before "year", "tuesday" before "tues" before "tue"). Keep that order
     * when adding words.
     */
    companion object {

        private val dayUnitWords = arrayListOf("days", "day")
        private val todayTomorrowWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("today", 0),
            Pair("tod", 0),
            Pair("td", 0),
            Pair("tomorrow", 1),
            Pair("tmr", 1),
        )

        /**
         * Unit codes: 1 day, 2 week, 3 month, 4 year. repeatlyWords uses the same codes for its
         * single-word forms.
         */
        private val repeatUnitWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("years", 4),
            Pair("year", 4),
            Pair("yrs", 4),
            Pair("yr", 4), // year

            Pair("months", 3),
            Pair("month", 3), // month
            Pair("mons", 3),
            Pair("mo", 3),

            Pair("days", 1),
            Pair("day", 1), // day

            Pair("weeks", 2),
            Pair("week", 2), // week
            Pair("wks", 2),
            Pair("wk", 2)
        )

        /**
         * 1 is Monday and 7 is Sunday.
         */
        private val weekdayWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("monday", 1),
            Pair("mon", 1),
            Pair("tuesday", 2),
            Pair("tues", 2),
            Pair("tue", 2),
            Pair("wednesday", 3),
            Pair("wed", 3),
            Pair("thursday", 4),
            Pair("thurs", 4),
            Pair("thur", 4),
            Pair("thu", 4),
            Pair("friday", 5),
            Pair("fri", 5),
            Pair("saturday", 6),
            Pair("sat", 6),
            Pair("sunday", 7),
            Pair("sun", 7)
        )

        private val weekTypeWords = arrayListOf<Pair<CharSequence, Int>>(Pair("weekday", 1), Pair("weekend", 2))

        /**
         * Month numbers 1 to 12. "may" has no shorter form, so it appears once.
         */
        private val monthWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("january", 1),
            Pair("jan", 1),
            Pair("february", 2),
            Pair("feb", 2),
            Pair("march", 3),
            Pair("mar", 3),
            Pair("april", 4),
            Pair("apr", 4),
            Pair("may", 5),
            Pair("june", 6),
            Pair("jun", 6),
            Pair("july", 7),
            Pair("jul", 7),
            Pair("august", 8),
            Pair("aug", 8),
            Pair("september", 9),
            Pair("sept", 9),
            Pair("sep", 9),
            Pair("october", 10),
            Pair("oct", 10),
            Pair("november", 11),
            Pair("nov", 11),
            Pair("december", 12),
            Pair("dec", 12)
        )

        /**
         * "next" maps to 0 and "this" to 1.
         */
        private val datePrefixWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("next", 0),
            Pair("this", 1),
        )

        /**
         * 0 for morning, 1 for afternoon. The single letters "a" and "p" come after "am" and "pm".
         */
        private val amPmWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("am", 0),
            Pair("a", 0),
            Pair("pm", 1),
            Pair("p", 1)
        )

        /**
         * Only the first three ordinals are listed, so MonthNum123 combs recognise nothing past
         * "3rd".
         */
        private val ordinalWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("1st", 1),
            Pair("2nd", 2),
            Pair("3rd", 3)
        )

        private val numberWords = arrayListOf<Pair<CharSequence, Int>>(
            Pair("one", 1),
            Pair("two", 2),
            Pair("three", 3),
            Pair("four", 4),
            Pair("five", 5),
            Pair("six", 6),
            Pair("seven", 7),
            Pair("eight", 8),
            Pair("nine", 9),
            Pair("ten", 10),
        )

        private val eachWords = arrayListOf("each", "every")

        private val repeatlyWords = arrayListOf(
            Pair("daily", 1),
            Pair("everyday", 1),

            Pair("weekly", 2),
            Pair("everyweek", 2),

            Pair("everyweekend", 5),
            Pair("daily", 6),
            Pair("everyweekday", 5),
            Pair("daily", 6),

            Pair("monthly", 3),
            Pair("everymonth", 3),

            Pair("yearly", 4),
            Pair("everyear", 4)
        )

        /**
         * '-' is both a date separator here and a range marker in rangeCombs.
         */
        private val dateSeparators = arrayListOf('/', ',', '.', '-')

        /**
         * The full-width colon is accepted as well, so times typed with it still match.
         */
        private val timeSeparators = arrayListOf(':', '：')

        private val fromWords = arrayListOf("from")

        private val toWords = arrayListOf("to")

        private val laterWords = arrayListOf("later")

        private val thWords = arrayListOf("th")
    }
}
