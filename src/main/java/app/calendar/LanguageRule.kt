package app.calendar

import kotlin.text.MatchResult
import kotlin.text.Regex

/**
 * A null result from read means the match does not apply.
 */
data class LanguageRule(
    val pattern: Regex,
    val priority: Int,
    val read: (MatchResult, ParseContext) -> ParseResult?,
)
