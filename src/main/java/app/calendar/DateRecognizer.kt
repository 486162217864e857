package app.calendar

import com.ralrazo.aurora.recognition.language.SmartInputLanguage
import com.ralrazo.aurora.recognition.RecognitionSafety
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/**
 * A class for identifying potential date/time information in text by matching appropriate phrases.
 *
 * @param rules The [RuleBasedLanguage] instance to use for parsing rules.
 */
class DateRecognizer(val rules: RuleBasedLanguage) : DateParser {

    override fun recognize(text: String, context: ParseContext): ParsedInput {
        // Years outside 1901..2050 and a null guarded result both give an empty ParsedInput.
        return RecognitionSafety.runGuarded(text) {
            // Only dates between 1901 and 2050 are supported
            if (context.today.year in 1901..2050 && context.eventDate.year in 1901..2050) {
                parseText(text, context)
            } else {
                ParsedInput()
            }
        } as ParsedInput? ?: ParsedInput()
    }

    /**
     * Parses text to extract date and time information.
     *
     * This function uses regular expressions defined in the [rules] to find all matching date/time phrases.
     * It then resolves any conflicts between overlapping matches based on their priority and returns
     * a [ParsedInput] object containing the extracted information.
     */
    fun parseText(text: String, context: ParseContext): ParsedInput {
        if (text.isBlank()) return ParsedInput()

        // Each replacement swaps one char for one char, so every offset found in parsedText also
        // points at the same place in the input text.
        val parsedText = text.replace("\u00A0", " ") // NO-BREAK SPACE -> SPACE
            .replace("\u202F", " ") // NARROW NO-BREAK SPACE -> SPACE
            .replace("\u3000", " ") // IDEOGRAPHIC SPACE -> SPACE
            .replace("\u2019", "'") // RIGHT SINGLE QUOTATION MARK -> APOSTROPHE
            .let {
                if (rules.language != SmartInputLanguage.JAPANESE) return@let it

                // FULL WIDTH CHARACTERS -> HALF WIDTH
                it.map { char ->
                    val codePoint = char.code
                    // Maps full-width ASCII forms onto ASCII by a fixed offset, e.g. '１' (0xFF11)
                    // - 0xFEE0 = 0x31, which is '1'. Other chars pass through unchanged.
                    if (codePoint in 0xFF01..0xFF5E) {
                        (codePoint - 0xFEE0).toChar()
                    } else {
                        char
                    }
                }.joinToString("")
            }

        // Find ignored ranges
        val ignored = rules.skipPatterns.flatMap { pattern ->
            pattern.findAllMatches(parsedText).map { toTextRange(it) }.toList()
        }.toMutableList()

        // Find all matches
        val matched = collectCandidates(parsedText, context).filter { match ->
            ignored.none { it.overlaps(match.range) }
        }

        // Sort matches by priority in descending order
        // If priorities are equal, prefer matches with longer ranges
        // A match overlapping an already selected one is dropped
        val selected = ArrayList<Candidate>()
        for (match in matched.sortedWith(
            compareByDescending<Candidate> { it.priority }.thenByDescending { it.range.end - it.range.start }
        )) {
            if (selected.any { it.range.overlaps(match.range) }) continue
            selected.add(match)
        }
        // Back in text order, so lastOrNull / firstOrNull below find the nearest neighbor.
        selected.sortWith(compareBy { it.range.start })

        val repeats = selected.filter { it.value is RepeatResult }
        // The suffix is searched from the end of the repetition, so its last index is relative: a
        // repetition ending at 10 with a suffix ending at index 4 ignores text up to 15.
        repeats.forEach {
            // Ignore the text that continues a repetition
            rules.rangeSuffixPattern.findFirst(parsedText.substring(it.range.end))?.let { range ->
                ignored.add(TextRange(it.range.start, it.range.end + range.range.last + 1))
            }
        }

        // Add unmatched ranges to ignored
        ignored.addAll(selected.filter { it.value == null }.map { it.range })

        val dates = selected.filter { it.value is DateValue || it.value is TimeValue }
        val ranges = ArrayList<RangeResult>()

        // Resolve date ranges
        for (match in rules.dateRangePattern.findAllMatches(parsedText)) {
            val range = toTextRange(match)

            // Validate boundaries
            if (!isBoundaryValid(parsedText, range)) continue

            val date = rules.parseDateRange(match)
            val startDate = date?.first?.resolveDate(context)
            // An end date without a year takes the start year.
            val endDate = date?.second?.resolveDate(context, startDate?.year)

            // A rejected range is still stored with a null result, so it keeps blocking
            // overlapping time and from/to matches later on.
            val result = if (ignored.any { it.overlaps(range) }) {
                // Skip partial ranges
                null
            } else if (startDate != null && endDate != null && endDate > startDate) {
                ParsedInput(
                    RecognizedField(startDate, range), null,
                    RecognizedField(endDate, range), null,
                    range = range
                )
            } else {
                null
            }
            ranges.add(RangeResult(range, result))
        }

        // Resolve time ranges
        for (match in rules.timeRangePattern.findAllMatches(parsedText)) {
            val range = toTextRange(match)
            // Group 2 is the delimiter between start (group 1) and end (group 3) times.
            val rangeDelimiter = match.groups[2]!!

            // A time range needs a time separator or a time word
            if (match.value.none { it == ':' || it == '時' || it == '.' } &&
                !Regex("(?:uhr|h|am|pm|午前|午後|von|de|から|à|bis)", RegexOption.IGNORE_CASE).containsMatch(match.value)
            ) continue

            // Validate boundaries
            if (!isBoundaryValid(parsedText, range)) continue

            // Skip partial ranges
            if (ranges.any { it.range.overlaps(range) }) continue

            // Skip ranges overlapping a repetition
            if (repeats.any { it.range.overlaps(range) }) continue

            // Skip time ranges that partly overlap a date
            if (selected.any {
                    (it.value is DateValue || it.priority == 45) && it.range.overlaps(range) &&
                        !(it.range.start >= range.start && it.range.end <= range.end)
                }) continue

            // Skip time ranges whose delimiter lies inside a date
            if (dates.any {
                    it.value is DateValue && it.range.start <= rangeDelimiter.range.first && it.range.end > rangeDelimiter.range.last
                }) continue

            val startTime = CalendarUtils.groupString(match, 1).parseTime()
            val endTime = CalendarUtils.groupString(match, 3).parseTime()

            val startRange = TextRange(range.start, match.groups[1]!!.range.last + 1)
            val endRange = TextRange(match.groups[3]!!.range.first, range.end)

            // Unmatched parts inside a valid time range are no longer ignored
            if (startTime != null && endTime != null) {
                // This runs before the ignored check below, so unmatched candidates with priority
                // 40 inside a fully parsed time range no longer make the range fail. Only runs
                // when both times parsed.
                selected.filter {
                    it.value == null && it.priority == 40 && it.range.start >= range.start && it.range.end <= range.end
                }.forEach { ignored.remove(it.range) }
            }

            val result = if (ignored.any { it.overlaps(range) }) {
                // Skip invalid ranges
                null
            } else if (startTime != null && endTime != null && startTime != endTime) {
                // Offset 1 marks a range that crosses midnight, e.g. 22:00 to 02:00.
                ParsedInput(
                    startTime = RecognizedField(startTime, startRange),
                    endTime = RecognizedField(endTime, endRange),
                    range = range,
                    endDayOffset = if (endTime < startTime) 1 else 0
                )
            } else {
                null
            }
            ranges.add(RangeResult(range, result))
        }

        // Resolve ranges with date or time information
        for (match in rules.fromToSeparator.findAllMatches(parsedText)) {
            val range = toTextRange(match)

            // Skip partial ranges
            if (ranges.any { it.range.overlaps(range) }) continue

            // Skip invalid ranges
            if (ignored.any { it.overlaps(range) }) continue

            // Skip separators that are part of a match
            if (selected.any { it.range.start <= range.start && it.range.end >= range.end }) continue

            // The nearest date or time on the left side, separated by blanks only
            val before = dates.lastOrNull { date ->
                date.range.end <= range.start && parsedText.substring(date.range.end, range.start).isBlank()
            }

            // The nearest date or time on the right side, separated by blanks only
            val after = dates.firstOrNull { date ->
                date.range.start >= range.end && parsedText.substring(range.end, date.range.start).isBlank()
            }

            val separator = match.value.trim()

            // If neither side belongs to a date / time
            if (before == null && after == null) continue

            // French 'à' without a left side
            if (before == null && rules.language == SmartInputLanguage.FRENCH && separator == "à") continue

            // French 'à' / 'au' without a right side is only a range before a time or day
            if (after == null && rules.language == SmartInputLanguage.FRENCH && listOf("à", "au").contains(separator)) {
                val following = parsedText.substring(range.end).trimStart()
                val timeStart = Regex(
                    "^(?:[0-9]|(?:[\\p{L}]+\\s+){0,2}(?:heures?|h|jours?)\\b|midi\\b|minuit\\b)",
                    RegexOption.IGNORE_CASE
                )
                // A separator at the very end of the text is kept.
                if (following.isNotEmpty() && !timeStart.containsMatch(following)) continue
            }

            val start = before?.range?.start ?: range.start
            var end = after?.range?.end ?: range.end

            // Includes a trailing まで (two chars) in the range.
            if (rules.language == SmartInputLanguage.JAPANESE && parsedText.startsWith("まで", startIndex = end)) {
                end += 2
            }

            if (before != null && after != null) {
                // Resolve boundaries
                val firstRange = resolveEndpoint(before, dates, parsedText, true)
                val secondRange = resolveEndpoint(after, dates, parsedText, false)

                // The range may start earlier, where neverMatch first matches in the text before
                // the left endpoint; otherwise it starts at the endpoint's lowest start.
                val startBoundary = rules.neverMatch.findFirst(parsedText.substring(0, firstRange.minEnd))?.range?.first
                    ?: firstRange.minEnd
                val parseRange = TextRange(startBoundary, maxOf(end, secondRange.maxStart))

                // Skip ranges overlapping a repetition
                if (repeats.any { it.range.overlaps(parseRange) }) continue

                val result = buildRangeResult(firstRange, secondRange, context, parseRange)
                ranges.add(RangeResult(parseRange, result))
                // Two-sided ranges skip the ignored step below, even when buildRangeResult returns
                // null; that null is then ignored through the ranges list.
                continue
            }

            // Only one side belongs to a date / time, add to ignored
            ignored.add(TextRange(start, end))
        }

        // Failed ranges become ignored text, so their dates and times are not reused as single
        // values.
        ranges.filter { it.result == null }.forEach { ignored.add(it.range) }

        // The earliest resolved range that is not ignored
        val earliest = ranges.filter { match ->
            match.result != null && ignored.none { it.overlaps(match.range) }
        }.minByOrNull { it.range.start }

        val covered = ranges.map { it.range } + ignored

        // Dates and times outside of all ranges
        val remaining = dates.filter { match ->
            covered.none { it.overlaps(match.range) } && !isPrecededByEvery(parsedText, match.range)
        }

        val repeat = repeats.firstOrNull { match ->
            ignored.none { it.overlaps(match.range) }
        }?.let {
            RecognizedField((it.value as RepeatResult).rule, it.range)
        }

        // A date that no longer resolves yields no event date.
        val eventDate = remaining.firstOrNull { it.value is DateValue }?.let {
            (it.value as DateValue).resolveDate(context)?.let { date -> RecognizedField(date, it.range) }
        }

        val startTime = remaining.firstOrNull { it.value is TimeValue }?.let {
            RecognizedField((it.value as TimeValue).time, it.range)
        }

        // Complete the first range with the first date, time and repetition
        earliest?.result?.let { result ->
            return result.copy(
                startDate = result.startDate ?: eventDate,
                startTime = result.startTime ?: startTime,
                repeat = repeat
            )
        }

        // Without a resolved range, the first remaining date, time and repetition form the result.
        return ParsedInput(
            startDate = eventDate,
            startTime = startTime,
            repeat = repeat
        )
    }

    /**
     * Completes a date or time candidate with an adjacent time or date.
     *
     * @param searchBackward Whether the adjacent candidate is searched on the left side.
     */
    fun resolveEndpoint(candidate: Candidate, candidates: List<Candidate>, text: String, searchBackward: Boolean): Endpoint {
        val date = if (candidate.value is DateValue) candidate else null
        val time = if (candidate.value is TimeValue) candidate else null

        val neighbor = if (searchBackward) {
            candidates.lastOrNull {
                it.range.end <= candidate.range.start && text.substring(it.range.end, candidate.range.start).isBlank()
            }
        } else {
            candidates.firstOrNull {
                it.range.start >= candidate.range.end && text.substring(candidate.range.end, it.range.start).isBlank()
            }
        }

        // The candidate keeps its own kind. The neighbor only fills the missing kind and is
        // dropped when it has the same kind.
        return Endpoint(
            date = if (date == null && neighbor?.value is DateValue) neighbor else date,
            time = if (time == null && neighbor?.value is TimeValue) neighbor else time
        )
    }

    /**
     * Attempts to parse the provided time string.
     *
     * @return The corresponding [LocalTime] or null if no valid time could be parsed.
     */
    fun String.parseTime(): LocalTime? {
        val prefix = Regex("^(?:um|à)\\s*", RegexOption.IGNORE_CASE)
        val trimmed = prefix.replace(RecognitionSafety.guard(trim()), "")
        val matched = Regex(
            "^(午前|午後)?\\s*([0-9]{1,4})(?:(?:[:.h]|時)\\s*([0-9]{1,3})(?:分|minutes?|min)?)?\\s*(uhr|heures?|h|時|am|pm|a|p)?$",
            RegexOption.IGNORE_CASE
        ).matchEntireInput(trimmed) ?: return null

        // Skip hours that do not fit the French unit
        val type = CalendarUtils.groupString(matched, 4).lowercase()
        // "heure" is accepted only with hour 1 and "heures" only with hours 2 to 23, so "3 heure"
        // and "1 heures" give null.
        if (type == "heure" && CalendarUtils.groupInt(matched, 2) != 1) return null
        if (type == "heures") {
            val hour = CalendarUtils.groupInt(matched, 2)
            if (hour == null || hour !in 2..23) return null
        }

        // 午前 / 午後 take precedence over a trailing am / pm / a / p.
        val hourType = CalendarUtils.groupString(matched, 1).ifEmpty {
            type.takeIf { listOf("am", "pm", "a", "p").contains(it) } ?: ""
        }
        val minutes = CalendarUtils.groupString(matched, 3)
        // A time without minutes is read as minute 0.
        val parsedTime = CalendarUtils.parseTime(CalendarUtils.groupString(matched, 2), minutes.ifEmpty { "0" }, hourType) ?: return null
        return parsedTime.time
    }

    /**
     * Parse two date / time results into a single [ParsedInput].
     *
     * @return The [ParsedInput] if the two date / time results are valid.
     */
    fun buildRangeResult(first: Endpoint, second: Endpoint, context: ParseContext, range: TextRange): ParsedInput? {
        val startDateValue = first.date?.value as? DateValue
        val endDateValue = second.date?.value as? DateValue
        val startTimeValue = (first.time?.value as? TimeValue)?.time
        val endTimeValue = (second.time?.value as? TimeValue)?.time

        // Both sides must have the same shape: a date on both or neither, a time on both or
        // neither. A date with a time on one side and only a date on the other is rejected.
        if (((startDateValue == null) != (endDateValue == null)) || ((startTimeValue == null) != (endTimeValue == null))) {
            return null
        }

        val startDate = startDateValue?.resolveDate(context)
        var endDate = endDateValue?.resolveDate(
            context,
            if (endDateValue.year == null && endDateValue.month != null && startDate != null) startDate.year else null
        )

        if (startDateValue != null && (startDate == null || endDate == null)) {
            return null
        }

        // Check start and end dates
        if (startDate != null && endDate != null) {
            // Without years, an end date before the start date belongs to the following year
            if (startDateValue?.year == null && endDateValue?.year == null && endDate < startDate && endDateValue?.month != null) {
                // Without years, an end before the start moves to the next year: the 28th of the
                // last month to the 3rd of the first month gives an end in startDate.year + 1.
                endDate = endDateValue.resolveDate(context, startDate.year + 1)
            }
            // A range on a single day needs both times, with the end after the start.
            if (endDate == null || endDate < startDate ||
                (endDate == startDate && (startTimeValue == null || endTimeValue == null || endTimeValue <= startTimeValue))
            ) {
                return null
            }
        }

        // Check start and end time
        if (startDate == null && (startTimeValue == null || endTimeValue == null || startTimeValue == endTimeValue)) {
            return null
        }

        return ParsedInput(
            startDate = startDate?.let { RecognizedField(it, first.date!!.range) },
            startTime = startTimeValue?.let { RecognizedField(it, first.time!!.range) },
            endDate = endDate?.let { RecognizedField(it, second.date!!.range) },
            endTime = endTimeValue?.let { RecognizedField(it, second.time!!.range) },
            range = range,
            endDayOffset = when {
                startTimeValue == null || endTimeValue == null -> null
                // Number of days the range spans, e.g. the 1st to the 3rd of a month gives 2.
                // Without dates, 1 means the end time falls after midnight.
                startDate != null && endDate != null -> ChronoUnit.DAYS.between(startDate, endDate).toInt()
                else -> if (endTimeValue < startTimeValue) 1 else 0
            }
        )
    }

    /**
     * Collects the candidates of all rules for the given text.
     *
     * @param text The input text to parse.
     * @param context The parse context.
     */
    fun collectCandidates(text: String, context: ParseContext): List<Candidate> = buildList {
        // Candidates of different rules may overlap; overlaps are resolved by priority in
        // parseText.
        rules.rules.forEach { rule ->
            addAll(
                rule.pattern.findAllMatches(text).mapNotNull { match ->
                    val range = toTextRange(match)
                    if (!isBoundaryValid(text, range)) return@mapNotNull null

                    val value = rule.read(match, context)
                    // NoMatch drops the candidate. A date that does not resolve keeps its range
                    // with a null value and is ignored later.
                    if (value == NoMatch) return@mapNotNull null

                    // A date that cannot be resolved keeps its range without a value
                    Candidate(
                        range = range,
                        value = if (value !is DateValue || value.resolveDate(context) != null) value else null,
                        priority = rule.priority
                    )
                }.toList()
            )
        }
    }

    /**
     * Converts a [MatchResult] into a [TextRange] without leading and trailing whitespace.
     */
    fun toTextRange(result: MatchResult): TextRange {
        // indexOfFirst gives -1 for an all-blank match, hence the coercion. "  5 " found at 10
        // gives TextRange(12, 13).
        val leadingWhitespace = result.value.indexOfFirst { !it.isWhitespace() }
        val trimmedEnd = result.value.trimEnd().length
        return TextRange(result.range.first + leadingWhitespace.coerceAtLeast(0), result.range.first + trimmedEnd)
    }

    fun isBoundaryValid(text: String, range: TextRange): Boolean {
        fun isAsciiWordChar(char: Char?) = char != null && (
            char in 'a'..'z' || char in 'A'..'Z' || char.isDigit() || char == '_'
            )

        fun isWordChar(char: Char?) = char != null &&
            (char.isLetterOrDigit() || char == '_' || char.category == CharCategory.NON_SPACING_MARK)

        val before = text.getOrNull(range.start - 1)
        val after = text.getOrNull(range.end)
        // Outside Japanese, any letter, digit, '_' or non-spacing mark right next to the match
        // rejects it.
        if (rules.language != SmartInputLanguage.JAPANESE) {
            return !isWordChar(before) && !isWordChar(after)
        }

        // A number followed by a time or date unit may follow the match
        val skipStartBoundaryCheck = !isAsciiWordChar(text.getOrNull(range.end - 1)) &&
            Regex("^[0-9]{1,4}(?:時|:|日(?:後|ごと)|(?:週間?|か月|ヶ月|年)ごと)").containsMatch(text.substring(range.end))
        // 午前 / 午後 may directly follow a numeric date
        val skipEndBoundaryCheck = before?.isDigit() == true &&
            (text.startsWith("午前", startIndex = range.start) || text.startsWith("午後", startIndex = range.start)) &&
            Regex("(?<![0-9])[0-9]{1,4}([/.,-])[0-9]{1,2}\\1[0-9]{1,2}$").containsMatch(text.substring(0, range.start))

        // In Japanese text only ASCII word chars block a match, and these two checks are lifted in
        // the cases described above.
        if (isAsciiWordChar(before) && !skipEndBoundaryCheck) return false
        if (isAsciiWordChar(after) && !skipStartBoundaryCheck) return false
        // A number right after 年 or 月 continues the date
        if ((before == '年' || before == '月') && text[range.start].isDigit()) return false
        return true
    }

    fun isPrecededByEvery(text: String, occurrence: TextRange): Boolean {
        val postfix = when (rules.language) {
            // An optional count may sit between the word and the occurrence, e.g. "alle 2".
            SmartInputLanguage.GERMAN -> "(?:alle|jeden|jede|jedes|jedem)\\s+(?:[0-9]+\\s+)?$"
            SmartInputLanguage.FRENCH -> "(?:chaque|tous\\s+les|toutes\\s+les)\\s+(?:[0-9]+\\s+)?$"
            SmartInputLanguage.JAPANESE -> "毎(?:週|月)?$"
            else -> "(?!)" // never matches
        }
        val regex = Regex(postfix, RegexOption.IGNORE_CASE)
        // An occurrence counts as taken by a repetition when untilPattern follows it, neverMatch
        // occurs anywhere before it, or an "every" word precedes it.
        if (rules.untilPattern.containsMatch(text.substring(occurrence.end))) return true
        val before = text.substring(0, occurrence.start)
        if (rules.neverMatch.containsMatch(before)) return true
        return regex.containsMatch(before)
    }

    /**
     * A data class used to represent a parse result and its associated [TextRange] and priority.
     */
    data class Candidate(val range: TextRange, val value: ParseResult?, val priority: Int)

    /**
     * A data class used to store a range and the [ParsedInput] resolved for it, if any.
     */
    data class RangeResult(val range: TextRange, val result: ParsedInput?)

    /**
     * A data class holding the date and time candidates of one side of a range.
     */
    data class Endpoint(val date: Candidate?, val time: Candidate?) {
        /**
         * The highest available [TextRange.end].
         */
        val maxStart: Int
            get() = listOfNotNull(date, time).maxOf { it.range.end }

        /**
         * The lowest available [TextRange.start].
         */
        val minEnd: Int
            get() = listOfNotNull(date, time).minOf { it.range.start }
    }
}
