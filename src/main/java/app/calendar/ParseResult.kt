package app.calendar

/**
 * What a [LanguageRule] reads from one match: a [DateValue], a [TimeValue], a [RepeatResult] or
 * [NoMatch].
 */
interface ParseResult
