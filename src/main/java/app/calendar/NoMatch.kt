package app.calendar

/**
 * Returned by a rule whose pattern matched text that is not a date, time or repetition; the
 * candidate is dropped.
 */
object NoMatch : ParseResult
