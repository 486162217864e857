package app.calendar

import com.ralrazo.aurora.recognition.language.DateOrder
import com.ralrazo.aurora.recognition.language.SmartInputLanguage

abstract class RuleBasedLanguage {
    abstract val language: SmartInputLanguage
    abstract val fromToSeparator: Regex
    abstract val neverMatch: Regex
    abstract val untilPattern: Regex
    abstract val rangeSuffixPattern: Regex
    abstract val timeRangePattern: Regex
    abstract val dateRangePattern: Regex
    abstract fun parseDateRange(match: MatchResult): Pair<DateValue, DateValue>?

    val rules = mutableListOf<LanguageRule>()
    val skipPatterns = mutableListOf<Regex>()

    fun addSkipPattern(pattern: String) {
        skipPatterns += Regex(pattern, RegexOption.IGNORE_CASE)
    }

    fun addRepeatWords(words: Map<String, RepeatValue>) {
        words.forEach { (word, rule) ->
            addRule(Regex.escape(word), priority = 60) { _, _ -> RepeatResult(rule) }
        }
    }

    fun addNumberWords(words: Map<String, Int>) {
        words.forEach { (word, offset) ->
            addRule(Regex.escape(word), priority = 30) { _, _ -> DateValue(daysLater = offset) }
        }
    }

    fun addCommonRules() {
        addSkipPattern("(?:https?://|www\\.)[^\\s<>]+")
        // Four or more number groups, such as version strings or phone numbers, are not dates.
        addSkipPattern("[0-9]+(?:[/.,-][0-9]+){3,}")
        addSkipPattern("[0-9]+(?::[0-9]+){2,}")
        // A number followed by a colon with no digits after it is not a time.
        addSkipPattern("[0-9]+:(?!\\s*[0-9])")
        // The backreference forces the same separator throughout, so 1/2-3 is only read as two
        // parts.
        addRule("[0-9]{1,4}([/.,-])[0-9]{1,4}(?:\\1[0-9]{1,4})?", priority = 40) { match, context ->
            parseNumericDate(match, context)
        }
    }

    fun addRule(
        pattern: String,
        priority: Int,
        read: (MatchResult, ParseContext) -> ParseResult?,
    ) {
        rules += LanguageRule(Regex(pattern, RegexOption.IGNORE_CASE), priority, read)
    }

    companion object {
        // Tries the field orders preferred by the context and returns the first date that resolves
        fun parseNumericDate(match: MatchResult, context: ParseContext): ParseResult? {
            // Gives two or three parts; only orders of the same length are tried.
            val parts = match.value.split('/', '.', ',', '-')
            val orders = when (context.dateOrder) {
                DateOrder.DAY_MONTH_YEAR -> listOf("dmy", "mdy", "ymd", "dm", "md")
                DateOrder.MONTH_DAY_YEAR -> listOf("mdy", "dmy", "ymd", "md", "dm")
                DateOrder.YEAR_MONTH_DAY -> listOf("ymd", "mdy", "dmy", "md", "dm")
            }.filter { it.length == parts.size }

            return orders.firstNotNullOfOrNull { order ->
                DateValue(
                    day = parts[order.indexOf('d')].toInt(),
                    month = parts[order.indexOf('m')].toInt(),
                    // Two-digit years map to 2000..2050; other years outside 1901..2050 become -1
                    year = order.indexOf('y').takeIf { it >= 0 }?.let(parts::get)?.toIntOrNull()?.let { year ->
                        when {
                            parts[order.indexOf('y')].length <= 2 && year in 0..50 -> year + 2000
                            parts[order.indexOf('y')].length == 4 && year in 1901..2050 -> year
                            else -> -1
                        }
                    },
                ).takeIf { it.resolveDate(context) != null }
            }
        }
    }
}
