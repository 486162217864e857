/*
 * Carries the repetition that a rule read from one match, as a ParseResult.
 */
package app.calendar

data class RepeatResult(val rule: RepeatValue) : ParseResult
