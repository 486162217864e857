/*
 * Carries the time of day that a rule read from one match, as a ParseResult.
 */
package app.calendar

import java.time.LocalTime

data class TimeValue(val time: LocalTime) : ParseResult
